/*
 * Handles each push delivered by Firebase Cloud Messaging: it reads the "type_push" value from the
 * data payload and sends the message down one of four paths. Announcements refresh stored news,
 * and polls when a group id is given, on a background thread, then post a news or poll
 * notification. Comments reload a request's comments and post a request notification. The "осс"
 * type, matched case-insensitively, rebuilds the meetings table and posts a meetings notification.
 * Any other message stores counters, refreshes home-screen widgets and comments, then posts a
 * generic notification. The db and server fields are rebuilt for each message, and every
 * notification takes its id from the shared static counter.
 */
package dorretix.ru.ramen_lefor;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valnerix.DB;
import com.valnerix.Server;
import com.valnerix.data.GroupQuestion;
import com.valnerix.notifications.Notification_News_Activity;
import com.valnerix.parsers.AdditionalsParser;
import com.valnerix.parsers.NewsParser;
import com.valnerix.parsers.PollsParser;
import com.valnerix.ui.apps.AppActivity_Cons;
import com.valnerix.ui.apps.NewAppActivity;
import com.valnerix.ui.meetings.MeetingsActivity;
import com.valnerix.ui.meetings.broadcast.MeetingBroadcastResiver;
import com.valnerix.ui.polls.QuestionActivity;
import com.valnerix.utils.DateUtils;
import com.valnerix.utils.Logger;
import com.valnerix.utils.StringUtils;
import com.valnerix.utils.Utility;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Date;
import java.util.Objects;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import dorretix.ru.ramen_lefor.badge.ApplicationLoader;
import dorretix.ru.ramen_lefor.badge.NotificationBadge;

public class MyFirebaseMessagingServiceDemo extends FirebaseMessagingService {

    /**
     * Log tag used for every Log call in this service.
     */
    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Channel id passed to every notification builder; on Android O and later each sender
     * registers a channel under this id right before posting, and registering an id that already
     * exists is allowed by the platform.
     */
    private static final String CHANNEL_ID = "main_channel_01";

    /**
     * Static and incremented after each notify, so every notification gets its own id and none
     * replaces an earlier one; the first is 121, the next 122. Several senders also read it as the
     * PendingIntent request code. The count starts again at 121 when the process restarts.
     */
    private static int NOTIFICATION_ID = 121;

    /**
     * Request id taken from the last generic push by handleDataMessage; "xxx" means no request,
     * and then sendNotification opens the login screen instead of a request screen.
     */
    private String number;
    /**
     * Read from "global_settings" at the start of every message; getMeetings and getDateAdditional
     * send login and pwd to the server.
     */
    private String login;
    private String id_account;
    private String isCons;
    private String pwd;

    /**
     * Only sendNotification reads these, as intent extras; it sets owner to the push login, while
     * author, tema and text keep the empty strings from the constructor.
     */
    private String owner;
    private String author;
    private String tema;
    private String text;

    /**
     * Replaced at the start of each message; helpers and the inner comment parser call open() on
     * it before they query or insert.
     */
    private DB db;
    /**
     * Replaced at the start of each message and used by the news, poll, meeting and
     * additional-service fetches; reloadComments and handleDataMessage build their own local
     * Server instead.
     */
    private Server server;

