/*
 * Drives the canvas's gestures. Held zoom buttons scale the canvas only while pressed, and a
 * two-finger pinch scales it by the change in finger gap. A one-finger drag pans both scroll
 * views, a fling keeps them moving until each reports a stop, and the centre button restores the
 * target scroll and scale 1. The new-triangle button restores the starting triangle after an edit
 * and a held label.
 */
package org.dradenor.common.triangle;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

import org.dradenor.common.views.CustomHorizontalScrollView;
import org.dradenor.common.views.CustomVerticalScrollView;
import org.junit.Test;

import tri.angles.triangles.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ViewTest extends TriangleScreen {

    private TriCustomDrawableView canvas() {
        return view(R.id.tri_custom_drawable_view_xml);
    }

    private void press(View button, int action) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
        // The zoom loop posts a step every 10 ms, and at most one more once released.
        Thread.sleep(150);
        // idleFor(5) runs on the main looper the zoom steps posted during the real 150 ms sleep.
        idleFor(5);
    }

    private MotionEvent pinch(int action, float firstY, float secondY) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 20;
            coords[i].y = i == 0 ? firstY : secondY;
        }
        long now = SystemClock.uptimeMillis();
        // Two pointers, no meta or button state, x and y precision 1, and device, edge flags,
        // source and flags all zero.
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void zoomButtonsZoomWhileHeldAndPinchZooms() throws Exception {
        View zoomIn = view(R.id.zoom_in_button);
        press(zoomIn, MotionEvent.ACTION_DOWN);
        assertTrue(canvas().getScale() > 1);
        press(zoomIn, MotionEvent.ACTION_UP);
        float released = canvas().getScale();
        // A MOVE after release must not restart zooming, so the scale must equal the released
        // value exactly.
        press(zoomIn, MotionEvent.ACTION_MOVE);
        assertEquals(released, canvas().getScale(), 0);

        View zoomOut = view(R.id.zoom_out_button);
        press(zoomOut, MotionEvent.ACTION_DOWN);
        press(zoomOut, MotionEvent.ACTION_UP);
        // Zoom-out held for the same time ends below the released scale.
        assertTrue(canvas().getScale() < released);
        // Exit ends the zoom loop.
        click(R.id.power_button);

        // scale is a static field, set to 1 so the pinch starts from a known value.
        TriCustomDrawableView.scale = 1;
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 200, 0));
        // ACTION_POINTER_DOWN carries pointer index 1 in its index bits, adding the second finger
        // at y 300, 100 px below the first.
        window.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 300));
        // The second finger moves from 300 to 320, so the gap between fingers goes from 100 to
        // 120.
        window.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 200, 320));
        // The gap between the fingers grew by 20 px: zoomBy(0.2).
        assertEquals(1.2f, canvas().getScale(), 1e-6);
    }

    @Test
    public void aDragPansAFlingGoesOnAndCentreReturns() throws Exception {
        View window = activity.getWindow().getDecorView();
        CustomHorizontalScrollView horizontal = view(R.id.horizontal_scroll_view_for_custom_canvas);
        CustomVerticalScrollView vertical = view(R.id.vertical_scroll_view_for_custom_canvas);
        int[] stops = new int[2];
        // The counters live in an array so the lambdas can increment them.
        horizontal.setOnScrollStoppedListener(() -> stops[0]++);
        vertical.setOnScrollStoppedListener(() -> stops[1]++);
        int start = horizontal.getScrollX();
        int top = vertical.getScrollY();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 380, 0));
        // The content follows the finger from where it went down.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 25, 380, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 55, 300, 0));
        // Finger x went from 20 to 55, 35 px right, so scrollX falls by the full 35. Finger y went
        // from 380 to 300, 80 px up, so scrollY rises.
        assertEquals(start - 35, horizontal.getScrollX());
        assertTrue(vertical.getScrollY() > top);
        Thread.sleep(50);
        // The up's event time is 50 ms after the down time used for the moves, matching the real
        // 50 ms sleep.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 55, 300, 0));
        // The fling's thread posts its first step to the main looper.
        for (int i = 0; i < 100 && horizontal.getScrollX() == start - 35; i++) {
            // Each round gives the fling thread 20 ms of real time, then runs 100 ms of looper
            // time; at most 100 rounds.
            Thread.sleep(20);
            idleFor(100);
        }
        // The fling keeps scrolling the same way as the drag, so scrollX drops below start - 35.
        assertTrue(horizontal.getScrollX() < start - 35);
        // Ten seconds of looper time lets the fling finish and each scroll view's stop check run.
        idleFor(10000);
        // Each view reports once its position has held still.
        assertTrue(stops[0] > 0 && stops[1] > 0);

        click(R.id.centre_button);
        // The centre button must restore both scroll positions to TriangleActivity's targets and
        // the scale to 1.
        assertEquals(TriangleActivity.getScrollTargetX(), horizontal.getScrollX());
        assertEquals(TriangleActivity.getScrollTargetY(), view(R.id.vertical_scroll_view_for_custom_canvas).getScrollY());
        assertEquals(1, canvas().getScale(), 0);
    }

    @Test
    public void newTriangleGoesBackToTheStartingOne() throws Exception {
        // Setting A to 80 and holding B gives the reset an edited value and a held label to undo;
        // 500 and 100 are A's starting easting and C's starting northing.
        enter(label(vertex("A"), "angleLabel"), "80\n");
        hold(label(vertex("B"), "angleLabel"));
        click(R.id.new_tri_button);
        assertEquals(Arrays.asList("60", "60", "60", "50.000", "50.000", "50.000"), shown());
        assertEquals(500, coordinates(vertex("A"))[0], 1e-9);
        assertEquals(100, coordinates(vertex("C"))[1], 1e-9);
    }
}
