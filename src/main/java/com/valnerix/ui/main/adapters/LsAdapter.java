/*
 * Binds each Ls to an item_ls row showing the account number, the address, a debt line and an
 * optional commission line. The debt text depends on the stored string converted to a number: zero
 * shows the string as it is, and any other value gets a label and the rouble sign. The delete icon
 * reports the account number to OnLsDeleteListener, and the pay button opens CostNoPayActivity
 * with a slide animation. The hex colour tints both the icon and the button.
 */
package com.valnerix.ui.main.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valnerix.AppStyleManager;
import com.valnerix.R;
import com.valnerix.data.Ls;
import com.valnerix.ui.others.OnLsDeleteListener;
import com.valnerix.ui.statement.CostNoPayActivity;
import com.valnerix.utils.StringUtils;

import java.util.ArrayList;

/**
 * The resident's personal accounts on the main screen: number, address and debt (with the
 * payment commission when it is not "0"). The cross unlinks the account through the listener;
 * "Оплатить" opens CostNoPayActivity, as no payment service is connected.
 */
public class LsAdapter extends RecyclerView.Adapter<LsAdapter.LsViewHolder> {

    private final OnLsDeleteListener listener;
    private final Activity activity;
    private final ArrayList<Ls> items;
    private final String hex;
    /**
     * A percentage string shown as given; exactly "0" hides the commission line.
     */
    private final String paymentCommission;

    static class LsViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvNumber, tvAddress, tvDebt, tvCommission, btnPay;
        private final ImageView ivDelete;

        LsViewHolder(View itemView) {
            super(itemView);
            tvNumber = itemView.findViewById(R.id.tv_ls_number);
            tvAddress = itemView.findViewById(R.id.tv_ls_address);
            tvDebt = itemView.findViewById(R.id.tv_ls_debt);
            tvCommission = itemView.findViewById(R.id.tv_ls_commission);
            btnPay = itemView.findViewById(R.id.btn_ls_pay);
            ivDelete = itemView.findViewById(R.id.iv_ls_delete);
        }
    }

    public LsAdapter(OnLsDeleteListener listener, Activity activity, ArrayList<Ls> items, String hex, String paymentCommission) {
        this.listener = listener;
        this.activity = activity;
        this.items = items;
        this.hex = hex;
        this.paymentCommission = paymentCommission;
    }

    @NonNull
    @Override
    public LsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ls, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LsViewHolder holder, int position) {
        final Ls item = items.get(position);
        holder.tvNumber.setText("Л/сч.: " + item.getLsNumber());
        holder.tvAddress.setText(item.getAddress());
        // LsParser stores "Нет задолженности" instead of a zero sum.
        String debt = item.getDebtString();
        // For example, debt "1500,00" converts to a non-zero value and shows "Задолженность:
        // 1500,00 ₽", while a string converting to 0 is shown unchanged.
        holder.tvDebt.setText(StringUtils.convertStringToDouble(debt) == 0 ? debt : "Задолженность: " + debt + " ₽");
        holder.tvCommission.setText("Комиссия за оплату " + paymentCommission + "%");
        // Visibility is set on every bind, since a recycled holder otherwise keeps the state of
        // its previous row.
        holder.tvCommission.setVisibility(paymentCommission.equals("0") ? View.GONE : View.VISIBLE);
        holder.ivDelete.setImageDrawable(AppStyleManager.getInstance(activity, hex).changeDrawableColor(R.drawable.ic_close_ls_main));
        // hex is stored without '#', so it is added here before parsing.
        holder.btnPay.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + hex)));
        // item is final and captured at bind time, so the listener reports this row's account
        // number until the row is bound again.
        holder.ivDelete.setOnClickListener(v -> listener.onLsDeleteClicked(item.getLsNumber()));
        holder.btnPay.setOnClickListener(v -> {
            activity.startActivity(new Intent(activity, CostNoPayActivity.class));
            // The same slide transition as the meter screens opened from the main list.
            activity.overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
