/*
 * Shows one news item received through intent extras, with an optional poll button and an optional
 * tappable banner for an additional service, both looked up by id in the local DB. onCreate reads
 * the stored settings, fills the toolbar and text, scans the group_questions and additionals
 * tables for matching rows, and then refreshes the unread-news count and the home-screen widgets
 * on a background task. A separate request-creation path runs sendAppToServer, then Add_App_SIC,
 * then handlerAddApp: it sends a GET request, stores the new request locally, fetches and parses
 * its comments into the DB, and opens NewAppActivity. The fields line, login, password and
 * application are shared by that task and the handler.
 */
package com.valnerix.ui.news;

import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.valnerix.ComponentsInitializer;
import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.data.Application;
import com.valnerix.data.GroupQuestion;
import com.valnerix.parsers.CommentsByAppParser;
import com.valnerix.ui.additionalServices.AddServicesActivity;
import com.valnerix.ui.apps.NewAppActivity;
import com.valnerix.ui.polls.QuestionActivity;
import com.valnerix.ui.shop.ShopActivity;
import com.valnerix.utils.DateUtils;
import com.valnerix.utils.Logger;
import com.valnerix.utils.StringUtils;
import com.valnerix.utils.ToastUtils;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NewActivity extends AppCompatActivity {
    private String name, text;
    private TextView tvBody, tvHeader;
    private Button btnQuestion;
    private LinearLayout llOsnovnoe;
    private ProgressBar progress;
    private SharedPreferences sPref;
    /**
     * Built with the activity as context during field initialisation, before onCreate; it is
     * opened in onCreate and in each lookup method before any query.
     */
    private DB db = new DB(this);
    private GroupQuestion poll;
    /**
     * An empty value or "-1" means the news item has no poll.
     */
    private String questionGroupID = "";
    private String hex = "";
    /**
     * "-1" (also the extras default) means no additional service is linked.
     */
    private String additionalServiceId = "-1";
    private ImageView imgWeb;
    private CardView cardViewInner;
    private Server server;
    /**
     * line holds the server's last reply to request creation; the background task writes it and
     * the handler reads it as the request number.
     */
    private String line = "", login = "", password = "";
    private ProgressDialog dialog;
    private Handler handlerAddApp;
    /**
     * Set only by Add_App_SIC after a reply other than "xxx", "1" or "2"; the handler opens the
     * request screen only when it is non-null.
     */
    private Application application;
    /**
     * Sent as the sixth task argument, which becomes the priority query parameter.
     */
    private static final String PRIORITY_APP_MEDIUM = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_app);

        sPref = getSharedPreferences("global_settings", MODE_PRIVATE);
        String title = sPref.getString("simple_new", "");
        hex = sPref.getString("hex_color", "23b6ed");
        login = sPref.getString("login_pref", "");
        password = sPref.getString("pass_push", "");

        setTitle(title);
        server = new Server(this);

        // getExtras() returns null for an intent without extras, so callers must always pass at
        // least Name_News and Text_News.
        Bundle extras = getIntent().getExtras();
        name = extras.getString("Name_News");
        text = extras.getString("Text_News");
        additionalServiceId = extras.getString("AdditionalServiceId", "-1");
        questionGroupID = extras.getString("questionGroupID", "");

        tvHeader = findViewById(R.id.header);
        tvHeader.setText(name);

        cardViewInner = findViewById(R.id.card_view_inner);
        progress = findViewById(R.id.progress);
        imgWeb = findViewById(R.id.img_web);
        tvBody = findViewById(R.id.textView5);
        btnQuestion = findViewById(R.id.btn_question);
        // A tint list with a single empty state set applies one colour to every state; hex must be
        // bare hex digits without '#', or parseColor throws IllegalArgumentException.
        btnQuestion.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor("#" + hex)}));
        tvBody.setText(text);
        tvBody.setMovementMethod(new ScrollingMovementMethod());

        // getQuestionsFromDb runs synchronously here, so poll is already resolved before the click
        // listener can ever fire.
        if ((!questionGroupID.isEmpty()) && (!questionGroupID.equals("-1"))) {
            btnQuestion.setVisibility(View.VISIBLE);
            getQuestionsFromDb(questionGroupID);
            btnQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // poll stays null when no group_questions row matched the id.
                    if (poll != null) {
                        Intent intent = new Intent(NewActivity.this, QuestionActivity.class);
                        intent.putExtra("id", poll.id_qroup);
                        intent.putExtra("txtName", poll.name);
                        intent.putExtra("isAnswered", poll.isAnswered);
                        startActivity(intent);
                        overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
                    } else {
                        ToastUtils.showToast(NewActivity.this, "Такого опроса не существует");
                    }
                }
            });
        } else {
            btnQuestion.setVisibility(View.GONE);
        }
        // Opened again before the counter task, whose query runs off the main thread.
        db.open();
        new NewsCounterAsyncTask().execute();
        // Only a non-null, non-empty id other than "-1" reveals the banner card and loads its row.
        if ((additionalServiceId != null) && (!additionalServiceId.isEmpty()) && (!additionalServiceId.equals("-1"))) {
            cardViewInner.setVisibility(View.VISIBLE);
            getAdd(additionalServiceId);
        }
        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread, so handleMessage runs on the UI thread. Codes 1 and 11 dismiss the dialog and
        // show an error toast; 3 and 5 continue with comments, mail and opening the request.
        handlerAddApp = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    hideProgressBar();
                    Toast.makeText(NewActivity.this, "Переданы не все параметры", Toast.LENGTH_SHORT).show();
                } else if (msg.what == 11) {
                    hideProgressBar();
                    Toast.makeText(NewActivity.this, "Не удалось создать обращение", Toast.LENGTH_SHORT).show();
                } else if (msg.what == 5 || msg.what == 3) {
                    // Asks the server for the comments of the request whose number is in line,
                    // using the stored credentials.
                    String com_line = server.get_comm_by_app(line, login, password);

                    // The replies "xxx", "0", "1" and "2" are treated as status codes with no XML,
                    // so parsing is skipped but the mail and navigation steps still run.
                    if (!(com_line.equals("xxx") || (com_line.equals("0") || (com_line.equals("1") || (com_line.equals("2")))))) {
                        // The XML declaration is stripped so the remaining text is fed to the SAX
                        // reader as plain markup.
                        String s = com_line.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
                        try {
                            StringReader str = new StringReader(s);
                            BufferedReader in = new BufferedReader(str);
                            InputSource is = new InputSource(in);
                            XMLReader xr;
                            // The parser is given the activity's open DB, into which
                            // CommentsByAppParser writes the parsed comments.
                            DB db = NewActivity.this.db;
                            ContentHandler xmlHandler = new CommentsByAppParser(db);
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            SAXParser parser = factory.newSAXParser();
                            xr = parser.getXMLReader();
                            // The response comes from the network, so external entities are not resolved
                            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                            xr.setContentHandler(xmlHandler);
                            xr.parse(is);
                        } catch (Exception ex) {
                            // Parse failures are only logged; the flow still goes on to send mail
                            // and open the request.
                            Logger.errorLog(getClass(), ex.getMessage());
                        }
                    }
                    sendMailApp(line);

                    if (application != null) {
                        Intent i = new Intent(NewActivity.this, NewAppActivity.class);
                        i.putExtra("number", application.number);
                        i.putExtra("number_app", application.number_apps);
                        i.putExtra("owner", application.owner);
                        i.putExtra("isLoad", true);
                        i.putExtra("tema", application.tema);
                        i.putExtra("id_account", sPref.getString("id_account_push", ""));
                        i.putExtra("phone", application.PhoneNumber);
                        i.putExtra("adress", application.adress);
                        i.putExtra("paid_service_text", "");
                        i.putExtra("paid_sum", application.paidSum);
                        i.putExtra("is_pay", application.isPay);
                        i.putExtra("type_app", application.type_app);
                        i.putExtra("is_push", true);
                        // The dialog is dismissed before the new screen starts, so it does not
                        // outlive this activity's window.
                        hideProgressBar();
                        startActivity(i);
                    }
                }
            }
        };
    }

    /**
     * Scans every row of the additionals table; an empty table leaves the banner image without
     * content or a click action.
     */
    private void getAdd(String serviceId) {
        Cursor c;
        db.open();
        c = db.getDataFromTable("additionals");
        if (c.moveToFirst()) {
            do {
                final String _idAdditional = c.getString(c.getColumnIndex("id_additional"));
                final String name = c.getString(c.getColumnIndex("name"));
                final String descr = c.getString(c.getColumnIndex("text"));
                final String logo = c.getString(c.getColumnIndex("url"));
                final String _canBeOrder = c.getString(c.getColumnIndex("canbeordered"));
                final String _idPerson = c.getString(c.getColumnIndex("id_account"));
                final String _idRequest = c.getString(c.getColumnIndex("id_requesttype"));
                final String shopID = c.getString(c.getColumnIndex("shopID"));
                final String shopName = c.getString(c.getColumnIndex("shopName"));
                // Only the row whose id_additional equals serviceId sets the logo and the click
                // listener.
                if (serviceId.equals(_idAdditional)) {
                    // Picasso refuses an empty path; null leaves the image empty.
                    Picasso.with(imgWeb.getContext())
                            .load(TextUtils.isEmpty(logo) ? null : logo)
                            .noFade()
                            .into(imgWeb);
                    imgWeb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap does anything only when canbeordered is "1" and a request type
                            // is set; otherwise the listener does nothing.
                            if ((_canBeOrder.equals("1")) && (!_idRequest.isEmpty())) {
                                // shopID "1" routes to ShopActivity with the shop name and request
                                // type; any other value, for example "0", opens
                                // AddServicesActivity with the service details.
                                if (!shopID.equals("1")) {
                                    Intent intent = new Intent(NewActivity.this, AddServicesActivity.class);
                                    intent.putExtra("title", name);
                                    intent.putExtra("address", descr);
                                    intent.putExtra("phone", "");
                                    intent.putExtra("site", "");
                                    intent.putExtra("logo", logo);
                                    intent.putExtra("id_Person", _idPerson);
                                    intent.putExtra("id_requesttype", _idRequest);
                                    intent.putExtra("canbeordered", _canBeOrder);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(NewActivity.this, ShopActivity.class);
                                    intent.putExtra("shopName", shopName);
                                    intent.putExtra("idRequest", _idRequest);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
                                }
                            }
                        }
                    });
                }
            } while (c.moveToNext());
        }
        // The cursor is closed after the scan because the listener closures keep only copied
        // strings, not the cursor.
        c.close();
    }

    /**
     * overridePendingTransition has to follow finish() to replace the default exit animation with
     * the reverse slide.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.move_left_activity_out, R.anim.move_rigth_activity_in);
    }

    /**
     * This private String overload is picked over Activity.setTitle(CharSequence) for a String
     * argument, so the title goes onto the custom Toolbar installed as the action bar.
     */
    private void setTitle(String text) {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        mToolbar.setTitle(text);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.move_left_activity_out, R.anim.move_rigth_activity_in);
            }
        });

    }

    /**
     * Compares each row's integer _id, as text, with groupId; if several rows match, the last one
     * wins, and if none do, poll stays null.
     */
    private void getQuestionsFromDb(String groupId) {
        db.open();
        Cursor c = db.getDataFromTable("group_questions");
        c.moveToFirst();
        if (c.moveToFirst()) {
            do {
                String questionName = c.getString(c.getColumnIndex("name"));
                String groupQuestionID = String.valueOf(c.getInt(c.getColumnIndex("_id")));
                String isAnswered = c.getString(c.getColumnIndex("isAnswered"));
                // Both flags are lower-cased before conversion, so the stored text may be in any
                // case.
                boolean isReaded = StringUtils.convertStringToBoolean(c.getString(c.getColumnIndex("isRead")).toLowerCase());
                boolean answered = StringUtils.convertStringToBoolean(isAnswered.toLowerCase());
                int colQuestions = c.getInt(c.getColumnIndex("col_questions"));
                int colAnswered = c.getInt(c.getColumnIndex("col_answered"));
                if (groupQuestionID.equals(groupId)) {
                    poll = new GroupQuestion(questionName, groupQuestionID, answered, colQuestions, colAnswered, isReaded);
                }
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Dismissing a dialog after the activity is finishing or destroyed can throw because its
     * window is gone; dialog may also be null.
     */
    private void hideProgressBar() {
        if (!isFinishing() && !isDestroyed()) {
            if (dialog != null) dialog.dismiss();
        }
    }

    /**
     * A reply containing "error" posts message code 6 to the handler, with the reply text as the
     * message object.
     */
    private void sendMailApp(String line) {
        String answer = server.sendToMaail(line);
        if (answer.contains("error")) {
            handlerAddApp.sendMessage(handlerAddApp.obtainMessage(6, 0, 0, answer));
        }
    }

    private void sendAppToServer(String owner, String authorAppMessage, String address, String consultantId) {
        try {
            // get() blocks the calling thread until doInBackground returns. Argument positions: 0
            // ident, 2 name, 3 text, 4 type, 5 priority, 6 phonenum, 7 consultantId; position 1 is
            // passed but not read by the task.
            line = new Add_App_SIC().execute(login, password, owner, authorAppMessage, address, PRIORITY_APP_MEDIUM, login, consultantId).get();
        } catch (ExecutionException e) {
            // On either exception line keeps its previous value, which the mapping below then
            // routes.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Maps the reply to handler codes: "xxx" to 11, "1" to 1, "2" to 2, "3" to 3, and anything
        // else, such as a new request number, to 5.
        if (line.equals("xxx")) {
            handlerAddApp.sendEmptyMessage(11);
        } else if (line.equals("1")) {
            handlerAddApp.sendEmptyMessage(1);
        } else if (line.equals("2")) {
            handlerAddApp.sendEmptyMessage(2);
        } else if (line.equals("3")) {
            handlerAddApp.sendEmptyMessage(3);
        } else {
            handlerAddApp.sendEmptyMessage(5);
        }
    }

    class Add_App_SIC extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {
            try {
                SharedPreferences s = getSharedPreferences("global_settings", MODE_PRIVATE);
                String serv = s.getString("server_site", "");
                String url;
                // The consultant id is appended as an extra query parameter only when it is
                // non-empty.
                String prioritetId = arg0[7];
                if (!prioritetId.isEmpty())
                    prioritetId = "&consultantId=" + prioritetId;
                DefaultHttpClient client = new DefaultHttpClient();
                // URLEncoder turns spaces into "+", so removing "+" from the encoded ident drops
                // its spaces: "12 34" becomes "12+34", then "1234". A literal "+" is encoded as
                // "%2B" and survives.
                url = serv + "AddRequest_Android.ashx?ident=" + URLEncoder.encode(arg0[0], "UTF-8").replaceAll("\\+", "")
                        + "&name=" + URLEncoder.encode(arg0[2], "UTF-8") + "&text=" + URLEncoder.encode(arg0[3], "UTF-8")
                        + "&type=" + URLEncoder.encode(arg0[4], "UTF-8") + "&priority=" + URLEncoder.encode(arg0[5], "UTF-8")
                        + "&phonenum=" + URLEncoder.encode(arg0[6], "UTF-8")+ prioritetId;
                // The encoded parameters no longer contain spaces, so this only affects spaces in
                // the server address prefix.
                url = url.replace(" ", "%20");

                HttpGet get = new HttpGet(url);
                HttpResponse response = client.execute(get);
                HttpEntity entity = response.getEntity();
                line = EntityUtils.toString(entity, "UTF-8");
            } catch (Exception ex) {
                // Any failure in building the URL, the request or reading the body is reduced to
                // the "xxx" reply.
                line = "xxx";
                Logger.errorLog(getClass(), ex.getMessage());
            }
            // Error replies post code 11 from this background thread; Handler.sendEmptyMessage is
            // allowed from any thread.
            if (line.equals("xxx") || line.equals("1") || line.equals("2")) {
                handlerAddApp.sendEmptyMessage(11);
            } else {
                // Keeps the part of the date string before the first space.
                String addingDateApp = DateUtils.getDate().split(" ")[0];

                // The reply is stored as the request's number and also as the last column value.
                db.addApp(line, arg0[3], login, 0, 1, 1, "",
                        "", arg0[2], addingDateApp, "", "",
                        arg0[6], "", 0, 0, "", "", 0,
                        "", "новая заявка", line);
                // Integer.parseInt requires the reply to be a plain integer; the same values are
                // mirrored into the Application object that the handler later uses.
                application = new Application(line, arg0[3], login, 0, 1, 1, "",
                        "", arg0[2], addingDateApp, "", "",
                        false, "", 0, 0, "", "", 0,
                        "", "новая заявка", line, Integer.parseInt(line));
            }
            return line;
        }
    }

    /**
     * Counts unread news off the main thread; onPostExecute then runs on the UI thread to save the
     * count and refresh the widgets.
     */
    class NewsCounterAsyncTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return db.getCountNewsNotReaded();
        }

        @Override
        protected void onPostExecute(Integer count) {
            super.onPostExecute(count);
            SharedPreferences.Editor editor = sPref.edit();
            // Stored as text under count_news, for example a count of 4 becomes "4".
            editor.putString("count_news", String.valueOf(count));
            editor.apply();
            // If the widget class cannot be resolved, the empty array is kept and onUpdate still
            // runs with no widget ids.
            int[] ids = new int[0];
            try {
                // The widget provider class is located by name, as the package of appWidgetPackage
                // followed by ".NewAppWidget".
                ids = AppWidgetManager.getInstance(getApplication())
                        .getAppWidgetIds(new ComponentName(getApplication(), Class.forName(ComponentsInitializer.appWidgetPackage.getName() + ".NewAppWidget")));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            ComponentsInitializer.appWidgetProvider.onUpdate(NewActivity.this, AppWidgetManager.getInstance(NewActivity.this), ids);
        }
    }
}
