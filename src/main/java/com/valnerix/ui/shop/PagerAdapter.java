package com.valnerix.ui.shop;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages made beforehand: page i is pages.get(i). The main screen's service pagers use it as is;
 * ViewPagerShopAdapter passes null and overrides every method that would read the list.
 */
public class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    private final List<View> pages;

    public PagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        View page = pages.get(position);
        ((ViewGroup) collection).addView(page);
        return page;
    }

    @Override
    public void destroyItem(View collection, int position, Object object) {
        ((ViewGroup) collection).removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
