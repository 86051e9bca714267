/*
 * Lists every meter in a RecyclerView. onCreate opens the DB once and builds a CountersHelper over
 * the same counters list that the adapter reads, and the helper also serves as the adapter's click
 * listener. Whatever the helper refills in onResume is therefore what the adapter shows. The
 * colour and the server address come from the global_settings preferences.
 */
package com.valnerix.ui.counters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.data.CounterMytishi;
import com.valnerix.ui.main.adapters.CountersAdapterNewDesign;
import com.valnerix.utils.Utility;
import com.valnerix.utils.ToolbarUtils;

import java.util.ArrayList;

/**
 * Every meter, joined and ordered as on the main screen, with the same history and send actions.
 */
public class CountersActivity extends AppCompatActivity {

    /**
     * The helper and the adapter hold this list by reference, and the helper clears and refills it
     * in place, so it must never be reassigned.
     */
    private ArrayList<CounterMytishi> counters = new ArrayList<>();
    private CountersHelper countersHelper;
    private RecyclerView rvCounters;
    private DB db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counters);

        SharedPreferences sPref = getSharedPreferences("global_settings", Context.MODE_PRIVATE);
        // The default colour has no '#', because the adapter prepends one before Color.parseColor.
        String hex = sPref.getString("hex_color", "23b6ed");
        db = new DB(this);
        db.open();
        // With an empty server_site, sortCountersArray takes its default branch and orders the
        // meters by ident.
        countersHelper = new CountersHelper(this, counters, hex, sPref.getString("server_site", ""));

        rvCounters = findViewById(R.id.rv_counters);
        rvCounters.setLayoutManager(new LinearLayoutManager(this));
        rvCounters.setAdapter(new CountersAdapterNewDesign(this, countersHelper, counters, hex, Utility.lsAdres));

        ToolbarUtils.init(this, "Показания счетчиков");
    }

    /**
     * Re-read on each return, so a reading just sent shows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        countersHelper.getCountersFromDb(db);
        // The refill clears and rebuilds the whole list, so only a full notifyDataSetChanged keeps
        // the rows in step.
        rvCounters.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        ToolbarUtils.close(this);
    }
}
