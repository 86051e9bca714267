/*
 * Builds the menu tab's entries each time the view is created. First comes one entry per
 * menu_visibility row whose id maps to a screen and whose menu_is_visible is "1", in cursor order.
 * Fixed entries follow. Each entry is an item_menu TextView in the accent color that starts its
 * screen with the slide transition. Entries go into the freshly inflated menuList, so recreating
 * the view does not duplicate them.
 */
package com.valnerix.ui.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.ui.additionalServices.AdditionalServicesActivity;
import com.valnerix.ui.apps.AppsActivity;
import com.valnerix.ui.bills.BillsActivity;
import com.valnerix.ui.counters.CountersActivity;
import com.valnerix.ui.main.MonitoringActivity;
import com.valnerix.ui.meetings.MeetingsActivity;
import com.valnerix.ui.news.NewsActivity;
import com.valnerix.ui.others.TechSendActivity;
import com.valnerix.ui.polls.QuestionsActivity;
import com.valnerix.ui.webcams.WebcamsActivity;

/**
 * Menu tab: the list screens of the sections that menu_visibility shows, under their menu names,
 * then owners' meetings, monitoring (for a consultant only) and writing to support.
 */
public class MenuFragment extends Fragment {

    private LinearLayout menuList;
    private String hex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        menuList = view.findViewById(R.id.menu_list);
        // getActivity is attached during onCreateView; the color falls back to "23b6ed" when
        // unset.
        SharedPreferences sPref = getActivity().getSharedPreferences("global_settings", Context.MODE_PRIVATE);
        hex = sPref.getString("hex_color", "23b6ed");

        DB db = new DB(getActivity());
        db.open();
        Cursor query = db.getDataFromTable("menu_visibility", "_id");
        if (query.moveToFirst()) {
            do {
                // Ids without a screen, such as 2 or 7, return null and are skipped even when
                // marked visible.
                Class<?> screen = getSectionScreen(query.getInt(query.getColumnIndex("_id")));
                // The flag is compared as the string "1"; calling equals on the literal also
                // handles a null column value.
                if (screen != null && "1".equals(query.getString(query.getColumnIndex("menu_is_visible")))) {
                    addEntry(query.getString(query.getColumnIndex("menu_name")), screen);
                }
            } while (query.moveToNext());
        }
        // The cursor is closed once all rows are read, before the fixed entries are added.
        query.close();

        addEntry("Собрания собственников", MeetingsActivity.class);
        // Only the exact value "1" adds monitoring; an unset preference reads as "" and hides it.
        if (sPref.getString("isCons_push", "").equals("1")) {
            addEntry("Мониторинг заявок", MonitoringActivity.class);
        }
        addEntry("Написать в техподдержку", TechSendActivity.class);
        return view;
    }

    /**
     * The same section ids as MainFragment.fillMenu: 1 news, 3 apps, 4 polls, 5 counters, 6 bills,
     * 8 webcams, 9 additionals.
     */
    private static Class<?> getSectionScreen(int menuId) {
        switch (menuId) {
            case 1:
                return NewsActivity.class;
            case 3:
                return AppsActivity.class;
            case 4:
                return QuestionsActivity.class;
            case 5:
                return CountersActivity.class;
            case 6:
                return BillsActivity.class;
            case 8:
                return WebcamsActivity.class;
            case 9:
                return AdditionalServicesActivity.class;
            default:
                // Any other id has no list screen here.
                return null;
        }
    }

    private void addEntry(String name, final Class<?> screen) {
        TextView entry = (TextView) getLayoutInflater().inflate(R.layout.item_menu, menuList, false);
        entry.setText(name);
        // Every entry uses the same accent color, given as "#" + hex.
        entry.setTextColor(Color.parseColor("#" + hex));
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is read at click time, when the fragment is expected to be attached.
                startActivity(new Intent(getActivity(), screen));
                getActivity().overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
            }
        });
        menuList.addView(entry);
    }
}
