/*
 * Lists the additional services that are not group rows; as a RecyclerListActivity it rebuilds the
 * list from the additionals table on every resume.
 */
package com.valnerix.ui.additionalServices;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import com.valnerix.AppStyleManager;
import com.valnerix.R;
import com.valnerix.ui.RecyclerListActivity;
import com.valnerix.ui.main.adapters.AdditionalsAdapterNewDesign;

import java.util.ArrayList;

/**
 * Every additional service (the group rows, is_group "1", are left out); a service opens
 * AddServicesActivity, where it can be ordered.
 */
public class AdditionalServicesActivity extends RecyclerListActivity {

    /** The additionals columns in the order of AdditionalService's constructor. */
    private static final String[] COLUMNS = {"id_additional", "name", "adress", "text", "url", "phone", "type",
            "canbeordered", "id_account", "id_requesttype", "showinadblock", "shopID", "shopName"};

    @Override
    protected String getScreenTitle() {
        return getString(R.string.dop);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        ArrayList<AdditionalService> services = new ArrayList<>();
        // Only rows whose is_group is "0" become services.
        Cursor c = db.getDataByPole("additionals", "is_group", "0", "");
        while (c.moveToNext()) {
            // The row's values are read in COLUMNS order, so v[0] is id_additional and v[12] is
            // shopName; a new column has to be added to COLUMNS and to the constructor call at the
            // same position.
            String[] v = new String[COLUMNS.length];
            for (int i = 0; i < v.length; i++) {
                v[i] = col(c, COLUMNS[i]);
            }
            services.add(new AdditionalService(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12]));
        }
        c.close();
        // hex is the app colour the base class read from global_settings.
        return new AdditionalsAdapterNewDesign(services, hex, AppStyleManager.getInstance(this, hex), this);
    }
}
