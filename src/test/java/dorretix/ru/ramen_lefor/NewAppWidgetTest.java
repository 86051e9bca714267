/*
 * Checks the home-screen widget. A push carrying request, announcement and survey counts writes
 * them into the widget, and reading a news item lowers the news count. The widget is placed
 * through Robolectric's widget-manager shadow, and its fields are read by id.
 */
package dorretix.ru.ramen_lefor;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.valnerix.AppTestCase;
import com.valnerix.ui.CommonActivity;
import com.valnerix.ui.news.NewActivity;
import com.valnerix.ui.news.NewsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NewAppWidgetTest extends AppTestCase {

    @Test
    public void widgetShowsCountsOfPushAndOfReadNews() {
        CommonActivity main = signIn(RESIDENT, RESIDENT_PASSWORD);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget places NewAppWidget with its layout, and getViewFor returns the view that
        // the updates write into.
        View view = widgets.getViewFor(widgets.createWidget(NewAppWidget.class, R.layout.new_app_widget));

        Bundle data = new Bundle();
        data.putString("title", "Новые события");
        data.putString("id_request", "1");
        data.putString("requestsCount", "2");
        data.putString("unreadedAnnouncements", "5");
        data.putString("survaysCount", "1");
        // The keys are spelled as the service reads them; the push delivers no news rows, only
        // counts.
        Robolectric.buildService(MyFirebaseMessagingServiceDemo.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Each count appears exactly as the string sent in the push.
        assertEquals("2", text(view, R.id.count_apps));
        assertEquals("5", text(view, R.id.count_news));
        assertEquals("1", text(view, R.id.count_polls));

        // Reading one of the three unread news leaves two.
        NewsActivity list = tapAndOpen(main, main.findViewById(R.id.tv_main_news_open_all), NewsActivity.class);
        // Opening the first news item marks it read.
        tapAndOpen(list, ((ViewGroup) list.findViewById(R.id.rv_list)).getChildAt(0), NewActivity.class);
        // The update comes later, so the test waits until the news count is 2: three unread minus
        // the one read, replacing the pushed 5.
        waitUntil(() -> "2".equals(text(view, R.id.count_news)));
    }

    private static String text(View view, int id) {
        // Reads the text of the TextView with this id inside the widget's view.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
