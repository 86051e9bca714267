/*
 * Binds a list of AdditionalService items to cards showing a title, a phone, a site and a logo,
 * for a RecyclerView. Each bind hides the phone and site rows when their text is empty, loads the
 * logo with Picasso, and tints the widgets with the hex colour on API 23 and above. The last card
 * loses its divider and background. Tapping the card and tapping its open button both start
 * AddServicesActivity with the same extras. The open button is hidden for services whose order
 * flag is "0". The context given to the constructor is cast to Activity on click, so it must be
 * one.
 */
package com.valnerix.ui.main.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valnerix.AppStyleManager;
import com.valnerix.R;
import com.valnerix.ui.additionalServices.AddServicesActivity;
import com.valnerix.ui.additionalServices.AdditionalService;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdditionalsAdapterNewDesign extends RecyclerView.Adapter<AdditionalsAdapterNewDesign.AdditionalsViewHolder>{
    private List<AdditionalService> items;
    private String hex;
    private AppStyleManager appStyleManager;
    private Context context;

    /**
     * items may be null; getItemCount then reports 0. hex is a colour without the leading '#'.
     */
    public AdditionalsAdapterNewDesign(List<AdditionalService> items, String hex, AppStyleManager appStyleManager, Context context) {
        this.items = items;
        this.hex = hex;
        this.appStyleManager = appStyleManager;
        this.context = context;
    }

    @NonNull
    @Override
    public AdditionalsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AdditionalsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_additionals_new_design, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AdditionalsViewHolder holder, int position) {
        final AdditionalService item = items.get(position);
        holder.tvTitle.setText(item.getName());


        String phone = item.getPhone();

        String site = item.getAddress();
        holder.add_phone.setText(phone);
        holder.add_site.setText(site);

        // The row is hidden only for an exact empty string. Any other text, including spaces,
        // shows it.
        if (phone.equals(""))
            holder.additional_phone.setVisibility(View.GONE);
        else
            holder.additional_phone.setVisibility(View.VISIBLE);

        if (site.equals(""))
            holder.additional_site.setVisibility(View.GONE);
        else
            holder.additional_site.setVisibility(View.VISIBLE);

        // Picasso refuses an empty path; null leaves the logo empty for a service without one.
        Picasso.with(holder.logo.getContext())
                .load(TextUtils.isEmpty(item.getLogo()) ? null : item.getLogo())
                .noFade()
                .into(holder.logo);

        setColors(holder);

        // Only the last position (size - 1) loses its divider. Both branches are set because a
        // recycled holder keeps the state of its previous item.
        if (position == items.size()-1)
            holder.devider.setVisibility(View.GONE);
        else
            holder.devider.setVisibility(View.VISIBLE);

        // Same last-item test; the final card is drawn without a background, the others with the
        // layout's white one.
        if (position+1 == items.size())
            holder.layoutMain.setBackground(null);
        else
            holder.layoutMain.setBackgroundColor(Color.WHITE);

        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,  AddServicesActivity.class);
                intent.putExtra("title", item.getName());
                // The "address" extra carries the description, and the "site" extra carries
                // getAddress. AddServicesActivity reads them by these keys.
                intent.putExtra("address", item.getDescr());
                intent.putExtra("phone", item.getPhone());
                intent.putExtra("site", item.getAddress());
                intent.putExtra("logo", item.getLogo());
                intent.putExtra("id_requesttype", item.getIdRequest());
                intent.putExtra("id_Person", item.getIdPerson());
                intent.putExtra("canbeordered", item.getCanBeOrder());
                ((Activity)context).startActivity(intent);
            }
        });

        // Its listener builds the same intent as the card's listener above. A change to the extras
        // has to be made in both places.
        setOnOpenClick(holder, item);

        // The button is hidden only for the exact value "0". Every other value shows it, and the
        // card itself stays clickable either way.
        if (item.getCanBeOrder().equals("0")) {
            holder.btnOpen.setVisibility(View.GONE);
        } else {
            holder.btnOpen.setVisibility(View.VISIBLE);
        }
    }

    private void setOnOpenClick(AdditionalsViewHolder holder, final AdditionalService item) {
        holder.btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,  AddServicesActivity.class);
                intent.putExtra("title", item.getName());
                intent.putExtra("address", item.getDescr());
                intent.putExtra("phone", item.getPhone());
                intent.putExtra("site", item.getAddress());
                intent.putExtra("logo", item.getLogo());
                intent.putExtra("id_requesttype", item.getIdRequest());
                intent.putExtra("id_Person", item.getIdPerson());
                intent.putExtra("canbeordered", item.getCanBeOrder());
                ((Activity)context).startActivity(intent);
            }
        });
    }

    private void setColors(AdditionalsViewHolder holder) {
        // Below API 23 none of these tints are applied, so the layout's own colours stay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A state list with a single empty state array matches every state, so one colour is
            // used for all states. Color.parseColor throws IllegalArgumentException unless hex
            // holds six or eight hex digits.
            holder.btnOpen.setBackgroundTintList(new ColorStateList(new int[][]{new int[0]},
                    new int[]{Color.parseColor("#" + hex)}));
            holder.devider.setBackgroundTintList(new ColorStateList(new int[][]{new int[0]},
                    new int[]{Color.parseColor("#" + hex)}));
            // The phone icon is recoloured through AppStyleManager, not by a tint list.
            holder.image_phone.setImageDrawable(appStyleManager.changeDrawableColor(R.drawable.ic_additionals_phone));
            holder.add_phone.setLinkTextColor(Color.parseColor("#" + hex));
            holder.add_site.setLinkTextColor(Color.parseColor("#" + hex));
        }
    }

    @Override
    public int getItemCount() {
        // Guards a null list so that the RecyclerView sees an empty adapter.
        if (items == null){
            return 0;
        }else {
            return items.size();
        }
    }

    /**
     * Looks up each child view once when the holder is created. onBindViewHolder then only sets
     * values on them.
     */
    public class AdditionalsViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private Button btnOpen;
        private LinearLayout layoutMain;
        private View additional_phone, additional_site;
        private TextView add_phone, add_site;
        private ImageView image_phone, logo;
        private LinearLayout devider;

        public AdditionalsViewHolder(@NonNull View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tv_item_main_additional_descr);
            btnOpen = itemView.findViewById(R.id.btn_item_main_additional);
            layoutMain = itemView.findViewById(R.id.layout_item_main_additional);

            additional_phone = itemView.findViewById(R.id.additional_phone);
            add_phone = itemView.findViewById(R.id.add_phone);
            additional_site = itemView.findViewById(R.id.additional_site);
            add_site = itemView.findViewById(R.id.add_site);
            image_phone = itemView.findViewById(R.id.image_phone);
            logo = itemView.findViewById(R.id.logo);
            devider = itemView.findViewById(R.id.devider);
        }
    }
}
