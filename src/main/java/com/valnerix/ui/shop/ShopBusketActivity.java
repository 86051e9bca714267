/*
 * Shows the items in the basket map received through Utility.busket as a list with plus and minus
 * controls, plus a footer with total price and weight. onCreate reads the colour and request id,
 * builds the list from the map's values and computes the totals. Plus and minus taps change the
 * item inside ShopItemAdapter, which then calls back here to recompute the footer and the total
 * unit count. The continue button opens CostShopActivity only when that count is non-zero, handing
 * the same map on through Utility.busket.
 */
package com.valnerix.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valnerix.R;
import com.valnerix.data.ShopItem;
import com.valnerix.utils.DialogCreator;
import com.valnerix.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ShopBusketActivity extends AppCompatActivity implements OnAddShopItem {

    /**
     * The initializer is replaced in onCreate by the map the shop screen stored in Utility.busket.
     */
    private Map<String, ShopItem> busket = new HashMap<String, ShopItem>();


    private String hex = "";
    private String idRequest = "";

    private ListView busketList;

    private TextView btnGoBusket;
    private TextView tvBasketPrice;
    private TextView tvBasketWeight;
    /**
     * Adapter positions index this list. It is fixed in init, so items put into the map later do
     * not appear as rows.
     */
    private ArrayList<ShopItem> shopItemList;

    private int totalCount = 0;
    private SharedPreferences sPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_busket);
        // Utility.busket must be set before this screen starts, because init reads its values.
        busket = Utility.busket;
        sPref = getSharedPreferences("global_settings", Context.MODE_PRIVATE);
        getParametersFromPrefs();
        getExtras();
        initToolbar();
        init();
        Utility.appCompatActivitys.add(this);
    }

    private void getParametersFromPrefs(){
        hex = sPref.getString("hex_color", "23b6ed");
    }

    protected void initToolbar() {


        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopBusketActivity.this.finish();
                overridePendingTransition(R.anim.move_left_activity_out, R.anim.move_rigth_activity_in);
            }
        });

    }

    private void getExtras(){
        Bundle arguments = getIntent().getExtras();
        if(arguments!=null){
            idRequest = arguments.getString("idRequest", "");
        }
    }

    private void init(){
        busketList = findViewById(R.id.work_list);
        tvBasketPrice = findViewById(R.id.tv_basket_price);
        tvBasketWeight = findViewById(R.id.tv_weight);
        btnGoBusket = findViewById(R.id.btn_go_busket);
        btnGoBusket.setBackgroundTintList(new ColorStateList(
                new int[][]{
                        new int[]{}
                },
                new int[]{
                        Color.parseColor("#"+hex)
                }
        ));
        // Values pass through a HashSet before the list copy, so row order follows that set's
        // iteration rather than the map's.
        Set<ShopItem> shopItems = new HashSet<ShopItem>(busket.values());
        shopItemList = new ArrayList<>(shopItems);
        ShopItemAdapter shopItemAdapter = new ShopItemAdapter(shopItemList, ShopBusketActivity.this, hex, this,true);
        busketList.setAdapter(shopItemAdapter);
        // Computes the initial totals, so totalCount is ready before the button can be tapped.
        setPriceAndWeight();
        initListeners();
    }

    private void initListeners(){

        btnGoBusket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // totalCount is the total unit count from the last setPriceAndWeight call. Entries
                // whose count has dropped to 0 add nothing to it.
                if (totalCount!=0) {
                    Intent intent = new Intent(ShopBusketActivity.this, CostShopActivity.class);
                    // Reassigning the static field hands this map, with any count changes, to
                    // CostShopActivity.
                    Utility.busket = busket;
                    intent.putExtra("idRequest", idRequest);
                    startActivity(intent);
                } else
                {DialogCreator.showOkDialog(ShopBusketActivity.this, "Корзина пуста");}

            }
        });
    }

    @Override
    public void onAddItem(int position, String message) {
        if (position!=-1) {
            // The item is already in the map; putting it again under its id keeps one entry, and
            // the totals pick up the raised count.
            ShopItem shopItem = shopItemList.get(position);
            busket.put(shopItem.getId(), shopItem);
            setPriceAndWeight();
        } else
        {
            DialogCreator.showOkDialog(this, message);
        }
    }

    @Override
    public void onMinusItem(int position, String message) {
        // The adapter has already lowered the count and line totals on the shared item, so
        // recomputing is what refreshes the footer.
        if (position!=-1) {
            ShopItem shopItem = shopItemList.get(position);
            busket.remove(shopItem);
            setPriceAndWeight();
        } else
        {
            DialogCreator.showOkDialog(this, message);
        }
    }

    /**
     * Price and weight are summed as on the shop screen, with weight divided by 1000 for kg. Unit
     * counts are also summed: counts 2, 0 and 3 give totalCount 5.
     */
    private void setPriceAndWeight(){
        // totalCount is a field, so it is reset before summing, otherwise totals would pile up
        // across calls.
        totalCount = 0;
        Double price = 0.0;
        Double weight = 0.0;
        for (Map.Entry<String, ShopItem> entry : busket.entrySet()) {
            price = price + entry.getValue().getPriceBusket();
            weight = weight + entry.getValue().getWeightBusket();
            totalCount = totalCount + entry.getValue().getColBusket();
        }
        tvBasketPrice.setText(String.valueOf(price)+ " ₽");
        tvBasketWeight.setText(String.valueOf(weight/1000)+ " кг");
    }
}
