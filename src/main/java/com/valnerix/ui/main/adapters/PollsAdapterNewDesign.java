/*
 * Shows Poll items in rows from item_main_polls_new_design, with the question count tinted in the
 * accent color. Whether a poll is answered is looked up in the group_questions table only when the
 * row is tapped. The flag passed to QuestionActivity therefore reflects the table at tap time, not
 * at the time the list was built.
 */
package com.valnerix.ui.main.adapters;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.data.Poll;
import com.valnerix.ui.polls.QuestionActivity;
import com.valnerix.utils.StringUtils;

import java.util.ArrayList;

/**
 * Poll rows: name and number of questions. A tap opens the poll in QuestionActivity.
 */
public class PollsAdapterNewDesign extends RecyclerView.Adapter<PollsAdapterNewDesign.PollsViewHolder> {
    private Activity activity;
    private ArrayList<Poll> items;
    /**
     * Accent color without the leading '#', for example "23b6ed"; it is prefixed with '#' before
     * parsing.
     */
    private String hex;

    public PollsAdapterNewDesign(Activity activity, ArrayList<Poll> items, String hex) {
        this.activity = activity;
        this.items = items;
        this.hex = hex;
    }

    @NonNull
    @Override
    public PollsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PollsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_polls_new_design, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PollsViewHolder holder, int position) {
        final Poll item = items.get(position);
        holder.tvTitle.setText(item.getName());
        // A poll with 5 questions shows "Вопросов: 5".
        holder.tvCount.setText("Вопросов: " + item.getColQuestions());
        holder.tvCount.setTextColor(Color.parseColor("#" + hex));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Poll does not hold whether it is answered: the stored group says so.
                Cursor c = new DB(activity).getDataByPole("group_questions", "_id", item.getId(), "");
                // moveToFirst is false when no group row has this _id, and the && then skips the
                // column read. A poll with no stored group therefore opens as not answered.
                boolean isAnswered = c.moveToFirst() && StringUtils.convertStringToBoolean(c.getString(c.getColumnIndex("isAnswered")));
                // Each click opens a new cursor through a new DB object, so the cursor is closed
                // here before the screen changes.
                c.close();
                Intent intent = new Intent(activity, QuestionActivity.class);
                intent.putExtra("id", item.getId());
                intent.putExtra("txtName", item.getName());
                // QuestionActivity gets the poll id, its name and the answered flag worked out
                // above.
                intent.putExtra("isAnswered", isAnswered);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PollsViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle, tvCount;

        public PollsViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_item_poll_title);
            tvCount = itemView.findViewById(R.id.tv_item_poll_count);
        }
    }
}
