/*
 * Supplies RecyclerListActivity with a title and an adapter built from every row of the news
 * table; db, hex and col are inherited from that base class.
 */
package com.valnerix.ui.news;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import com.valnerix.data.New;
import com.valnerix.ui.RecyclerListActivity;
import com.valnerix.ui.main.adapters.NewsAdapterNewDesign;
import com.valnerix.utils.StringUtils;

import java.util.ArrayList;

/**
 * Every news item, newest first (the server's ids grow with time).
 */
public class NewsActivity extends RecyclerListActivity {

    @Override
    protected String getScreenTitle() {
        return "Новости";
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        ArrayList<New> news = new ArrayList<>();
        // The cursor starts before the first row, so moveToNext visits each row once. An empty
        // table gives an empty list and therefore no rows.
        Cursor c = db.getDataFromTable("news", "_id DESC");
        while (c.moveToNext()) {
            // The column values map to the adapter's needs: isRead drives the unread mark, and
            // col_questions and id_additional become NewActivity extras on tap.
            news.add(new New(col(c, "_id"), col(c, "date"), col(c, "name"), col(c, "text"),
                    StringUtils.convertStringToBoolean(col(c, "isRead")), col(c, "col_questions"), col(c, "id_additional")));
        }
        c.close();
        return new NewsAdapterNewDesign(this, news, hex);
    }
}
