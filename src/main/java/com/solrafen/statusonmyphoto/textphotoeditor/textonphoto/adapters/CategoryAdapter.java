/*
 * Shows category names from three data types in one list: binding picks the name field by the
 * item's type, renders it as HTML in the app's typeface and tags the label with the item. A click
 * passes the position and label to the listener, which can get the category object back from the
 * tag.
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

import com.android.objects.BackgroundCategoryData;
import com.android.objects.BorderCategoryData;
import com.android.objects.TextureCategoryData;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;

import java.util.ArrayList;

// Category chips of the background, texture and border screens; each chip is tagged with its category
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    /**
     * Held as Object so the same adapter serves background, texture and border categories;
     * setItems accepts a list of any of them.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private Activity activity;

    public CategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sticker_category, parent, false);
        return new CategoryViewHolder(v);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<?> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        Object item = items.get(position);
        String name;
        if (item instanceof BackgroundCategoryData) {
            name = ((BackgroundCategoryData) item).category_name;
        } else if (item instanceof TextureCategoryData) {
            name = ((TextureCategoryData) item).category_name;
        } else {
            name = ((BorderCategoryData) item).category_name;
        }
        holder.label.setTag(item);
        // From API 24 the mode-taking fromHtml is used; the one-argument form remains for older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.label.setText(Html.fromHtml(name, Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.label.setText(Html.fromHtml(name));
        }
        // The typeface comes from AppUtils.getShruti with the activity passed to the constructor.
        holder.label.setTypeface(AppUtils.getShruti(activity));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView label;

        private CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.txt_sticker);
            label.setOnClickListener(v -> {
                // Clicks before a listener is set are dropped; the position may be
                // RecyclerView.NO_POSITION while the row is being removed.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(getAdapterPosition(), v);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }
}
