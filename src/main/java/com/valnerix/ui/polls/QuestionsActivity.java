/*
 * Lists every group_questions row as a Poll of id, name and question count, then passes them to
 * the adapter with the theme colour. The inherited db, hex and col come from RecyclerListActivity.
 */
package com.valnerix.ui.polls;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import com.valnerix.data.Poll;
import com.valnerix.ui.RecyclerListActivity;
import com.valnerix.ui.main.adapters.PollsAdapterNewDesign;

import java.util.ArrayList;

/**
 * Every poll, answered or not.
 */
public class QuestionsActivity extends RecyclerListActivity {

    @Override
    protected String getScreenTitle() {
        return "Опросы";
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        ArrayList<Poll> polls = new ArrayList<>();
        Cursor c = db.getDataFromTable("group_questions");
        while (c.moveToNext()) {
            // col_questions is passed as stored, as text.
            polls.add(new Poll(col(c, "_id"), col(c, "name"), col(c, "col_questions")));
        }
        c.close();
        return new PollsAdapterNewDesign(this, polls, hex);
    }
}
