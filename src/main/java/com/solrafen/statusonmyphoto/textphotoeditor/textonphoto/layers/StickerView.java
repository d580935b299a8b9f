/*
 * An image view for editor layers that stores alpha, tint and visibility values for other code to
 * read and write; the class itself does not apply them to drawing. createTouchListener gives a
 * fresh MultiTouchListener on each call, so each listener keeps its own gesture state.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.layers;

import android.content.Context;
import android.view.View;
import androidx.annotation.IntRange;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.multitouch.MultiTouchListener;
import com.android.multitouch.TouchCallback;

// An image layer of the editor; keeps its alpha and tint so the edit panels can read them back
public class StickerView extends AppCompatImageView {
    @IntRange(from = 0L, to = 255L)
    private int layerAlpha = 255;
    /**
     * Default tint, returned by getLayerColor until setLayerColor is called.
     */
    private int layerColor = 0x80FFA86F;
    /**
     * Kept apart from View.getVisibility; setting it does not hide or show the view.
     */
    private int viewVisibility = View.VISIBLE;

    public StickerView(Context context) {
        super(context);
    }

    public View.OnTouchListener createTouchListener(TouchCallback callback) {
        return new MultiTouchListener(callback);
    }

    public int getLayerAlpha() {
        return layerAlpha;
    }

    public void setLayerAlpha(@IntRange(from = 0L, to = 255L) int layerAlpha) {
        this.layerAlpha = layerAlpha;
    }

    public int getLayerColor() {
        return layerColor;
    }

    public void setLayerColor(int layerColor) {
        this.layerColor = layerColor;
    }

    public int getViewVisibility() {
        return viewVisibility;
    }

    public void setViewVisibility(int viewVisibility) {
        this.viewVisibility = viewVisibility;
    }
}
