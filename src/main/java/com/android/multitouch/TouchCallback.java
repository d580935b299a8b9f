package com.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

// Told of every touch event a MultiTouchListener handles
public interface TouchCallback {
    void onTouch(View view, MotionEvent event);
}
