/*
 * IconsBroadcastReciver sets this context before each badge update, and NotificationBadge reads
 * it.
 */
package dorretix.ru.ramen_lefor.badge;

import android.content.Context;
import android.os.Handler;

public class ApplicationLoader {
    public static volatile Context applicationContext;
    public static volatile Handler applicationHandler;
}
