/*
 * Sends one meter reading. onCreate takes the meter's details from intent extras and shows one
 * input per tariff. sendValue formats the values and calls the server on a worker thread; on "ok"
 * it refetches all meters through AllParser.filldata_counters and then tells the main thread
 * through the handler. login, pass, uniqueNum and numberOfDecPlaces are captured in onCreate for
 * sendValue, and tariffs limits how many inputs it reads.
 */
package com.valnerix.ui.counters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.parsers.AllParser;
import com.valnerix.utils.StringUtils;
import com.valnerix.utils.ToastUtils;
import com.valnerix.utils.ToolbarUtils;

import java.util.Locale;

/**
 * Sends this month's reading of one meter, one value per tariff (tariff_number 1 to 3). On "ok"
 * the meters are synced again, so the main screen and the history show it, and the screen closes.
 */
public class AddCounterValueActivity extends AppCompatActivity {

    private String login, pass, uniqueNum, numberOfDecPlaces;
    private EditText[] etValues;
    private int tariffs;
    private ProgressDialog dialog;
    private Handler handler;
    private Server server;
    private DB db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_counter_value);

        SharedPreferences sPref = getSharedPreferences("global_settings", Context.MODE_PRIVATE);
        login = sPref.getString("login_push", "");
        pass = sPref.getString("pass_push", "");
        server = new Server(this);
        db = new DB(this);
        db.open();

        String units = getIntent().getStringExtra("count_measure");
        uniqueNum = getIntent().getStringExtra("count_unique");
        numberOfDecPlaces = getIntent().getStringExtra("numberOfDecPlaces");
        ((TextView) findViewById(R.id.tv_add_counter_name)).setText(getIntent().getStringExtra("counter_name_without_units") + ", " + units);
        ((TextView) findViewById(R.id.tv_add_counter_prev)).setText("Предыдущее показание: " + getIntent().getStringExtra("count_prev_val")
                + " " + units + "\nПоследняя передача: " + getIntent().getStringExtra("prevDate"));
        etValues = new EditText[]{findViewById(R.id.et_add_counter_value), findViewById(R.id.et_add_counter_value2),
                findViewById(R.id.et_add_counter_value3)};
        // Clamped to the three inputs: "2" gives 2, "5" gives 3, and "0" gives 1.
        tariffs = Math.max(1, Math.min(etValues.length, StringUtils.convertStringToInteger(getIntent().getStringExtra("tariff_number"))));
        for (int i = 0; i < etValues.length; i++) {
            // Inputs beyond the meter's tariff count are hidden and never read.
            etValues[i].setVisibility(i < tariffs ? View.VISIBLE : View.GONE);
            // The per-tariff hints appear only when there is more than one tariff.
            if (tariffs > 1) {
                etValues[i].setHint("Тариф " + (i + 1));
            }
        }

        Button btnSend = findViewById(R.id.btn_add_counter_send);
        // A single state with an empty state set, so the colour applies in every button state.
        btnSend.setBackgroundTintList(new ColorStateList(new int[][]{new int[0]}, new int[]{Color.parseColor("#" + sPref.getString("hex_color", "23b6ed"))}));
        btnSend.setTextColor(Color.WHITE);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendValue();
            }
        });

        // 0: sent and synced, 1: the server refused the reading or did not answer.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The handler was created on the main thread in onCreate, so the dialog and the
                // toasts are used on the UI thread.
                dialog.dismiss();
                if (msg.what == 0) {
                    ToastUtils.showToast(AddCounterValueActivity.this, "Показания переданы");
                    // Closes through onBackPressed, which is ToolbarUtils.close.
                    onBackPressed();
                } else {
                    ToastUtils.showToast(AddCounterValueActivity.this, "Не удалось передать показания");
                }
            }
        };

        ToolbarUtils.init(this, "Передача показаний");
    }

    /**
     * Each tariff's typed value is sent with numberOfDecPlaces decimals, e.g. "81,5" with 3 as
     * "81.500"; the values of tariffs the meter does not have are sent empty.
     */
    private void sendValue() {
        // All three slots are always sent; slots beyond tariffs stay "".
        final String[] values = {"", "", ""};
        for (int i = 0; i < tariffs; i++) {
            String typed = etValues[i].getText().toString().trim();
            // One empty visible input stops the send before anything goes to the server.
            if (typed.isEmpty()) {
                ToastUtils.showToast(this, "Введите показания");
                return;
            }
            // Locale.US makes "." the decimal separator, and the value is rounded half up to the
            // set decimals: "81.5" with "0" decimals is sent as "82".
            values[i] = String.format(Locale.US, "%." + StringUtils.convertStringToInteger(numberOfDecPlaces) + "f",
                    StringUtils.convertStringToDouble(typed));
        }

        dialog = new ProgressDialog(this);
        dialog.setMessage("Передача показаний...");
        // Not cancelable, so the user cannot dismiss it while the request runs.
        dialog.setCancelable(false);
        dialog.show();
        new Thread(new Runnable() {
            public void run() {
                // Any reply other than "ok" is message 1.
                if (server.addCounterValue(login, pass, uniqueNum, values[0], values[1], values[2]).equals("ok")) {
                    // The meters are refetched before message 0 is sent, so the screen closes only
                    // after the stored meters have been updated.
                    AllParser.filldata_counters(server.getCountersMytishi(login, pass), db, login);
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        ToolbarUtils.close(this);
    }
}
