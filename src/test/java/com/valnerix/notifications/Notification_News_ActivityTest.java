/*
 * Signs in as the resident against the stub server, then opens the news screen from push intents
 * twice. The first intent checks the badge counter and its broadcast, the texts on screen, and the
 * screens started by the service, support and login taps. The second intent checks the shop path
 * and the login tap after ComponentsInitializer is cleared.
 */
package com.valnerix.notifications;

import android.content.Intent;
import android.widget.TextView;

import com.valnerix.AppTestCase;
import com.valnerix.ComponentsInitializer;
import com.valnerix.R;
import com.valnerix.ui.additionalServices.AddServicesActivity;
import com.valnerix.ui.others.TechSendActivity;
import com.valnerix.ui.shop.ShopActivity;

import dorretix.ru.ramen_lefor.LoginActivity;
import dorretix.ru.ramen_lefor.badge.IconsBroadcastReciver;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Notification_News_ActivityTest extends AppTestCase {

    @Test
    public void showsNewsAndOpensServiceShopSupportAndLogin() {
        // Signing in fills the database and preferences from the stub, which gives the news screen
        // the company phone and the services.
        signIn(RESIDENT, RESIDENT_PASSWORD);
        // Setting the counter to 2 makes the decrement visible: opening the push should leave 1.
        prefs.edit().putInt("count_notif", 2).commit();
        Notification_News_Activity news = open(Notification_News_Activity.class, pushed("1"));
        // Opening the push lowers the badge counter, and the icon service tells the launcher.
        assertEquals(1, prefs.getInt("count_notif", 0));
        Intent icon = shadowOf(app).getNextStartedService();
        // Robolectric only records the started service, so the test builds it from that intent and
        // runs startCommand itself; the service then sends the stored count of 1.
        Robolectric.buildService(IconsBroadcastReciver.class, icon).create().startCommand(0, 1);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, since others may have been sent earlier in the run.
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", sent.get(sent.size() - 1).getAction());
        assertEquals(1, sent.get(sent.size() - 1).getIntExtra("badge_count", 0));
        assertEquals("Скидка", text(news, R.id.txtTitle));
        assertEquals("Весь месяц.", text(news, R.id.txtText));
        assertEquals(stub.state.company.phone, text(news, R.id.tv_main_client_phone));
        assertEquals(news.getString(R.string.app_name), text(news, R.id.tv_main_client_title));

        news.findViewById(R.id.img_web).performClick();
        Intent service = shadowOf(news).getNextStartedActivity();
        assertEquals(AddServicesActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("Вызов сантехника", service.getStringExtra("title"));
        // With AdditionalServiceId "1", the tap passes the title and request type of that seeded
        // service.
        assertEquals("3", service.getStringExtra("id_requesttype"));

        news.findViewById(R.id.tv_main_client_tech).performClick();
        assertEquals(TechSendActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());

        news.findViewById(R.id.btn_Login).performClick();
        Intent login = shadowOf(news).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default of true means this only passes if the extra was explicitly set to false.
        assertFalse(login.getBooleanExtra("from_registration", true));
        assertTrue(news.isFinishing());

        // A shop service opens the shop; without ComponentsInitializer the saved login screen opens.
        Notification_News_Activity shop = open(Notification_News_Activity.class, pushed("3"));
        shop.findViewById(R.id.img_web).performClick();
        Intent goods = shadowOf(shop).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("Продукты у дома", goods.getStringExtra("shopName"));
        ComponentsInitializer.loginActivityPackage = null;
        shop.findViewById(R.id.btn_Login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    /** The intent of a news push notification (MyFirebaseMessagingServiceDemo). */
    private Intent pushed(String additionalServiceId) {
        // Carries the extras of a news push: an empty news id and the is_push flag, with the
        // service id as the only varying value.
        return new Intent(app, Notification_News_Activity.class).putExtra("title", "Скидка")
                .putExtra("text", "Весь месяц.").putExtra("id_news", "").putExtra("is_push", true)
                .putExtra("AdditionalServiceId", additionalServiceId);
    }

    private static String text(Notification_News_Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
