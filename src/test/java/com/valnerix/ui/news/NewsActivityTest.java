/*
 * Opens the news list from the main screen and then two items in turn. Opening the newest item
 * must set isRead to "true" in the local news table, and its poll button must start
 * QuestionActivity with poll id 1. The second item's web image must start AddServicesActivity
 * titled with the linked service.
 */
package com.valnerix.ui.news;

import android.content.Intent;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import com.valnerix.AppTestCase;
import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.ui.CommonActivity;
import com.valnerix.ui.additionalServices.AddServicesActivity;
import com.valnerix.ui.polls.QuestionActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NewsActivityTest extends AppTestCase {

    @Test
    public void newsItemIsMarkedReadAndOpensItsPollAndItsService() {
        CommonActivity main = signIn(RESIDENT, RESIDENT_PASSWORD);
        NewsActivity list = tapAndOpen(main, main.findViewById(R.id.tv_main_news_open_all), NewsActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_list);

        // Newest first: news 3 links poll 1, news 2 links service 1.
        NewActivity withPoll = tapAndOpen(list, rows.getChildAt(0), NewActivity.class);
        // Reads news 3's stored row by _id; the read flag is kept as the text "true".
        Cursor c = new DB(app).getDataByPole("news", "_id", "3", "");
        c.moveToFirst();
        assertEquals("true", c.getString(c.getColumnIndex("isRead")));
        withPoll.findViewById(R.id.btn_question).performClick();
        Intent poll = nextStarted(withPoll);
        assertEquals(QuestionActivity.class.getName(), poll.getComponent().getClassName());
        assertEquals("1", poll.getStringExtra("id"));

        // The same list is reused; its second row is news 2, which links the service.
        NewActivity withService = tapAndOpen(list, rows.getChildAt(1), NewActivity.class);
        withService.findViewById(R.id.img_web).performClick();
        Intent service = nextStarted(withService);
        assertEquals(AddServicesActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("Вызов сантехника", service.getStringExtra("title"));
    }
}
