package dorretix.ru.ramen_lefor;

import android.appwidget.AppWidgetProvider;

public class NewAppWidget extends AppWidgetProvider {
}
