/*
 * Binds a list of bills to rows in a RecyclerView. Each row shows the month and year, the sum, the
 * account number and an icon that opens the bill's PDF through the listener. The theme color hex
 * tints the row divider, and appStyleManager recolors the icon.
 */
package com.valnerix.ui.statement;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnerix.AppStyleManager;
import com.valnerix.R;
import com.valnerix.data.Bill;
import com.valnerix.utils.DateUtils;

import java.util.List;

public class BillsAdapterNewDesign extends RecyclerView.Adapter<BillsAdapterNewDesign.BillsViewHolder> {
    private OnPdfClickListener listener;
    private String hex;
    private List<Bill> items;
    private final Context context;
    private AppStyleManager appStyleManager;

    public class BillsViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDate, tvSum, txtLS;
        private ImageView ivBill;
        private View divider;

        public BillsViewHolder(View itemView) {
            super(itemView);

            tvDate = itemView.findViewById(R.id.tv_item_bills_month);
            tvSum = itemView.findViewById(R.id.tv_item_bills_sum);
            ivBill = itemView.findViewById(R.id.iv_item_bills);
            divider = itemView.findViewById(R.id.view_item_bills);
            txtLS = itemView.findViewById(R.id.txtLS);
        }
    }

    public BillsAdapterNewDesign(List<Bill> items, String hex, AppStyleManager appStyleManager, OnPdfClickListener listener, final Context context) {
        this.items = items;
        this.hex = hex;
        this.appStyleManager = appStyleManager;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public BillsViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new BillsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_bills, parent, false));
    }

    @Override
    public void onBindViewHolder(final BillsViewHolder holder, int position) {
        final Bill item = items.get(position);

        final String link = item.getLink();

        holder.tvDate.setText(DateUtils.getMonthNameByNumber(item.getMonth())
                + " " + item.getYear());
        holder.tvSum.setText(item.getSum());

        // The listener gets the raw link and the same month-and-year title shown in the row.
        holder.ivBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPdfOpened(link, DateUtils.getMonthNameByNumber(item.getMonth()) + " "
                        + item.getYear());
            }
        });

        holder.txtLS.setText("Л/сч.: " + item.getIdent());

        // Null, empty, "-" and "0" all mean the bill has no document, so the icon is hidden. Its
        // click listener stays set but can't be tapped while the icon is gone.
        if (link == null || link.equals("") || link.equals("-") || link.equals("0")) {
            holder.ivBill.setVisibility(View.GONE);

        } else {
            holder.ivBill.setImageDrawable(appStyleManager.changeDrawableColor(R.drawable.ic_bill_new_design));
        }

        // hex is stored without a leading #. Color.parseColor needs six or eight hex digits after
        // it and throws otherwise.
        holder.divider.setBackgroundColor(Color.parseColor("#" + hex));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (items == null)
            return 0;

        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Each position gets its own view type, and RecyclerView only reuses a holder within one
        // type. A holder is therefore rebound only to its own position, which is why an icon
        // hidden above is never left hidden for a different bill.
        return position;

    }
}
