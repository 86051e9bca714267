/*
 * Sends the account number the user typed to the server for the login in the intent, and on "ok"
 * refreshes local account data before closing. Each button press starts a new thread for the
 * server calls. A Handler returns the outcome to the main thread, dismisses the progress dialog,
 * and either closes the screen or shows the server's text in an OK dialog. The dialog field is
 * written on click and read by the handler, so a reply dismisses the dialog shown most recently.
 */
package com.valnerix.ui.others;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.parsers.LsParser;
import com.valnerix.utils.DialogCreator;
import com.valnerix.utils.ToastUtils;
import com.valnerix.utils.ToolbarUtils;

/**
 * Links a personal account to the resident's profile. On success the account list is read again
 * into table_ls and personalAccounts_pref, so the main screen shows the account on return.
 */
public class AddPersonalAccountActivity extends AppCompatActivity {

    /**
     * Set on each button press and dismissed by the handler once the reply arrives.
     */
    private ProgressDialog dialog;

    /** The screen reads login; the other values travel with it as the main screen passes them. */
    public static Intent newIntent(Context context, String login, String password, String isCons, String idAccount, String firebaseToken, String serverSite) {
        Intent intent = new Intent(context, AddPersonalAccountActivity.class);
        intent.putExtra("login", login);
        intent.putExtra("password", password);
        intent.putExtra("isCons", isCons);
        intent.putExtra("idAccount", idAccount);
        intent.putExtra("firebaseToken", firebaseToken);
        intent.putExtra("serverSite", serverSite);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_personal_account);
        ToolbarUtils.init(this, "Добавить лицевой счет");
        // This is null when the screen is started without an intent carrying "login".
        final String login = getIntent().getStringExtra("login");
        final SharedPreferences sPref = getSharedPreferences("global_settings", MODE_PRIVATE);
        final Server server = new Server(this);
        final DB db = new DB(this);
        db.open();
        EditText etNumber = findViewById(R.id.et_ls_number);

        // 0: linked, the screen closes; 1: refused, obj is the server's message.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Dismissed first on both outcomes, before the screen closes or the error dialog
                // opens.
                dialog.dismiss();
                if (msg.what == 0) {
                    ToastUtils.showToast(AddPersonalAccountActivity.this, "Лицевой счет добавлен");
                    ToolbarUtils.close(AddPersonalAccountActivity.this);
                } else {
                    // obj carries the server's text with any "error:" removed.
                    DialogCreator.showOkDialog(AddPersonalAccountActivity.this, (String) msg.obj);
                }
            }
        };

        findViewById(R.id.btn_add_ls).setOnClickListener(v -> {
            // Trimmed, so input made only of spaces counts as empty and never reaches the server.
            final String ident = etNumber.getText().toString().trim();
            if (ident.isEmpty()) {
                ToastUtils.showToast(this, "Введите номер лицевого счета");
                return;
            }
            // An indeterminate progress dialog that cannot be cancelled, so the user cannot press
            // again while the request runs.
            dialog = ProgressDialog.show(this, null, "Добавление лицевого счета...", true, false);
            new Thread(() -> {
                String result = server.addIdentToAccount(login, ident);
                // Only the exact reply "ok" counts as success; any other text is shown to the
                // user.
                if (result.equals("ok")) {
                    // The account list is stored before message 0, so the screen shown after
                    // closing reads fresh table_ls data.
                    LsParser.parseJsonAccs(db, server.getLsList(login));
                    String accounts = sPref.getString("personalAccounts_pref", "");
                    // Comma-joined: "" becomes "123", and "123" becomes "123,456".
                    sPref.edit().putString("personalAccounts_pref", accounts.isEmpty() ? ident : accounts + "," + ident).apply();
                    handler.sendEmptyMessage(0);
                } else {
                    // "error: not found" becomes "not found".
                    handler.obtainMessage(1, result.replace("error:", "").trim()).sendToTarget();
                }
            }).start();
        });
    }

    @Override
    public void onBackPressed() {
        // Back uses the same close path as a successful add.
        ToolbarUtils.close(this);
    }
}
