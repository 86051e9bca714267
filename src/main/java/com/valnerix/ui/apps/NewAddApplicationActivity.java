/*
 * Files a new request. onCreate loads the personal accounts and request types into two spinners.
 * sendApp checks the text and calls the server on a worker thread, and onSent, back on the main
 * thread, reports a failure or opens the new request. On success the request is first stored in
 * applications under the server's number, and only then is the server asked to mail it. The
 * spinners and the id lists share positions, so one selected position picks both a type's name and
 * its id.
 */
package com.valnerix.ui.apps;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.utils.DateUtils;
import com.valnerix.utils.ToastUtils;
import com.valnerix.utils.ToolbarUtils;

import java.util.ArrayList;

/**
 * A new request: personal account (table_ls), type (type_apps) and text, sent as the order
 * screens send theirs; the new request is stored like theirs and opened in NewAppActivity.
 */
public class NewAddApplicationActivity extends AppCompatActivity {

    private SharedPreferences sPref;
    private DB db;
    private Spinner spLs, spType;
    private EditText etText;
    private ProgressDialog dialog;
    /**
     * typeIds and typeNames are filled side by side from type_apps, and only typeNames is shown,
     * so the spinner position is the index into both lists.
     */
    private final ArrayList<String> idents = new ArrayList<>(), typeIds = new ArrayList<>(),
            typeNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_add_application);
        ToolbarUtils.init(this, "Новая заявка");
        sPref = getSharedPreferences("global_settings", MODE_PRIVATE);
        db = new DB(this);
        db.open();

        Cursor c = db.getDataFromTable("table_ls");
        while (c.moveToNext())
            idents.add(c.getString(c.getColumnIndex("ident")));
        c.close();
        c = db.getDataFromTable("type_apps");
        while (c.moveToNext()) {
            typeIds.add(c.getString(c.getColumnIndex("id_type")));
            typeNames.add(c.getString(c.getColumnIndex("name")));
        }
        c.close();

        spLs = findViewById(R.id.sp_ls);
        spType = findViewById(R.id.sp_type);
        etText = findViewById(R.id.et_app_text);
        spLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, idents));
        spType.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, typeNames));
        Button btnSend = findViewById(R.id.btn_send_app);
        btnSend.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + sPref.getString("hex_color", "23b6ed"))));
        btnSend.setOnClickListener(v -> sendApp());
    }

    private void sendApp() {
        final String text = etText.getText().toString().trim();
        if (text.isEmpty()) {
            ToastUtils.showToast(this, "Введите текст заявки");
            return;
        }
        // The selected positions index the lists behind the spinners; this needs at least one row
        // in table_ls and in type_apps, otherwise there is nothing selected.
        final String ident = idents.get(spLs.getSelectedItemPosition());
        final String type = typeIds.get(spType.getSelectedItemPosition());
        // The type's name becomes the request's subject (tema); its id is sent as the type.
        final String tema = typeNames.get(spType.getSelectedItemPosition());
        final String login = sPref.getString("login_push", "");
        dialog = ProgressDialog.show(this, null, "Создание заявки...", true);
        final Server server = new Server(this);
        new Thread(() -> {
            // The network call runs off the main thread; everything the lambda needs is captured
            // as final locals beforehand.
            final String line = server.addRequest(ident, tema, text, type, login);
            // "xxx" (no reply), "1" and "2" are failures; any other reply is the new number.
            final boolean created = !line.equals("xxx") && !line.equals("1") && !line.equals("2");
            if (created) {
                // The number the server returned is stored both as the request number and in the
                // last column; the date is the part of DateUtils.getDate() before the first space,
                // and the status is "новая заявка".
                db.addApp(line, text, login, 0, 1, 1, "", "", tema, DateUtils.getDate().split(" ")[0], "", "",
                        login, type, 0, 0, "", "", 0, "", "новая заявка", line);
                // Sent only after the local insert, and only for a created request.
                server.sendToMaail(line);
            }
            // Posted to the main looper, because the dialog and startActivity must run on the UI
            // thread.
            new Handler(Looper.getMainLooper()).post(() -> onSent(line, created));
        }).start();
    }

    private void onSent(String line, boolean created) {
        // The screen may have been closed while the server answered; then nothing is touched.
        if (isDestroyed())
            return;
        dialog.dismiss();
        if (!created) {
            ToastUtils.showToast(this, "Не удалось создать обращение");
            return;
        }
        // Both extras carry the server's number: NewAppActivity looks the request up by "number"
        // and puts "number_app" in its title.
        Intent intent = new Intent(this, NewAppActivity.class);
        intent.putExtra("number", line);
        intent.putExtra("number_app", line);
        startActivity(intent);
        overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
        // Finishing the form means Back from the new request does not return to it.
        finish();
    }
}
