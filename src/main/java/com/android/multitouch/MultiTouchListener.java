/*
 * Turns touch events into translation, scale and rotation of the view: each event's pointer
 * centroid, two-finger span and angle are compared with the values kept from the previous event.
 * Changes are applied only on a move whose pointer count matches the last event, so adding or
 * lifting a finger resets the reference instead of making the view jump.
 */
package com.android.multitouch;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

// Drags, pinch-scales and rotates the touched view, then hands the event to the callback (if any)
public class MultiTouchListener implements View.OnTouchListener {
    private final TouchCallback callback;
    private int lastCount;
    private float lastX, lastY, lastSpan, lastAngle;

    public MultiTouchListener(TouchCallback callback) {
        this.callback = callback;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Work in the parent's coordinates, which do not move with the view
        MotionEvent e = MotionEvent.obtain(event);
        e.transform(view.getMatrix());
        int action = e.getActionMasked();
        // The pointer being lifted is left out, so the stored centroid already matches the fingers
        // that remain.
        int skip = action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP ? e.getActionIndex() : -1;
        int count = 0;
        float x = 0, y = 0, x0 = 0, y0 = 0, x1 = 0, y1 = 0;
        for (int i = 0; i < e.getPointerCount(); i++) {
            if (i == skip) continue;
            if (count == 0) {
                x0 = e.getX(i);
                y0 = e.getY(i);
            } else if (count == 1) {
                x1 = e.getX(i);
                y1 = e.getY(i);
            }
            x += e.getX(i);
            y += e.getY(i);
            count++;
        }
        e.recycle();
        if (count > 0) {
            x /= count;
            y /= count;
        }
        // Only the first two pointers define span and angle; for example, fingers at (0,0) and
        // (100,0) moving to (0,0) and (200,0) double the scale, keep the angle and shift the view
        // 50 px.
        float span = (float) Math.hypot(x1 - x0, y1 - y0);
        float angle = (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
        if (action == MotionEvent.ACTION_MOVE && count == lastCount) {
            view.setTranslationX(view.getTranslationX() + x - lastX);
            view.setTranslationY(view.getTranslationY() + y - lastY);
            if (count > 1 && lastSpan > 0) {
                float scale = view.getScaleX() * span / lastSpan;
                view.setScaleX(scale);
                view.setScaleY(scale);
                view.setRotation(view.getRotation() + angle - lastAngle);
            }
        }
        lastCount = count;
        lastX = x;
        lastY = y;
        lastSpan = span;
        lastAngle = angle;

        if (callback != null) {
            callback.onTouch(view, event);
        }
        return true;
    }
}
