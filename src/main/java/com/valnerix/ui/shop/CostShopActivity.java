/*
 * Shows the checkout screen for the shared shop basket: it totals price and weight, lets the user
 * pick card or cash payment, and sends a purchase request to the server when the user orders. The
 * order button starts a worker thread that runs Add_App_SIC and waits for it. The reply is stored
 * in line and mapped to a code posted to handlerAddApp, which runs on the main thread. On success
 * the handler loads the request's comments on another worker, then shows a confirmation dialog
 * whose button mails the request, opens NewAppActivity for the stored Application and finishes the
 * listed activities. The payment choice in isCard feeds both the order text and the isPay URL
 * parameter.
 */
package com.valnerix.ui.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.valnerix.AppStyleManager;
import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.data.Application;
import com.valnerix.data.ShopItem;
import com.valnerix.parsers.CommentsByAppParser;
import com.valnerix.ui.apps.NewAppActivity;
import com.valnerix.utils.DateUtils;
import com.valnerix.utils.Logger;
import com.valnerix.utils.Utility;

import java.io.BufferedReader;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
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
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class CostShopActivity extends AppCompatActivity {
    private Server server;
    private TextView tvOrder,tvBasketPrice,tvBasketWeight,btnGoBusket,tvCash,tvCard;
    private Button btnCash,btnCard;
    private CardView cvCard,cvCash;
    /**
     * Taken from the idRequest extra, and empty when that extra is absent; it is sent with the
     * order as the request type (param[4]).
     */
    private String idRequest = "";
    private SharedPreferences sPref;
    private DB db;
    /**
     * onCreate replaces this with Utility.busket, so the activity reads and totals the same map
     * object that other shop screens fill.
     */
    private Map<String, ShopItem> busket = new HashMap<>();
    /**
     * Holds the raw server reply, then the trimmed request number or "xxx". The handler, the
     * comment loader and the confirmation dialog all read it after sendAppToServer sets it.
     */
    private String line = "";
    private String login = "";
    private String pass = "";
    /**
     * Sent as the priority parameter of every order request.
     */
    private static final String PRIORITY_APP_MEDIUM = "2";
    /**
     * Set by Add_App_SIC only for a numeric reply other than "1" or "2"; while it is null, the
     * confirmation button does not open NewAppActivity.
     */
    private Application application;
    private Handler handlerAddApp;
    /**
     * The progress dialog shown by the order button; hideProgressBar dismisses it.
     */
    private AlertDialog dialog;
    private String hex;
    private AppStyleManager appStyleManager;
    /**
     * True for card payment, matching the card border drawn in init; it drives both the order text
     * and the isPay parameter.
     */
    private boolean isCard = true;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost_shop);
        // The basket must be set before setPriceAndWeight. getExtras must run before init, because
        // init uses hex and appStyleManager.
        busket = Utility.busket;
        getExtras();
        initToolbar();
        init();
        // Fills the total labels that getBusketStr later copies into the order text.
        setPriceAndWeight();
        System.out.println(getBusketStr());
        // server and db are first used after a click on the order button. db is opened here for
        // the insert in Add_App_SIC and for the comment parser.
        server = new Server(this);
        db = new DB(this);
        db.open();

        // Codes: 1 means missing parameters, 11 and 2 mean creation failed. 3 or 5 means the
        // request was created: its comments are loaded on a worker thread, as they are a server
        // request, and code 4 then shows the confirmation dialog.
        handlerAddApp = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                // The Handler is created on the main thread without a Looper argument, so it is
                // bound to that thread's looper. Messages posted by worker threads are therefore
                // handled here, where views and dialogs may be touched.
                if (msg.what == 1) {
                    hideProgressBar();
                    Toast.makeText(CostShopActivity.this, "Переданы не все параметры", Toast.LENGTH_SHORT).show();
                } else if (msg.what == 11 || msg.what == 2) {
                    hideProgressBar();
                    Toast.makeText(CostShopActivity.this, "Не удалось создать обращение", Toast.LENGTH_SHORT).show();
                } else if (msg.what == 5 || msg.what == 3) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs off the main thread because it blocks on the network; line
                            // holds the request number returned by Add_App_SIC.
                            String commentsReply = server.get_comm_by_app(line, login, pass);
                            // "xxx" and "0"/"1"/"2" skip parsing, but the confirmation dialog is
                            // still shown.
                            if (!commentsReply.equals("xxx")) {
                                if (!commentsReply.equals("0") && !commentsReply.equals("1") && !commentsReply.equals("2")) {
                                    // The XML declaration is removed before the reply is parsed
                                    // from a string reader.
                                    commentsReply = commentsReply.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>","");
                                    try {
                                        BufferedReader bufferedReader = new BufferedReader(new StringReader(commentsReply));
                                        InputSource is = new InputSource(bufferedReader);
                                        // The parser is given the open db.
                                        CommentsByAppParser parser = new CommentsByAppParser(db);
                                        SAXParserFactory spf = SAXParserFactory.newInstance();
                                        SAXParser sp = spf.newSAXParser();
                                        XMLReader xr = sp.getXMLReader();
                                        // Do not resolve external entities from the server response
                                        try {
                                            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                        } catch (SAXException ignored) {
                                        }
                                        xr.setContentHandler(parser);
                                        xr.parse(is);
                                    } catch (Exception e) {
                                        // A parse failure is only logged; the flow still goes on
                                        // to code 4.
                                        Logger.errorLog(getClass(),e.getMessage());
                                    }
                                }
                            }
                            // Posted back to the main thread so the dialog is built there.
                            handlerAddApp.sendEmptyMessage(4);
                        }
                    }).start();
                } else if (msg.what == 4) {
                    // Code 4 ends the progress dialog only after the comment step, so the user
                    // waits for both server calls.
                    hideProgressBar();
                    showOrderCreatedDialog(CostShopActivity.this,"Заказа номер " + line + " успешно оформлен");
                }
            }
        };

    }

    protected void initToolbar(){
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition follows finish() so that back navigation uses the
                // slide animation.
                finish();
                overridePendingTransition(R.anim.move_left_activity_out, R.anim.move_rigth_activity_in);
            }
        });
    }

    private void getExtras() {
        // All values come from the global_settings preferences. hex has a fixed default, and it
        // must be a valid hex colour, because init and the listeners pass "#" + hex to
        // Color.parseColor, which throws IllegalArgumentException otherwise.
        sPref = getSharedPreferences("global_settings", MODE_PRIVATE);
        hex = sPref.getString("hex_color","23b6ed");
        login = sPref.getString("login_pref", "");
        pass = sPref.getString("pass_push", "");
        appStyleManager = AppStyleManager.getInstance(this,hex);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, idRequest stays empty and is sent empty as the type.
            idRequest = extras.getString("idRequest", "");
        }
    }

    private void init(){
        tvOrder = findViewById(R.id.tv_order);
        tvBasketPrice = findViewById(R.id.tv_basket_price);
        tvBasketWeight = findViewById(R.id.tv_weight);
        tvCash = findViewById(R.id.tv_cash);
        tvCard = findViewById(R.id.tv_card);
        btnCash = findViewById(R.id.btn_cash);
        btnCard = findViewById(R.id.btn_card);
        btnGoBusket = findViewById(R.id.btn_go_busket);
        cvCard = findViewById(R.id.cv_card);
        cvCash = findViewById(R.id.cv_cash);

        btnGoBusket.setText("Заказать");
        // The card option starts with a 4-pixel theme-coloured border to match isCard's default of
        // true. The cash button keeps its layout background until cash is chosen.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setCornerRadius(16.0f);
        gradientDrawable.setStroke(4, Color.parseColor("#" + hex));
        btnCard.setBackground(gradientDrawable);
        btnGoBusket.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#"+hex)));
        // Icons are tinted through appStyleManager, which getExtras created for hex.
        tvOrder.setCompoundDrawablesWithIntrinsicBounds(appStyleManager.changeDrawableColor(R.drawable.ic_busket),null,null,null);
        tvCash.setCompoundDrawablesWithIntrinsicBounds(appStyleManager.changeDrawableColor(R.drawable.ic_cash),null,null,null);
        tvCard.setCompoundDrawablesWithIntrinsicBounds(appStyleManager.changeDrawableColor(R.drawable.ic_card),null,null,null);

        // Listeners are attached last, after every view they touch has been looked up.
        initListeners();
    }

    private void setPriceAndWeight(){
        double price = 0;
        double weight = 0;
        // Sums the per-item basket price and weight. Example: prices 100 and 50.5 with weights
        // 1500 and 500 give "150.5 ₽" and 2000 / 1000 = "2.0 кг", since String.valueOf prints
        // doubles with a decimal point. An empty basket shows "0.0" for both.
        for (Map.Entry<String, ShopItem> entry : busket.entrySet()){
            price += entry.getValue().getPriceBusket();

            weight += entry.getValue().getWeightBusket();
        }
        tvBasketPrice.setText(String.valueOf(price)+" ₽");
        tvBasketWeight.setText(String.valueOf(weight/1000)+" кг");
    }

    private void initListeners(){
        btnGoBusket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog cannot be cancelled, so it stays until the handler dismisses it for
                // code 1, 2, 11 or 4.
                dialog = new ProgressDialog(CostShopActivity.this);
                dialog.setMessage("Создание заявки....");
                dialog.setCancelable(false);
                dialog.show();
                // sendAppToServer blocks on the task's get(), so it runs on a worker thread rather
                // than in this click handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The theme text is fixed, and idRequest is passed as typeApp.
                        sendAppToServer("Покупка в магазине",getBusketStr(),idRequest);
                    }
                }).start();

            }
        });

        btnCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen option gets the 4-pixel theme-coloured border and its details card is
                // shown. The other option gets a 2-pixel grey border and its card is hidden.
                isCard = true;
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.WHITE);
                gradientDrawable.setCornerRadius(16.0f);
                gradientDrawable.setStroke(4, Color.parseColor("#" + hex));
                btnCard.setBackground(gradientDrawable);
                cvCard.setVisibility(View.VISIBLE);

                GradientDrawable gradientDrawable2 = new GradientDrawable();
                gradientDrawable2.setColor(Color.WHITE);
                gradientDrawable2.setCornerRadius(16.0f);
                gradientDrawable2.setStroke(2, Color.parseColor("#CDCDCD"));
                btnCash.setBackground(gradientDrawable2);
                cvCash.setVisibility(View.GONE);
            }
        });

        btnCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the card listener: with isCard false, getBusketStr appends the cash
                // sentence and Add_App_SIC sends isPay as "0".
                isCard = false;
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.WHITE);
                gradientDrawable.setCornerRadius(16.0f);
                gradientDrawable.setStroke(4, Color.parseColor("#" + hex));
                cvCash.setVisibility(View.VISIBLE);
                btnCash.setBackground(gradientDrawable);

                GradientDrawable gradientDrawable2 = new GradientDrawable();
                gradientDrawable2.setColor(Color.WHITE);
                gradientDrawable2.setCornerRadius(16.0f);
                gradientDrawable2.setStroke(2, Color.parseColor("#CDCDCD"));
                btnCard.setBackground(gradientDrawable2);
                cvCard.setVisibility(View.GONE);
            }
        });
    }

    private void closeActivitys(){
        // Finishes every activity kept in Utility.appCompatActivitys, then this one, so the shop
        // screens close after navigation to the new request.
        for (AppCompatActivity appCompatActivity : Utility.appCompatActivitys){
            appCompatActivity.finish();
        }
        this.finish();
    }

    private String getBusketStr(){
        StringBuilder busketStr = new StringBuilder();
        // Only items with a non-zero count are listed, numbered by countItem, so counts 2, 0 and 1
        // produce lines "1)" and "2)". The order follows the HashMap's iteration order, not the
        // order in which items were added.
        busketStr.append("\nВаш заказ:\n");
        int countItem = 0;
        for (Map.Entry<String, ShopItem> entry : busket.entrySet()){
            ShopItem shopItem = entry.getValue();
            if(shopItem.getColBusket() != 0){
                countItem++;
                busketStr.append(countItem).append(") ").append(shopItem.getName()).append(" кол-во: ").append(shopItem.getColBusket()).append(" цена: ").append(shopItem.getPriceBusket()).append("\n");
            }
        }
        // The totals are read from the labels that setPriceAndWeight fills, so that method must
        // run first. The ruble sign is replaced with a plain letter for the order text.
        String basketPriceStr = tvBasketPrice.getText().toString().replace("₽","Р");
        busketStr.append("Итого: ").append(basketPriceStr).append(" ").append(tvBasketWeight.getText().toString());
        // The payment line depends on isCard at the moment the order is built.
        if(isCard){
            busketStr.append("\n Безналичный расчет.");
        }else {
            busketStr.append("\n Оплата наличными при получении.");
        }
        return busketStr.toString();
    }

    private void hideProgressBar() {
        // Skips the dismiss once the activity is finishing or destroyed, since the reply can
        // arrive after the user has left the screen.
        if (!isFinishing() && !isDestroyed()) {
            if (dialog != null) dialog.dismiss();
        }
    }

    private void sendMailApp(String app){
        // Blocks on the network, so it is called from a worker thread. A reply containing "error"
        // is posted as code 6, with the reply as the message object.
        String code = server.sendToMaail(app);
        if (code.contains("error")){
            handlerAddApp.sendMessage(handlerAddApp.obtainMessage(6, 0, 0, code));
        }
    }

    /**
     * Sends the order request in the background and returns the trimmed request number or "xxx";
     * sendAppToServer waits for it with get(). The params are login, pass, theme, body, typeApp,
     * priority and login again as the phone number.
     */
    class Add_App_SIC extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... param) {
            HttpClient client;
            HttpGet request;
            HttpEntity httpEntity;
            try {
                String isPay;
                // isPay is "1" for card and "0" for cash.
                if(!isCard){
                    isPay = "0";
                }else {
                    isPay = "1";
                }
                // The handler name is appended directly to the server_site preference, so the
                // stored site must already end with a path separator.
                String site = getSharedPreferences("global_settings", MODE_PRIVATE).getString("server_site", "");
                client = new DefaultHttpClient();
                // Most parameters are URL-encoded, and ident also has its '+' signs removed, so
                // spaces in the login are dropped. The final replace turns the remaining raw
                // spaces, such as those in the fixed service text, into %20. paidSum is the price
                // label without " ₽", so "150.5 ₽" becomes "150.5".
                request = new HttpGet((site + "AddRequest_Android.ashx?ident=" + URLEncoder.encode(param[0], "UTF-8").replaceAll("\\+", "") + "&name=" + URLEncoder.encode(param[2], "UTF-8") + "&text=" + URLEncoder.encode(param[3], "UTF-8") + "&type=" + URLEncoder.encode(param[4], "UTF-8") + "&priority=" + URLEncoder.encode(param[5], "UTF-8") + "&isPay=" + isPay + "&PaidServiceText=Оплата заказа № &paidSum=" + tvBasketPrice.getText().toString().replace(" ₽","") + "&phonenum=" + URLEncoder.encode(param[6], "UTF-8")).replace(" ", "%20"));
                HttpResponse response = client.execute(request);
                httpEntity = response.getEntity();
                line = EntityUtils.toString(httpEntity,"UTF-8");
            } catch (Exception e) {
                line = "xxx";
                Logger.errorLog(getClass(),e.getMessage());
            }
            // Only a number is a request number; any other reply counts as a failed request.
            line = line.trim();
            if (!line.matches("\\d+")) {
                line = "xxx";
            }
            // sendAppToServer posts the message for the reply; no local record is created for
            // failure responses.
            if (!line.equals("xxx") && !line.equals("1") && !line.equals("2")) {
                // The date is the part of DateUtils.getDate() before the first space.
                String date = DateUtils.getDate().split(" ")[0];
                // The successful reply is stored locally and kept in application for the
                // confirmation dialog, with the price label text as the paid sum.
                db.addApp(line, param[3], login, 0, 1, 1, "", "", param[2], date, "", "", param[6], param[4], 0, 1, tvBasketPrice.getText().toString(), "Оплата заказа № ", 0, "", "новая заявка", line);
                // Any number other than "1" or "2" is taken as the new request number.
                application = new Application(line, param[3], login, 0, 1, 1, "", "", param[2], date, "", "", false, param[4], 0, 1, tvBasketPrice.getText().toString(), "Оплата заказа № ", 0, "", "новая заявка", line,Integer.parseInt(line));
            }
            return line;
        }
    }

    private void sendAppToServer(String theme, String body, String typeApp) {
        try {
            // get() blocks until the task finishes, which is why this method runs on a worker
            // thread. The result maps to handler codes: "xxx" -> 11, "1" -> 1, "2" -> 2, "3" -> 3,
            // anything else -> 5. A task that threw counts as "xxx".
            line = new Add_App_SIC().execute(login, pass, theme, body, typeApp, PRIORITY_APP_MEDIUM, login).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            line = "xxx";
        } catch (InterruptedException e) {
            e.printStackTrace();
            line = "xxx";
        }
        if (line.equals("xxx")) {
            handlerAddApp.sendEmptyMessage(11);
        } else {
            if (line.equals("1")) {
                handlerAddApp.sendEmptyMessage(1);
            } else if (line.equals("2")) {
                handlerAddApp.sendEmptyMessage(2);
            } else if (line.equals("3")) {
                handlerAddApp.sendEmptyMessage(3);
            } else {
                handlerAddApp.sendEmptyMessage(5);
            }
        }
    }

    public void showOrderCreatedDialog(final Activity activity, String text) {
        // Inflated without a parent because the AlertDialog supplies the window.
        View view = LayoutInflater.from(activity).inflate(R.layout.ok_dialog_app, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setView(view);
        Button btnCancel = view.findViewById(R.id.btn_error_dialog_ok);
        TextView textView = view.findViewById(R.id.message);
        textView.setText(text);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        // The dialog is shown only while the activity is alive; the transparent window background
        // leaves only the inflated layout drawn.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.show();
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    // The mail is a server request, so it goes out on a worker thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Mails the stored request number; a failure is posted as code 6.
                            sendMailApp(line);
                        }
                    }).start();
                    // Only a successful reply sets application. Without it, the button sends the
                    // mail but leaves the dialog open and does not navigate.
                    if(application != null){
                        Intent intent = new Intent(CostShopActivity.this, NewAppActivity.class);

                        // Extras are copied from the stored Application. The later putExtra for
                        // paid_sum and for paid_service_text replaces the earlier one, so
                        // NewAppActivity gets the sum without " ₽" and the service text held in
                        // application.
                        intent.putExtra("number", application.number);
                        intent.putExtra("number_app", application.number_apps);
                        intent.putExtra("owner", application.owner);
                        intent.putExtra("isLoad", true);
                        intent.putExtra("tema", application.tema);
                        // id_account comes from preferences rather than from the Application.
                        intent.putExtra("id_account", sPref.getString("id_account_push", ""));
                        intent.putExtra("phone", application.PhoneNumber);
                        intent.putExtra("adress",application.adress);
                        intent.putExtra("paid_service_text", "");
                        intent.putExtra("paid_sum", application.paidSum);
                        intent.putExtra("is_pay", application.isPay);
                        intent.putExtra("type_app", application.type_app);
                        intent.putExtra("paid_sum","" + application.paidSum.replace(" ₽",""));
                        intent.putExtra("paid_service_text", application.paidServiceText);
                        intent.putExtra("is_push", true);

                        // The dialog is dismissed before leaving, and closeActivitys then finishes
                        // the shop activities together with this one.
                        alertDialog.dismiss();
                        startActivity(intent);

                        closeActivitys();
                    }
                }
            }
        });
    }

}
