/*
 * Shows idea images as full-width cards, each with a row of action buttons. setImages copies the
 * caller's ImageData list and refreshes everything, and updateImage swaps one entry and redraws
 * only that card. Binding puts the card's ImageData on the layout and on every button as a tag. It
 * then builds a sized URL through ApiConfig.buildImageUrl, loads it with the ImageLoader while a
 * progress bar shows, and sets the favourite icon from is_favourite. Every clickable view shares
 * one handler that reports the position and the tapped view, so the listener tells actions apart
 * by the view it receives.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.objects.ImageData;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.config.ApiConfig;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class IdeasImageAdapter extends RecyclerView.Adapter {

    /**
     * Caches the image, spinner, layout and six action buttons of one card; all seven clickable
     * views share a single click handler.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ProgressBar progressBar;
        private LinearLayout layout;
        private ImageView downloadButton;
        private ImageView shareButton;
        private ImageView shareWhatsAppButton;
        private ImageView setAsButton;
        private ImageView editButton;
        private ImageView favouriteButton;

        private ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_my_ideas);
            progressBar = itemView.findViewById(R.id.progress_bar_my_ideas);
            layout = itemView.findViewById(R.id.lay_my_ideas);
            // clickListener is a field initialiser, already assigned when this constructor body
            // runs, so each setOnClickListener call here receives a non-null handler.
            layout.setOnClickListener(clickListener);

            shareWhatsAppButton = itemView.findViewById(R.id.img_share_whatup);
            shareWhatsAppButton.setOnClickListener(clickListener);
            editButton = itemView.findViewById(R.id.img_edit_image);
            editButton.setOnClickListener(clickListener);
            shareButton = itemView.findViewById(R.id.img_share);
            shareButton.setOnClickListener(clickListener);
            downloadButton = itemView.findViewById(R.id.img_download);
            downloadButton.setOnClickListener(clickListener);
            setAsButton = itemView.findViewById(R.id.img_setimageas);
            setAsButton.setOnClickListener(clickListener);
            favouriteButton = itemView.findViewById(R.id.img_favourite);
            favouriteButton.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One handler serves all buttons; the listener distinguishes them through v, for
                // example by its id, and can read the item from v's tag.
                int position = getAdapterPosition();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, v);
                }
            }
        };
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    private ImageLoader imageLoader;
    private OnItemClickListener itemClickListener;
    /**
     * Screen width captured once at construction from the activity and passed to buildImageUrl for
     * every card, so later width changes are not reflected until a new adapter is made.
     */
    private int itemWidth;
    private ArrayList<ImageData> images = new ArrayList<>();

    public IdeasImageAdapter(Activity activity, ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        // Reads the width from the activity passed in; the activity itself is not stored.
        itemWidth = AppUtils.getScreenWidth(activity);
        images.clear();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindImageViewHolder((ImageViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }

    @NonNull
    public ImageViewHolder createImageViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ideas, parent, false);
        return new ImageViewHolder(itemView);
    }

    /**
     * Order matters: tags are set first so that clicks work even if loading fails, the old picture
     * is cleared before the new load starts, and the favourite icon is set last from the same
     * ImageData.
     */
    public void bindImageViewHolder(@NonNull final ImageViewHolder holder, int position) {
        try {
            // Every clickable view carries the same ImageData so that the listener can get the
            // item from whichever view was tapped.
            holder.layout.setTag(images.get(position));
            holder.downloadButton.setTag(images.get(position));
            holder.setAsButton.setTag(images.get(position));
            holder.shareButton.setTag(images.get(position));
            holder.shareWhatsAppButton.setTag(images.get(position));
            holder.editButton.setTag(images.get(position));
            holder.favouriteButton.setTag(images.get(position));

            // Clearing the resource and the bitmap keeps a recycled card from showing the previous
            // image while the new URL loads.
            holder.imageView.setImageResource(0);
            holder.imageView.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);

            // The URL depends on both the image record and itemWidth, so the same image can
            // resolve to different URLs on screens of different widths.
            String imageUrl = ApiConfig.buildImageUrl(images.get(position), itemWidth);
            // Loading the image.
            imageLoader.displayImage(imageUrl, holder.imageView,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // The spinner is shown again on start and hidden on failure,
                            // completion or cancellation, so it ends hidden whatever the outcome.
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

            // Both branches set an icon, so a recycled card never keeps the previous row's
            // favourite state.
            if (images.get(position).is_favourite){
                holder.favouriteButton.setImageResource(R.drawable.ico_ideas_favourites_active);
            } else {
                holder.favouriteButton.setImageResource(R.drawable.ico_ideas_favourites);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void clear() {
        images.clear();
        notifyDataSetChanged();
    }

    /**
     * A null argument makes addAll throw; the exception is logged, the list is left empty and the
     * view is still refreshed.
     */
    public void setImages(ArrayList<ImageData> images) {
        try{
            this.images.clear();
            this.images.addAll(images);
        }catch(Exception e){
            Logger.logException(e);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces one entry in place, for example after is_favourite flips, and rebinds only that
     * card; an out-of-range position throws before the notification, so the exception is logged
     * and nothing is redrawn.
     */
    public void updateImage(int position, ImageData imageData){
        try{
            images.set(position, imageData);
            notifyItemChanged(position);
        }catch(Exception e){
            Logger.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and are not tied to the ImageData they show.
        return position;
    }
}
