/*
 * Stand-in for the whinc RatingBar library, which no registry serves: a row of five stars the
 * user taps to rate. Only the members the app calls, written from the app's calls.
 */
package com.whinc.widget.ratingbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A horizontal row of STAR_COUNT stars. The rating starts at 0; tapping star i (from 0) sets it to
 * i + 1, redraws the stars and tells the listener the old and new rating.
 */
public class RatingBar extends LinearLayout {

    private static final int STAR_COUNT = 5;

    /**
     * Called after every tap, even when the rating stays the same.
     */
    public interface OnRatingChangeListener {
        void onChange(RatingBar ratingBar, int preCount, int curCount);
    }

    private final ImageView[] stars = new ImageView[STAR_COUNT];
    private Drawable fillDrawable;
    private Drawable emptyDrawable;
    private int count = 0;
    private OnRatingChangeListener listener;

    public RatingBar(Context context) {
        super(context);
        init();
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            final int index = i;
            ImageView star = new ImageView(getContext());
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int preCount = count;
                    count = index + 1;
                    drawStars();
                    if (listener != null) {
                        listener.onChange(RatingBar.this, preCount, count);
                    }
                }
            });
            stars[i] = star;
            addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
        drawStars();
    }

    public void setEmptyDrawable(Drawable drawable) {
        emptyDrawable = drawable;
        drawStars();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Stars up to the rating show the fill drawable, the rest the empty one. Each star gets its
     * own copy, since one Drawable cannot be shown by several views.
     */
    private void drawStars() {
        for (int i = 0; i < STAR_COUNT; i++) {
            stars[i].setImageDrawable(copy(i < count ? fillDrawable : emptyDrawable));
        }
    }

    private static Drawable copy(Drawable drawable) {
        if (drawable == null || drawable.getConstantState() == null) {
            return drawable;
        }
        return drawable.getConstantState().newDrawable().mutate();
    }
}
