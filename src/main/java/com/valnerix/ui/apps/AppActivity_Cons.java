package com.valnerix.ui.apps;

import android.database.Cursor;
import android.os.Bundle;

import com.valnerix.R;

/**
 * A request as a consultant sees it (isCons_push "1"): NewAppActivity, plus the request's author
 * from applications.author.
 */
public class AppActivity_Cons extends NewAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cursor c = db.getDataByPole("applications", "number", number, "");
        String author = c.moveToFirst() ? col(c, "author") : "";
        c.close();
        if (!author.isEmpty()) {
            setText(R.id.tv_app_author, "Автор: " + author);
        }
    }
}
