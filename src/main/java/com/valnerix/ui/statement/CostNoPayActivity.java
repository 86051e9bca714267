/*
 * Shows a screen saying that payment isn't connected. When the requests menu entry is enabled and
 * an account is saved, it also shows a button that opens a new request. It reads the theme color,
 * company name and accounts from the global_settings preferences, and the menu visibility from the
 * local database opened in onCreate. Back from the toolbar or the system key closes the screen
 * with the same slide animation.
 */
package com.valnerix.ui.statement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.ui.apps.NewAddApplicationActivity;

public class CostNoPayActivity extends AppCompatActivity{

    private String hex, mainName, mPersonalAccounts;
    private SharedPreferences sPref;
    private DB db;
    private Button btAddApp;
    private TextView tvTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost_no_pay);

        db = new DB(getApplicationContext());
        db.open();

        Toolbar toolbar = findViewById(R.id.toolbar);
        btAddApp = findViewById(R.id.add_app);

        sPref = getSharedPreferences("global_settings", Context.MODE_PRIVATE);
        // This default color is used when none is saved; like the saved value, it has no leading
        // #.
        hex = sPref.getString("hex_color", "23b6ed");
        mainName = sPref.getString("main_name", "");
        mPersonalAccounts = sPref.getString("personalAccounts_pref", "");

        tvTitle = findViewById(R.id.textView15);

        // Without a saved name, the layout's own texts stay.
        if (mainName != null && !mainName.isEmpty()) {
            tvTitle.setText("Возможность оплаты не подключена,\n обратитесь в " + mainName);
            btAddApp.setText("Обратиться в \n" + mainName);
        }

        // The button shows only when requests are on in the menu and the resident has an account.
        if (isAppsMenuVisible() && !TextUtils.isEmpty(mPersonalAccounts)) {
            // A single empty state set matches every state, so the button keeps the theme color
            // whether pressed or not.
            btAddApp.setBackgroundTintList(new ColorStateList(new int[][]{new int[0]}, new int[]{Color.parseColor("#" + hex)}));
            btAddApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(CostNoPayActivity.this, NewAddApplicationActivity.class));
                }
            });
        } else {
            btAddApp.setVisibility(View.GONE);
        }


        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitle(R.string.cost);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.move_left_activity_out, R.anim.move_rigth_activity_in);
            }
        });
    }

    private boolean isAppsMenuVisible() {
        boolean isVisible = false;

        // Looks up the menu row with _id 3. A missing row leaves the result false, and only a
        // stored "1" counts as visible.
        Cursor c = db.getDataByPole("menu_visibility", "_id", "3", "_id");

        if (c.moveToFirst()) {
            c.getString(c.getColumnIndex("menu_name"));
            isVisible = "1".equals(c.getString(c.getColumnIndex("menu_is_visible")));
        }
        c.close();

        return isVisible;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The transition is set right after finishing, so the screen leaves with the same slide as
        // from the toolbar arrow.
        overridePendingTransition(R.anim.move_left_activity_out, R.anim.move_rigth_activity_in);
    }
}
