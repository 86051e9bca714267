/*
 * Shows one notification or news item from the launching Intent: its title, its text, the stored
 * contact phone and, when the item names an additional service, that service's logo linking to its
 * order screen. onCreate lowers the stored unread-notification count and starts a badge service,
 * then wires the views, listeners and preferences. It also holds a request-creation path.
 * sendAppToServer runs Add_App_SIC, which sends the request to the server and keeps the reply in
 * the shared line field and the local DB. The main-thread handler then loads that request's
 * comments, asks the server to mail it and opens NewAppActivity. The buttons close the screen,
 * open the login screen found by class name, or open technical support.
 */
package com.valnerix.notifications;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.valnerix.AppStyleManager;
import com.valnerix.ComponentsInitializer;
import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.data.Application;
import com.valnerix.parsers.CommentsByAppParser;
import com.valnerix.ui.additionalServices.AddServicesActivity;
import com.valnerix.ui.apps.NewAppActivity;
import com.valnerix.ui.others.TechSendActivity;
import com.valnerix.ui.shop.ShopActivity;
import com.valnerix.utils.DateUtils;
import com.valnerix.utils.IsFirstStart;
import com.valnerix.utils.Logger;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Notification_News_Activity extends AppCompatActivity {

    private AppStyleManager appStyleManager;
    private LinearLayout llOsnovnoe;
    private ConstraintLayout constraintLayout2;
    private ConstraintLayout constraintLayout3;
    private CardView cardViewInner;
    private ImageView imgWeb;
    private ProgressBar progress;
    Button btn_close;
    Button btn_login;
    TextView txtTitle;
    TextView txtText;
    private TextView tvUkPhone;
    private TextView tvUkName;
    private TextView tvWriteToTech;
    private ImageView ivBackCircleRight;
    private NestedScrollView nestedScrollView;
    /**
     * Shown as the contact phone. It stays empty when the screen starts without extras, because
     * getInfoFromIntent reads the stored phone only inside its extras branch.
     */
    private String ukPhone = "";
    private String hex;
    /**
     * Fully qualified class name of the login screen, read from preferences. btn_login falls back
     * to it when ComponentsInitializer has no login package.
     */
    private String loginActivity;
    private String serverAddr = "";
    private SharedPreferences sPref;
    private DB db;
    private Server server;
    private Handler handlerAddApp;
    private ProgressDialog dialog;
    private boolean isPush = false;
    /**
     * "-1" marks that the notification names no additional service. getInfoFromIntent overwrites
     * it from the "AdditionalServiceId" extra and uses "-1" again when that extra is absent.
     */
    private String additionalServiceId = "-1";
    /**
     * Shared across threads: Add_App_SIC writes the server's reply here on its background thread,
     * and sendAppToServer and the handler read it as either the new request's number or a status
     * code ("xxx", "1", "2", "3").
     */
    private String line = "";
    private String login = "";
    private String password = "";
    /**
     * Sent as the priority query parameter of each request that sendAppToServer creates.
     */
    private static final String PRIORITY_APP_MEDIUM = "2";
    /**
     * Set by Add_App_SIC only after a reply that is not an error code. The handler opens
     * NewAppActivity only when it is non-null.
     */
    private Application application;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_news_activity);
        sPref = getSharedPreferences("global_settings", MODE_PRIVATE);
        // setBadge runs before the loginActivity field is read from preferences, so its fallback
        // branch reads the stored name itself.
        setBadge();
        // Views must exist before initListeners attaches click handlers and before
        // getInfoFromIntent writes into the text views.
        initViews();
        initListeners();
        getInfoFromIntent();
        // db is created after getInfoFromIntent, so the check below sees the extra's id, and
        // before getAdd, which opens db.
        db = new DB(this);
        server = new Server(this);

        hex = sPref.getString("hex_color", "");
        loginActivity = sPref.getString("loginActivity", "");
        serverAddr = sPref.getString("server_site", "");
        // The style manager is built from hex, so it must come after the preference read and
        // before setColors uses it.
        appStyleManager = AppStyleManager.getInstance(this, hex);
        login = sPref.getString("login_pref", "");
        password = sPref.getString("pass_push", "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setColors();
        }
        // Only a real id (not null, not empty, not "-1") reveals the service card and looks up its
        // logo.
        if (additionalServiceId != null && !additionalServiceId.isEmpty() && !additionalServiceId.equals("-1")) {
            cardViewInner.setVisibility(View.VISIBLE);
            getAdd(additionalServiceId);
        }

        // Created with no Looper argument, so it binds to the thread running onCreate, the main
        // thread. Messages posted from Add_App_SIC's background thread are handled here on that
        // thread.
        handlerAddApp = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Codes come from sendAppToServer, Add_App_SIC and sendMailApp. 1 means the server
                // reported missing parameters and 11 means creation failed. Codes not matched
                // below are ignored.
                if (msg.what == 1) {
                    hideProgressBar();
                    Toast.makeText(Notification_News_Activity.this, "Переданы не все параметры", Toast.LENGTH_SHORT).show();
                } else if (msg.what == 11) {
                    hideProgressBar();
                    Toast.makeText(Notification_News_Activity.this, "Не удалось создать обращение", Toast.LENGTH_SHORT).show();
                } else if (msg.what == 5 || msg.what == 3) {
                    String result = server.get_comm_by_app(line,  login, password);

                    // A reply of "xxx", "0", "1" or "2" is a status, not XML, so parsing is
                    // skipped. Mailing the request and opening it still follow.
                    if (!result.equals("xxx") && !result.equals("0") && !result.equals("1") && !result.equals("2")) {
                        // The XML declaration is stripped before the rest is parsed.
                        // CommentsByAppParser gets db to store what it reads, and parse errors are
                        // only logged.
                        result = result.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
                        try {
                            StringReader sr = new StringReader(result);
                            BufferedReader reader = new BufferedReader(sr);
                            InputSource is = new InputSource(reader);
                            CommentsByAppParser Parser = new CommentsByAppParser(db);
                            SAXParserFactory sf = SAXParserFactory.newInstance();
                            SAXParser sp = sf.newSAXParser();
                            XMLReader xr = sp.getXMLReader();
                            xr.setContentHandler(Parser);
                            xr.parse(is);
                        } catch (Exception e) {
                            Logger.errorLog(this.getClass(), e.getMessage());
                        }
                    }
                    sendMailApp(line);
                    // application is null when Add_App_SIC got no usable reply. In that case no
                    // screen opens and the progress dialog is not dismissed here.
                    if (application != null) {
                        Intent i = new Intent(Notification_News_Activity.this, NewAppActivity.class);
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

                        hideProgressBar();
                        startActivity(i);
                    }
                }
            }
        };

    }

    /**
     * Tints two drawables through the style manager, and tints the support text and both buttons
     * with the stored hex color. Color.parseColor throws when "#" + hex is not a valid color.
     */
    private void setColors() {
        tvWriteToTech.setCompoundDrawablesWithIntrinsicBounds(appStyleManager.changeDrawableColor(R.drawable.ic_app_icon_new_design), null, null, null);
        ivBackCircleRight.setImageDrawable(appStyleManager.changeDrawableColor(R.drawable.ic_main_back_circle_right));
        tvWriteToTech.setTextColor(Color.parseColor("#" + hex));
        // A ColorStateList with one empty state set matches every state, so the button keeps the
        // same tint when pressed or disabled.
        btn_close.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor("#" + hex)}));
        btn_login.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor("#" + hex)}));
        // For this one server address, the header layout is hidden and a dedicated background
        // image is used.
        if (serverAddr.contains("http://service-host.example/client_a/")) {
            constraintLayout2.setVisibility(View.GONE);
            nestedScrollView.setBackgroundResource(R.drawable.samara_background);
        }
    }

    /**
     * Scans every row of the additionals table and compares id_additional with id. Each matching
     * row sets the logo and replaces the click listener, so with duplicate ids the last row wins.
     * With no match, the card stays visible with no image and no click action.
     */
    private void getAdd(String id) {
        db.open();
        Cursor cursor = db.getDataFromTable("additionals");
        if (cursor.moveToFirst()) {
            do {
                String id_additional = cursor.getString(cursor.getColumnIndex("id_additional"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String descr = cursor.getString(cursor.getColumnIndex("text"));
                String logo = cursor.getString(cursor.getColumnIndex("url"));
                String canBeOrder = cursor.getString(cursor.getColumnIndex("canbeordered"));
                String idPerson = cursor.getString(cursor.getColumnIndex("id_account"));
                String idRequest = cursor.getString(cursor.getColumnIndex("id_requesttype"));
                String shopID = cursor.getString(cursor.getColumnIndex("shopID"));
                String shopName = cursor.getString(cursor.getColumnIndex("shopName"));

                if (id.equals(id_additional)) {
                    // Picasso refuses an empty path; null leaves the image empty.
                    Picasso.with(imgWeb.getContext()).load(TextUtils.isEmpty(logo) ? null : logo).noFade().into(imgWeb);
                    imgWeb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The click does nothing unless canbeordered is "1" and a request type
                            // is present. A shopID of "1" opens the shop screen; any other value
                            // opens the service screen with the row's details.
                            if (canBeOrder.equals("1")) {
                                if (!idRequest.isEmpty()) {
                                    if (!shopID.equals("1")) {
                                        final Intent i = new Intent(Notification_News_Activity.this, AddServicesActivity.class);
                                        i.putExtra("title", name);
                                        i.putExtra("address", descr);
                                        i.putExtra("phone", "");
                                        i.putExtra("site", "");
                                        i.putExtra("logo", logo);
                                        i.putExtra("id_Person", idPerson);
                                        i.putExtra("id_requesttype", idRequest);
                                        i.putExtra("canbeordered", canBeOrder);
                                        startActivity(i);
                                    } else {
                                        final Intent i = new Intent(Notification_News_Activity.this, ShopActivity.class);
                                        i.putExtra("shopName", shopName);
                                        i.putExtra("idRequest", idRequest);
                                        startActivity(i);
                                        overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
                                    }
                                }
                            }
                        }
                    });
                }
            } while (cursor.moveToNext());
        }
        // Closed once the whole table has been scanned.
        cursor.close();
    }

    private void initViews() {
        btn_close = findViewById(R.id.btn_close);
        btn_login = findViewById(R.id.btn_Login);
        txtTitle = findViewById(R.id.txtTitle);
        txtText = findViewById(R.id.txtText);
        constraintLayout2 = findViewById(R.id.constraintLayout2);
        constraintLayout3 = findViewById(R.id.constraintLayout3);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        tvUkPhone = findViewById(R.id.tv_main_client_phone);
        tvUkName = findViewById(R.id.tv_main_client_title);
        ivBackCircleRight = findViewById(R.id.iv_main_back_circle_right);
        tvWriteToTech = findViewById(R.id.tv_main_client_tech);
        llOsnovnoe = findViewById(R.id.ll_osnovnoe);
        cardViewInner = findViewById(R.id.card_view_inner);
        progress = findViewById(R.id.progress);
        imgWeb = findViewById(R.id.img_web);
    }

    /**
     * Close finishes the screen, login opens the login screen, and the support text opens
     * TechSendActivity.
     */
    protected void initListeners() {
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String loginActivity;
                    // The name comes from ComponentsInitializer when it is set; for example,
                    // package "a.b" gives "a.b.LoginActivity". Otherwise the name stored in
                    // preferences is used.
                    if (ComponentsInitializer.loginActivityPackage == null) {
                        loginActivity =  Notification_News_Activity.this.loginActivity;
                    } else {
                        loginActivity = ComponentsInitializer.loginActivityPackage.getName() + ".LoginActivity";
                    }
                    Logger.errorLog(Notification_News_Activity.this.getClass(), loginActivity);
                    Intent intent = new Intent(Notification_News_Activity.this, Class.forName(loginActivity));
                    intent.putExtra("from_registration", false);
                    startActivityFromMain(intent);
                    IsFirstStart.isStart = false;
                    finish();
                } catch (ClassNotFoundException | NullPointerException e) {
                    Logger.errorLog(Notification_News_Activity.this.getClass(), e.getMessage());
                }
            }
        });

        tvWriteToTech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Notification_News_Activity.this, TechSendActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
            }
        });

    }

    private void startActivityFromMain(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);

    }

    /**
     * With no extras, the title and text stay as laid out, additionalServiceId stays "-1" and
     * isPush stays false.
     */
    private void getInfoFromIntent() {

        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            txtTitle.setText(arguments.getString("title"));
            txtText.setText(arguments.getString("text"));
            ukPhone = sPref.getString("phone", "");
            additionalServiceId = arguments.getString("AdditionalServiceId", "-1");
            isPush = arguments.getBoolean("is_push", false);
        }
        tvUkPhone.setText(ukPhone);
        // The name line always shows the app name resource, whatever the extras hold.
        tvUkName.setText(getString(R.string.app_name));
    }


    /**
     * Acts only when count_notif is positive; the -999 default makes a missing key skip it. The
     * count drops by one, e.g. 3 becomes 2, and then the badge service is started with extra "34"
     * set to 34.
     */
    private void setBadge() {
        int count_notif = sPref.getInt("count_notif", -999);
        if (count_notif > 0) {
            SharedPreferences.Editor editor = sPref.edit();
            editor.putInt("count_notif", count_notif - 1);
            editor.apply();
            try {
                String icon;
                if (ComponentsInitializer.loginActivityPackage == null) {
                    // The stored login screen's name, e.g. "<package>.LoginActivity", gives the
                    // package of the icon service.
                    icon =  sPref.getString("loginActivity", "").replace("LoginActivity", "badge.IconsBroadcastReciver");
                } else {
                    // For example, package "a.b" yields "a.b.badge.IconsBroadcastReciver".
                    icon = ComponentsInitializer.loginActivityPackage.getName() + ".badge.IconsBroadcastReciver";
                }
                Logger.errorLog(getClass(), icon);
                new Intent(this, Class.forName(icon));
                Intent statusIntent = new Intent(this, Class.forName(icon)).putExtra("34", 34);
                startService(statusIntent);
            } catch (ClassNotFoundException | NullPointerException e) {
                Logger.errorLog(getClass(), e.getMessage());
            }
        }
    }

    /**
     * Dismisses only while the activity is alive, since dismissing a dialog whose window is gone
     * can throw. A null dialog is skipped.
     */
    private void hideProgressBar() {
        if (!this.isFinishing() && !isDestroyed()) {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
        }
    }

    /**
     * Asks the server to mail the request with the given number. A reply containing "error" is
     * posted as what 6, with the reply as the message object.
     */
    private void sendMailApp(String number) {
        String htmlStrSt = server.sendToMaail(number);
        if (htmlStrSt.contains("error")) {
            this.handlerAddApp.sendMessage(this.handlerAddApp.obtainMessage(6, 0, 0, htmlStrSt));
        }
    }

    /**
     * Runs Add_App_SIC and waits for it with get(), so the calling thread blocks until the request
     * returns. The reply then picks the handler code: "xxx" gives 11, "1" gives 1, "2" gives 2,
     * "3" gives 3, and anything else gives 5.
     */
    private void sendAppToServer(String theme, String desc, String type, String consultantID) {
        String consultantIDString = consultantID;

        Add_App_SIC addApp = new Add_App_SIC();
        try {
            // Argument order matters to Add_App_SIC: login, password, theme, description, type,
            // priority, login again (sent as phonenum), then the consultant id. If get() fails or
            // is interrupted, line keeps its earlier value.
            line = addApp.execute(login, password, theme, desc, type, PRIORITY_APP_MEDIUM, login, consultantIDString).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (line.equals("xxx")) {
            this.handlerAddApp.sendEmptyMessage(11);
        } else if (line.equals("1")) {
            this.handlerAddApp.sendEmptyMessage(1);
        } else if (line.equals("2")) {
            this.handlerAddApp.sendEmptyMessage(2);
        } else if (line.equals("3")) {
            this.handlerAddApp.sendEmptyMessage(3);
        } else {
            this.handlerAddApp.sendEmptyMessage(5);
        }
    }


    /**
     * Sends the new request as an HTTP GET to the stored server address and writes the reply into
     * the outer line field. On a reply that is not an error code, it also stores the request in
     * the local DB and builds application.
     */
    class Add_App_SIC extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {

                SharedPreferences sPref = getSharedPreferences("global_settings", MODE_PRIVATE);
                String site = sPref.getString("server_site", "");
                String consultantID = "";
                // An empty consultant id adds nothing to the URL. "15" appends "&consultantId=15"
                // unencoded.
                if (!params[7].isEmpty()) {
                    consultantID = "&consultantId=" + params[7];
                }
                DefaultHttpClient hpptclient = new DefaultHttpClient();
                // For ident, URLEncoder turns spaces into "+" and those are then removed, so "ab
                // cd" is sent as "abcd". A literal plus is encoded as %2B and survives.
                String s = site + "AddRequest_Android.ashx?" +
                        "ident=" + URLEncoder.encode(params[0], "UTF-8").replaceAll("\\+", "") +
                        "&name=" + URLEncoder.encode(params[2], "UTF-8") +
                        "&text=" + URLEncoder.encode(params[3], "UTF-8") +
                        "&type=" + URLEncoder.encode(params[4], "UTF-8") +
                        "&priority=" + URLEncoder.encode(params[5],
                        "UTF-8") +
                        "&phonenum=" + URLEncoder.encode(params[6], "UTF-8")+ consultantID;
                // Encoded values contain no spaces, so this only changes spaces in the site
                // address.
                s = s.replace(" ", "%20");


                HttpGet get = new HttpGet(s);

                HttpResponse resp = hpptclient.execute(get);
                HttpEntity ent = resp.getEntity();
                line = EntityUtils.toString(ent, HTTP.UTF_8);

            } catch (Exception e) {
                // Any exception, including a network failure, is reported as "xxx", the same code
                // the server's error handling uses.
                line = "xxx";
                Logger.errorLog(this.getClass(), e.getMessage());
            }
            // An error reply posts 11 from this background thread. sendAppToServer maps the same
            // reply to its own handler code after get() returns.
            if (line.equals("xxx") || line.equals("1") || line.equals("2")) {
                handlerAddApp.sendEmptyMessage(11);
            } else {
                // Only the part of DateUtils.getDate() before the first space is kept.
                String date = DateUtils.getDate().split(" ")[0];
                // The reply serves as both the request number and the last field, and the status
                // text means "new request".
                db.addApp(line, params[3], login, 0, 1,
                        1, "", "", params[2], date, "",
                        "", params[6], "", 0, 0, "",
                        "", 0, "", "новая заявка", line);
                // The final argument is the reply parsed as an int; for example, "1234" gives
                // 1234.
                application = new Application(line, params[3], login, 0, 1,
                        1, "", "", params[2], date, "",
                        "", false, "", 0,0,"",
                        "",0, "", "новая заявка", line, Integer.parseInt(line));
            }

            return line;
        }
    }


}
