/*
 * Shows sticker image paths in a RecyclerView and loads each one into its row's ImageView through
 * the given Universal Image Loader, with a per-row spinner visible until the load ends. setItems
 * and clearItems swap the backing list and refresh every row. A click on a row's container passes
 * its adapter position to the listener set by setOnItemClickListener.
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    /**
     * Tag for the path log line in onBindViewHolder. It is taken from the runtime class.
     */
    private String tag = this.getClass().getSimpleName();
    /**
     * Owned by the adapter and filled only by copying in setItems, so the caller's list can change
     * without affecting what is shown.
     */
    private ArrayList<String> items = new ArrayList<>();
    private ImageLoader imageLoader;
    private StickerItemClickListener itemClickListener;

    public StickerAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sticker, parent, false);
        return new StickerViewHolder(v);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * The notify call sits outside the try, so the full refresh runs even when the copy fails. For
     * example, with a null argument the list is cleared, addAll throws, the exception is logged,
     * and the view is refreshed to show zero items.
     */
    public void setItems(ArrayList<String> items) {
        try {
            this.items.clear();
            this.items.addAll(items);
        } catch (Exception e) {
            Logger.logException(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull StickerAdapter.StickerViewHolder holder, int position) {
        try {
            // Puts the path on the container so the clicked view carries its sticker path.
            holder.container.setTag(items.get(position));
            // Drops whatever the recycled row showed before, whether a resource drawable or a
            // bitmap, so a stale sticker does not flash before the new one arrives.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            // Visible from bind time. Each of the three end callbacks hides it, and
            // onLoadingStarted shows it again.
            holder.progressBar.setVisibility(View.VISIBLE);
            Logger.log(tag, "sticker_path:" + items.get(position));
            // The image loader sets the bitmap into holder.image asynchronously. The listener
            // below only drives the spinner of this holder.
            imageLoader.displayImage(items.get(position),
                    holder.image,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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

    public void setOnItemClickListener(StickerItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Returns the position as the id, so the same sticker gets a different id after items before
     * it change.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private ImageView image;
        private ProgressBar progressBar;
        /**
         * Created once per holder and set on the container. A listener must be registered first,
         * since it is called with no null check. getAdapterPosition may return NO_POSITION (-1)
         * during pending updates, and that value is forwarded.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                itemClickListener.onItemClick(position, v);
            }
        };

        /**
         * Looks up the container, image and spinner in item_sticker and wires the click on the
         * container only.
         */
        private StickerViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.lay_sticker);
            image = itemView.findViewById(R.id.img_sticker);
            progressBar = itemView.findViewById(R.id.progress_bar_sticker);
            container.setOnClickListener(clickListener);
        }
    }

    public interface StickerItemClickListener {
        void onItemClick(int position, View v);
    }
}
