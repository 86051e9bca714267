/*
 * Lists every webcams row as a Webcam of address and stream URL for the adapter, which also gets
 * the theme colour and the shared AppStyleManager.
 */
package com.valnerix.ui.webcams;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import com.valnerix.AppStyleManager;
import com.valnerix.data.Webcam;
import com.valnerix.ui.RecyclerListActivity;
import com.valnerix.ui.main.adapters.WebcamsAdapterNewDesign;

import java.util.ArrayList;

/**
 * Every webcam of the resident's houses.
 */
public class WebcamsActivity extends RecyclerListActivity {

    @Override
    protected String getScreenTitle() {
        return "Веб-камеры";
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        ArrayList<Webcam> webcams = new ArrayList<>();
        Cursor c = db.getDataFromTable("webcams");
        while (c.moveToNext()) {
            // The column name "adress" is used exactly as it is spelled in the table.
            webcams.add(new Webcam(col(c, "adress"), col(c, "url")));
        }
        c.close();
        return new WebcamsAdapterNewDesign(this, webcams, hex, AppStyleManager.getInstance(this, hex));
    }
}
