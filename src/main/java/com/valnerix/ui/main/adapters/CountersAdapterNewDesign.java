package com.valnerix.ui.main.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CountersAdapterNewDesign extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public CountersAdapterNewDesign(android.app.Activity activity, com.valnerix.ui.counters.OnCounterMytishiClickListener listener, java.util.ArrayList<com.valnerix.data.CounterMytishi> items, String hex, java.util.Map<String, String> lsAdres) {
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
