package com.valnerix.ui.counters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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
 * Sends this month's reading of one meter. On "ok" the meters are synced again, so the main screen
 * and the history show it, and the screen closes.
 */
public class AddCounterValueActivity extends AppCompatActivity {

    private String login, pass, uniqueNum, numberOfDecPlaces;
    private EditText etValue;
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
        etValue = findViewById(R.id.et_add_counter_value);

        Button btnSend = findViewById(R.id.btn_add_counter_send);
        btnSend.setTextColor(Color.parseColor("#" + sPref.getString("hex_color", "23b6ed")));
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
                dialog.dismiss();
                if (msg.what == 0) {
                    ToastUtils.showToast(AddCounterValueActivity.this, "Показания переданы");
                    onBackPressed();
                } else {
                    ToastUtils.showToast(AddCounterValueActivity.this, "Не удалось передать показания");
                }
            }
        };

        ToolbarUtils.init(this, "Передача показаний");
    }

    /**
     * The typed value is sent with numberOfDecPlaces decimals, e.g. "81,5" with 3 as "81.500".
     */
    private void sendValue() {
        String typed = etValue.getText().toString().trim();
        if (typed.isEmpty()) {
            ToastUtils.showToast(this, "Введите показания");
            return;
        }
        final String value = String.format(Locale.US, "%." + StringUtils.convertStringToInteger(numberOfDecPlaces) + "f",
                StringUtils.convertStringToDouble(typed));

        dialog = new ProgressDialog(this);
        dialog.setMessage("Передача показаний...");
        dialog.setCancelable(false);
        dialog.show();
        new Thread(new Runnable() {
            public void run() {
                if (server.addCounterValue(login, pass, uniqueNum, value, "", "").equals("ok")) {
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
