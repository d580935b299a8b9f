/*
 * Supplies a RecyclerView with one tile for each brush image path. setBrushPaths copies the
 * caller's paths and refreshes the list, and onCreateViewHolder inflates item_brush.
 * onBindViewHolder then asks the ImageLoader to fetch the path at that position into the tile,
 * showing a progress bar until the request ends. Each tile's layout carries its path as its tag
 * and passes clicks to the listener given to setOnItemClickListener. The click handler calls that
 * listener without a null check, so it must be set before any tile can be tapped.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters;

import android.graphics.Bitmap;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BrushAdapter extends RecyclerView.Adapter {

    /**
     * Holds the three views of one tile so that binding does not search the view tree again;
     * RecyclerView reuses it for different rows.
     */
    class BrushViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private ImageView imageView;
        private ProgressBar progressBar;

        private BrushViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.lay_brush);
            imageView = itemView.findViewById(R.id.img_brush);
            progressBar = itemView.findViewById(R.id.progress_bar_brush);
            // clickListener is a field initialiser, which Java runs after super(itemView) and
            // before the rest of this constructor, so it is already set here; it is attached once
            // per holder instead of at every bind.
            layout.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured at bind time, because the holder
                // may have been rebound to another row since; RecyclerView returns NO_POSITION
                // (-1) while the row has no current position.
                int position = getAdapterPosition();
                itemClickListener.onItemClick(position, v);
            }
        };
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    /**
     * Resolves to the runtime class's simple name and is used only as the tag for debug logging.
     */
    private String logTag = getClass().getSimpleName();
    private ImageLoader imageLoader;
    private OnItemClickListener itemClickListener;
    /**
     * Adapter-owned copy that is cleared and refilled but never replaced, so later changes to the
     * list passed to setBrushPaths do not reach the view.
     */
    private ArrayList<String> brushPaths = new ArrayList<>();

    public BrushAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates BrushViewHolder instances.
        bindBrushViewHolder((BrushViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createBrushViewHolder(parent, viewType);
    }

    @NonNull
    public BrushViewHolder createBrushViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brush, parent, false);
        return new BrushViewHolder(itemView);
    }

    /**
     * Tags the tile with its path, clears the old picture, shows the spinner and starts the load;
     * any exception, such as a position past the end of brushPaths, is logged and the tile is left
     * as reset so far.
     */
    public void bindBrushViewHolder(@NonNull final BrushViewHolder holder, int position) {
        try {
            holder.layout.setTag(brushPaths.get(position));

            // Both the resource and the bitmap are cleared so that a recycled tile does not keep
            // showing the previous row's brush while the new one loads.
            holder.imageView.setImageResource(0);
            holder.imageView.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);

            Logger.logDebug(logTag, "brush_path:" + brushPaths.get(position));
            // Loading the image.
            imageLoader.displayImage(brushPaths.get(position), holder.imageView,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // A fresh start shows the spinner again; failure, completion and
                        // cancellation below all hide it, so it never stays visible after a
                        // request ends.
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        holder.progressBar.setVisibility(View.GONE);
                     }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * If the argument is null, addAll throws, the exception is logged and the list stays empty;
     * notifyDataSetChanged runs either way, so the view is refreshed to match.
     */
    public void setBrushPaths(ArrayList<String> brushPaths) {
        try{
            this.brushPaths.clear();
            this.brushPaths.addAll(brushPaths);
        }catch(Exception e){
            Logger.logException(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return brushPaths.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }
}
