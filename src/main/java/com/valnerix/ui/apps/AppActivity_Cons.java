package com.valnerix.ui.apps;

import android.os.Bundle;

import com.valnerix.R;

/**
 * A request as a consultant sees it (isCons_push "1"): NewAppActivity, plus the author when the
 * caller names one (MonitoringPerformersApps puts "author").
 */
public class AppActivity_Cons extends NewAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String author = getIntent().getStringExtra("author");
        if (author != null && !author.isEmpty()) {
            setText(R.id.tv_app_author, "Автор: " + author);
        }
    }
}
