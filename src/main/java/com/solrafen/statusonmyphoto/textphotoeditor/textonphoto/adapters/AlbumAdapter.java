/*
 * Shows saved photos from a list of file paths; each row's image is loaded through the given
 * ImageLoader, and each of its six buttons carries the row's path as its tag. A click reports the
 * adapter position and the clicked view to the listener, so the listener can tell the action from
 * the view and the file from the tag.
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

// Saved photos (file paths) with their share, delete and set-as buttons; every button is tagged with the path
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    /**
     * The adapter's own list; setItems copies the caller's entries into it, so later changes to
     * the caller's list do not show until setItems is called again.
     */
    private ArrayList<String> paths = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnItemClickListener itemClickListener;

    public AlbumAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_album, parent, false);
        return new AlbumViewHolder(v);
    }

    public void clear() {
        paths.clear();
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<String> paths) {
        this.paths.clear();
        this.paths.addAll(paths);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        String path = paths.get(position);
        // Tags are reset on each bind because holders are reused for other rows.
        for (View button : holder.buttons) {
            button.setTag(path);
        }
        // Clears the picture left from a previous row and shows the spinner until the load ends.
        holder.imageView.setImageBitmap(null);
        holder.progressBar.setVisibility(View.VISIBLE);
        // Every outcome, whether loaded, failed or cancelled, hides the spinner, so none of them
        // leaves it showing.
        imageLoader.displayImage("file:///" + path, holder.imageView, new SimpleImageLoadingListener() {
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
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ProgressBar progressBar;
        private View[] buttons;

        private AlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_my_ideas);
            progressBar = itemView.findViewById(R.id.progress_bar_my_ideas);
            // This order only fixes the order of the buttons array; the listener receives the
            // clicked view itself, not an index.
            int[] ids = {R.id.lay_my_ideas, R.id.img_share, R.id.img_share_whatup, R.id.img_share_instagram,
                    R.id.img_download, R.id.img_setimageas};
            buttons = new View[ids.length];
            for (int i = 0; i < ids.length; i++) {
                buttons[i] = itemView.findViewById(ids[i]);
                buttons[i].setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) when the row
                        // has been removed but layout has not yet run.
                        itemClickListener.onItemClick(getAdapterPosition(), v);
                    }
                });
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
