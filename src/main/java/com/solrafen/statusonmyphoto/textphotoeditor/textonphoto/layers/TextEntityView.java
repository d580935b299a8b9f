/*
 * A text view for editor layers that stores text, colour, size, typeface name, alpha and
 * visibility as plain fields for the edit panels; none of the setters changes what the view draws.
 * As in StickerView, createTouchListener returns a new MultiTouchListener each time.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.layers;

import android.content.Context;
import android.view.View;
import androidx.annotation.IntRange;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.multitouch.MultiTouchListener;
import com.android.multitouch.TouchCallback;

// A text layer of the editor; keeps its font settings so the edit panels can read them back
public class TextEntityView extends AppCompatTextView {
    private String fontText = "";
    private int fontColor;
    private int fontSize;
    /**
     * Null until setFontTypeface is called.
     */
    private String fontTypeface;

    @IntRange(from = 0L, to = 255L)
    private int layerAlpha = 255;
    /**
     * Kept apart from View visibility; setting it does not change whether the view shows.
     */
    private int viewVisibility = View.VISIBLE;

    public TextEntityView(Context context) {
        super(context);
    }

    public View.OnTouchListener createTouchListener(TouchCallback callback) {
        return new MultiTouchListener(callback);
    }

    public String getFontText() {
        return fontText;
    }

    public void setFontText(String fontText) {
        this.fontText = fontText;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    /**
     * The stored int is widened to float on return.
     */
    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * No upper limit is applied here.
     */
    public void increaseFontSize(int step) {
        fontSize += step;
    }

    public void decreaseFontSize(int step) {
        // This call never takes the size below 10: at 14, a step of 4 gives 10, while a step of 5
        // would give 9 and so leaves 14 unchanged.
        if (fontSize - step >= 10) {
            fontSize -= step;
        }
    }

    public String getFontTypeface() {
        return fontTypeface;
    }

    public void setFontTypeface(String fontTypeface) {
        this.fontTypeface = fontTypeface;
    }

    public int getLayerAlpha() {
        return layerAlpha;
    }

    public void setLayerAlpha(@IntRange(from = 0L, to = 255L) int layerAlpha) {
        this.layerAlpha = layerAlpha;
    }

    public int getViewVisibility() {
        return viewVisibility;
    }

    public void setViewVisibility(int viewVisibility) {
        this.viewVisibility = viewVisibility;
    }
}
