package com.valnerix.ui.main.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class WebcamsAdapterNewDesign extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public WebcamsAdapterNewDesign(android.app.Activity activity, java.util.ArrayList<com.valnerix.data.Webcam> items, String hex, com.valnerix.AppStyleManager appStyleManager) {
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
