/*
 * Cuts a sprite-sheet asset into a rows×columns grid of tile bitmaps and stamps one tile at a time
 * onto a canvas, tinted with a colour, optionally rotated, scaled to a fraction of the screen
 * width and centred on a point. load must run before draw: until it has built the scratch buffer
 * and the tiles, draw returns without drawing. release recycles those bitmaps, and load calls it
 * first so a reload replaces the old ones. Every draw reuses the single buffer.
 */
package com.android.magicBrushView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import androidx.annotation.Nullable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class BrushRenderer {

    protected Context context;

    /**
     * Defaults apply when the setters are not called; an alpha of 0 means the paint keeps full
     * opacity and draw skips the colour tint.
     */
    private int alpha = 120;
    private float scale = 0.15f;
    private boolean rotate = false;
    private int rows = 1;
    private int columns = 1;

    private String assetPath;
    private Paint paint;
    private int screenWidth;
    private float brushSize;
    private float tileWidth;

    private Bitmap buffer;
    private Bitmap[] tiles;


    /**
     * Skips bitmaps that are null or already recycled, so a second call has nothing more to free.
     */
    public void release(){
        if (tiles != null){
            for (Bitmap tile : tiles) {
                if (tile != null && !tile.isRecycled()){
                    tile.recycle();
                }
            }
        }
        tiles = null;
        if (buffer != null && !buffer.isRecycled()){
            buffer.recycle();
            buffer=null;
        }
    }

    //Initialize the brush
    public void load(Context context) {
        release();
        paint = new Paint();
        // SCREEN blending only lightens what is already on the canvas, so overlapping stamps
        // brighten each other rather than cover.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        if (alpha != 0){
            paint.setAlpha(alpha);
        }

        // The array is sized before the asset is read, so after a failed load it holds only nulls
        // and buffer stays null, which makes draw return early.
        tiles = new Bitmap[rows * columns];
        Bitmap bitmap = loadBitmap(context, assetPath);
        if (bitmap == null || bitmap.isRecycled()){
            Log.e("bitmap","null");
            return;
        }

        // Integer division drops leftover pixels: a 513-pixel-wide sheet with 2 columns gives
        // 256-pixel tiles and ignores the last pixel column.
        int tileWidth = bitmap.getWidth() / columns;
        int tileHeight = bitmap.getHeight() / rows;

        // Scratch bitmap one tile in size, cleared and refilled on every draw.
        buffer = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.ARGB_8888);
        int index = 0;
        for (int y = 0; y < rows; y ++) {
            for (int x = 0; x < columns; x ++, index ++) {
                tiles[index] = Bitmap.createBitmap(bitmap, x * tileWidth, y * tileHeight, tileWidth, tileHeight);
            }
        }
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Brush width in device pixels, e.g. 1080 × 0.15 = 162.
        brushSize = screenWidth * scale;
        this.tileWidth = tileWidth;
    }

    public void draw(Canvas canvas, float posX, float posY, int color, int tileIndex, int angle, int mirror) {
        if (buffer == null || buffer.isRecycled()){
            return;
        }
        Canvas bc = new Canvas(buffer);
        // Cleared first because the buffer still holds the previous stamp.
        bc.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (tiles == null || tiles.length <= tileIndex || tiles[tileIndex] == null || tiles[tileIndex].isRecycled()){
            return;
        }
        bc.drawBitmap(tiles[tileIndex], 0, 0, null);
        if (alpha != 0){
            // MULTIPLY tints the tile by the particle colour while keeping its transparency.
            bc.drawColor(color, PorterDuff.Mode.MULTIPLY);
        }

        Matrix m = new Matrix();
        if (rotate){
            // For an angle of 0 to 44, mirror 0 gives 315 to 359 degrees and mirror 1 gives 0 to
            // 44.
            m.postRotate(mirror == 0 ? 360 - 45 + angle : angle);
        }
        // Converts the device-relative brush size to this canvas, e.g. brushSize 162, a 540-wide
        // canvas on a 1080 screen and a 256-pixel tile give 162 × 0.5 / 256 ≈ 0.32.
        float scale = brushSize * ((float) canvas.getWidth() / screenWidth) / tileWidth;
        m.postScale(scale, scale);
        // Shifts back by half the scaled tile size so the stamp sits around posX, posY.
        m.postTranslate(posX - buffer.getWidth() * scale / 2, posY - buffer.getHeight() * scale / 2);
        canvas.drawBitmap(buffer, m, paint);
    }


    //Setter & Getter
    public void setContext(Context context) {
        this.context = context;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }


    @Nullable
    public static Bitmap loadBitmap(Context context, String path) {
        try {
            InputStream is = context.getResources().getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
