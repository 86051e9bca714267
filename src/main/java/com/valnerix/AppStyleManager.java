package com.valnerix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tints icons with the app's colour. One instance is shared; each getInstance call updates its
 * context and colour.
 */
public class AppStyleManager {

    /**
     * The colour used when hex is empty or not a colour.
     */
    private static final String DEFAULT_HEX = "23b6ed";

    private static AppStyleManager instance;

    private Context context;
    private String hex;

    private AppStyleManager() {
    }

    /**
     * hex is a colour without "#", e.g. "23b6ed". A null context keeps the previous one.
     */
    public static synchronized AppStyleManager getInstance(Context context, String hex) {
        if (instance == null) {
            instance = new AppStyleManager();
        }
        if (context != null) {
            instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        instance.hex = hex;
        return instance;
    }

    /**
     * A tinted copy of the drawable resource; null if there is no such drawable.
     */
    public Drawable changeDrawableColor(int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null) {
            return null;
        }
        return tint(drawable.mutate());
    }

    /**
     * A tinted copy of the drawable, with the bounds the caller gave the original; the original
     * is left as it was.
     */
    public Drawable changeDrawableColor(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Drawable copy = drawable.getConstantState() != null
                ? drawable.getConstantState().newDrawable(context.getResources())
                : drawable;
        copy = copy.mutate();
        copy.setBounds(drawable.getBounds());
        return tint(copy);
    }

    private Drawable tint(Drawable drawable) {
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped, getColor());
        wrapped.setBounds(drawable.getBounds());
        return wrapped;
    }

    private int getColor() {
        try {
            return Color.parseColor("#" + hex);
        } catch (IllegalArgumentException | NullPointerException e) {
            return Color.parseColor("#" + DEFAULT_HEX);
        }
    }
}
