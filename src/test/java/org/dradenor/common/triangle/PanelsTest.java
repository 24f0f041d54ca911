/*
 * Opens and closes each sliding panel by clicking its button twice, expecting VISIBLE and then
 * INVISIBLE. It then reopens the data values panel and checks that a touch on its web view closes
 * the panel within a second of looper time.
 */
package org.dradenor.common.triangle;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import tri.angles.triangles.R;

import static org.junit.Assert.assertEquals;

public class PanelsTest extends TriangleScreen {

    /**
     * click idles the main looper for 1000 ms, so work the button posts with delays up to that has
     * run before the visibility is read.
     */
    private void toggles(int button, int panel) {
        click(button);
        assertEquals(View.VISIBLE, view(panel).getVisibility());
        click(button);
        assertEquals(View.INVISIBLE, view(panel).getVisibility());
    }

    @Test
    public void eachPanelOpensAndCloses() {
        toggles(R.id.control_button_drawer_lhs_corner, R.id.sliding_drawer_for_control_buttons_lhs);
        toggles(R.id.power_help_button_tri, R.id.sliding_drawer_for_power_help_buttons_rhs);
        toggles(R.id.colors_button_tri, R.id.colors_sliding_panel);
        toggles(R.id.data_values_button, R.id.sliding_panel_data_values);

        click(R.id.data_values_button);
        long now = SystemClock.uptimeMillis();
        view(R.id.data_values_web_view).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idleFor(1000);
        assertEquals(View.INVISIBLE, view(R.id.sliding_panel_data_values).getVisibility());
    }
}
