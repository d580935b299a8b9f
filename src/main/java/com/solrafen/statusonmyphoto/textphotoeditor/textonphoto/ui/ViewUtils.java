/*
 * Runs a Runnable on a View at about the next frame, choosing the mechanism by Android API level.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ui;

import android.os.Build;
import android.view.View;

public class ViewUtils {

    public static void postFrameCallback(View view, Runnable runnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            AnimationHelper.postOnAnimation(view, runnable);
        } else {
            // Below API 16, a 16 ms delay approximates one frame at 60 frames per second.
            view.postDelayed(runnable, 16);
        }
    }

}
