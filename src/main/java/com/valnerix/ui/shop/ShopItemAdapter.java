/*
 * Builds list rows for shop items, with one layout for the catalogue and another for the basket,
 * chosen by isBusket. Each row shows the name, unit price and current basket count, and loads its
 * picture with Picasso. The plus and minus buttons change the ShopItem itself: count, remaining
 * stock, and line price and weight. They then notify the OnAddShopItem listener with the row
 * position, or with -1 and a message when stock or count is zero.
 */
package com.valnerix.ui.shop;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerix.AppStyleManager;
import com.valnerix.R;
import com.valnerix.data.ShopItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ShopItemAdapter extends BaseAdapter {
    /**
     * Holds the caller's list. Rows change its ShopItem objects directly, so changes show wherever
     * the same instances are listed.
     */
    private List<ShopItem> shopItems = new ArrayList<ShopItem>();
    private Context context;
    private String hex;
    private final AppStyleManager appStyleManager;
    private final OnAddShopItem addListener;
    private boolean isBusket = false;

    public ShopItemAdapter(List<ShopItem> shopItems, Context context, String hex, OnAddShopItem addListener, boolean isBusket) {
        this.shopItems = shopItems;
        this.context = context;
        this.hex = hex;
        appStyleManager = AppStyleManager.getInstance(context, hex);
        this.addListener = addListener;
        this.isBusket = isBusket;
    }

    @Override
    public int getCount() {
        return shopItems.size();
    }

    @Override
    public Object getItem(int position) {
        return shopItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ShopItem shopItem = shopItems.get(position);
        LayoutInflater li = LayoutInflater.from(context);
        View view;

        // A fresh view is inflated on every call and convertView is not reused, so no state from
        // an earlier row carries over.
        if (!isBusket) {
            view = li.inflate(R.layout.item_shop_layout, null, true);
        } else
        {
            view = li.inflate(R.layout.item_busket_layout, null, true);
        }

        ImageView ivPic =view.findViewById(R.id.iv_mg);




        final ImageView ivAdd =view.findViewById(R.id.iv_add);
        ivAdd.setImageTintList(new ColorStateList(
                new int[][]{
                        new int[]{}
                },
                new int[]{
                        Color.parseColor("#"+hex)
                }
        ));


        final ImageView ivMinus =view.findViewById(R.id.iv_minus);
        final TextView tvName = view.findViewById(R.id.tv_name);
        final TextView tvPrice = view.findViewById(R.id.tv_price);
        final TextView tvCol = view.findViewById(R.id.tv_col);

        tvCol.setText(String.valueOf(shopItem.getColBusket()));
        tvName.setText(shopItem.getName());
        tvPrice.setText(shopItem.getPrice()+ " ₽");

        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stock is held as a string. It is parsed as a double and truncated, so "3.0"
                // gives 3 and "2.7" gives 2.
                int rest = (int) Double.parseDouble(shopItem.getRest());

                if (rest!=0) {

                    // The count goes up by one and stock down by one, and both are written back to
                    // the shared item.
                    shopItem.setColBusket(shopItem.getColBusket()+1);
                    rest = rest-1;
                    shopItem.setRest(String.valueOf(rest));
                    tvCol.setText(String.valueOf(shopItem.getColBusket()));

                    Double price = 0.0;
                    Double weight = 0.0;
                    // A decimal comma is turned into a point before parsing. Line values are unit
                    // value times count: price "12,50" with count 3 gives priceBusket 37.5.
                    price = Double.parseDouble(shopItem.getPrice().replace(",", "."));
                    weight = Double.parseDouble(shopItem.getWeight().replace(",", "."));
                    shopItem.setPriceBusket(price*shopItem.getColBusket());
                    shopItem.setWeightBusket(weight*shopItem.getColBusket());

                    // The listener then recomputes its totals; this row's count label has already
                    // been updated directly.
                    addListener.onAddItem(position, "");

                } else
                {
                    // -1 tells the listener to show the message instead of reading a row.
                    addListener.onAddItem(-1, "Товар данной категории, закончился");
                }
            }
        });


        ivMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int rest = (int) Double.parseDouble(shopItem.getRest());

                // At count 0 nothing changes and -1 with a message is reported, so the count
                // cannot go below zero.
                if (shopItem.getColBusket()!=0) {

                    shopItem.setColBusket(shopItem.getColBusket()-1);
                    rest = rest+1;
                    shopItem.setRest(String.valueOf(rest));
                    tvCol.setText(String.valueOf(shopItem.getColBusket()));

                    Double price = 0.0;
                    Double weight = 0.0;
                    price = Double.parseDouble(shopItem.getPrice().replace(",", "."));
                    weight = Double.parseDouble(shopItem.getWeight().replace(",", "."));
                    shopItem.setPriceBusket(price*shopItem.getColBusket());
                    shopItem.setWeightBusket(weight*shopItem.getColBusket());

                    addListener.onMinusItem(position, "");
                } else{
                    addListener.onMinusItem(-1, "Данного товара не осталось в корзине");
            }
            }
        });


        // If loading fails, the row shows ic_not_pic recoloured by the style manager; noFade shows
        // the image without the fade-in.
        Picasso.with(ivPic.getContext())
                .load(shopItem.getPicfile())
                .noFade()
                .error(appStyleManager.changeDrawableColor(R.drawable.ic_not_pic))
                .into(ivPic);


        return view;
    }
}
