/*
 * Renders a MagicBrushView into 300x300 ARGB bitmaps under native graphics and checks three
 * things: a stroke leaves pixels, a second, lower stroke adds pixels at or below row 150, and each
 * undo restores the earlier rendering exactly. Because tile placement is random, pixels are
 * compared only as any non-transparent pixel in a band, or as whole-bitmap equality.
 */
package com.android.magicBrushView;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// The editor's magic brush: a finger stroke paints the picked brush, undo takes the last stroke away.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagicBrushViewTest {

    @Test
    public void strokePaintsAndUndoRemovesTheLastStroke() {
        Context context = RuntimeEnvironment.getApplication();
        MagicBrushView view = new MagicBrushView(context, null);
        view.layout(0, 0, 300, 300);
        view.setMagicBrushRes(new BrushLibrary(context).getBrush(context, 0));
        // Cleared by hand so the strokes below are taken as painting.
        view.brushDisabled = false;

        stroke(view, 50, 50, 150, 50);
        Bitmap first = draw(view);
        // A blank 300x300 bitmap is the reference for nothing drawn; the first stroke along y 50
        // must differ from it but leave row 150 and below empty.
        assertFalse(first.sameAs(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        assertFalse(paintedBelow(first, 150));

        stroke(view, 150, 250, 250, 250);
        Bitmap second = draw(view);
        assertTrue(paintedBelow(second, 150));

        // Each undo must restore the exact pixels of the state before it: first the one-stroke
        // image, then the blank one.
        view.undo();
        assertTrue(draw(view).sameAs(first));
        view.undo();
        assertTrue(draw(view).sameAs(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
    }

    private static void stroke(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten moves split the line evenly: from 50,50 to 150,50, i=1 gives x 60 and i=10 gives x
        // 150, the end point.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    // BrushRenderer turns each tile by a random angle about its corner, so a stroke's pixels are known only by band
    private static boolean paintedBelow(Bitmap bitmap, int top) {
        // Scans from row top to the bottom edge and stops at the first non-zero pixel, since 0 is
        // fully transparent.
        for (int y = top; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
