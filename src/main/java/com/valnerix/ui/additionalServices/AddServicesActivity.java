/*
 * Shows one additional service taken from the intent extras, with its colours from the saved hex
 * value, and lets the user order it as a new request. The add button shows a progress dialog that
 * cannot be cancelled and starts a worker thread, which runs Add_App_SIC and blocks until it
 * returns. The task sends an HTTP GET to the saved server site; a numeric reply becomes the
 * request number, which is stored in db and kept as application. sendAppToServer turns the reply
 * into a code for handlerAddApp. On success, another worker thread loads the request's comments
 * into db and sends a mail, then code 4 opens NewAppActivity.
 */
package com.valnerix.ui.additionalServices;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valnerix.AppStyleManager;
import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.data.Application;
import com.valnerix.parsers.CommentsByAppParser;
import com.valnerix.ui.apps.NewAppActivity;
import com.valnerix.utils.DateUtils;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AddServicesActivity extends AppCompatActivity {

    private String title;
    private String descr;
    private String phone;
    private String adress;
    private TextView tvTitle;
    private TextView tvDesc;
    private TextView tvAdressAdditional;
    private TextView titlePhone;
    private TextView titleSite;
    private TextView tvPhone;
    private String txtLogo;
    private ImageView logo;
    private TextView deviderAdd;
    private Button btnAdd;
    private SharedPreferences sPref;
    private String hex;
    private String login;
    private String pass;
    private Handler handlerAddApp;
    private ProgressDialog dialog;
    /**
     * Shared by three threads: the task's background thread writes the raw and then the trimmed
     * reply, sendAppToServer overwrites it with the result of get(), and the comments and mail
     * calls read it as the request number.
     */
    private String line = "";
    private String idRequest = "";
    private String canbeordered;
    private String idPerson;
    private AppStyleManager appStyleManager;
    /**
     * Sent as the priority of every request created here.
     */
    private static final String PRIORITY_APP_MEDIUM = "2";
    Server server;
    /**
     * Built when the activity instance is created and opened in onCreate; the comments parser and
     * the task's addApp both write through it.
     */
    DB db = new DB(this);

    private String flat = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_services);

        // login is the ident and also the phonenum sent with a request. Together with pass, it is
        // also used to fetch the comments.
        sPref = getSharedPreferences("global_settings", MODE_PRIVATE);
        hex = sPref.getString("hex_color", "23b6ed");
        login = sPref.getString("login_push", "");
        pass = sPref.getString("pass_push", "");

        appStyleManager = AppStyleManager.getInstance(this,hex);
        server = new Server(this);
        initViews();
        initToolbar();
        getExtras();
        setViews();
        initListeners();

        // Must run before any request, because both the task and the comments parser write to db.
        db.open();

        // Created in onCreate without a looper, so it is bound to the main looper and
        // handleMessage runs on the UI thread. Code 1 means missing parameters, 11 and 2 mean
        // failure, and 3 or 5 take the success path: the comments and the mail are server
        // requests, so they run on a worker thread, and code 4 then opens the new request.
        // Code 6 has no branch and does nothing.
        handlerAddApp = new Handler(){
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    hideProgressBar();
                    Toast.makeText(AddServicesActivity.this, "Переданы не все параметры", Toast.LENGTH_SHORT).show();
                }
                else if (msg.what == 11 || msg.what == 2) {
                    hideProgressBar();
                    Toast.makeText(AddServicesActivity.this, "Не удалось создать обращение", Toast.LENGTH_SHORT).show();
                } else if (msg.what == 5 || msg.what == 3) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String commentsReply = server.get_comm_by_app(line, login, pass);
                            // "xxx", "0", "1" and "2" are treated as replies without comments, so
                            // parsing is skipped and the flow goes straight to the mail.
                            if (!commentsReply.equals("xxx") && !commentsReply.equals("0") && !commentsReply.equals("1") && !commentsReply.equals("2")) {
                                // The XML declaration is removed before the text reaches the SAX
                                // reader.
                                commentsReply = commentsReply.replace(
                                        "<?xml version=\"1.0\" encoding=\"utf-8\"?>",
                                        "");

                                StringReader ins_th = new StringReader(commentsReply);
                                BufferedReader input_th = new BufferedReader(ins_th);
                                InputSource is_th = new InputSource(input_th);

                                CommentsByAppParser parser = new CommentsByAppParser(db);
                                SAXParserFactory spf = SAXParserFactory.newInstance();

                                SAXParser sp;

                                // A parse error is only logged. The thread still sends the mail
                                // and posts code 4, so a failed comments load does not stop the
                                // new request from opening.
                                try {
                                    sp = spf.newSAXParser();
                                    XMLReader xr = sp.getXMLReader();
                                    xr.setContentHandler(parser);
                                    xr.parse(is_th);
                                } catch (Exception e) {
                                    Logger.errorLog(AddServicesActivity.this.getClass(), e.getMessage());
                                }
                            }
                            // If the reply contains "error", it posts message 6 with the reply as
                            // obj.
                            sendMailApp(line);
                            handlerAddApp.sendEmptyMessage(4);
                        }
                    }).start();
                } else if (msg.what == 4) {
                    hideProgressBar();
                    // application is set only by the task's success branch. If it is null, this
                    // code dismisses the dialog and opens nothing.
                    if (application != null) {
                        Intent goApp = new Intent(AddServicesActivity.this, NewAppActivity.class);
                        goApp.putExtra("number", application.number);
                        goApp.putExtra("number_app", application.number_apps);
                        goApp.putExtra("owner", application.owner);
                        goApp.putExtra("isLoad", true);
                        goApp.putExtra("tema", application.tema);
                        // The account id comes from the preferences, not from application. The
                        // other extras mirror the values the task stored for the new row.
                        goApp.putExtra("id_account", sPref.getString("id_account_push", ""));
                        goApp.putExtra("phone", application.PhoneNumber);
                        goApp.putExtra("adress", application.adress);
                        goApp.putExtra("paid_service_text", "");
                        goApp.putExtra("paid_sum", application.paidSum);
                        goApp.putExtra("is_pay", application.isPay);
                        goApp.putExtra("type_app", application.type_app);
                        goApp.putExtra("is_push", true);
                        hideProgressBar();
                        startActivity(goApp);
                    }
                }
            }
        };
    }



    /**
     * The transition is set after finish() so that the exit uses the given left and right
     * animations.
     */
    private void finishActivity() {
        this.finish();
        overridePendingTransition(R.anim.move_left_activity_out, R.anim.move_rigth_activity_in);
    }


    /**
     * Skips dismiss while the activity is finishing or destroyed, and also when no add click has
     * created a dialog yet. Codes 1, 2, 11 and 4 call it, but code 6 does not.
     */
    private void hideProgressBar() {
        if (!isFinishing() && !isDestroyed() && dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Makes a blocking server call on the caller's thread, so it is only called from the worker
     * thread in the success path, before code 4 is posted.
     */
    private void sendMailApp(String requestNumber) {
        String mailReply = server.sendToMaail(requestNumber);
        if (mailReply.contains("error")) {
            handlerAddApp.sendMessage(handlerAddApp.obtainMessage(6, 0, 0, mailReply));
        }
    }

    protected void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitle(R.string.dop);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivity();

            }
        });
    }

    void initViews() {
        tvTitle = findViewById(R.id.tv_title);
        tvDesc = findViewById(R.id.tv_descr);
        tvAdressAdditional = findViewById(R.id.tv_adress);
        tvPhone = findViewById(R.id.tvPhone);
        titlePhone = findViewById(R.id.titlePhone);
        titleSite = findViewById(R.id.titleSite);
        logo = findViewById(R.id.logo);
        deviderAdd = findViewById(R.id.devider_add);
        btnAdd = findViewById(R.id.btn_item_main_additional);
    }

    void initListeners() {
        tvPhone.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // ACTION_DIAL only fills in the dialer and places no call. The whole phone string,
                // which may list several numbers, becomes the tel: URI.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + phone));
                startActivity(callIntent);
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is made for each click, and setCancelable(false) keeps it on screen
                // until a handler branch dismisses it.
                dialog = new ProgressDialog(AddServicesActivity.this);
                dialog.setMessage("Создание заявки...");
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                dialog.show();

                // sendAppToServer blocks on get(), so it must run here rather than on the UI
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        addApp();
                    }
                }).start();
            }

        });
    }

    /**
     * Expects the intent to carry extras; a null bundle throws here. descr comes from the
     * "address" extra and adress from "site". Missing keys fall back to "", and canbeordered falls
     * back to "0", which hides the add button.
     */
    void getExtras() {
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title", "");
        descr = bundle.getString("address", "");
        phone = bundle.getString("phone", "");
        adress = bundle.getString("site", "");
        txtLogo = bundle.getString("logo", "");
        idRequest = bundle.getString("id_requesttype", "");
        canbeordered = bundle.getString("canbeordered", "0");
        idPerson = bundle.getString("id_Person", "");
    }

    void setViews() {
        tvTitle.setText(descr);
        tvDesc.setText(descr);
        deviderAdd.setBackgroundColor(Color.parseColor("#" + hex));
        // A single empty state set matches every view state, so the hex tint applies whether the
        // button is pressed, disabled or idle.
        btnAdd.setBackgroundTintList(new ColorStateList(new int[][]{new int[0]}, new int[]{Color.parseColor("#" + hex)}));
        // The button is shown only when ordering is allowed and both the request type id and the
        // person id are present. The task needs these as type and consultantId.
        if (canbeordered.equals("0") || idRequest.isEmpty() || idPerson.isEmpty()) {
            btnAdd.setVisibility(View.GONE);
        }

        showAddressIfNotEmpty(tvAdressAdditional, adress);
        Drawable icAddress = getDrawable(R.drawable.ic_adress_additional);
        // setCompoundDrawables draws with the drawable's own bounds. Without this 60×60 box the
        // icon would have empty bounds and would not appear.
        icAddress.setBounds(0, 0, 60, 60);
        tvAdressAdditional.setCompoundDrawables(appStyleManager.changeDrawableColor(icAddress),null,null,null);

        showPhoneIfNotEmpty(tvPhone, phone);
        Drawable icPhone = getDrawable(R.drawable.ic_phone_additional);
        icPhone.setBounds(0, 0, 60, 60);
        tvPhone.setCompoundDrawables(appStyleManager.changeDrawableColor(icPhone),null,null,null);

        // Picasso refuses an empty path; null leaves the logo empty for a service without one.
        Picasso.with(logo.getContext())
                .load(TextUtils.isEmpty(txtLogo) ? null : txtLogo)
                .noFade()
                .into(logo);

        // The toolbar title set in initToolbar is replaced here by the service title from the
        // extras.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
    }

    private void showAddressIfNotEmpty(TextView textView, String address) {
        if (address.equals("")) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            SpannableString text = new SpannableString("Адрес: " + address);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            // Indexes 0 to 7 cover exactly "Адрес: ", the colon and space included, so only the
            // label is bold and the address stays regular.
            text.setSpan(boldSpan, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(text);
            // The link colour is set to the hex colour only on API 23 and later; on older versions
            // the default link colour stays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                textView.setLinkTextColor(Color.parseColor("#" + hex));
            }
        }

    }

    private void showPhoneIfNotEmpty(TextView textView, String phone) {
        if (phone.equals("")) {
            textView.setVisibility(View.GONE);
        } else {
            SpannableString text = new SpannableString("Телефоны: " + phone);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            // Indexes 0 to 10 cover exactly "Телефоны: ", so only the label is bold. In this
            // branch the view keeps whatever visibility it already had.
            text.setSpan(boldSpan, 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(text);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                textView.setLinkTextColor(Color.parseColor("#" + hex));
            }
        }
    }

    private void addApp() {
        sendAppToServer();
    }


    private Application application;
    private void sendAppToServer() {
        try {
            // Runs on the worker thread started by the add button. get() blocks that thread until
            // the task returns the response body, which becomes line: "xxx" if the request failed
            // or its reply is not a number, "1" or "2" as server error codes, and any other number
            // as the new request number. A task that threw also counts as failed.
            line = new Add_App_SIC().execute(new String[]{login, pass, title, "Ваш заказ принят. В ближайшее время сотрудник свяжется с Вами для уточнения деталей\n" + descr, idRequest, PRIORITY_APP_MEDIUM,login,idPerson}).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            line = "xxx";
        } catch (InterruptedException e) {
            e.printStackTrace();
            line = "xxx";
        }

        // Codes map as follows: "xxx" becomes 11 and "1" and "2" keep their own codes, all three
        // failures. "3" becomes 3 and any other number becomes 5, and both of those take the
        // success path.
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

    /**
     * params hold login, pass, title, text, type id, priority, phone and consultant id, in that
     * order. pass is accepted but never placed in the URL.
     */
    class Add_App_SIC extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... params) {
            try {
                SharedPreferences sPref;
                sPref = getSharedPreferences("global_settings", MODE_PRIVATE);
                String site = sPref.getString("server_site", "");

                String consultantParam="";
                // With an empty id, neither the key nor the value is added. With id "15", the URL
                // ends in "&consultantId=15", and the id itself is not URL-encoded.
                if(!params[7].isEmpty()){
                     consultantParam="&consultantId=";
                }

                HttpClient client = new DefaultHttpClient();

                // URLEncoder turns spaces into "+", and the ident alone has every "+" removed, so
                // "ab c" is sent as "abc". A literal plus is encoded as %2B first, so it survives.
                String url = site
                        + "AddRequest_Android.ashx?ident="

                        + URLEncoder.encode(params[0], "UTF-8").replaceAll("\\+", "")
                        + "&name="
                        + URLEncoder.encode(params[2], "UTF-8")
                        + "&text="
                        + URLEncoder.encode(params[3], "UTF-8")
                        + "&type="
                        + URLEncoder.encode(params[4], "UTF-8")
                        + "&priority="
                        + URLEncoder.encode(params[5], "UTF-8")
                        + "&phonenum="
                        + URLEncoder.encode(params[6], "UTF-8")+consultantParam+params[7];

                // Only site and the raw consultant id reach the URL unencoded, so this replacement
                // only affects spaces in those two parts.
                url = url.replace(" ", "%20");

                HttpGet request = new HttpGet(url);

                // The reply body is read whatever the HTTP status, so an error page counts as a
                // reply and then fails the digits check below.
                HttpResponse response = client.execute(request);
                HttpEntity resEntity = response.getEntity();
                line = EntityUtils.toString(resEntity, "UTF-8"); // Here is line read
            } catch (Exception e) {
                // Any failure, from the network or from encoding, leaves "xxx", which the digits
                // check keeps as a failure.
                line = "xxx";
                Logger.errorLog(AddServicesActivity.this.getClass(), e.getMessage());
            }
            // Only a number is a request number; any other reply counts as a failed request.
            line = line.trim();
            if (!line.matches("\\d+")) {
                line = "xxx";
            }
            // Any number other than "1" or "2" is stored as the request number. The caller posts
            // the message for the reply, failures included.
            if (!line.equals("xxx") && !line.equals("1") && !line.equals("2")) {
                // Keeps only the text before the first space of the current date string.
                String date = DateUtils.getDate().split(" ")[0];
                db.addApp(line, params[3], login, 0, 1, 1, "", "", params[2], date, "", "", params[6], "", 0, 0, "", "", 0, "", "новая заявка", line);
                // The row is stored before parseInt runs. A digit string beyond int range throws
                // here, after the row is stored. get() then throws ExecutionException, and
                // sendAppToServer turns that into "xxx".
                application = new Application(line, params[3], login, 0, 1, 1, "", "", params[2], date, "", "", false, "", 0, 0, "", "", 0, "", "новая заявка", line, Integer.parseInt(line));

            }

            return line;
        }


    }

    /**
     * If txt is empty, both views are hidden. Otherwise only txtEnabled gets the text, and neither
     * view's visibility is changed.
     */
    void setDisabled(TextView txtEnabled, TextView txtDisabled, String txt) {
        if (txt.isEmpty()) {
            txtEnabled.setVisibility(View.GONE);
            txtDisabled.setVisibility(View.GONE);
        } else {
            txtEnabled.setText(txt);
        }
    }


}
