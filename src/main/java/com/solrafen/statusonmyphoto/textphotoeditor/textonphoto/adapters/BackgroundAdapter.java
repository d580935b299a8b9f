/*
 * Shows images given as URIs, each loaded by the shared ImageLoader into a reused row with a
 * spinner while it loads. The row's container holds the URI as its tag, and a click passes the
 * adapter position and container view to the listener, so the listener can read the URI from the
 * tag.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters;

import android.graphics.Bitmap;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

// Image URLs in a list; each row is tagged with its URL
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.ImageViewHolder> {
    /**
     * Owned list; setItems and clear replace its content and refresh the whole list through
     * notifyDataSetChanged.
     */
    private ArrayList<String> items = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnItemClickListener itemClickListener;

    public BackgroundAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_texture, parent, false);
        return new ImageViewHolder(v);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<String> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        // The tag is set on every bind because a reused row may still carry the URI of the row it
        // showed before.
        holder.container.setTag(items.get(position));
        // Without clearing, a reused row would show its old image until the new one arrives.
        holder.image.setImageBitmap(null);
        holder.progressBar.setVisibility(View.VISIBLE);
        imageLoader.displayImage(items.get(position), holder.image, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Each of the three outcomes hides the spinner, so a failed or cancelled load does
                // not leave it running.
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
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private View container;
        private ImageView image;
        private ProgressBar progressBar;

        private ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.lay_texture);
            image = itemView.findViewById(R.id.img_texture);
            progressBar = itemView.findViewById(R.id.progress_bar_texture);
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row was removed and
            // layout has not yet run.
            container.setOnClickListener(v -> itemClickListener.onItemClick(getAdapterPosition(), v));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }
}
