/*
 * Binds a list of New items to rows inflated from item_main_news_new_design, one row per list
 * element in list order. The host Activity, the list and the accent color are fixed at
 * construction, and the adapter only reads the list. A click writes the read flag to the news
 * table through DB before starting NewActivity, so a list rebuilt later from that table shows the
 * item as read.
 */
package com.valnerix.ui.main.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.data.New;
import com.valnerix.ui.news.NewActivity;

import java.util.ArrayList;

/**
 * News rows: title, date, the start of the text and a mark while unread. A tap marks the item
 * read and opens it in NewActivity with its linked poll and service.
 */
public class NewsAdapterNewDesign extends RecyclerView.Adapter<NewsAdapterNewDesign.NewsViewHolder> {
    private Activity activity;
    /**
     * The caller's own list, not a copy, so changes the caller makes to it show only after a
     * notify call.
     */
    private ArrayList<New> items;
    /**
     * Accent color as hex digits without the leading '#', for example "23b6ed"; the bind step adds
     * the '#' for Color.parseColor.
     */
    private String hex;

    public NewsAdapterNewDesign(Activity activity, ArrayList<New> items, String hex) {
        this.activity = activity;
        this.items = items;
        this.hex = hex;
    }

    @NonNull
    @Override
    public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NewsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_news_new_design, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final NewsViewHolder holder, int position) {
        final New item = items.get(position);
        holder.tvTitle.setText(item.getName());
        holder.tvDate.setText(item.getDate());
        holder.tvText.setText(item.getText());
        holder.viewUnread.setBackgroundColor(Color.parseColor("#" + hex));
        // Visibility is set both ways because holders are recycled: a holder last bound to an
        // unread item would otherwise keep its mark for a read one.
        holder.viewUnread.setVisibility(item.isRead() ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the string "true" in the row with this _id, which NewsActivity later
                // reads through StringUtils.convertStringToBoolean. The in-memory item is not
                // changed, so binding it again before the list is rebuilt shows the mark again.
                new DB(activity).updateByPole("news", "isRead", "true", "_id", item.getId());
                // Hides the mark at once, without waiting for a rebind.
                holder.viewUnread.setVisibility(View.GONE);
                Intent intent = new Intent(activity, NewActivity.class);
                intent.putExtra("Name_News", item.getName());
                intent.putExtra("Text_News", item.getText());
                intent.putExtra("AdditionalServiceId", item.getIdAdditional());
                // getQuestionsCol is the col_questions column that NewsActivity loads; NewActivity
                // receives it under the key questionGroupID.
                intent.putExtra("questionGroupID", item.getQuestionsCol());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle, tvDate, tvText;
        private View viewUnread;

        public NewsViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_item_news_title);
            tvDate = itemView.findViewById(R.id.tv_item_news_date);
            tvText = itemView.findViewById(R.id.tv_item_news_text);
            viewUnread = itemView.findViewById(R.id.view_item_news_unread);
        }
    }
}
