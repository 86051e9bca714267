/*
 * Shows every stored request in a list built once in onCreate, so it is not reread when the user
 * comes back. getAppsFromDb reads applications with the highest number first and keeps at most max
 * items; this screen passes Integer.MAX_VALUE, so no row is dropped.
 */
package com.valnerix.ui.apps;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnerix.AppStyleManager;
import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.data.AppItem;
import com.valnerix.ui.main.adapters.AppsAdapterNewDesign;
import com.valnerix.utils.ToolbarUtils;

import java.util.ArrayList;

/**
 * Every request of the applications table, newest number first ("show all" of the main screen's
 * requests card). The adapter's open button opens the request as on the main screen.
 */
public class AppsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);
        ToolbarUtils.init(this, "Заявки");

        SharedPreferences sPref = getSharedPreferences("global_settings", MODE_PRIVATE);
        String hex = sPref.getString("hex_color", "23b6ed");
        DB db = new DB(this);
        db.open();

        RecyclerView rvApps = findViewById(R.id.rv_apps);
        rvApps.setLayoutManager(new LinearLayoutManager(this));
        // isCons_push is "" when it was never set; the adapter receives it as is.
        rvApps.setAdapter(new AppsAdapterNewDesign(this, getAppsFromDb(db, Integer.MAX_VALUE), hex,
                sPref.getString("isCons_push", ""), AppStyleManager.getInstance(this, hex)));
    }

    /** The first max requests, ordered by number descending (also the main screen's card). */
    public static ArrayList<AppItem> getAppsFromDb(DB db, int max) {
        ArrayList<AppItem> apps = new ArrayList<>();
        Cursor query = db.getDataFromTable("applications", "number DESC");
        if (query.moveToFirst()) {
            do {
                String number = query.getString(query.getColumnIndex("number"));
                String date = query.getString(query.getColumnIndex("date"));
                String theme = query.getString(query.getColumnIndex("tema"));
                String paidSum = query.getString(query.getColumnIndex("paid_sum"));
                String paidServiceText = query.getString(query.getColumnIndex("paid_service_text"));
                String serverStatus = query.getString(query.getColumnIndex("ServerStatus"));
                String uniqNum = query.getString(query.getColumnIndex("uniq_num"));
                // is_pay is read as a number; 1 marks a paid request.
                int isPay = query.getInt(query.getColumnIndex("is_pay"));

                // The cursor is still walked to its end after max is reached, and the extra rows
                // are read but not added: with max 3 and 10 rows, the three highest numbers are
                // returned.
                if (apps.size() < max) {
                    apps.add(new AppItem(number, date, theme, isPay, paidSum, paidServiceText, serverStatus, uniqNum));
                }
            } while (query.moveToNext());
        }
        query.close();
        return apps;
    }
}
