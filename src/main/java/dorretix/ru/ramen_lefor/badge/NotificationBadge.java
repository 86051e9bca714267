package dorretix.ru.ramen_lefor.badge;

import android.content.Context;
import android.content.Intent;

/**
 * The number on the launcher icon, set through the broadcast that launchers with badges listen
 * for. Needs ApplicationLoader.applicationContext.
 */
public class NotificationBadge {

    public static void applyCount(int count) {
        Context context = ApplicationLoader.applicationContext;
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
