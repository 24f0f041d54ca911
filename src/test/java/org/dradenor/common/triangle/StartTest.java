/*
 * Checks the screen as launched. Three 60 angles and three 50.000 lengths are showing, with A and
 * B level and C between them on the larger-y side. The drawer and zoom buttons are visible, while
 * the keypad and its input row stay hidden.
 */
package org.dradenor.common.triangle;

import android.view.View;

import java.util.Arrays;

import org.junit.Test;

import tri.angles.triangles.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends TriangleScreen {

    @Test
    public void opensOnTheEquilateralStartingTriangle() {
        assertEquals(Arrays.asList("60", "60", "60", "50.000", "50.000", "50.000"), shown());
        // A (500, 143.30) and B (550, 143.30) on the top edge, C (525, 100) below.
        assertTrue(vertex("A").centreY == vertex("B").centreY);
        // centreY is a screen position, so a larger value is lower on screen even though C has the
        // smaller northing.
        assertTrue(vertex("C").centreY > vertex("A").centreY);
        assertTrue(vertex("A").centreX < vertex("C").centreX && vertex("C").centreX < vertex("B").centreX);
        assertEquals(View.VISIBLE, view(R.id.control_button_drawer_lhs_corner).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.zoom_in_button).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.keypad_panel).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.user_input_above_keypad).getVisibility());
    }
}
