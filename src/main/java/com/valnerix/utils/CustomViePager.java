/*
 * Sizes an auto-scrolling view pager to its content: when the parent leaves the height open, the
 * pager measures each attached child without a height limit and fixes its own height to the
 * tallest one. Selecting a page requests a new layout, so the height is worked out again as pages
 * change.
 */
package com.valnerix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

public class CustomViePager extends AutoScrollViewPager {

    int height = 0;

    public CustomViePager(Context context) {
        super(context);
    }

    public CustomViePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPageChangeListener();
    }

    private void initPageChangeListener() {
        this.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A new layout pass runs onMeasure again, so the height follows whichever pages
                // are attached after the switch.
                requestLayout();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // Wrap the pager to the height of its tallest child
                int height = 0;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Each child gets the pager's own width spec but no height limit, so it
                    // reports its natural height; with children of 200, 350 and 300 the pager
                    // becomes exactly 350.
                    child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    int h = child.getMeasuredHeight();
                    if (h > height) height = h;
                }

                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
