package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ui;

import android.view.View;

// Runs a task on the view's next animation frame (API 16+)
public class AnimationHelper {

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
