/*
 * Holds a fixed catalogue of 25 brush renderers, one per sprite-sheet asset brushes_1.png through
 * brushes_25.png under MagicBrush/, all with the same settings: a 2×2 tile grid, rotation on,
 * scale 0.15 and alpha 120. getInstance lazily builds one shared library, and getBrush hands out a
 * renderer by list index. Renderers are only configured here; their bitmaps are not decoded until
 * the caller invokes BrushRenderer.load on each one.
 */
package com.android.magicBrushView;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BrushLibrary {

    private Context context;
    private static BrushLibrary instance;
    /**
     * Position in this list is the brush id that getBrush accepts; it is filled once in the
     * constructor and not changed afterwards.
     */
    private List<BrushRenderer> brushes = null;

    public BrushLibrary(Context context) {

        this.context = context;
        brushes = new ArrayList<BrushRenderer>();
        // The order of these adds fixes the ids: brushes_1 is id 0 and brushes_25 is id 24.
        brushes.add(createBrush("MagicBrush/brushes_1.png", 2, 2, true, 0.15f, 120));
        brushes.add(createBrush("MagicBrush/brushes_2.png", 2, 2, true, 0.15f, 120));
        brushes.add(createBrush("MagicBrush/brushes_3.png", 2, 2, true, 0.15f, 120));
        brushes.add(createBrush("MagicBrush/brushes_4.png", 2, 2, true, 0.15f, 120));
        brushes.add(createBrush("MagicBrush/brushes_5.png", 2, 2, true, 0.15f, 120));
        brushes.add(createBrush("MagicBrush/brushes_6.png", 2, 2, true, 0.15f, 120));
        brushes.add(createBrush("MagicBrush/brushes_7.png", 2, 2, true, 0.15f, 120));
        brushes.add(createBrush("MagicBrush/brushes_8.png", 2, 2, true, 0.15f, 120));
        brushes.add(createBrush("MagicBrush/brushes_9.png", 2, 2, true, 0.15f, 120));
        brushes.add(createBrush("MagicBrush/brushes_10.png", 2, 2, true, 0.15f, 120));
        brushes.add(createBrush("MagicBrush/brushes_11.png", 2, 2, true, 0.15f, 120));
        brushes.add(createBrush("MagicBrush/brushes_12.png", 2, 2, true, 0.15f, 120));
        brushes.add(createBrush("MagicBrush/brushes_13.png", 2, 2, true, 0.15f, 120));
        brushes.add(createBrush("MagicBrush/brushes_14.png", 2, 2, true, 0.15f, 120));
        brushes.add(createBrush("MagicBrush/brushes_15.png", 2, 2, true, 0.15f, 120));
        brushes.add(createBrush("MagicBrush/brushes_16.png", 2, 2, true, 0.15f, 120));
        brushes.add(createBrush("MagicBrush/brushes_17.png", 2, 2, true, 0.15f, 120));
        brushes.add(createBrush("MagicBrush/brushes_18.png", 2, 2, true, 0.15f, 120));
        brushes.add(createBrush("MagicBrush/brushes_19.png", 2, 2, true, 0.15f, 120));
        brushes.add(createBrush("MagicBrush/brushes_20.png", 2, 2, true, 0.15f, 120));
        brushes.add(createBrush("MagicBrush/brushes_21.png", 2, 2, true, 0.15f, 120));
        brushes.add(createBrush("MagicBrush/brushes_22.png", 2, 2, true, 0.15f, 120));
        brushes.add(createBrush("MagicBrush/brushes_23.png", 2, 2, true, 0.15f, 120));
        brushes.add(createBrush("MagicBrush/brushes_24.png", 2, 2, true, 0.15f, 120));
        brushes.add(createBrush("MagicBrush/brushes_25.png", 2, 2, true, 0.15f, 120));

    }

    /**
     * Later calls ignore their context argument and return the library built on the first call.
     */
    public static BrushLibrary getInstance(Context context) {
        if (instance == null) {
            instance = new BrushLibrary(context.getApplicationContext()); // shared: holds no screen
        }
        return instance;
    }

    /**
     * Only copies settings into a new renderer and opens no asset, so a bad path is not caught
     * here; it shows up later as a null bitmap in BrushRenderer.load.
     */
    protected BrushRenderer createBrush(String assetPath, int rows, int columns, boolean rotate, float scale, int alpha) {
        BrushRenderer result = new BrushRenderer();
        result.setContext(context);
        result.setAssetPath(assetPath);
        result.setRows(rows);
        result.setColumns(columns);
        result.setRotate(rotate);
        result.setScale(scale);
        result.setAlpha(alpha);
        return result;
    }


    /**
     * Looks up by position in this object's list; an id outside 0 to 24 makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    public BrushRenderer getBrush(Context context,int id) {
        if(instance==null)
        instance = new BrushLibrary(context);
        return brushes.get(id);
    }


}
