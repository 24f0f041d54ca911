/*
 * Checks angle edits. The triangle is solved again with the angles still summing to 180, while an
 * angle of 180 is dropped with no toast. Fixed values, set and released by holding a label, limit
 * or refuse an edit with a toast.
 */
package org.dradenor.common.triangle;

import java.util.Arrays;

import org.junit.Test;

import tri.angles.triangles.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EditAngleTest extends TriangleScreen {

    @Test
    public void anEditedAngleSolvesTheTriangleAgain() throws Exception {
        double before = vertex("C").centreY;
        tap(label("60"));
        assertEquals("60", field().getText().toString());
        clearField();
        type("80\n");
        // Nothing fixed: an isosceles triangle on the two longer sides, 50 / sin 50 × sin 80.
        assertTrue(shown().containsAll(Arrays.asList("80", "50", "50", "64.279", "50.000")));
        assertEquals(180, vertex("A").getAngle() + vertex("B").getAngle() + vertex("C").getAngle(), 1e-9);
        assertTrue(vertex("C").centreY != before);
    }

    @Test
    public void anAngleOutsideZeroTo180ChangesNothing() throws Exception {
        enter(label("60"), "180\n");
        assertEquals(Arrays.asList("60", "60", "60", "50.000", "50.000", "50.000"), shown());
        assertNull(toast());
    }

    @Test
    public void fixedAnglesBoundTheEdit() throws Exception {
        hold(label("60", 0));
        // With one 60 fixed, the other two may share at most 120, so 130 is refused.
        enter(label("60", 1), "130\n");
        assertEquals(activity.getString(R.string.toast_angle_too_big), toast());
        assertEquals(3, shown().stream().filter("60"::equals).count());

        // Now two angles are fixed, which leaves the third no freedom.
        hold(label("60", 1));
        enter(label("60", 2), "70\n");
        assertEquals(activity.getString(R.string.toast_angles_are_fixed), toast());

        // Two angles plus a length make three fixed values, so any edit is refused.
        hold(label("50.000"));
        enter(label("60", 2), "70\n");
        assertEquals(activity.getString(R.string.toast_too_many_fixed), toast());
        assertEquals(3, shown().stream().filter("60"::equals).count());
    }

    @Test
    public void fixedLengthsBoundTheAngle() throws Exception {
        hold(label(vertex("A"), "lengthLabel"));
        hold(label(vertex("B"), "lengthLabel"));
        enter(label(vertex("A"), "angleLabel"), "100\n");
        // A's side may be at most as long as B's: the angle at most asin(50 / 50).
        assertEquals(activity.getString(R.string.toast_max_angle01385) + "90.0", toast());
        // The refused edit leaves A at its old 60.
        assertEquals(60, vertex("A").getAngle(), 1e-9);
    }
}
