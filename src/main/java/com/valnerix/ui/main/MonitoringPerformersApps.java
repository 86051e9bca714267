/*
 * Shows the list of applications held in Utility.appItemList as inflated rows and opens a tapped
 * one in AppActivity_Cons. A tap shows a blocking progress dialog, and a worker thread fetches XML
 * for that id from Server. The thread runs the XML through AppsParser, which is given the open DB,
 * and then scans the "applications" table for a matching number, storing the match in the shared
 * application field. The thread then posts 1 or 0 to a main-thread Handler, which closes the
 * dialog and either starts the detail screen or shows an error. Preferences and the DB are set up
 * in onCreate before any row can be tapped, because the worker and startAppActivity read them.
 */
package com.valnerix.ui.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valnerix.AppStyleManager;
import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.data.AppItem;
import com.valnerix.data.Application;
import com.valnerix.parsers.AppsParser;
import com.valnerix.ui.apps.AppActivity_Cons;
import com.valnerix.utils.DialogCreator;
import com.valnerix.utils.Logger;
import com.valnerix.utils.Utility;

import java.io.BufferedReader;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MonitoringPerformersApps extends AppCompatActivity {

    /**
     * Holds the "global_settings" preferences; getParamsFromPrefs fetches it again and reads the
     * credentials and style values from it.
     */
    private SharedPreferences sPref;
    private Server server;

    private DB db;

    private String login;
    private String pwd;
    private String hex = "";
    /**
     * Replaced on each tap. The handler dismisses whichever dialog was created last.
     */
    private ProgressDialog dialog;
    private Handler handler;
    /**
     * Written by the worker thread in loadApplicationFromDb and read by the handler on the main
     * thread. It stays null when no stored row matches.
     */
    private Application application = null;
    private String authorName = "";
    private String idAccount;
    private AppStyleManager appStyleManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitoring_performers_apps);
        setToolbar();

        sPref = getSharedPreferences("global_settings", Context.MODE_PRIVATE);
        server = new Server(this);

        // Must run before any tap, since loadApplication sends login and pwd to the server.
        getParamsFromPrefs();

        db = new DB(this);
        db.open();

        final LinearLayout appsLayout = findViewById(R.id.apps);
        final TextView no_date = findViewById(R.id.no_date);
        final LayoutInflater ltInflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // With an empty list the loop below adds nothing, so this view is the only content.
        if (Utility.appItemList.isEmpty()){
            no_date.setVisibility(View.VISIBLE);
        }

        // Clears the container before the rows are added, so each row appears once.
        appsLayout.removeAllViews();

        for (final AppItem each : Utility.appItemList){
            View item = ltInflater.inflate(R.layout.app_monitor, null);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured item's id is what gets sent to the server. The same string is
                    // later compared against the "number" column.
                    loadApplication(each.getId());
                }
            });

            ((TextView)item.findViewById(R.id.Number)).setText("Заявка №" + each.getNumber());

            TextView txt_date = item.findViewById(R.id.txtDate);

            try {
                // Shows only the text before the first space. A value with no space is shown
                // whole.
                txt_date.setText(each.getDate().split(" ")[0]);
            }catch (Exception e){
                // Reached when the value is null, or when it holds only spaces, because split then
                // returns an empty array and index 0 throws. The raw value is shown instead.
                txt_date.setText(each.getDate());
            }

            ((TextView)item.findViewById(R.id.Tema)).setText(each.getTitle());

            ((TextView)item.findViewById(R.id.tv_app_status)).setText(each.getServerStatus());

            appsLayout.addView(item);
        }

        // Created on the main thread without a looper argument, so it is bound to the main looper
        // and runs there the messages the worker sends. It is assigned before any row can be
        // clicked.
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                // Skips the dismiss once the activity is finishing or destroyed, when the dialog
                // may no longer be attached to a window.
                if (!isFinishing() && !isDestroyed() && dialog!=null) {
                    dialog.dismiss();
                }
                // Success alone is not enough: application is only set if loadApplicationFromDb
                // found a stored row with the clicked number. Otherwise, and on message 0, a dialog
                // reports that the application could not be opened.
                if (msg.what == 1) {
                    if (application != null) {
                        startAppActivity();
                    } else {
                        DialogCreator.showOkDialog(MonitoringPerformersApps.this, "Не удалось открыть заявку");
                    }
                } else {
                    DialogCreator.showOkDialog(MonitoringPerformersApps.this, "Не удалось открыть заявку");
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears a result from an earlier open. loadApplicationFromDb leaves the field unchanged
        // when nothing matches, so an old value could otherwise start the wrong screen.
        application = null;
    }


    private void getParamsFromPrefs() {
        sPref = getSharedPreferences("global_settings", Context.MODE_PRIVATE);
        login = sPref.getString("login_pref", "");
        pwd = sPref.getString("pass_pref", "");
        // Without a stored value this default is used. It is passed without a '#' to
        // AppStyleManager.
        hex = sPref.getString("hex_color", "23b6ed");
        authorName = sPref.getString("_fio_", "");
        idAccount = sPref.getString("id_account_push", "");
        appStyleManager = AppStyleManager.getInstance(this, hex);
    }


    /**
     * The dialog is not cancelable, so it blocks further taps until the handler dismisses it.
     */
    private void loadApplication(final String id_application) {
        // Создание диалога с информацией о процессе ее загрузки
        dialog = new ProgressDialog(MonitoringPerformersApps.this);
        dialog.setMessage("Синхронизация данных...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();

        // Загрузка данных по сети
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If this returns null, the StringReader constructor throws NullPointerException
                // and the catch below sends 0.
                String dataFromServer = server.get_apps(login, pwd,id_application,"1");

                try {
                    BufferedReader bufferedReader = new BufferedReader(new StringReader(dataFromServer));
                    InputSource is = new InputSource(bufferedReader);

                    // The DB scan below runs only after parse returns, so it reads the table as it
                    // stands once the parser has finished.
                    AppsParser parser = new AppsParser(db,login); // Создаем парсер заявок
                    SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    // Внешние сущности в ответе сервера не обрабатываются
                    try {
                        // A reader that does not recognise these features throws a SAXException
                        // subclass. It is ignored, and parsing goes on with the reader's defaults.
                        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException ignored) {
                    }
                    xr.setContentHandler(parser);

                    xr.parse(is);

                    loadApplicationFromDb(id_application);

                    // Sent even when the scan found no row. The handler then tells the two cases
                    // apart by checking the application field.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    // Network, parse and database errors all end here. Message 0 closes the
                    // dialog and reports the failure.
                    Logger.errorLog(MonitoringPerformersApps.this.getClass(), e.getMessage());
                    // Закрываем диалог загрузки
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Scans every row of "applications" and keeps the one whose number equals appNumber. If
     * several rows match, the last one wins. If none match, application keeps its previous value,
     * which onResume resets to null.
     */
    private void loadApplicationFromDb(String appNumber) {
        // Reads every column of every row, though only a row whose number matches is kept.
        Cursor dbCursor;
        dbCursor = db.getDataOwner("applications", "", "");
        String number = "";
        if (dbCursor.moveToFirst())
        {
            do
            {
                number = dbCursor.getString(dbCursor.getColumnIndex("number"));

                String text = dbCursor.getString(
                        dbCursor.getColumnIndex("text"));

                String theme = dbCursor.getString(
                        dbCursor.getColumnIndex("tema"));

                String date = dbCursor.getString(
                        dbCursor.getColumnIndex("date"));

                String address = dbCursor.getString(
                        dbCursor.getColumnIndex("adress"));

                String flat = dbCursor.getString(
                        dbCursor.getColumnIndex("flat"));
                // Flats without the marker get leading zeros stripped and the prefix added. For
                // example "007" becomes "7", then "кв. 7". The lookahead keeps one digit, so "000"
                // becomes "0". A null flat throws here, and the worker's catch then sends 0.
                String flatPrefix = "кв. ";
                if (!flat.contains("кв")) {
                    flat = flat.replaceFirst("^0+(?!$)", "");
                    flat = flatPrefix + flat;
                }

                String phone = dbCursor.getString(
                        dbCursor.getColumnIndex("phone"));

                String owner = dbCursor.getString(
                        dbCursor.getColumnIndex("owner"));

                String type = dbCursor.getString(
                        dbCursor.getColumnIndex("type"));

                int close = dbCursor.getInt(
                        dbCursor.getColumnIndex("close"));

                int answered = dbCursor.getInt(
                        dbCursor.getColumnIndex("isAnswered"));

                int readed = dbCursor.getInt(
                        dbCursor.getColumnIndex("isRead"));

                int app_id = dbCursor.getInt(
                        dbCursor.getColumnIndex("_id"));

                int cons_readed = dbCursor.getInt(
                        dbCursor.getColumnIndex("isReadCons"));

                String serverStatus = dbCursor.getString(
                        dbCursor.getColumnIndex("ServerStatus"));

                String uniq_num = dbCursor.getString(
                        dbCursor.getColumnIndex("uniq_num"));


                if (appNumber.equals(number)){
                    // The address and flat are joined with ", ". The zeros and empty strings fill
                    // fields that this table scan does not read.
                    application = new Application(number, text, login, close, readed, 0, "", "", theme, date, address+", "+flat, phone,
                            false, type, cons_readed, 0, "", "", 0, "", serverStatus, uniq_num, app_id);

                }
            }
            while (dbCursor.moveToNext());
        }
        dbCursor.close();

    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitle("Заявки");
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager methodManager = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);

                // Closes this screen and plays the slide-back animation instead of the default
                // one.
                finish();
                overridePendingTransition(R.anim.move_left_activity_out, R.anim.move_rigth_activity_in);
            }
        });
    }

    private void startAppActivity() {
        // A fresh Server is used. read_app_cons is called with the number before the detail screen
        // starts.
        Server server = new Server(MonitoringPerformersApps.this);
        Intent intent = new Intent(MonitoringPerformersApps.this, AppActivity_Cons.class);
        server.read_app_cons(application.number);
        intent.putExtra("tema", application.tema);
        intent.putExtra("text", application.text);
        // Both "author" and "name_owner" carry the name from preferences, not a value from the
        // stored row.
        intent.putExtra("author", authorName);
        intent.putExtra("id_author", application.id_client);
        intent.putExtra("number", application.number);
        intent.putExtra("number_app", application.number_apps);
        intent.putExtra("owner", application.owner);
        intent.putExtra("isCons", "1");
        intent.putExtra("id_account", idAccount);
        // The int close flag is sent as a String.
        intent.putExtra("is_close", String.valueOf(application.close));
        intent.putExtra("login", login);
        intent.putExtra("pass", pwd);
        intent.putExtra("adress", application.adress);
        intent.putExtra("phone", application.PhoneNumber);
        intent.putExtra("name_owner", authorName);
        intent.putExtra("type_app", application.type_app);
        intent.putExtra("date", application.date);
        intent.putExtra("is_pay", application.isPay);
        intent.putExtra("paid_sum", application.paidSum);
        intent.putExtra("paid_service_text", application.paidServiceText);
        intent.putExtra("serverStatus", application.serverStatus);
        // Always true from this screen. "isCons" is always "1".
        intent.putExtra("notReaded", true);
        startActivity(intent);
        overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
    }
}
