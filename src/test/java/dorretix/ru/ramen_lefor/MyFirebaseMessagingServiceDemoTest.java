/*
 * Feeds data pushes to MyFirebaseMessagingServiceDemo and checks, for each push type, which screen
 * the notification opens, what was reloaded into the local DB, and the count_notif badge counter.
 * Each test signs in first and adds data to the server's state under its lock. It then calls push,
 * which builds a RemoteMessage from key-value pairs and returns the intent saved in the posted
 * notification. rows and count read row counts from DB cursors and close them.
 */
package dorretix.ru.ramen_lefor;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.valnerix.AppTestCase;
import com.valnerix.DB;
import com.valnerix.notifications.Notification_News_Activity;
import com.valnerix.ui.apps.AppActivity_Cons;
import com.valnerix.ui.apps.NewAppActivity;
import com.valnerix.ui.meetings.MeetingsActivity;
import com.valnerix.ui.polls.QuestionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import stub.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyFirebaseMessagingServiceDemoTest extends AppTestCase {

    @Test
    public void announcementRefreshesNewsAndPollsAndOpensNewsOrPoll() {
        signIn(RESIDENT, RESIDENT_PASSWORD);
        State.News n = new State.News();
        n.id = 4;
        n.title = "Собрание жильцов";
        n.text = "Собрание в субботу.";
        n.date = "01.01.2025";
        State.Poll p = new State.Poll();
        p.id = 3;
        p.name = "Парковка";
        // Both rows are added under the state lock before the pushes make the service reload news
        // and polls.
        synchronized (stub.state) {
            stub.state.news.add(n);
            stub.state.polls.add(p);
        }

        // With an empty QuestionGroupID the announcement counts as news and opens the news screen
        // with its title and text.
        Intent news = push("type_push", "announcement", "title", n.title, "body", n.text,
                "QuestionGroupID", "", "AdditionalServiceId", "1");
        assertEquals(Notification_News_Activity.class.getName(), news.getComponent().getClassName());
        assertEquals(n.title, news.getStringExtra("title"));
        assertEquals(n.text, news.getStringExtra("text"));
        assertEquals("1", news.getStringExtra("AdditionalServiceId"));
        // The news row with id 4 was reloaded into the local news table.
        assertEquals(1, rows("news", "_id", "4"));
        // The news worker raises the badge counter after posting.
        waitUntil(() -> prefs.getInt("count_notif", 0) == 1);

        // QuestionGroupID 3 points at the poll just added, so this announcement opens that poll
        // under its name.
        Intent poll = push("type_push", "announcement", "title", "Опрос", "body", "Ответьте",
                "QuestionGroupID", "3");
        assertEquals(QuestionActivity.class.getName(), poll.getComponent().getClassName());
        assertEquals("3", poll.getStringExtra("id"));
        assertEquals("Парковка", poll.getStringExtra("txtName"));
        // The default is true, so reading false proves the extra was set to false.
        assertFalse(poll.getBooleanExtra("isAnswered", true));
        // Each posted notification raises the counter by one, so it reads 2 after two pushes.
        waitUntil(() -> prefs.getInt("count_notif", 0) == 2);
    }

    @Test
    public void commentReloadsCommentsAndOpensRequestOrConsultantScreen() {
        signIn(RESIDENT, RESIDENT_PASSWORD);
        State.Comment c = new State.Comment();
        c.id = 100;
        c.text = "Сантехник будет в 16:00.";
        synchronized (stub.state) {
            stub.state.request(1).comments.add(c);
        }
        Intent request = push("type_push", "comment", "title", "Новый комментарий", "body", c.text,
                "id_request", "1", "RequestNumber", "1", "tema", "Течёт кран на кухне", "is_pay", "0");
        assertEquals(NewAppActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("1", request.getStringExtra("number"));
        assertEquals("1", request.getStringExtra("number_app"));
        assertEquals(RESIDENT, request.getStringExtra("owner"));
        assertEquals("Течёт кран на кухне", request.getStringExtra("tema"));
        // is_push defaults to false here, so true shows the screen was opened from a push.
        assertTrue(request.getBooleanExtra("is_push", false));
        // Only this request's comments, the new one among them.
        assertEquals(3, rows("comments", "id_request", "1"));
        assertEquals(3, count(new DB(app).getDataFromTable("comments")));
        assertEquals(1, rows("comments", "text", c.text));
        // One push so far in this test, so the counter reads 1.
        assertEquals(1, prefs.getInt("count_notif", 0));

        // Signing in as the consultant changes the screen that a comment push opens.
        signIn(CONSULTANT, CONSULTANT_PASSWORD);
        Intent cons = push("type_push", "comment", "title", "Новый комментарий", "body", "",
                "id_request", "4", "RequestNumber", "4");
        assertEquals(AppActivity_Cons.class.getName(), cons.getComponent().getClassName());
        assertEquals("4", cons.getStringExtra("number"));
        // The consultant's push loads request 4's comments.
        assertEquals(1, rows("comments", "id_request", "4"));
    }

    @Test
    public void meetingPushReloadsMeetingsAndOtherPushOpensLoginWithBadge() {
        signIn(RESIDENT, RESIDENT_PASSWORD);
        // The type "ОСС" opens the meetings screen and reloads the meetings.
        Intent meetings = push("type_push", "ОСС", "title", "Общее собрание", "body", "Итоги");
        assertEquals(MeetingsActivity.class.getName(), meetings.getComponent().getClassName());
        assertEquals(1, rows("meetings", "id_meeting", "1"));
        // The meetings table holds only the one meeting.
        assertEquals(1, count(new DB(app).getDataFromTable("meetings")));

        // The launcher badge is set only for this server address (the push needs no server).
        prefs.edit().putString("server_site", "http://server.example/client_site/").commit();
        Intent login = push("type_push", "info", "title", "Плановые работы");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default is true, so false proves the extra was set to false.
        assertFalse(login.getBooleanExtra("from_registration", true));
        assertEquals(1, prefs.getInt("count_notif", 0));
        // The last broadcast sent is the badge update.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(1, badge.getIntExtra("badge_count", 0));
        assertEquals(LoginActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }

    /** Delivers a data push as Firebase does and returns the intent of the notification it posts. */
    private Intent push(String... keyValues) {
        // Clearing old notifications lets the wait below see exactly this push's one.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        Bundle data = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            // Keys and values alternate, so keyValues needs an even length.
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        // A fresh service is built and created for each push.
        Robolectric.buildService(MyFirebaseMessagingServiceDemo.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
        // The notification is posted after background work, so the test waits for it.
        waitUntil(() -> shadowOf(nm).size() == 1);
        // getSavedIntent returns the intent that the notification's PendingIntent would start.
        return shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    private int rows(String table, String column, String value) {
        // Counts rows of table whose column holds value, read through DB.getDataByPole.
        return count(new DB(app).getDataByPole(table, column, value, null));
    }

    private static int count(Cursor c) {
        // The count is read before close, since a closed cursor cannot be queried.
        int count = c.getCount();
        c.close();
        return count;
    }
}
