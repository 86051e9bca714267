/*
 * Shows one request and its comments. onCreate reads the "number" extra, draws the stored request
 * and the stored comments at once, and then loadComments fetches the server's comments on a worker
 * thread. CommentsByAppParser writes them into the database, and the list is redrawn on the main
 * thread. db and number are set in onCreate and are protected, so a subclass can query the same
 * request once super.onCreate returns.
 */
package com.valnerix.ui.apps;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.parsers.CommentsByAppParser;
import com.valnerix.utils.Logger;
import com.valnerix.utils.ToolbarUtils;

import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

/**
 * One request: extra "number" is its applications.number, "number_app" the number shown; is_pay
 * 1 shows paid_service_text and paid_sum. The request comes from applications, its comments from
 * comments, which are loaded from the server each time the screen opens.
 */
public class NewAppActivity extends AppCompatActivity {

    protected DB db;
    protected String number;
    private ProgressDialog dialog;
    /**
     * Bound to the main looper so that the worker thread can post the redraw back to the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_app);
        number = getIntent().getStringExtra("number");
        ToolbarUtils.init(this, "Заявка №" + getIntent().getStringExtra("number_app"));
        db = new DB(this);
        db.open();
        // The stored comments are drawn first so the list is not empty while the request runs;
        // loadComments redraws them afterwards.
        showApp();
        showComments();
        loadComments();
    }

    private void showApp() {
        Cursor c = db.getDataByPole("applications", "number", number, "");
        if (c.moveToFirst()) {
            String flat = col(c, "flat");
            setText(R.id.tv_app_tema, col(c, "tema"));
            setText(R.id.tv_app_date, col(c, "date"));
            setText(R.id.tv_app_status, "Статус: " + col(c, "ServerStatus"));
            setText(R.id.tv_app_text, col(c, "text"));
            // The flat is added only when it is non-empty, so flat "12" gives ", кв. 12" and an
            // empty flat adds nothing; col already turned a null into "".
            setText(R.id.tv_app_adress, "Адрес: " + col(c, "adress") + (flat.isEmpty() ? "" : ", кв. " + flat));
            setText(R.id.tv_app_phone, "Телефон: " + col(c, "phone"));
        }
        c.close();
        // The paid line comes from the intent extras, not from the applications row.
        if (getIntent().getIntExtra("is_pay", 0) == 1) {
            setText(R.id.tv_app_paid, getIntent().getStringExtra("paid_service_text") + ": "
                    + getIntent().getStringExtra("paid_sum") + " ₽");
        }
    }

    /** Shows the view with the text (views that may stay empty start hidden). */
    protected void setText(int id, String text) {
        TextView tv = findViewById(id);
        tv.setText(text);
        tv.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike RecyclerListActivity.col, turns a null column value into "", so the concatenated text
     * never reads "null".
     */
    protected static String col(Cursor c, String name) {
        String value = c.getString(c.getColumnIndex(name));
        return value == null ? "" : value;
    }

    private void showComments() {
        LinearLayout list = findViewById(R.id.ll_comments);
        // Cleared first, so the second call after loading replaces the list instead of adding to
        // it.
        list.removeAllViews();
        Cursor c = db.getDataByPole("comments", "id_request", number, "id_com");
        while (c.moveToNext()) {
            TextView tv = new TextView(this);
            tv.setPadding(0, 12, 0, 12);
            tv.setText(col(c, "author") + ", " + col(c, "added") + "\n" + col(c, "text"));
            list.addView(tv);
        }
        c.close();
    }

    /** Stores the server's comments of the request (worker thread), then redraws them. */
    private void loadComments() {
        dialog = ProgressDialog.show(this, null, "Загрузка комментариев...", true);
        final SharedPreferences sPref = getSharedPreferences("global_settings", MODE_PRIVATE);
        final Server server = new Server(this);
        new Thread(() -> {
            // Login and password come from global_settings and are "" when unset.
            String reply = server.get_comm_by_app(number, sPref.getString("login_push", ""),
                    sPref.getString("pass_push", ""));
            // A failed request ("xxx") and the error codes "0", "1", "2" carry no comments.
            if (!Arrays.asList("xxx", "0", "1", "2").contains(reply)) {
                try {
                    // The XML declaration is removed exactly as written before parsing; the SAX
                    // handler writes the comments into db.
                    SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(
                            reply.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", ""))),
                            new CommentsByAppParser(db));
                } catch (Exception e) {
                    // A parse failure is only logged; the screen still redraws with whatever is
                    // stored.
                    Logger.errorLog(NewAppActivity.class, e.getMessage());
                }
            }
            handler.post(() -> {
                // The activity may be gone when the reply arrives; the dialog and the views are
                // used only while it still exists.
                if (!isDestroyed()) {
                    dialog.dismiss();
                    showComments();
                }
            });
        }).start();
    }
}
