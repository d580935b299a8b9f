/*
 * Shows sticker categories as text labels in a RecyclerView. Each entry's category_name is parsed
 * as HTML and drawn in the AppUtils.getShruti typeface for the stored Activity. setItems and
 * clearItems replace the list and refresh every row. A label click gives its adapter position to
 * the registered listener, and does nothing if none is set.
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

import com.android.objects.StickerCategoryData;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;

import java.util.ArrayList;

public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.StickerCategoryViewHolder> {
    private ArrayList<StickerCategoryData> items = new ArrayList<>();
    private StickerCategoryItemClickListener itemClickListener;
    /**
     * Used only for the typeface lookup done on each bind.
     */
    private Activity activity;

    public StickerCategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public StickerCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sticker_category, parent, false);
        return new StickerCategoryViewHolder(v);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Clears, copies and refreshes with no exception handling. A null argument throws
     * NullPointerException after the clear, leaving the list empty without a refresh.
     */
    public void setItems(ArrayList<StickerCategoryData> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull StickerCategoryViewHolder holder, int position) {
        try {
            // The whole StickerCategoryData object is stored as the label's tag.
            holder.label.setTag(items.get(position));
            // Android N added the mode argument to fromHtml, and older versions use the
            // one-argument form. Either way, markup in category_name becomes text styling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.label.setText(Html.fromHtml(items.get(position).category_name, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.label.setText(Html.fromHtml(items.get(position).category_name));
            }
            // Reapplied on every bind so a recycled label always uses this typeface.
            holder.label.setTypeface(AppUtils.getShruti(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(StickerCategoryItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The id is just the position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    class StickerCategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView label;
        /**
         * Clicks are ignored while no listener is registered. The position forwarded can be
         * NO_POSITION (-1) if the holder is no longer bound.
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
         * The TextView txt_sticker from item_sticker_category is both label and click target.
         */
        private StickerCategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.txt_sticker);
            label.setOnClickListener(clickListener);
        }
    }

    public interface StickerCategoryItemClickListener {
        void onItemClick(int position, View v);
    }
}
