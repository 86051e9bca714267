/*
 * Binds a list of AppItem records to cards showing the application number, date, title and status
 * text, for a RecyclerView. Each bind also sets a fixed status icon, attaches the open-button
 * handler, strips the background of the last card, and tints the button and title icon on API 23
 * and above. The isCons string passed to the constructor picks, for every card, which detail
 * activity the open button starts and which Server read call it makes first.
 */
package com.valnerix.ui.main.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.valnerix.AppStyleManager;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.data.AppItem;
import com.valnerix.ui.apps.AppActivity_Cons;
import com.valnerix.ui.apps.NewAppActivity;

import java.util.List;

public class AppsAdapterNewDesign extends RecyclerView.Adapter<AppsAdapterNewDesign.AppsViewHolder>{
    private List<AppItem> items;
    private String hex;
    private AppStyleManager appStyleManager;
    private String isCons;
    private Activity activity;

    /**
     * isCons equal to "1" sends taps to AppActivity_Cons. Any other value sends them to
     * NewAppActivity. hex is a colour without '#'.
     */
    public AppsAdapterNewDesign(Activity activity, List<AppItem> items, String hex, String isCons, AppStyleManager appStyleManager) {
        this.activity = activity;
        this.items = items;
        this.hex = hex;
        this.appStyleManager = appStyleManager;
        this.isCons = isCons;
    }

    @NonNull
    @Override
    public AppsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_apps_new_design, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AppsViewHolder holder, int position) {
        final AppItem item = items.get(position);
        // The same drawable is set for every item, whatever its status.
        holder.ivStatus.setImageResource(R.drawable.processing_app);
        holder.tv_app_status.setText(item.getServerStatus());
        setGeneralInfo(holder, item);
        setOnOpenClick(holder, item);
        hideLastAppBackground(holder, position);
        setColors(holder);
    }

    private void setGeneralInfo(AppsViewHolder holder, AppItem item) {
        // Shows getNumber_apps, while the click handler sends getNumber as the "number" extra.
        // These are two separate values.
        holder.tvAppNumber.setText("Заявка №" + item.getNumber_apps());
        holder.tvDate.setText(item.getDate());
        holder.tvTitle.setText(item.getTitle());
    }

    // Открытие соответствующей activity по click`у
    private void setOnOpenClick(AppsViewHolder holder, final AppItem item) {
        holder.btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Server server = new Server(activity);
                Intent intent;
                // The matching Server read call is made before the activity starts. read_app_cons
                // goes with AppActivity_Cons, and read_app with NewAppActivity.
                if (isCons.equals("1")) {
                    intent = new Intent(activity, AppActivity_Cons.class);
                    server.read_app_cons(item.getNumber());
                } else {
                    intent = new Intent(activity, NewAppActivity.class);
                    server.read_app(item.getNumber());
                }
                intent.putExtra("number", item.getNumber());
                intent.putExtra("number_app", item.getNumber_apps());
                intent.putExtra("is_pay", item.getIsPay());
                intent.putExtra("paid_sum", item.getPaySum());
                intent.putExtra("paid_service_text", item.getPayService());
                intent.putExtra("serverStatus", item.getServerStatus());
                activity.startActivity(intent);
                // Replaces the default transition with the slide animation used by the other
                // screens.
                activity.overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
            }
        });
    }

    private void hideLastAppBackground(AppsViewHolder holder, int position) {
        // The last card (position + 1 == size) is drawn without a background. The others get the
        // layout's one back, as a recycled holder may have shown the last card.
        if(position+1 == items.size()){
            holder.layoutMain.setBackground(null);
        } else {
            holder.layoutMain.setBackgroundResource(R.drawable.bg_item_divider);
        }
    }

    private void setColors(AppsViewHolder holder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the text colour changes here. Color.parseColor throws if hex is not six or
            // eight hex digits.
            holder.btnOpen.setTextColor(Color.parseColor("#" + hex));
            // The recoloured drawable is placed at the start of the title; the other three
            // positions are cleared.
            holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(appStyleManager.changeDrawableColor(R.drawable.apps_item),null, null,null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is reported as empty rather than throwing.
        if (items == null){
            return 0;
        }else {
            return items.size();
        }
    }

    /**
     * Caches the card's views once per holder. The status fields are final because they are set
     * only here.
     */
    public class AppsViewHolder extends RecyclerView.ViewHolder {
        private TextView tvAppNumber;
        private TextView tvDate;
        private TextView tvTitle;
        private Button btnOpen;
        private final TextView tv_app_status;
        private final ImageView ivStatus;
        private ConstraintLayout layoutMain;

        public AppsViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_app_status = itemView.findViewById(R.id.tv_app_status);
            ivStatus = itemView.findViewById(R.id.ivStatus);
            tvAppNumber = itemView.findViewById(R.id.tv_app_item_app_number);
            tvDate = itemView.findViewById(R.id.tv_app_item_date);
            tvTitle = itemView.findViewById(R.id.tv_app_item_title);
            btnOpen = itemView.findViewById(R.id.btn_app_item_open);
            layoutMain = itemView.findViewById(R.id.layout_app_item);
        }
    }
}
