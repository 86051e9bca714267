/*
 * Lists Webcam items, each row showing the address and an open icon recolored by AppStyleManager.
 * A tap hands the item's url to the system as an ACTION_VIEW intent, so whichever installed app
 * handles that url opens it.
 */
package com.valnerix.ui.main.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valnerix.AppStyleManager;
import com.valnerix.R;
import com.valnerix.data.Webcam;

import java.util.ArrayList;

/**
 * Webcam rows: the address. A tap opens the camera's url in a browser or player.
 */
public class WebcamsAdapterNewDesign extends RecyclerView.Adapter<WebcamsAdapterNewDesign.WebcamsViewHolder> {
    private Activity activity;
    private ArrayList<Webcam> items;
    /**
     * Tints the row icon; changeDrawableColor runs on every bind and returns the drawable that is
     * set on ivOpen.
     */
    private AppStyleManager appStyleManager;

    public WebcamsAdapterNewDesign(Activity activity, ArrayList<Webcam> items, String hex, AppStyleManager appStyleManager) {
        this.activity = activity;
        this.items = items;
        this.appStyleManager = appStyleManager;
    }

    @NonNull
    @Override
    public WebcamsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WebcamsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_webcams_new_design, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull WebcamsViewHolder holder, int position) {
        final Webcam item = items.get(position);
        holder.tvAddress.setText(item.getAddress());
        // The icon is the same for every item, but it is set on each bind so a recycled holder
        // always carries it.
        holder.ivOpen.setImageDrawable(appStyleManager.changeDrawableColor(R.drawable.ic_main_back_circle_right));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.parse does not check the string. When no installed app can handle the
                // intent, startActivity throws ActivityNotFoundException.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the caller's list directly, because the constructor keeps that list
        // rather than a copy.
        return items.size();
    }

    public class WebcamsViewHolder extends RecyclerView.ViewHolder {
        private TextView tvAddress;
        private ImageView ivOpen;

        public WebcamsViewHolder(@NonNull View itemView) {
            super(itemView);
            tvAddress = itemView.findViewById(R.id.tv_item_webcam_address);
            ivOpen = itemView.findViewById(R.id.iv_item_webcam_open);
        }
    }
}
