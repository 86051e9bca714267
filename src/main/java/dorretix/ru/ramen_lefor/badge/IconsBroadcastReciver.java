package dorretix.ru.ramen_lefor.badge;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by Notification_News_Activity after it lowers count_notif: tells the launcher the stored
 * count through NotificationBadge and stops.
 */
public class IconsBroadcastReciver extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ApplicationLoader.applicationContext = getApplicationContext();
        NotificationBadge.applyCount(getSharedPreferences("global_settings", MODE_PRIVATE).getInt("count_notif", 0));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
