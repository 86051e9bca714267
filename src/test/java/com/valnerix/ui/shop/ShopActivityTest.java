/*
 * Walks a card order through the shop and checks the request the server stores, plus the error
 * shown when the catalogue cannot load. The order test finds the shop among the service pages,
 * sorts the catalogue, and fills the basket with one unit. It then goes through the basket to the
 * payment screen. Between taps it rewrites the server_site pref to aim at a path the server lacks,
 * then back at the server.
 */
package com.valnerix.ui.shop;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valnerix.AppTestCase;
import com.valnerix.R;
import com.valnerix.data.ShopItem;
import com.valnerix.ui.CommonActivity;
import com.valnerix.ui.apps.NewAppActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopActivityTest extends AppTestCase {

    @Test
    public void orderByCardBecomesARequestListingTheBasket() {
        CommonActivity main = signIn(RESIDENT, RESIDENT_PASSWORD);
        // The services pager: the shop's page opens the shop, the other pages their services.
        ViewGroup pages = main.findViewById(R.id.fragment);
        // Every service page's image is tapped, and each tap starts an activity; the shop's intent
        // is picked out of them afterwards.
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).findViewById(R.id.img_web).performClick();
        }
        Intent started, shopIntent = null;
        // Drains all started intents and keeps the last one aimed at ShopActivity.
        while ((started = shadowOf(main).getNextStartedActivity()) != null) {
            shopIntent = started.getComponent().getClassName().equals(ShopActivity.class.getName()) ? started : shopIntent;
        }
        ShopActivity shop = open(ShopActivity.class, shopIntent);
        ViewPager tabs = shop.findViewById(R.id.viewpager);
        // The pager gets its adapter only once the catalogue has loaded.
        waitUntil(() -> tabs.getAdapter() != null);

        // Cheapest first, then two of the cheapest item and one back.
        shop.onContextItemSelected(new RoboMenuItem(R.id.make_photo));
        ShopItemAdapter goods = ((ViewPagerShopAdapter) tabs.getAdapter()).getAdapters().get(0);
        ShopItem cheapest = (ShopItem) goods.getItem(0);
        ShopItem dearest = (ShopItem) goods.getItem(goods.getCount() - 1);
        assertTrue(Double.parseDouble(cheapest.getPrice()) < Double.parseDouble(dearest.getPrice()));
        // getView with no convertView or parent builds the row for item 0, and its plus and minus
        // icons change that item's basket quantity.
        View row = goods.getView(0, null, null);
        row.findViewById(R.id.iv_add).performClick();
        row.findViewById(R.id.iv_add).performClick();
        row.findViewById(R.id.iv_minus).performClick();
        // Two adds and one minus leave one unit, so the total is one unit's price printed as a
        // double, e.g. 120 becomes "120.0 ₽".
        assertEquals(Double.parseDouble(cheapest.getPrice()) + " ₽",
                ((TextView) shop.findViewById(R.id.tv_basket_price)).getText().toString());

        ShopBusketActivity basket = tapAndOpen(shop, shop.findViewById(R.id.btn_go_busket), ShopBusketActivity.class);
        // The basket screen's own btn_go_busket leads on to CostShopActivity, where the same id is
        // the confirm button.
        CostShopActivity cost = tapAndOpen(basket, basket.findViewById(R.id.btn_go_busket), CostShopActivity.class);
        cost.findViewById(R.id.btn_card).performClick();
        // The request count before ordering is the index at which the new request appears.
        int before = stub.state.requests.size();

        // A reply that is not a request number (a path the server does not know) is a failure.
        prefs.edit().putString("server_site", stub.url() + "missing/").commit();
        cost.findViewById(R.id.btn_go_busket).performClick();
        waitUntil(() -> "Не удалось создать обращение".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog is closed on failure as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        prefs.edit().putString("server_site", stub.url()).commit();
        cost.findViewById(R.id.btn_go_busket).performClick();
        // On success a dialog with btn_error_dialog_ok appears; pressing it opens the new request
        // in NewAppActivity.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_error_dialog_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_error_dialog_ok).performClick();
        Intent opened = nextStarted(cost);
        assertEquals(NewAppActivity.class.getName(), opened.getComponent().getClassName());

        State.Request request = stub.state.requests.get(before);
        // The request text numbers basket lines from 1 and carries each line's name and quantity.
        assertTrue(request.text.contains("1) " + cheapest.getName() + " кол-во: 1"));
        assertTrue(request.text.contains("Безналичный расчет"));
        // A card payment is stored with isPaid "1".
        assertEquals("1", request.isPaid);
    }

    @Test
    public void catalogueThatFailsToLoadIsReported() {
        // Nothing listens on port 1 of localhost, so loading the catalogue fails at once.
        prefs.edit().putString("server_site", "http://127.0.0.1:1/").commit();
        Robolectric.buildActivity(ShopActivity.class).setup();
        waitUntil(() -> "Не удалось загрузить каталог".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
