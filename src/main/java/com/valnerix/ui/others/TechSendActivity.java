/*
 * Reads login_push from global_settings. On a button press it sends the trimmed text to the server
 * on a new thread. A Handler returns the outcome to the main thread, dismisses the progress
 * dialog, and then closes the screen or shows a failure toast.
 */
package com.valnerix.ui.others;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.utils.ToastUtils;
import com.valnerix.utils.ToolbarUtils;

/**
 * A message to the support service; the screen closes once the server has it.
 */
public class TechSendActivity extends AppCompatActivity {

    /**
     * Set on each send and dismissed by the handler.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tech_send);
        ToolbarUtils.init(this, "Написать в техподдержку");
        // This reads "login_push", not the "login_pref" key that MeetingsActivity uses; an unset
        // key gives "".
        final String login = getSharedPreferences("global_settings", MODE_PRIVATE).getString("login_push", "");
        final Server server = new Server(this);
        EditText etText = findViewById(R.id.et_tech_text);

        // 0: the server took the message ("ok"); 1: it did not.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dialog.dismiss();
                if (msg.what == 0) {
                    ToastUtils.showToast(TechSendActivity.this, "Сообщение отправлено");
                    ToolbarUtils.close(TechSendActivity.this);
                } else {
                    ToastUtils.showToast(TechSendActivity.this, "Не удалось отправить сообщение");
                }
            }
        };

        findViewById(R.id.btn_tech_send).setOnClickListener(v -> {
            final String text = etText.getText().toString().trim();
            // Text made only of spaces is rejected before any dialog or request.
            if (text.isEmpty()) {
                ToastUtils.showToast(this, "Введите текст сообщения");
                return;
            }
            dialog = ProgressDialog.show(this, null, "Отправка сообщения...", true, false);
            // Only the exact reply "ok" maps to 0; any other reply maps to 1 and leaves the screen
            // open so the user can retry.
            new Thread(() -> handler.sendEmptyMessage(server.sendTechMessage(login, text).equals("ok") ? 0 : 1)).start();
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes through ToolbarUtils, the same way as a successful send.
        ToolbarUtils.close(this);
    }
}
