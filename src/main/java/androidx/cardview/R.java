package androidx.cardview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int cardBackgroundColor = 2130968716;
        public static final int cardCornerRadius = 2130968717;
        public static final int cardElevation = 2130968718;
        public static final int cardMaxElevation = 2130968720;
        public static final int cardPreventCornerOverlap = 2130968721;
        public static final int cardUseCompatPadding = 2130968723;
        public static final int cardViewStyle;
        public static final int contentPadding = 2130968797;
        public static final int contentPaddingBottom = 2130968798;
        public static final int contentPaddingLeft = 2130968799;
        public static final int contentPaddingRight = 2130968800;
        public static final int contentPaddingTop = 2130968801;

        static {
            cardViewStyle = 2130968724;
        }

        private attr() {
        }
    }

    public static final class color {
        public static final int cardview_dark_background;
        public static final int cardview_light_background = 2131099713;
        public static final int cardview_shadow_end_color = 2131099714;
        public static final int cardview_shadow_start_color = 2131099715;

        static {
            cardview_dark_background = 2131099712;
        }

        private color() {
        }
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow;
        public static final int cardview_default_elevation = 2131165273;
        public static final int cardview_default_radius = 2131165274;

        static {
            cardview_compat_inset_shadow = 2131165272;
        }

        private dimen() {
        }
    }

    public static final class style {
        public static final int Base_CardView = 2131886118;
        public static final int CardView = 2131886302;
        public static final int CardView_Dark = 2131886303;
        public static final int CardView_Light = 2131886304;

        private style() {
        }
    }

    public static final class styleable {
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;
        public static final int[] CardView = new int[]{16843071, 16843072, 2130968716, 2130968717, 2130968718, 2130968720, 2130968721, 2130968723, 2130968797, 2130968798, 2130968799, 2130968800, 2130968801};

        private styleable() {
        }
    }
}
