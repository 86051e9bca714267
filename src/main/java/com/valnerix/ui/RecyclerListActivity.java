package com.valnerix.ui;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.utils.ToolbarUtils;

/**
 * A "show all" screen of the main page: the toolbar and one list. The list is read again from
 * the database in onResume, so a change made on an opened item shows on return.
 */
public abstract class RecyclerListActivity extends AppCompatActivity {

    protected String hex;
    protected DB db;
    private RecyclerView list;

    /** The toolbar title. */
    protected abstract String getScreenTitle();

    /** An adapter over the rows the database holds now. */
    protected abstract RecyclerView.Adapter<?> createAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        SharedPreferences sPref = getSharedPreferences("global_settings", MODE_PRIVATE);
        hex = sPref.getString("hex_color", "23b6ed");
        db = new DB(this);
        db.open();

        ToolbarUtils.init(this, getScreenTitle());
        list = findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        list.setAdapter(createAdapter());
    }

    @Override
    public void onBackPressed() {
        ToolbarUtils.close(this);
    }

    /** The text of the cursor's column. */
    protected static String col(Cursor c, String name) {
        return c.getString(c.getColumnIndex(name));
    }
}
