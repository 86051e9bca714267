/*
 * Builds one shop page per category for a ViewPager. Each page is a list of shop items in that
 * category, ordered by price, plus a sort button that opens a context menu. The constructor takes
 * the category-to-items map, the category names and a fixed sort mode. instantiateItem looks up
 * the category for the page's position, sorts that category's list in place, wraps it in a
 * ShopItemAdapter, and keeps each adapter in a list that callers read through getAdapters. Page
 * titles are the category names.
 */
package com.valnerix.ui.shop;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.valnerix.AppStyleManager;
import com.valnerix.R;
import com.valnerix.data.ShopItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewPagerShopAdapter extends PagerAdapter {
    /**
     * The lists in this map are the caller's own, so sorting in instantiateItem reorders them in
     * place.
     */
    private Map<String, List<ShopItem>> tabs = new HashMap<>();
    private List<String> keys = new ArrayList<>();
    private String hex = ""; // Цвет из настроек
    private List<ShopItemAdapter> adapters = new ArrayList<>();
    private Context context;
    private OnAddShopItem listener;
    private int sort = 0; // 0 - по дороговизне 1 - по дешевизне
    private AppStyleManager appStyleManager;

    public ViewPagerShopAdapter(List<View> views, Map<String, List<ShopItem>> tabs, Set<String> keys, Context context, String hex, OnAddShopItem listener, int sort) {
        super(views);

        this.tabs = tabs;
        // Page positions and titles follow the iteration order of the given set. getCount uses the
        // map's size instead, so the set must hold the same keys as the map or keys.get can run
        // past the end.
        this.keys = new ArrayList<>(keys);
        this.context = context;
        this.hex = hex;
        this.listener = listener;
        this.sort = sort;

        adapters = new ArrayList<>();
        appStyleManager = AppStyleManager.getInstance(context, hex);
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_shop_item_layout, null);
        ListView listView = view.findViewById(R.id.work_list);

        LinearLayout llSort = view.findViewById(R.id.ll_sort);
        ImageView ivSort = view.findViewById(R.id.iv_sort);
        ivSort.setImageDrawable(appStyleManager.changeDrawableColor(R.drawable.ic_sort_shop));
        // The menu offers the two price orderings by text only; the order applied below comes
        // solely from the sort field set in the constructor.
        llSort.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.alpha));

                menu.add(Menu.NONE, R.id.make_photo, Menu.NONE, "Сначала дешевые");
                menu.add(Menu.NONE, R.id.take_photo_from_gallery, Menu.NONE, "Сначала дорогие");
            }
        });

        llSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.showContextMenu();
            }
        });


        String key = keys.get(position);

        List<ShopItem> shopItems = tabs.get(key);

        // Prices are strings parsed with Double.parseDouble, so a price that isn't a number throws
        // while sorting. Mode 0 sorts ascending and then reverses, putting the most expensive
        // first: prices 10, 2.5, 7 become 2.5, 7, 10 and then 10, 7, 2.5. The reversal also flips
        // the order of equal prices.
        if (sort == 0) {
            Collections.sort(shopItems, new Comparator<ShopItem>() {
                @Override
                public int compare(ShopItem o1, ShopItem o2) {
                    Double d1 = Double.valueOf(Double.parseDouble(o1.getPrice()));
                    Double d2 = Double.valueOf(Double.parseDouble(o2.getPrice()));
                    return d1.compareTo(d2);
                }
            });
            Collections.reverse(shopItems);

            ivSort.setImageDrawable(appStyleManager.changeDrawableColor(R.drawable.ic_sort_shop));
        } else if (sort == 1) {
            Collections.sort(shopItems, new Comparator<ShopItem>() {
                @Override
                public int compare(ShopItem o1, ShopItem o2) {
                    Double d1 = Double.valueOf(Double.parseDouble(o1.getPrice()));
                    Double d2 = Double.valueOf(Double.parseDouble(o2.getPrice()));
                    return d1.compareTo(d2);
                }
            });

            ivSort.setImageDrawable(appStyleManager.changeDrawableColor(R.drawable.ic_sort_min_shop));
        }

        final ShopItemAdapter adapter = new ShopItemAdapter(shopItems, context, hex, listener, false);
        listView.setAdapter(adapter);
        // An adapter is appended each time a page is created. destroyItem doesn't remove it, so a
        // page that is built again adds a second entry.
        adapters.add(adapter);
        ((ViewPager) collection).addView(view, 0);
        // The page view itself is returned as the key object, which is what isViewFromObject
        // compares against.
        return view;
    }

    public List<ShopItemAdapter> getAdapters() {
        return adapters;
    }

    @Override
    public void destroyItem(View collection, int position, Object object) {
        ((ViewPager) collection).removeView((View) object);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return keys.get(position);
    }

}
