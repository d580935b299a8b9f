/*
 * Draws a filled dot at the bounds' centre, with its radius pulsed by the frame counter it
 * inherits.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

// Indeterminate progress: a pulsing dot
public class PulseProgressDrawable extends ProgressDrawable {

    public PulseProgressDrawable() {
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // pulse stays within 0..1: frame 0 gives 0.5 and frame 16 gives nearly 1, so the radius
        // peaks at half the shorter side.
        float pulse = (float) (0.5 + 0.5 * Math.sin(frame * 0.1));
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), pulse * Math.min(b.width(), b.height()) / 2f, paint);
    }
}
