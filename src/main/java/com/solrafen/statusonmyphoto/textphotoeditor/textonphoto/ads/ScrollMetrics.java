package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

// Item count and first visible position of a list, for loading the next page near its end
public class ScrollMetrics {

    private final LinearLayoutManager layoutManager;

    private ScrollMetrics(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public static ScrollMetrics of(RecyclerView recyclerView) {
        return new ScrollMetrics((LinearLayoutManager) recyclerView.getLayoutManager());
    }

    public int getTotalItemCount() {
        return layoutManager.getItemCount();
    }

    public int getFirstVisibleItem() {
        return layoutManager.findFirstVisibleItemPosition();
    }
}
