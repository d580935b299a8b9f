/*
 * Shows tattoo categories as text labels in a RecyclerView, with each category_name rendered from
 * HTML in the AppUtils.getShruti typeface for the held Activity. setItems and clearItems swap the
 * list contents and refresh all rows. A click on a label sends its adapter position to the
 * registered listener, or is dropped if none is set.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters;

import android.app.Activity;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.objects.TattoosCategoryData;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;

import java.util.ArrayList;

public class TattoosCategoryAdapter extends RecyclerView.Adapter<TattoosCategoryAdapter.TattoosCategoryViewHolder> {
    private ArrayList<TattoosCategoryData> items = new ArrayList<>();
    private TattoosCategoryItemClickListener itemClickListener;
    /**
     * Held only for the typeface lookup on each bind.
     */
    private Activity activity;

    public TattoosCategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public TattoosCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tattoos_category, parent, false);
        return new TattoosCategoryViewHolder(v);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Has no try block, so a null argument throws NullPointerException to the caller after the
     * existing items are cleared and before any refresh.
     */
    public void setItems(ArrayList<TattoosCategoryData> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TattoosCategoryViewHolder holder, int position) {
        try {
            // Tags the label with the full TattoosCategoryData entry.
            holder.label.setTag(items.get(position));
            // The mode flag form of fromHtml exists from API 24. Below that, the one-argument form
            // is the only choice. Both turn markup in category_name into styled text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.label.setText(Html.fromHtml(items.get(position).category_name, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.label.setText(Html.fromHtml(items.get(position).category_name));
            }
            // Applied each bind because recycled labels are reused across entries.
            holder.label.setTypeface(AppUtils.getShruti(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(TattoosCategoryItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The position itself serves as the id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    class TattoosCategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView label;
        /**
         * Guarded so clicks before registration do nothing. getAdapterPosition can be NO_POSITION
         * (-1) for a holder no longer bound, and it is passed through.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, v);
                }
            }
        };

        /**
         * txt_tattoos is the one view in the row, used for both text and clicks.
         */
        private TattoosCategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.txt_tattoos);
            label.setOnClickListener(clickListener);
        }
    }

    public interface TattoosCategoryItemClickListener {
        void onItemClick(int position, View v);
    }
}
