/*
 * Lists idea categories as clickable text rows. setCategories copies the caller's list and
 * refreshes the whole view, and clear empties it. Binding renders each category_name as HTML in
 * the typeface from AppUtils.getShruti. It also stores the category object as the title view's
 * tag, so a click listener can read the item from the view it receives along with the position.
 * Clicks are ignored while no listener is set.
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

import com.android.objects.IdeasCategoryData;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;

import java.util.ArrayList;

public class IdeasCategoryAdapter extends RecyclerView.Adapter {

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * The title view is both the row's text and its only click target.
         */
        TextView titleView;

        private CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.textTitle);
            titleView.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // Taps are dropped silently until setOnItemClickListener has supplied a listener.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, v);
                }
            }
        };
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    /**
     * Kept only to load the typeface at bind time.
     */
    private Activity activity;
    private OnItemClickListener itemClickListener;
    private ArrayList<IdeasCategoryData> categories = new ArrayList<>();

    public IdeasCategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindCategoryViewHolder((CategoryViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    @NonNull
    public CategoryViewHolder createCategoryViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ideas_category, parent, false);
        return new CategoryViewHolder(itemView);
    }

    public void bindCategoryViewHolder(@NonNull CategoryViewHolder holder, int position) {
        try {
            // The tag ties the clicked view to its category object, and the listener receives that
            // view.
            holder.titleView.setTag(categories.get(position));

            // From API 24 the flagged fromHtml overload is used; earlier releases only have the
            // single-argument form, which parses the same way as FROM_HTML_MODE_LEGACY.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.titleView.setText(Html.fromHtml(categories.get(position).category_name, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.titleView.setText(Html.fromHtml(categories.get(position).category_name));
            }

            holder.titleView.setTypeface(AppUtils.getShruti(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        categories.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents of the adapter's own list rather than keeping the caller's reference,
     * then redraws every row.
     */
    public void setCategories(ArrayList<IdeasCategoryData> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift when the list is replaced.
        return position;
    }
}
