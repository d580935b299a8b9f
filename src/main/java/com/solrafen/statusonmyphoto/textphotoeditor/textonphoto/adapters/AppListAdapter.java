/*
 * Lists apps as rows built in code: each row is a TextView with the app's icon on the left and its
 * name as text. Tapping a row hands the AppDetails stored in its tag to the listener.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.objects.AppDetails;

import java.util.ArrayList;

// Apps of the "share via" dialog: icon and name per row
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    private ArrayList<AppDetails> apps = new ArrayList<>();
    private OnAppClickListener appClickListener;

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        // 12 dp rounded to pixels; at density 3 this is 36 px of padding and of gap between icon
        // and text.
        int pad = Math.round(12 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setCompoundDrawablePadding(pad);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new AppViewHolder(row);
    }

    public void clear() {
        apps.clear();
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<AppDetails> apps) {
        this.apps.clear();
        this.apps.addAll(apps);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        AppDetails app = apps.get(position);
        TextView row = (TextView) holder.itemView;
        // The icon side is three times the padding, 36 dp; at density 3 that is 108 by 108 px.
        int size = row.getPaddingLeft() * 3;
        // setCompoundDrawables draws with the drawable's own bounds, so they are set first;
        // without them the icon may not show.
        app.drawable.setBounds(0, 0, size, size);
        row.setCompoundDrawables(app.drawable, null, null, null);
        row.setText(app.app_name);
        // The click handler reads the app back from this tag, so it follows whichever app the
        // recycled row now shows.
        row.setTag(app);
    }

    public void setOnItemClickListener(OnAppClickListener listener) {
        this.appClickListener = listener;
    }

    class AppViewHolder extends RecyclerView.ViewHolder {

        private AppViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                if (appClickListener != null) {
                    appClickListener.onAppClick((AppDetails) v.getTag());
                }
            });
        }
    }

    public interface OnAppClickListener {
        void onAppClick(AppDetails app);
    }
}
