/*
 * Binds each CounterMytishi of a shared list to an item_counter row and forwards row taps and the
 * add button to an OnCounterMytishiClickListener by adapter position. The list is held by
 * reference, so its owner refills it and calls notifyDataSetChanged, and getItemCount reads its
 * current size. The name prefers the type's extended name, and the reading line shows only the
 * first parsed entry of the joined values string.
 */
package com.valnerix.ui.main.adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnerix.R;
import com.valnerix.data.CounterMytishi;
import com.valnerix.ui.counters.OnCounterMytishiClickListener;
import com.valnerix.utils.CounterValueExtractor;

import java.util.ArrayList;
import java.util.Map;

/**
 * Meter rows of the main screen and of CountersActivity: name with units, account with its
 * address, factory number and the newest reading. A tap opens the history, the button the
 * screen to send a reading.
 */
public class CountersAdapterNewDesign extends RecyclerView.Adapter<CountersAdapterNewDesign.CounterViewHolder> {
    private Activity activity;
    private OnCounterMytishiClickListener listener;
    private ArrayList<CounterMytishi> items;
    private String hex;
    private Map<String, String> lsAdres;

    public class CounterViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName, tvLs, tvFactory, tvValue;
        private Button btnAdd;

        public CounterViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_item_counter_name);
            tvLs = itemView.findViewById(R.id.tv_item_counter_ls);
            tvFactory = itemView.findViewById(R.id.tv_item_counter_factory);
            tvValue = itemView.findViewById(R.id.tv_item_counter_value);
            btnAdd = itemView.findViewById(R.id.btn_item_counter_add);
        }
    }

    /**
     * lsAdres maps an account (ident) to its address; an account missing from it shows alone.
     */
    public CountersAdapterNewDesign(Activity activity, OnCounterMytishiClickListener listener, ArrayList<CounterMytishi> items, String hex, Map<String, String> lsAdres) {
        this.activity = activity;
        this.listener = listener;
        this.items = items;
        this.hex = hex;
        this.lsAdres = lsAdres;
    }

    @Override
    public CounterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CounterViewHolder(activity.getLayoutInflater().inflate(R.layout.item_counter, parent, false));
    }

    @Override
    public void onBindViewHolder(final CounterViewHolder holder, int position) {
        CounterMytishi item = items.get(position);

        // Type 1 with units "m3" shows "Холодная вода, m3", while a counter whose extended name is
        // "" and whose units are "" shows its bare name.
        String name = item.getNameExtended().equals("") ? item.getName() : item.getNameExtended();
        holder.tvName.setText(item.getUnits().equals("") ? name : name + ", " + item.getUnits());
        String address = lsAdres.get(item.getIdent());
        holder.tvLs.setText("Л/сч.: " + item.getIdent() + (address == null ? "" : ", " + address));
        holder.tvFactory.setText("Заводской номер: " + item.getFactoryNum());
        // Entry 0 is the newest reading.
        ArrayList<String[]> values = CounterValueExtractor.getArrayFromStringValues(item.getValues());
        // An empty parse leaves the line blank. Otherwise field 1 is the reading and field 0 its
        // date, so reading "15,3" gives "Последнее показание: 15,3 от " followed by that date.
        holder.tvValue.setText(values.isEmpty() ? "" : "Последнее показание: " + values.get(0)[1] + " от " + values.get(0)[0]);
        // A tint list whose only state set is empty applies the colour in every state.
        holder.btnAdd.setBackgroundTintList(new ColorStateList(new int[][]{new int[0]}, new int[]{Color.parseColor("#" + hex)}));
        holder.btnAdd.setTextColor(Color.WHITE);

        // Listeners are set again on each bind because holders are reused for other rows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, so a row that
                // has moved since binding still reports its current index.
                listener.selectCounter(holder.getAdapterPosition());
            }
        });
        holder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // During a layout change getAdapterPosition can be -1, and the bounds check in
                // addCount then leaves the counter null, so nothing is requested.
                listener.addCount(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
