/*
 * Collects touch strokes as lists of particles and redraws all of them in onDraw: a down starts a
 * stroke bound to the current renderer, moves add particles at least a fixed distance apart, and
 * undo or clear drop strokes. Touches are ignored until brushDisabled is false and a renderer has
 * been set.
 */
package com.android.magicBrushView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

// Paints finger strokes as scattered tiles of the selected magic brush
public class MagicBrushView extends View {
    public boolean brushDisabled = true;

    private final ArrayList<Stroke> strokes = new ArrayList<>();
    /**
     * Minimum gap between particles, 16 dp in pixels; at density 2 that is 32 px.
     */
    private final float spacing;
    private BrushRenderer renderer;
    private float lastX, lastY;

    private static class Stroke {
        /**
         * Each stroke keeps the renderer it was drawn with, so picking another brush leaves
         * earlier strokes as they were.
         */
        final BrushRenderer renderer;
        final ArrayList<BrushParticle> particles = new ArrayList<>();

        Stroke(BrushRenderer renderer) {
            this.renderer = renderer;
        }
    }

    public MagicBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = 16 * context.getResources().getDisplayMetrics().density;
    }

    public void setMagicBrushRes(BrushRenderer renderer) {
        renderer.load(getContext());
        this.renderer = renderer;
    }

    public void clear() {
        strokes.clear();
        invalidate();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (brushDisabled || renderer == null) {
            // Returning false on the down event means this view gets no more events of that
            // gesture.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                strokes.add(new Stroke(renderer));
                addParticle(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Distance is measured from the last placed particle, not the last event, so slow
                // moves still add a particle once they add up to the spacing.
                if (Math.hypot(x - lastX, y - lastY) >= spacing) {
                    addParticle(x, y);
                }
                break;
        }
        return true;
    }

    private void addParticle(float x, float y) {
        Stroke stroke = strokes.get(strokes.size() - 1);
        stroke.particles.add(new BrushParticle(x, y, stroke.renderer));
        lastX = x;
        lastY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke stroke : strokes) {
            for (BrushParticle p : stroke.particles) {
                stroke.renderer.draw(canvas, p.posX, p.posY, p.color, p.tileIndex, p.angle, p.mirror);
            }
        }
    }
}
