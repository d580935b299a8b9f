/*
 * Shows a grid or list of app icons, one per MoreAppData entry. setApps copies the caller's list
 * and refreshes the view, and clear empties it. Binding tags the layout with the entry and hands
 * app_icon_url to the ImageLoader, with no progress feedback. Taps on a layout go to the listener
 * from setOnItemClickListener, which must be set first because the handler calls it without a null
 * check.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.objects.MoreAppData;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MoreAppsAdapter extends RecyclerView.Adapter {

    class MoreAppViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private ImageView imageView;

        private MoreAppViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.lay_more_apps);
            imageView = itemView.findViewById(R.id.img_more_apps);
            // The click handler is a field initialiser, so it is already assigned here; it is
            // attached once per holder rather than on every bind.
            layout.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when tapped because the holder may have been reused for
                // another entry; it is NO_POSITION (-1) if the row has no current position.
                int position = getAdapterPosition();
                itemClickListener.onItemClick(position, v);
            }
        };
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    private ImageLoader imageLoader;
    private MoreAppsAdapter.OnItemClickListener itemClickListener;
    private ArrayList<MoreAppData> apps = new ArrayList<>();

    public MoreAppsAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindMoreAppViewHolder((MoreAppViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createMoreAppViewHolder(parent, viewType);
    }

    @NonNull
    public MoreAppViewHolder createMoreAppViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_apps, parent, false);
        return new MoreAppViewHolder(itemView);
    }

    /**
     * Unlike the other binders, this one has no try block, so a bad position or a null entry
     * propagates to RecyclerView.
     */
    public void bindMoreAppViewHolder(@NonNull final MoreAppViewHolder holder, int position) {
        // The entry stored as the tag lets the click listener read the app data from the view it
        // receives.
        holder.layout.setTag(apps.get(position));
        // Loading the app icon.
        imageLoader.displayImage(apps.get(position).app_icon_url, holder.imageView);
    }

    public void clear() {
        apps.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies into the adapter's own list; a null argument throws before notifyDataSetChanged runs.
     */
    public void setApps(ArrayList<MoreAppData> apps) {
        this.apps.clear();
        this.apps.addAll(apps);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public void setOnItemClickListener(MoreAppsAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it follows the slot, not the app shown in it.
        return position;
    }
}
