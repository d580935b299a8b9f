/*
 * Feeds a View three synthetic MotionEvents through MultiTouchListener and checks the resulting
 * transform. A first finger goes down, a second is added, then both move apart symmetrically about
 * x 200.
 */
package com.android.multitouch;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Stickers, texts and the eraser's picture: two fingers moving apart scale the view.
@RunWith(RobolectricTestRunner.class)
public class MultiTouchListenerTest {

    @Test
    public void pinchApartScalesTheView() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 400);
        view.setOnTouchListener(new MultiTouchListener(null));

        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 200));
        // POINTER_DOWN with index 1 shifted into the action: the second finger lands at 250,200
        // while the first stays at 150,200.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 200, 250, 200));
        // The gap grows from 100 to 200 px on the same line around the same midpoint, which should
        // give scale 2, no rotation and no shift.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 200, 300, 200));

        assertEquals(2f, view.getScaleX(), 0.001f);
        assertEquals(2f, view.getScaleY(), 0.001f);
        assertEquals(0f, view.getRotation(), 0.001f);
        assertEquals(0f, view.getTranslationX(), 0.001f);
    }

    // xy: x, y of each finger
    private static MotionEvent event(int action, float... xy) {
        // Pointer ids equal their indexes, so fingers keep ids 0 and 1 across events and can be
        // matched between them.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times 0, metaState and buttonState 0, x and y precision 1, and deviceId,
        // edgeFlags, source and flags 0.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
