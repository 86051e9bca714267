/*
 * The sign-in runs in three steps. onCreate sets the stored server address and refills the last
 * phone number. A button tap then calls signIn, which checks the fields, shows a blocking progress
 * dialog and does all server and database work on a new thread. That thread reports back only
 * through the main-thread handler: message 0 opens the main screen and message 1 shows a toast.
 * The preferences object, the dialog and the handler are shared between these steps.
 */
package dorretix.ru.ramen_lefor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valnerix.ComponentsInitializer;
import com.valnerix.DB;
import com.valnerix.Server;
import com.valnerix.parsers.AllParser;
import com.valnerix.ui.CommonActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. Signs the resident in with phone and password: the server's reply fills the local
 * tables through AllParser and the preferences the other screens read, then CommonActivity opens.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * The "global_settings" file, the same one that NewAppWidget and IconsBroadcastReciver read.
     */
    private SharedPreferences sPref;
    private EditText etLogin, etPassword;
    private ProgressDialog dialog;
    /**
     * Built in onCreate with the no-argument constructor, so it runs on the main thread's looper
     * while the worker thread only sends it messages.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Several screens ask the server from their click and message handlers on the main thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // Screens started by a push find the login screen and the widget through these.
        ComponentsInitializer.loginActivityPackage = LoginActivity.class.getPackage();
        ComponentsInitializer.appWidgetPackage = LoginActivity.class.getPackage();
        ComponentsInitializer.appWidgetProvider = new NewAppWidget();
        sPref = getSharedPreferences("global_settings", MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString("loginActivity", LoginActivity.class.getName());
        // Only fills an empty value, so an address stored beforehand is kept; AppTestCase relies
        // on this when it stores the stub server's url before starting the screen.
        if (sPref.getString("server_site", "").isEmpty()) {
            ed.putString("server_site", getString(R.string.server_site));
        }
        ed.apply();

        etLogin = findViewById(R.id.et_login);
        etPassword = findViewById(R.id.et_password);
        // Refilled with the phone saved by the last successful sign in, or left empty on the first
        // start.
        etLogin.setText(sPref.getString("login_push", ""));

        // 0: signed in; 1: refused or no connection, with the message as obj.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs for both results, so the dialog shown in signIn is closed whether the sign
                // in worked or not.
                if (dialog != null && !isFinishing()) {
                    dialog.dismiss();
                }
                if (msg.what == 0) {
                    startActivity(new Intent(LoginActivity.this, CommonActivity.class));
                    overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
                    // Finishing removes the login screen, so Back from the main screen does not
                    // return to it.
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                }
            }
        };
        findViewById(R.id.btn_login).setOnClickListener(v -> signIn());
    }

    private void signIn() {
        final String login = etLogin.getText().toString().trim();
        final String password = etPassword.getText().toString().trim();
        // The check runs on the trimmed text, so a field holding only spaces counts as empty.
        if (login.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Введите номер телефона и пароль", Toast.LENGTH_SHORT).show();
            return;
        }
        // A new dialog is made for each attempt and cannot be cancelled, so the user cannot start
        // a second attempt until the handler dismisses it.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Вход...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        new Thread(new Runnable() {
            public void run() {
                Server server = new Server(LoginActivity.this);
                String reply = server.getAuthAndData("phone=" + login + "&pwd=" + password);
                // This reply is treated as no connection and ends the attempt with message 1
                // before any parsing.
                if (reply.equals("xxx")) {
                    handler.sendMessage(handler.obtainMessage(1, "Нет связи с сервером"));
                    return;
                }
                JSONObject user;
                try {
                    // A reply that is not JSON, or that has no data.GetUserInfo object, ends up
                    // here and is reported as a wrong phone or password.
                    user = new JSONObject(reply).getJSONObject("data").getJSONObject("GetUserInfo");
                } catch (JSONException e) {
                    handler.sendMessage(handler.obtainMessage(1, "Неверный номер телефона или пароль"));
                    return;
                }
                saveUser(login, password, user);
                DB db = new DB(LoginActivity.this);
                db.open();
                AllParser.parseAll(db, reply, login, password, user.optString("Email"), LoginActivity.this, false);
                // The sections that the main screen's pull to refresh loads besides parseAll.
                AllParser.getAdditionalsFromServer(server.getAdditionals(login, password), db);
                AllParser.getBillsFromServer(db, server.getBillsMytishi(login, password));
                AllParser.filldata_counters(server.getCountersMytishi(login, password), db, login);
                // Sent only after every loading step has returned, so the main screen opens with
                // the tables already filled.
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Writes the preferences that the other screens read: the credentials under both key sets
     * they use, and the resident's and the company's settings from the reply.
     */
    private void saveUser(String login, String password, JSONObject user) {
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString("login_push", login);
        ed.putString("pass_push", password);
        ed.putString("id_account_push", user.optString("IdAccount"));
        ed.putString("isCons_push", user.optString("IsCons"));
        ed.putString("_fio_", user.optString("FIO"));
        ed.putString("main_name", user.optString("CompanyName"));
        ed.putString("phone", user.optString("CompanyPhone"));
        // Stored without "#", the form that DialogCreator expects for its hex argument.
        ed.putString("hex_color", user.optString("HexColor", "23b6ed"));
        // Only the exact text "1" gives true. A reply of "true" gives false here, although
        // StringUtils.convertStringToBoolean would accept it.
        ed.putBoolean("to_show_ad", "1".equals(user.optString("ShowAds")));
        // optInt returns 1 when AdType is missing or not a number.
        ed.putInt("ad_type", user.optInt("AdType", 1));
        ed.putString("ad_id", user.optString("AdId"));
        ed.putString("service_percent", user.optString("ServicePercent", "0"));
        // commit writes the values synchronously on the worker thread, so they are stored before
        // message 0 opens the main screen.
        ed.commit();
    }
}
