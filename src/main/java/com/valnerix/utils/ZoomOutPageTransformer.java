package com.valnerix.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Shrinks and fades pages as they leave the centre: a page one step away is drawn at MIN_SCALE
 * and MIN_ALPHA, and pages further away are hidden.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        float distance = Math.abs(position);
        float scale = 1 - (1 - MIN_SCALE) * distance;
        // Shift the shrunk page towards the centre so the gap between pages stays small.
        float shift = page.getWidth() * (1 - scale) / 2;
        page.setTranslationX(position < 0 ? shift : -shift);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1 - (1 - MIN_ALPHA) * distance);
    }
}
