/*
 * onUpdate reads three counters from global_settings and writes them into one RemoteViews. A
 * counter that is not yet stored shows as "0".
 */
package dorretix.ru.ramen_lefor;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

/**
 * Home-screen widget with the counts of unread requests, news and polls that the push service
 * saves in the preferences.
 */
public class NewAppWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences sPref = context.getSharedPreferences("global_settings", Context.MODE_PRIVATE);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
        views.setTextViewText(R.id.count_apps, sPref.getString("count_apps", "0"));
        views.setTextViewText(R.id.count_news, sPref.getString("count_news", "0"));
        views.setTextViewText(R.id.count_polls, sPref.getString("count_polls", "0"));
        // The single RemoteViews goes to every widget id passed in, so all placed widgets show the
        // same counts.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
