/*
 * Static UI utilities: a check for whether the current fonts draw a string, and a non-cancelable
 * OK alert.
 */
package com.android.customkeyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.util.DisplayMetrics;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;

public class UiHelper {
    public UiHelper() {
    }

    /**
     * Draws the text onto a 200x80 bitmap and compares it with a blank copy made before drawing;
     * glyphs that draw nothing leave the two equal.
     */
    public static boolean canRenderText(Context context, String text) {
        boolean canRenderCharacterInRange = false;
        boolean unchanged;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(200, 80, Config.ARGB_8888);
        Bitmap blankCopy = bitmap.copy(bitmap.getConfig(), false);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0, 0, 0));
        // Text size scales with density: at density 2.0 it is 28 px.
        paint.setTextSize((int) (14 * metrics.density));
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Centres the text: bounds 120x20 give x = 40 and baseline y = 50.
        int x = (200 - bounds.width()) / 2;
        int y = (80 + bounds.height()) / 2;
        canvas.drawText(text, x, y, paint);
        // The text can be rendered if drawing it changed the bitmap
        if (VERSION.SDK_INT < VERSION_CODES.HONEYCOMB) {
            // Before Honeycomb, Bitmap.sameAs is unavailable, so this branch compares the two
            // references.
            unchanged = (blankCopy == bitmap);
            canRenderCharacterInRange = !unchanged;

        } else {
            canRenderCharacterInRange = !blankCopy.sameAs(bitmap);
        }

        // Both bitmaps are temporary, so recycling frees their pixel memory at once instead of
        // waiting for collection.
        blankCopy.recycle();
        bitmap.recycle();
        return canRenderCharacterInRange;
    }

    /**
     * setCancelable(false) blocks the back key and outside taps, so only the OK button dismisses
     * the dialog.
     */
    public static void showAlertOk(Activity activity, String title, String msg) {

        new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(false).setPositiveButton(R.string.btn_ok,
                (dialog, which) -> cancelDialog(dialog, which)).show();
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