    /**
     * Sets the defaults that the rest of the class tests: number starts as the "xxx" marker, and
     * pwd stays null until onMessageReceived reads it.
     */
    public MyFirebaseMessagingServiceDemo() {
        number = "xxx";
        login = "";
        id_account = "";
        isCons = "";
        owner = "";
        author = "";
        tema = "";
        text = "";
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Both fields must be set before any branch runs, because every helper reads them; the
        // news thread started by fill_news still uses them after this method returns.
        db = new DB(this);

        server = new Server(this);

        // These keys are written elsewhere in the app; a missing key yields an empty string, which
        // later makes isCons differ from "1" and so selects the non-consultant request screen.
        SharedPreferences sPref = getSharedPreferences("global_settings", MODE_PRIVATE);
        login = sPref.getString("login_push", "");
        id_account = sPref.getString("id_account_push", "");
        isCons = sPref.getString("isCons_push", "");
        pwd = sPref.getString("pass_pref", "");

        // The else-if chain below sets at most one of these; when none is set, the message takes
        // the generic branch at the end.
        boolean isNews = false;
        boolean isApps = false;
        boolean isOss = false;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // A missing "type_push" key makes get return null, and the equals call throws; the
            // catch logs this and leaves all three flags false, so the message is handled as
            // generic.
            try {

                String date = remoteMessage.getData().toString();

                String array[] = date.split(", ");

                // The first two types must match exactly, while the third is lowercased first, so
                // both "ОСС" and "осс" select the meetings path.
                if (remoteMessage.getData().get("type_push").equals("announcement")) {
                    isNews = true;
                } else if (remoteMessage.getData().get("type_push").equals("comment")) {
                    isApps = true;
                } else if (remoteMessage.getData().get("type_push").toLowerCase().equals("осс")) {
                    isOss = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }

        // Each get returns null when the key is absent, and those nulls are passed on unchanged to
        // the notification builders and intents.
        String title = remoteMessage.getData().get("title");
        String text = remoteMessage.getData().get("body");
        String groupId = remoteMessage.getData().get("QuestionGroupID");
        String additionId = remoteMessage.getData().get("AdditionalServiceId");

        // Both counters are read in every branch, but only the news, request and generic paths
        // hand the sum to setBadge.
        String count_news = remoteMessage.getData().get("unreadedAnnouncements");
        String count_apps = remoteMessage.getData().get("requestsUnreadedCount");

        int count = 0;

        // If either key is absent or not an integer, parseInt throws, the catch keeps count at 0;
        // with "3" and "2" the sum is 5. setBadge only logs this value, and the badge number comes
        // from its own stored counter.
        try {
            count = Integer.parseInt(count_news) + Integer.parseInt(count_apps);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The database is opened on this thread before the work moves to fill_news's background
        // thread, so this method returns without waiting on the network.
        if (isNews) {

            db.open();

            fill_news(title, text, count, db, groupId, additionId);

        } else if (isApps) {

            // id_request drives the comment reload and the "number" extra; RequestNumber only
            // becomes the "number_app" extra.
            String id_app = remoteMessage.getData().get("id_request");
            String requestNumber = remoteMessage.getData().get("RequestNumber");
            // This reads the same preferences file as above. These locals shadow the fields of
            // the same names.
            SharedPreferences settings = getSharedPreferences("global_settings", MODE_PRIVATE);
            // The owner passed to the request screen is the push login, not a value from the
            // payload.
            String owner = settings.getString("login_push", "");
            String tema = remoteMessage.getData().get("tema");
            String id_account = settings.getString("id_account_push", "");

            String phone = remoteMessage.getData().get("phone");
            String adress = remoteMessage.getData().get("adress");
            String paidServiceText = remoteMessage.getData().get("paid_service_text");
            String paidSum = remoteMessage.getData().get("paid_sum");
            int isPay = 0;

            try {
                // requireNonNull makes a missing "is_pay" throw at once; that failure, like a
                // non-numeric value, is caught and isPay stays 0.
                isPay = Integer.parseInt(Objects.requireNonNull(remoteMessage.getData().get("is_pay")));
            } catch (Exception e) {
                e.printStackTrace();
            }

            String type_app = remoteMessage.getData().get("type_app");

            // Runs on this thread before the notification is posted, so the comments table is
            // already rebuilt by the time the user can tap it.
            reloadComments(id_app);

            sendNotificationApps_new(title, text, id_app, owner, tema, id_account, phone, adress, paidServiceText, paidSum, isPay, type_app, requestNumber);

            setBadge(count);

        } else if (isOss) {

            // Network and parse errors are swallowed inside getMeetings, so the meetings
            // notification below is posted even when the refresh fails.
            getMeetings();

            sendNotificationOSS(title, text, 0);
        } else {


            // The payload map becomes a JSONObject; handleDataMessage sets the number field that
            // sendNotification reads next, so this call must come first. If "id_request" is
            // missing, number keeps its earlier value, which is "xxx" on a new instance.
            handleDataMessage(new JSONObject(remoteMessage.getData()));

            // The payload title becomes the body text under a fixed heading.
            sendNotification(remoteMessage.getData().get("title"), number);

            setBadge(count);
        }
    }

    /**
     * Runs reloadComments for number on a separate thread, so the caller does not wait on the
     * network.
     */
    private void fill_apps(String title, String text, String number, String owner, String author, String tema, String id_account, String phone, String adress, String paidServiceText, int isPay, String typeApp) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                reloadComments(number);
            }
        }).start();
    }

    /**
     * On a new thread this refreshes stored news first, so the poll lookup and the notification
     * see current data, and it posts one notification before updating the badge. It relies on the
     * db and server fields, which the next incoming message replaces.
     */
    private void fill_news(String title, String text, int count, DB db, String QuestionGroupID, String AdditionalServiceId) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                getNewsFromServer();

                // An absent, empty or "-1" group id means the push is plain news; a value such as
                // "17" triggers a poll refresh and a lookup of group 17.
                if (QuestionGroupID != null && !QuestionGroupID.isEmpty() && !QuestionGroupID.equals("-1")) {

                    getQuestions();

                    // Returns null when no stored group has that id, and the code then falls back
                    // to an ordinary news notification.
                    GroupQuestion question = getQuestionsFromDb(QuestionGroupID);

                    if (question != null) {
                        sendNotificationQuest(title, text, question);
                    } else {

                        sendNotificationNews_new(title, text, AdditionalServiceId);
                    }
                } else {
                    sendNotificationNews_new(title, text, AdditionalServiceId);
                }

                setBadge(count);
            }
        }).start();
    }

    /**
     * Looks up the news row whose "name" equals title and whose "text" equals text, and returns
     * the _id of the first match, or "0" when no row matches.
     */
    private String getIdNews(DB db, String title, String text) {

        Cursor c = db.getDataByTwoPoles("news", "name", "text", title, text);

        String id_news = "0";

        if (c.moveToFirst()) {
            id_news = c.getString(c.getColumnIndex("_id"));
        }
        return id_news;
    }

    /**
     * "xxx" is the server's no-data result; in that case nothing is parsed and the stored news
     * stays as it was.
     */
    private void getNewsFromServer() {

        SharedPreferences settings = getSharedPreferences("global_settings", MODE_PRIVATE);
        String pushLogin = settings.getString("login_push", "");

        String newsJson = server.get_data_news(pushLogin);

        if (!newsJson.equals("xxx")) {

            NewsParser.parse_json_news(db, newsJson);
        }
    }

    /**
     * Sends the number of stored poll groups to the server and downloads poll data only when the
     * reply is "1"; with four stored groups it sends "4".
     */
    private void getQuestions() {

        SharedPreferences settings = getSharedPreferences("global_settings", MODE_PRIVATE);
        String pushLogin = settings.getString("login_push", "");

        String newsJson = server.get_data_news(pushLogin);

        Cursor c = db.getDataFromTable("group_questions");

        // The cursor is closed right after its count is read, since only the count is sent.
        String col_need = String.valueOf(c.getCount());

        String yes_no = server.get_need_questions(col_need);

        c.close();

        if (yes_no.equals("1")) {
            //если есть новые опросы то продолжаем выполнение

            String data_questions = server.get_data_questions_answers(newsJson);

            if (!data_questions.equals("xxx")) {

                PollsParser.parse_json_questions_answers(db, data_questions);
            }
        }
    }


    /**
     * Scans the "additionals" table row by row and returns the url of the first row whose
     * id_additional equals id, or an empty string for an empty table or no match.
     */
    private String getAdd(String id){

        db.open();

        Cursor c = db.getDataFromTable("additionals");

        if (c.moveToFirst()) {
            do {
                String idAdd = c.getString(c.getColumnIndex("id_additional"));
                String url = c.getString(c.getColumnIndex("url"));

                if (id.equals(idAdd)) return url;

            } while (c.moveToNext());
        }

        return "";
    }

    /**
     * Downloads the additional-services XML and rebuilds the "additionals" table through
     * AdditionalsParser. The table is cleared before parsing starts, so a failed parse leaves it
     * without its earlier rows; the failure is only logged.
     */
    private void getDateAdditional(){

        // Removes this exact XML declaration text before the string is given to the SAX reader.
        String data = server.getAdditionals(login, pwd).replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");

        db.del_table("additionals");

        // This local DB shadows the field and is the one the parser writes through; the clear
        // above uses the field instead.
        DB db = new DB(this);
        db.open();

        try {

            StringReader reader = new StringReader(data);

            BufferedReader buf = new BufferedReader(reader);

            InputSource inputSource = new InputSource(buf);

            AdditionalsParser parser = new AdditionalsParser(db);

            SAXParserFactory saxParserFactory = javax.xml.parsers.SAXParserFactory.newInstance();

            SAXParser saxParser = saxParserFactory.newSAXParser();

            XMLReader xmlReader = saxParser.getXMLReader();

            xmlReader.setContentHandler(parser);

            // AdditionalsParser receives SAX callbacks while parse reads the whole string.
            xmlReader.parse(inputSource);

        } catch (Exception e) {

            Logger.errorLog(getClass(), e.getMessage());
        }
    }


    /**
     * Walks every row of "group_questions" and builds a GroupQuestion for the row whose _id
     * matches; the loop does not stop at a match, so the last matching row wins, and null is
     * returned when none match.
     */
    private GroupQuestion getQuestionsFromDb(String id) {

        db.open();

        Cursor c = db.getDataFromTable("group_questions");

        GroupQuestion group = null;

        c.moveToFirst();
        if (c.moveToFirst()) {
            do {
                String name = c.getString(c.getColumnIndex("name"));
                // _id is read as an int and then turned back into text, so the id "017" from a
                // push never matches the stored 17, while "17" does.
                String _id = String.valueOf(c.getInt(c.getColumnIndex("_id")));
                String isAnsweredText = c.getString(c.getColumnIndex("isAnswered"));
                boolean isRead = StringUtils.convertStringToBoolean(c.getString(c.getColumnIndex("isRead")).toLowerCase());
                boolean isAnswered = StringUtils.convertStringToBoolean(isAnsweredText.toLowerCase());

                int col_q = c.getInt(c.getColumnIndex("col_questions"));
                int col_a = c.getInt(c.getColumnIndex("col_answered"));

                if (_id.equals(id)) {
                    group = new GroupQuestion(name, _id, isAnswered, col_q, col_a, isRead);
                }
            } while (c.moveToNext());
        }

        c.close();

        return group;
    }


    /**
     * The argument is only logged. The badge number is a counter kept in "global_settings" that
     * goes up by one on each call, and it is shown only when the stored server_site contains one
     * particular client-site address.
     */
    private void setBadge(int count) {

        Log.e(TAG, "Count: " + count);

        SharedPreferences sPref = getApplicationContext().getSharedPreferences("global_settings", MODE_PRIVATE);
        String serverSite = sPref.getString("server_site", "");

        // -999 marks a counter that has never been stored: it then becomes 1, while a stored 4
        // becomes 5.
        int countUnread = sPref.getInt("count_notif", -999);
        SharedPreferences.Editor ed = sPref.edit();


        if (countUnread == -999) {
            ed.putInt("count_notif", 1);
            countUnread = 1;
        } else {
            countUnread += 1;
            ed.putInt("count_notif", countUnread);
        }

        // apply writes in the background, but the new value can be read at once by later reads in
        // this process.
        ed.apply();

        // ApplicationLoader's static context and main-thread handler are assigned just before
        // NotificationBadge.applyCount runs.
        if (serverSite.contains("http://server.example/client_site/")) {

            ApplicationLoader.applicationContext = this;
            ApplicationLoader.applicationHandler = new Handler( getMainLooper() );

            // Skips the update when the value equals the last one this instance applied.
            if (lastBadgeCount == countUnread) {
                return;
            }

            lastBadgeCount = countUnread;

            NotificationBadge.applyCount(countUnread);
        }
    }

    /**
     * Belongs to the service instance and starts at -1, so the first comparison differs unless the
     * stored counter is -1.
     */
    private int lastBadgeCount = -1;

    /**
     * Rebuilds the comments table for one request: the whole table is cleared first, so afterwards
     * it holds only this request's comments, or nothing if the download fails or returns "xxx".
     */
    private void reloadComments(String number) {

        if (!number.equals("xxx")) {

            db.open();
            // The table is cleared before the download, so comments from other requests never
            // remain alongside the new ones.
            db.del_table("comments");

            try {

                Server server = new Server(getApplicationContext());

                String comm = server.get_comm_by_number(number);

                if (!comm.equals("xxx")) {
                    try {

                        StringReader reader = new StringReader(comm);

                        BufferedReader buf = new BufferedReader(reader);

                        InputSource inputSource = new InputSource(buf);

                        // Parser_Get_Comm inserts each "comm" element as it is read, and adds the
                        // request row when it is missing.
                        Parser_Get_Comm parser = new Parser_Get_Comm();

                        SAXParserFactory saxParserFactory = javax.xml.parsers.SAXParserFactory.newInstance();

                        SAXParser saxParser = saxParserFactory.newSAXParser();

                        XMLReader xmlReader = saxParser.getXMLReader();

                        xmlReader.setContentHandler(parser);

                        xmlReader.parse(inputSource);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches meetings with the stored login and password and rebuilds the table; any exception is
     * printed and ignored.
     */
    private void getMeetings() {


        try {
            parseMeetings(server.getMeetings(login, pwd));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the meetings table from the server JSON, whose "data" array holds one object per
     * meeting.
     */
    private void parseMeetings(String json){

        db.open();

        // Cleared before parsing, so a reply that fails to parse leaves the table empty.
        db.del_table("meetings");

        Date now = new Date();

        MeetingBroadcastResiver resiver = new MeetingBroadcastResiver();

        try {

            JSONObject obj = new JSONObject(json);

            JSONArray array = obj.getJSONArray("data");

            // Each item needs every key read below; a missing key throws, and the catch ends the
            // loop, so with a failure on the third item only the first two meetings are stored.
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);

                int id = item.getInt("ID");
                String dateStart = item.getString("DateStart");
                String dateEnd = item.getString("DateEnd");
                String dateRealPart = item.getString("DateRealPart");
                String address = item.getString("HouseAddress");
                String author = item.getString("Author");
                String form = item.getString("Form");
                String comment = item.getString("Comment");
                String areaResidential = item.getString("AreaResidential");
                String areaNonresidential = item.getString("AreaNonresidential");
                String isComplete = item.getString("IsComplete");
                boolean isComp = StringUtils.convertStringToBoolean(isComplete);

                String type = item.getString("Type");
                String meetingTitle = item.getString("MeetingTitle");
                String dateResults = item.getString("ResultsReleaseDate");

                String areaPercent = item.getString("ComplateAreaPercents");
                String areaComp = item.getString("ComplateArea");
                String voitingArea = item.getString("VoitingArea");

                String dateRegistrationRealPart = item.getString("DateRegistrationRealPart");
                String dateEndReceiptSolutions = item.getString("DateEndReceiptSolutions");
                String realPartPlace = item.getString("RealPartPlace");
                String placeForViewingDocuments = item.getString("PlaceForViewingDocuments");
                String placeOfReceiptSolutions = item.getString("PlaceOfReceiptSolutions");

                // A missing or non-array "Questions" value also ends the loop through the catch.
                JSONArray questions = item.getJSONArray("Questions");

                int laenght = questions.length();



                Date dateS = DateUtils.stringToDate(dateStart);
                Date dateR = DateUtils.stringToDate(dateResults);

                // Values are stored as the text received; IsComplete is saved as its raw string.
                db.addMeeting(id, dateStart, dateEnd, dateRealPart, address, author, form, comment,
                        areaResidential, areaNonresidential, isComplete, meetingTitle, type,
                        dateRegistrationRealPart, dateEndReceiptSolutions, realPartPlace,
                        placeForViewingDocuments, placeOfReceiptSolutions);




            }
        } catch (Exception e) {
            // Only reached when the JSON is malformed or an item lacks a field; rows inserted
            // before the failure remain.
            e.printStackTrace();
        }

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotificationApps(String messageBody, String number, String owner, String tema, String id_account, String phone, String adress, String paidServiceText, String paidSum, int isPay, String typeApp) {

        // Every sender first fetches the notification manager and, on Android O and later,
        // registers the channel before posting.
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_HIGH gives the channel heads-up behaviour; the same id, name and
            // description are registered again on every call.
            @SuppressLint("WrongConstant") NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Mytishchi_channel", NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription("Mytishchi channel");
            notificationChannel.enableLights(true);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent i = null;

        SharedPreferences sPref = getSharedPreferences("global_settings", MODE_PRIVATE);
        isCons = sPref.getString("isCons_push", "");

        // Only the exact string "1" opens the consultant screen; an empty or other value opens
        // NewAppActivity.
        if (isCons.equals("1")) {
            i = new Intent(this, AppActivity_Cons.class);

        } else {
            i = new Intent(this, NewAppActivity.class);
        }

        // Here both "number" and "number_app" receive the same request id.
        i.putExtra("number", number);
        i.putExtra("number_app", number);
        i.putExtra("owner", owner);
        i.putExtra("tema", tema);
        i.putExtra("id_account", id_account);

        i.putExtra("phone", phone);
        i.putExtra("adress", adress);
        i.putExtra("paid_service_text", paidServiceText);

        i.putExtra("paid_sum", paidSum);
        i.putExtra("is_pay", isPay);
        i.putExtra("type_app", typeApp);


        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This sender always uses request code 0, while the newer senders pass NOTIFICATION_ID.
        PendingIntent clickIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);

        // The custom layout shows only messageBody, and a tap on the R.id.root view fires
        // clickIntent.
        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_news);
        expandedView.setTextViewText(R.id.textView, messageBody);
        expandedView.setOnClickPendingIntent(R.id.root, clickIntent);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.log)
                .setContent(expandedView)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);
        if (notificationManager != null)
            notificationManager.notify(NOTIFICATION_ID++, notificationBuilder.build());
    }

    /**
     * Create and show a simple notification for a news item.
     *
     * @param title news title.
     */
    private void sendNotificationNews(String title, String subtitle) {

        // Shows title in the custom layout; subtitle is only passed to the news screen as an
        // extra.
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            @SuppressLint("WrongConstant") NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Mytishchi_channel", NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription("Mytishchi channel");
            notificationChannel.enableLights(true);

            if (notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel);
        }

        // An empty "id_news" is sent, so the news screen gets the title and text and no row id.
        Intent i = new Intent(this, Notification_News_Activity.class);

        i.putExtra("title", title);
        i.putExtra("text", subtitle);
        i.putExtra("id_news", "");
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent clickIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);

        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_news);

        expandedView.setTextViewText(R.id.textView, title);
        expandedView.setOnClickPendingIntent(R.id.root, clickIntent);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.log)
                .setContent(expandedView)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);

        if (notificationManager != null)
            notificationManager.notify(NOTIFICATION_ID++, /* ID of notification */ notificationBuilder.build());
    }


    /**
     * Posts a standard title-and-text notification that opens the news screen with "is_push" set
     * and the additional-service id passed through unchanged, which may be null.
     */
    private void sendNotificationNews_new(String title, String subtitle, String additionId) {

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            @SuppressLint("WrongConstant") NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Mytishchi_channel", NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription("Mytishchi channel");
            notificationChannel.enableLights(true);

            if (notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent i = new Intent(this, Notification_News_Activity.class);

        i.putExtra("title", title);
        i.putExtra("text", subtitle);
        i.putExtra("id_news", "");
        i.putExtra("is_push", true);

        i.putExtra("AdditionalServiceId", additionId);

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // NOTIFICATION_ID is read here and incremented only after notify, so the request code and
        // the notification id match, for example 125 for both.
        PendingIntent clickIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, i, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.log)
                .setTicker("Новая новость")
                .setContentTitle(title)
                .setContentText(subtitle)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(clickIntent);

        if (notificationManager != null)
            notificationManager.notify(NOTIFICATION_ID++, /* ID of notification */ notificationBuilder.build());
    }

    /**
     * Builds a news notification with a big picture downloaded from the url stored for additionId
     * in the "additionals" table; getAdd returns an empty string when no url is stored.
     */
    private void sendNotificationNewsAdd(String title, String subtitle, String additionId) {

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            @SuppressLint("WrongConstant") NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Mytishchi_channel", NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription("Mytishchi channel");
            notificationChannel.enableLights(true);

            if (notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent i = new Intent(this, Notification_News_Activity.class);

        i.putExtra("title", title);
        i.putExtra("text", subtitle);
        i.putExtra("id_news", "");
        i.putExtra("is_push", true);

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent clickIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, i, PendingIntent.FLAG_ONE_SHOT);

        // loadImageSync blocks until the image is loaded, so this sender has to run off the main
        // thread.
        ImageLoader imageLoader = ImageLoader.getInstance();

        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.log)
                .setContentTitle(title)
                .setContentText(subtitle).setPriority(Notification.PRIORITY_DEFAULT)
                .setContentIntent(clickIntent)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.log))
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(imageLoader.loadImageSync(getAdd(additionId))))
                .setAutoCancel(true);

        if (notificationManager != null)
            notificationManager.notify(NOTIFICATION_ID++, /* ID of notification */ notificationBuilder.build());
    }


    /**
     * Opens QuestionActivity for the poll group found in the database, passing its id, name and
     * answered flag.
     */
    private void sendNotificationQuest(String title, String subtitle, GroupQuestion group) {

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            @SuppressLint("WrongConstant") NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Mytishchi_channel", NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription("Mytishchi channel");
            notificationChannel.enableLights(true);

            if (notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent i = new Intent(this, QuestionActivity.class);
        i.putExtra("id", group.id_qroup);
        i.putExtra("txtName", group.name);
        i.putExtra("isAnswered", group.isAnswered);

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent clickIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, i, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.log)
                .setTicker("Новый опрос")
                .setContentTitle(title)
                .setContentText(subtitle)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(clickIntent);

        if (notificationManager != null)
            notificationManager.notify(NOTIFICATION_ID++, /* ID of notification */ notificationBuilder.build());
    }

    /**
     * Opens MeetingsActivity with no extras; BigTextStyle shows the whole subtitle when the
     * notification is expanded.
     */
    private void sendNotificationOSS(String title, String subtitle, int type) {

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            @SuppressLint("WrongConstant") NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Mytishchi_channel", NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription("Mytishchi channel");
            notificationChannel.enableLights(true);

            if (notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent i = new Intent(getApplicationContext(), MeetingsActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent clickIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, i, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.log)
                .setTicker("Общее собрание собственников")
                .setContentTitle(title)
                .setContentText(subtitle)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(subtitle))
                .setContentIntent(clickIntent);

        // Posts through NotificationManagerCompat on the application context instead of the
        // null-checked manager that the other senders use.
        NotificationManagerCompat
                .from(getApplication())
                .notify(NOTIFICATION_ID++, notificationBuilder.build());
    }


    /**
     * Builds the notification for a new request comment: the chosen screen receives the request id
     * as "number", the request number as "number_app", and the payload fields as extras.
     */
    private void sendNotificationApps_new(String title, String subtitle, String number, String owner,
                                          String tema, String id_account, String phone, String adress,
                                          String paidServiceText, String paidSum, int isPay, String typeApp, String requestNumber) {

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            @SuppressLint("WrongConstant") NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Mytishchi_channel", NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription("Mytishchi channel");
            notificationChannel.enableLights(true);

            if (notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent i = null;

        SharedPreferences sPref = getSharedPreferences("global_settings", MODE_PRIVATE);
        isCons = sPref.getString("isCons_push", "");

        if (isCons.equals("1")) {
            i = new Intent(this, AppActivity_Cons.class);

        } else {
            i = new Intent(this, NewAppActivity.class);
        }

        i.putExtra("number", number);
        i.putExtra("number_app", requestNumber);
        i.putExtra("owner", owner);
        i.putExtra("isLoad", true);
        i.putExtra("tema", tema);
        i.putExtra("id_account", id_account);

        i.putExtra("phone", phone);
        i.putExtra("adress", adress);
        i.putExtra("paid_service_text", paidServiceText);

        i.putExtra("paid_sum", paidSum);
        i.putExtra("is_pay", isPay);
        i.putExtra("type_app", typeApp);

        i.putExtra("is_push", true);
        // A static flag set when the notification is posted, not when it is tapped, so it is
        // already true before the user opens anything.
        Utility.isPush = true;

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent clickIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, i, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.log)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(subtitle)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(clickIntent);

        if (notificationManager != null)
            notificationManager.notify(NOTIFICATION_ID++, /* ID of notification */ notificationBuilder.build());
    }


    /**
     * Posts the generic notification: with no request id ("xxx") a tap opens the login screen,
     * otherwise it opens the request screen picked by the stored consultant flag.
     */
    private void sendNotification(String messageBody, String number) {

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            @SuppressLint("WrongConstant") NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Mytishchi_channel", NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription("Mytishchi channel");
            notificationChannel.enableLights(true);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel);
        }


        Intent i = null;

        // handleDataMessage sets number just before this call; "xxx" is the marker for no request.
        if (number.equals("xxx")) {
            i = new Intent(this, LoginActivity.class);
            i.putExtra("from_registration", false);

        } else {

            SharedPreferences sPref = getSharedPreferences("global_settings", MODE_PRIVATE);
            // Reloads the push settings into the fields, because owner and isCons passed below
            // must reflect the current preferences.
            login = sPref.getString("login_push", "");
            id_account = sPref.getString("id_account_push", "");
            isCons = sPref.getString("isCons_push", "");
            pwd = sPref.getString("pass_pref", "");
            owner = login;

            if (isCons.equals("1")) {
                i = new Intent(this, AppActivity_Cons.class);

            } else {
                i = new Intent(this, NewAppActivity.class);
            }

            i.putExtra("number", number);
            i.putExtra("owner", owner);
            i.putExtra("author", author);
            i.putExtra("tema", tema);
            i.putExtra("text", text);
            i.putExtra("isCons", isCons);
            i.putExtra("id_account", id_account);

            // Both the string "isPush" and the boolean "is_push" are set on the same intent.
            i.putExtra("is_close", "0");
            i.putExtra("isPush", "yes");

            i.putExtra("is_push", true);
        }

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Shares request code 0 with sendNotificationApps, unlike the senders that use
        // NOTIFICATION_ID.
        PendingIntent clickIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder;
        if (clickIntent != null) {
            notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.log)
                    .setTicker("Новое оповещение")
                    .setContentTitle("Новое оповещение")
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(clickIntent);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.log)
                    .setTicker("Новое оповещение")
                    .setContentTitle("Новое оповещение")
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL);
        }

        if (notificationManager != null)
            notificationManager.notify(NOTIFICATION_ID++, /* ID of notification */ notificationBuilder.build());
    }

    /**
     * Stores the request id and three counters from the payload, refreshes every NewAppWidget
     * instance, broadcasts "update_app" locally, and, when a request id is present, records it in
     * the updated-apps list and downloads its comments.
     */
    private void handleDataMessage(JSONObject json) {
        Log.e(TAG, "push json: " + json.toString());

        try {
            // Read first, so number is already set even if one of the counter keys below is
            // missing and throws.
            number = json.getString("id_request");

            // A missing counter key throws JSONException, which skips the stored counters and the
            // widget refresh for this message.
            String requestsCount = json.getString("requestsCount");
            String unreadedAnnouncements = json.getString("unreadedAnnouncements");
            String survaysCount = json.getString("survaysCount");

            SharedPreferences.Editor ed = getSharedPreferences("global_settings", MODE_PRIVATE).edit();

            ed.putString("count_apps", String.valueOf(requestsCount));
            ed.putString("count_news", String.valueOf(unreadedAnnouncements));
            ed.putString("count_polls", String.valueOf(survaysCount));

            ed.apply();


            // Gets the ids of every placed NewAppWidget and calls onUpdate directly on a new
            // instance to redraw them.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
            int[] appWIdgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplication(), NewAppWidget.class));
            new NewAppWidget().onUpdate(this, AppWidgetManager.getInstance(this), appWIdgetIds);

        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        // Sent even when the try block above failed, so listeners refresh in every case.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update_app"));


        // With "xxx" there is no request to record, and both the list update and the comment
        // download are skipped.
        if (!number.equals("xxx")) {

            // The id is added even if the list already holds it, so one request can appear more
            // than once.
            Utility.updatedApps.add(number);

            SharedPreferences sPref = getSharedPreferences("global_settings", MODE_PRIVATE);

            // Each entry is followed by ";", so the list ["15", "22"] is saved as "15;22;".
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < Utility.updatedApps.size(); i++) {
                sb.append(Utility.updatedApps.get(i))
                .append(";");
            }

            SharedPreferences.Editor ed = sPref.edit();
            ed.putString("updated_apps", new String(sb));
            // commit writes synchronously, so the list is saved before the comment download
            // begins.
            ed.commit();

            // Downloads and parses comments the same way reloadComments does, but without clearing
            // the comments table first.
            try {

                Server server = new Server(getApplicationContext());

                String comm = server.get_comm_by_number(number);

                if (!comm.equals("xxx")) {
                    try {

                        StringReader reader = new StringReader(comm);

                        BufferedReader buf = new BufferedReader(reader);

                        InputSource inputSource = new InputSource(buf);

                        Parser_Get_Comm parser = new Parser_Get_Comm();

                        SAXParserFactory saxParserFactory = javax.xml.parsers.SAXParserFactory.newInstance();

                        SAXParser saxParser = saxParserFactory.newSAXParser();

                        XMLReader xmlReader = saxParser.getXMLReader();

                        xmlReader.setContentHandler(parser);

                        xmlReader.parse(inputSource);

                    } catch (Exception e) {

                        e.printStackTrace();


                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }



    /**
     * SAX handler for the comment XML; as an inner class it writes through the service's db field,
     * inserting each "comm" element as a comment and adding its request row when the database has
     * none.
     */
    public class Parser_Get_Comm extends DefaultHandler {

        /**
         * These fields hold the values of the latest "comm" element only and are overwritten for
         * each one.
         */
        private int id_com;
        private int id_app;
        private String str_text;
        private String str_date;
        private String str_id_author;
        private String str_author;
        private String id_acc;
        private String str_tema;
        private String str_app_date;

        private String str_phone;
        private String adress;
        private String phone;
        private String flat;
        private String id;



        /**
         * Gives the text fields empty defaults; adress, phone, flat, id_acc and id start as null.
         */
        Parser_Get_Comm() {

            id_com = 0;
            id_app = 0;
            str_text = "";
            str_date = "";
            str_id_author = "";
            str_author = "";

            str_tema = "";
            str_app_date = "";
            str_phone = "";
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

            // Opens the database on every element start, including elements that are not "comm".
            db.open();

            // Only elements whose local name lowercases to "comm" are stored; all others are
            // ignored.
            if (localName.toLowerCase().equals("comm")) {

                try {
                    // Tries the "id" attribute first; when it is absent, getValue returns null,
                    // Integer.valueOf throws, and "ID" is tried. If both are missing the exception
                    // leaves startElement and stops the parse.
                    id_com = Integer.valueOf(attributes.getValue("id"));
                } catch (Exception e) {
                    id_com = Integer.valueOf(attributes.getValue("ID"));
                }

                // A missing or non-numeric id_request throws and stops the parse; comments already
                // inserted remain.
                id_app = Integer.valueOf(attributes.getValue("id_request"));
                str_text = attributes.getValue("text");
                str_date = attributes.getValue("added");
                str_id_author = attributes.getValue("id_Author");
                str_author = attributes.getValue("Name");
                // An empty id_account is stored as "0"; if the attribute is missing, getValue
                // returns null and the equals call throws, stopping the parse.
                if (attributes.getValue("id_account").equals("")) {
                    id_acc = "0";
                } else {
                    id_acc = attributes.getValue("id_account");
                }
                String isHidden = attributes.getValue("isHidden");
                str_tema = attributes.getValue("ReqName");
                str_app_date = attributes.getValue("ReqAdded");
                adress = attributes.getValue("HouseAddress");
                flat = attributes.getValue("FlatNumber");
                String id_file = attributes.getValue("id_file");
                phone = attributes.getValue("PhoneNum");
                String status = attributes.getValue("ServerStatus");
                String requestNumber = attributes.getValue("RequestNumber");

                // Checked with the raw attribute text, while the insert below uses the parsed
                // integer turned back into text.
                boolean appMissing = db.isAppMissing(attributes.getValue("id_request"));

                // The request row is inserted only when isAppMissing returns true for this request
                // id. The comment itself is always inserted below.
                if (appMissing) {

                    // The request row is built from this comment's attributes, with the comment
                    // text passed as the request text and fixed blanks or zeros for the rest.
                    db.addApp(String.valueOf(id_app), str_text, "", 0, 0, 0, str_author, str_id_author, str_tema, str_app_date, adress, flat, phone, "", 0, 0, "", "", 0, "", status, requestNumber);

                }

                // isHidden and id_file are stored as the raw attribute strings and may be null
                // when absent.
                db.addCom(id_com, id_app, str_text, str_date, str_id_author, str_author, id_acc, isHidden, id_file);

            }
        }
    }
}
