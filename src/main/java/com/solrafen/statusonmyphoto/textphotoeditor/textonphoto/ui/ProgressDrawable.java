/*
 * Draws an indeterminate spinner: a stroked 270-degree arc whose start angle moves 12 degrees per
 * frame. start posts run through the drawable's callback about every 16 ms. Each run bumps the
 * frame counter and invalidates, so draw repaints at the new angle, and it reschedules itself
 * while the running flag holds. stop clears the flag and unschedules any pending tick.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

// Indeterminate progress: a spinning arc
public class ProgressDrawable extends Drawable implements Animatable, Runnable {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int frame;
    private boolean running;

    public ProgressDrawable() {
        paint.setColor(0xFFE91E63);
        paint.setStrokeWidth(8);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The radius keeps one stroke width inside the shorter side, so the round-capped stroke
        // stays within bounds; for example, 100x80 bounds give 40 - 8 = 32.
        float r = Math.min(b.width(), b.height()) / 2f - paint.getStrokeWidth();
        RectF oval = new RectF(b.exactCenterX() - r, b.exactCenterY() - r, b.exactCenterX() + r, b.exactCenterY() + r);
        // The start angle wraps every 30 frames (30 * 12 = 360), so one full turn takes about half
        // a second at 16 ms per tick.
        canvas.drawArc(oval, frame * 12 % 360, 270, false, paint);
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + 16);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        frame++;
        invalidateSelf();
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + 16);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
