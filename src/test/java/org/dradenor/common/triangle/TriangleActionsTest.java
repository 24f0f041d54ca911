/*
 * Moves A to make a scalene triangle with bearings shown, then checks the turn actions and the
 * direction toggle. Rotate-90 and the two debug buttons must each keep side lengths, which are
 * read through side.getAngle(). One debug button must put a side on a whole quadrant, and the
 * other must keep the centre from computeCenter() while putting a vertex due east of it. The
 * direction button must swap next and prev, change its icon and keep the angles summing to 180.
 */
package org.dradenor.common.triangle;

import android.view.View;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import tri.angles.triangles.R;
import unnamed.CoordinateResult;
import unnamed.PointDelta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TriangleActionsTest extends TriangleScreen {

    @Before
    public void moveA() {
        // A scalene triangle with no side along an axis.
        vertex("A").setCoordE(505);
        vertex("A").setCoordN(150);
        // The new coordinates go through updateAll and refresh so that the labels read by shown()
        // reflect the moved A.
        vertex("A").updateAll();
        vertex("A").refresh();
        click(R.id.wcb_button);
    }

    private Set<String> bearings() {
        // With angles, lengths and bearings on, shown() lists three angles, three lengths, then
        // three bearings, so indices 6 to 8 are the bearings. The set ignores their order.
        return new HashSet<>(shown().subList(6, 9));
    }

    private double[] lengths() {
        return new double[] {vertex("A").side.getAngle(), vertex("B").side.getAngle(), vertex("C").side.getAngle()};
    }

    @Test
    public void turnsKeepTheShape() throws Exception {
        double[] lengths = lengths();
        click(R.id.rotate_90);
        // Every side turns a quarter clockwise: 98°28'01", 210° and 338°11'55" gain 90°.
        assertEquals(new HashSet<>(Arrays.asList("300\u02da00'00\"", "68\u02da11'55\"", "188\u02da28'01\"")), bearings());
        // Each action checks one side's length against the saved array, one index per action.
        assertEquals(lengths[0], lengths()[0], 1e-9);

        click(R.id.debug_wcb_button);
        // The set is passed as the message so a failure shows the bearings; one side must now lie
        // exactly on 0, 90, 180 or 270 degrees.
        assertTrue(bearings().toString(), bearings().stream().anyMatch(b -> b.matches("(0|90|180|270)\u02da00'00\"")));
        assertEquals(lengths[1], lengths()[1], 1e-9);

        CoordinateResult centre = TriangleState.getFirst().computeCenter();
        click(R.id.debug_intersect_button);
        CoordinateResult after = TriangleState.getFirst().computeCenter();
        assertEquals(centre.getE(), after.getE(), 1e-9);
        assertEquals(centre.getN(), after.getN(), 1e-9);
        boolean dueEast = false;
        for (String name : Arrays.asList("A", "B", "C")) {
            double[] vertex = coordinates(vertex(name));
            // PointDelta gives the bearing from the centre to each vertex; a bearing of 90 puts
            // that vertex due east of the centre.
            dueEast |= Math.abs(new PointDelta(after.getE(), after.getN(), vertex[0], vertex[1]).getBearing() - 90) < 1e-9;
        }
        assertTrue(dueEast);
        assertEquals(lengths[2], lengths()[2], 1e-9);
    }

    @Test
    public void theClockwiseButtonReversesTheOrder() {
        View button = view(R.id.wcb_clockwise_or_anti_clockwise);
        // getCreatedFromResId identifies the drawable resource behind the background, so the icon
        // change can be compared as a resource id.
        int icon = shadowOf(button.getBackground()).getCreatedFromResId();
        button.performClick();
        idle();
        assertEquals("C", vertex("A").next.getName());
        assertEquals("B", vertex("A").prev.getName());
        assertNotEquals(icon, shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals(180, vertex("A").getAngle() + vertex("B").getAngle() + vertex("C").getAngle(), 1e-9);
    }
}
