/*
 * Shows a shop catalogue as tabbed pages and keeps a running basket. onCreate reads login,
 * password and colour from preferences and the shop name and request id from the intent. It then
 * starts a worker thread that fetches the catalogue XML from Server, parses it with ShopItemParser
 * and posts message 1 or 0 to a main-thread Handler. On message 1 the items are grouped into tabs
 * and a ViewPagerShopAdapter is set on the pager. Row taps come back through OnAddShopItem, which
 * fills the basket map, recomputes the footer totals and refreshes the page adapters; the basket
 * button hands that map to ShopBusketActivity through Utility.busket.
 */
package com.valnerix.ui.shop;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.data.ShopItem;
import com.valnerix.parsers.ShopItemParser;
import com.valnerix.utils.DialogCreator;
import com.valnerix.utils.ToastUtils;
import com.valnerix.utils.Utility;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ShopActivity extends AppCompatActivity implements OnAddShopItem {

    /**
     * Filled on the worker thread in getShopItems and read on the main thread in setTabs after
     * message 1.
     */
    private List<ShopItem> shopItems = new ArrayList<ShopItem>();
    /**
     * Tab name to the items in that group. An item with several groups sits in several lists as
     * the same instance, so a count change on one tab shows on the others.
     */
    private Map<String, List<ShopItem>> tabs = new HashMap<>();
    /**
     * Tab names in HashSet order. onAddItem copies this set to a list and indexes it by the
     * current pager page, so this order must match the page order the pager adapter uses.
     */
    private Set<String> keys = new HashSet<>();
    /**
     * Item id to item. Counts and line totals live on the ShopItem itself, so this map only
     * records which items have been added. It is shared by reference with ShopBusketActivity
     * through Utility.busket.
     */
    private Map<String, ShopItem> busket = new HashMap<String, ShopItem>();

    private Handler handler;
    private Server server;
    private ProgressDialog dialog;
    private SharedPreferences sPref;
    private String login = "";
    private String password = "";
    /**
     * Colour as six hex digits without '#'. Every use prefixes '#' before Color.parseColor, which
     * throws on a malformed value.
     */
    private String hex = "";
    private String shopName = "";
    /**
     * Stays null when the launching intent has no extras; it is forwarded unchanged to the basket
     * screen.
     */
    private String idRequest;

    private ViewPagerShopAdapter viewPagerShopAdapter;



    private ViewPager viewpager;
    private TabLayout slidingTabs;

    private TextView btnGoBusket;
    private TextView tvBasketPrice;
    private TextView tvBasketWeight;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        server = new Server(this);
        sPref = getSharedPreferences("global_settings", Context.MODE_PRIVATE);
        // Preferences and extras are read before initToolbar and init, because the title needs
        // shopName and init tints views with hex.
        getParametersFromPrefs();
        getExtras();
        initToolbar();
        init();
        // The static activity list is emptied and restarted with this screen; ShopBusketActivity
        // later appends itself to it.
        Utility.appCompatActivitys.clear();
        Utility.appCompatActivitys.add(this);
            // The no-argument Handler binds to the looper of the thread that creates it, here the
            // main thread, so handleMessage can touch views.
            handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 is sent only after a successful parse. Tabs and the pager adapter are
                // therefore built on the main thread, after shopItems holds the parsed list.
                // Message 0 reports a failed load.
                if(msg.what==1){
                    hideProgressBar();
                    setTabs();
                    // The first adapter uses flag 0, the same value onContextItemSelected sets for
                    // take_photo_from_gallery.
                    viewPagerShopAdapter = new ViewPagerShopAdapter(null, tabs, keys, ShopActivity.this, hex, ShopActivity.this,0 );
                    viewpager.setAdapter(viewPagerShopAdapter);
                    // TabLayout takes its tabs from the pager's adapter, so this must come after
                    // setAdapter.
                    slidingTabs.setupWithViewPager(viewpager);
                } else {
                    hideProgressBar();
                    ToastUtils.showToast(ShopActivity.this, "Не удалось загрузить каталог");
                }
              }
        };
        // Loading runs on a worker thread, started only now that handler exists. The parsed list
        // reaches the UI only through message 1 on handler, a failure through message 0; both
        // dismiss the progress dialog.
        loadCatalog();

    }

    protected void initToolbar() {


        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_ls_main);
        toolbar.setTitle("Каталог магазина " + shopName);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopActivity.this.finish();
                // Called right after finish, so this close uses these animations instead of the
                // default transition.
                overridePendingTransition(R.anim.move_left_activity_out, R.anim.move_rigth_activity_in);
            }
        });

    }

    /**
     * Missing keys give empty strings. With no extras at all, shopName keeps its initial value and
     * idRequest stays null.
     */
    private void getExtras(){
        Bundle arguments = getIntent().getExtras();
        if(arguments!=null){
            shopName = arguments.getString("shopName", "");
            idRequest = arguments.getString("idRequest", "");
        }
    }

    private void hideProgressBar() {
        // Dismissing a dialog whose activity is finishing or destroyed can throw because its
        // window is gone, so that case is skipped.
        if (!isFinishing() && !isDestroyed()) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    private void loadCatalog(){
        // The dialog cannot be cancelled, so the user waits until hideProgressBar runs from either
        // branch of handleMessage.
        dialog = new ProgressDialog(ShopActivity.this);
        dialog.setMessage("Синхронизация данных...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                getShopItems();
            }
        }).start();
    }

    private void getParametersFromPrefs() {
        login = sPref.getString("login_push", "");
        password = sPref.getString("pass_push", "");
        hex = sPref.getString("hex_color", "23b6ed");
    }

    /**
     * Runs on the worker thread. Any network or parse failure is printed and sent as message 0, so
     * the tabs are not built.
     */
    private void getShopItems() {
        String shopReponse;
        try {
            // A null response makes the replace call throw; that lands in the outer catch and
            // sends message 0.
            shopReponse = server.getShopItems(login, password);
            // Only this exact declaration text is removed. A declaration with other spacing,
            // quotes or encoding stays in the string given to the parser.
            shopReponse = shopReponse.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
            try {
                StringReader sreader = new StringReader(shopReponse);
                BufferedReader br = new BufferedReader(sreader);
                InputSource is = new InputSource(br);
                ShopItemParser shopItemParser = new ShopItemParser();
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                XMLReader xr = parser.getXMLReader();
                xr.setContentHandler(shopItemParser);
                // Parsing is synchronous. ShopItemParser collects items as SAX events arrive, so
                // its list is read only after parse returns.
                xr.parse(is);
                // The list is assigned before the message is sent, so the main thread sees it when
                // it handles message 1.
                shopItems = shopItemParser.getShopItems();
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(0);
        }
    }


    private void init(){
        viewpager = findViewById(R.id.viewpager);
        slidingTabs = findViewById(R.id.sliding_tabs);
        tvBasketPrice = findViewById(R.id.tv_basket_price);
        tvBasketWeight = findViewById(R.id.tv_weight);
        btnGoBusket = findViewById(R.id.btn_go_busket);
        // A ColorStateList with one empty state set matches every state, so the button carries the
        // hex tint whether it is pressed, disabled or idle.
        btnGoBusket.setBackgroundTintList(new ColorStateList(
                new int[][]{
                        new int[]{}
                },
                new int[]{
                        Color.parseColor("#"+hex)
                }
        ));
        slidingTabs.setTabTextColors(Color.parseColor("#888888"), Color.parseColor("#1A1A1A"));
        slidingTabs.setSelectedTabIndicatorColor(Color.parseColor("#"+hex));
        initListeners();
    }

    private void initListeners(){
        btnGoBusket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // size counts entries, including items whose count has gone back to 0 after minus
                // taps, because nothing in this class removes them.
                if (busket.size()!=0) {
                    // The map is handed over as a static reference rather than through the intent,
                    // so the basket screen edits this same map.
                    Utility.busket = busket;
                    Intent intent = new Intent(ShopActivity.this, ShopBusketActivity.class);
                    intent.putExtra("idRequest", idRequest);
                    startActivity(intent);
                } else
                {
                    ToastUtils.showToast(ShopActivity.this, "Корзина пустая");
                }
            }
        });
    }

    @Override
    public void onAddItem(int position, String message) {
        // The pager page picks the tab name from this copy of keys, and position is the row within
        // that tab's list. For example, with keys in the order [Milk, Sale], page 1 and position 2
        // give tabs.get("Sale").get(2).
        List<String> keyList = new ArrayList<>(keys);
        if (position!=-1) {
            String key = keyList.get(viewpager.getCurrentItem());
            List<ShopItem> tabItems= tabs.get(key);
            ShopItem shopItem = tabItems.get(position);
            // The map is keyed by id, so adding the same item again replaces its entry instead of
            // duplicating it. The adapter has already raised the count.
            busket.put(shopItem.getId(), shopItem);
            setPriceAndWeight();
        } else
        {
            DialogCreator.showOkDialog(this, message);
        }
    }

    @Override
    public void onMinusItem(int position, String message) {
        // Nothing is removed here: the adapter has already lowered the count and line totals on
        // the item, so recomputing is enough. A call with -1 and a message shows nothing.
        setPriceAndWeight();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Both choices rebuild the pager adapter over the same tabs and keys and differ only in
        // the last flag: 1 for make_photo, 0 for take_photo_from_gallery. Returning false lets
        // normal menu processing continue.
        switch (item.getItemId()) {
            case R.id.make_photo:
                viewPagerShopAdapter = new ViewPagerShopAdapter(null, tabs, keys, ShopActivity.this, hex, this, 1);
                viewpager.setAdapter(viewPagerShopAdapter);
                break;

            case R.id.take_photo_from_gallery:
                viewPagerShopAdapter = new ViewPagerShopAdapter(null, tabs, keys, ShopActivity.this, hex, this, 0 );
                viewpager.setAdapter(viewPagerShopAdapter);
                break;
        }
        return false;
    }

    /**
     * Sums each entry's line price and weight, and divides the weight by 1000 for the kg label.
     * For example, prices 150.0 and 90.5 with weights 500 and 1250 show "240.5 ₽" and "1.75 кг".
     */
    private void setPriceAndWeight(){
        Double price = 0.0;
        Double weight = 0.0;
        for (Map.Entry<String, ShopItem> entry : busket.entrySet()) {
            price = price + entry.getValue().getPriceBusket();
            weight = weight + entry.getValue().getWeightBusket();
        }
        tvBasketPrice.setText(String.valueOf(price)+ " ₽");
        tvBasketWeight.setText(String.valueOf(weight/1000)+ " кг");
        updateAdaptrers();
    }

    private void updateAdaptrers(){
        // This needs viewPagerShopAdapter to be set, which happens on message 1; the rows that
        // call onAddItem exist only after that.
        for (ShopItemAdapter shopItemAdapter:viewPagerShopAdapter.getAdapters()) {
            shopItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * For each item, each of its groups becomes a tab and gets the item appended. Item A with
     * groups [Milk, Sale] and B with [Milk] give Milk=[A, B] and Sale=[A]. tabs and keys are never
     * cleared, so a second call would append every item again.
     */
    private void setTabs(){
            for (int i = 0; i < shopItems.size(); i++) {
                ShopItem shopItem = shopItems.get(i);
                for (String group : shopItem.getGroup()) {
                    keys.add(group);
                    if (tabs.containsKey(group)) {
                        List<ShopItem> groupItems = tabs.get(group);
                        if (groupItems != null) {
                            groupItems.add(shopItem);
                            tabs.put(group, groupItems);
                        }
                    } else {
                        List<ShopItem> groupItems = new ArrayList<>();
                        groupItems.add(shopItem);
                        tabs.put(group, groupItems);
                    }
                }
            }
    }
}
