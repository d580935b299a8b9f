/*
 * Shows shayari entries as text cards, each with copy, share, edit and favourite buttons.
 * setShayaris copies the caller's list and refreshes everything, and updateShayari replaces one
 * entry and redraws only that card. Binding puts the ShayariData on the layout and every button as
 * a tag, renders the title as HTML in the typeface from AppUtils.getShruti, and picks the
 * favourite icon from is_favourite. A single click handler per card reports the position and
 * tapped view to the listener, which tells the actions apart by the view and reads the item from
 * its tag.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.objects.ShayariData;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;

import java.util.ArrayList;

public class ShayariAdapter extends RecyclerView.Adapter {

    /**
     * Caches the title, the layout and five buttons of one card; the layout and the five buttons
     * share one click handler.
     */
    class ShayariViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private LinearLayout layout;
        private ImageView copyButton;
        private ImageView shareButton;
        private ImageView shareWhatsAppButton;
        private ImageView editButton;
        private ImageView favouriteButton;

        private ShayariViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_my_shayari);
            layout = itemView.findViewById(R.id.lay_my_shayari);
            // clickListener is a field initialiser, already assigned before this body runs, so
            // every view here gets the same non-null handler.
            layout.setOnClickListener(clickListener);

            shareWhatsAppButton = itemView.findViewById(R.id.img_share_whatup);
            shareWhatsAppButton.setOnClickListener(clickListener);
            editButton = itemView.findViewById(R.id.img_edit_shayari);
            editButton.setOnClickListener(clickListener);
            shareButton = itemView.findViewById(R.id.img_share);
            shareButton.setOnClickListener(clickListener);
            favouriteButton = itemView.findViewById(R.id.img_favourite);
            favouriteButton.setOnClickListener(clickListener);
            copyButton = itemView.findViewById(R.id.img_copy_to_clipboard);
            copyButton.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time because the holder can be rebound to another row; NO_POSITION
                // (-1) is reported while the card has no current position.
                int position = getAdapterPosition();
                // With no listener set, taps on the card and all its buttons are ignored.
                if (itemClickListener != null){
                    itemClickListener.onItemClick(position, v);
                }
            }
        };
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    /**
     * Kept only to fetch the typeface at bind time.
     */
    private Activity activity;
    private OnItemClickListener itemClickListener;
    private ArrayList<ShayariData> shayaris = new ArrayList<>();

    public ShayariAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindShayariViewHolder((ShayariViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createShayariViewHolder(parent, viewType);
    }

    @NonNull
    public ShayariViewHolder createShayariViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shayari, parent, false);
        return new ShayariViewHolder(itemView);
    }

    public void bindShayariViewHolder(@NonNull ShayariViewHolder holder, int position) {
        try {
            // The same ShayariData goes on every clickable view so that the item can be recovered
            // from whichever one was tapped; the title view is not tagged and is not clickable.
            holder.layout.setTag(shayaris.get(position));
            holder.copyButton.setTag(shayaris.get(position));
            holder.favouriteButton.setTag(shayaris.get(position));
            holder.shareButton.setTag(shayaris.get(position));
            holder.editButton.setTag(shayaris.get(position));
            holder.shareWhatsAppButton.setTag(shayaris.get(position));

            // From API 24 the flagged fromHtml overload is used; older releases only have the
            // single-argument form, which parses the same way as FROM_HTML_MODE_LEGACY.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.titleView.setText(Html.fromHtml(shayaris.get(position).title, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.titleView.setText(Html.fromHtml(shayaris.get(position).title));
            }

            holder.titleView.setTypeface(AppUtils.getShruti(activity));

            // Setting an icon in both branches stops a recycled card from keeping the previous
            // row's favourite state.
            if (shayaris.get(position).is_favourite){
                holder.favouriteButton.setImageResource(R.drawable.ico_ideas_favourites_active);
            } else {
                holder.favouriteButton.setImageResource(R.drawable.ico_ideas_favourites);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        shayaris.clear();
        notifyDataSetChanged();
    }

    /**
     * Fills the adapter's own list from the argument; a null argument throws from addAll before
     * the refresh.
     */
    public void setShayaris(ArrayList<ShayariData> shayaris) {
        this.shayaris.clear();
        this.shayaris.addAll(shayaris);
        notifyDataSetChanged();
    }

    /**
     * Used to change one entry in place, for example after toggling is_favourite, without
     * redrawing the rest; an out-of-range position throws from set, so the exception is logged and
     * no redraw is requested.
     */
    public void updateShayari(int position, ShayariData shayariData){
        try{
            shayaris.set(position, shayariData);
            notifyItemChanged(position);
        }catch(Exception e){
            Logger.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        return shayaris.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Id equals position, so ids are tied to slots, not to shayari entries.
        return position;
    }
}
