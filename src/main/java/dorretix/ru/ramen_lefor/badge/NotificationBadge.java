package dorretix.ru.ramen_lefor.badge;

public class NotificationBadge {
    public static void applyCount(int count) {
    }
}
