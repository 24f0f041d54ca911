/*
 * Checks that the power button stops both worker threads and closes the screen. Tapping an angle
 * label starts the keypad's click thread, and pressing zoom-in starts the zoom animation thread.
 * Both threads are read out of private fields by reflection. After the power click each thread
 * must end within two seconds, and the activity must be finishing.
 */
package org.dradenor.common.triangle;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import org.junit.Test;

import tri.angles.triangles.R;
import unnamed.KeypadController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ExitTest extends TriangleScreen {

    /**
     * Reads a Thread from a private field by reflection; instance is null for a static field, as
     * with animationThread.
     */
    private Thread thread(Class<?> owner, String name, Object instance) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return (Thread) field.get(instance);
    }

    @Test
    public void powerStopsTheThreadsAndClosesTheScreen() throws Exception {
        tap(label(vertex("A"), "angleLabel"));
        Field keypad = TriangleActivity.class.getDeclaredField("panelManager");
        keypad.setAccessible(true);
        Thread keys = thread(KeypadController.class, "thread", keypad.get(activity));
        long now = SystemClock.uptimeMillis();
        view(R.id.zoom_in_button).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread zoom = thread(TriangleActivity.class, "animationThread", null);
        assertTrue(keys.isAlive() && zoom.isAlive());

        click(R.id.power_button);
        // Each join waits at most 2000 ms, so a thread that keeps running fails the assertions
        // below instead of hanging the test.
        keys.join(2000);
        zoom.join(2000);
        assertFalse(keys.isAlive());
        assertFalse(zoom.isAlive());
        assertTrue(activity.isFinishing());
    }
}
