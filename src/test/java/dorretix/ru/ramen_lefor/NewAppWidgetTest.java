package dorretix.ru.ramen_lefor;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import com.valnerix.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NewAppWidgetTest extends AppTestCase {

    @Test
    public void widgetShowsSavedCounts() {
        prefs.edit().putString("count_apps", "2").putString("count_news", "5").putString("count_polls", "1").commit();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View view = widgets.getViewFor(widgets.createWidget(NewAppWidget.class, R.layout.new_app_widget));
        assertEquals("2", ((TextView) view.findViewById(R.id.count_apps)).getText().toString());
        assertEquals("5", ((TextView) view.findViewById(R.id.count_news)).getText().toString());
        assertEquals("1", ((TextView) view.findViewById(R.id.count_polls)).getText().toString());
    }
}
