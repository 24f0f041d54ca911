/*
 * Checks length edits. The triangle re-solves, and the field reads and the label shows a decimal
 * point even in a comma locale. A fixed neighbour keeps its length by the cosine rule, and fixed
 * values cap or floor the length with a toast; holding a label toggles whether it is fixed.
 */
package org.dradenor.common.triangle;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;

import tri.angles.triangles.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EditLengthTest extends TriangleScreen {

    @Test
    public void anEditedLengthSolvesTheTriangleAgain() throws Exception {
        tap(label(vertex("A"), "lengthLabel"));
        assertEquals("50", field().getText().toString());
        clearField();
        type("60\n");
        // Nothing fixed: an equilateral triangle on the new length.
        assertEquals(Arrays.asList("60", "60", "60", "60.000", "60.000", "60.000"), shown());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aCommaLocaleStillShowsAndReadsAPoint() throws Exception {
        assertEquals("50.000", text(vertex("A"), "lengthLabel"));
        tap(label(vertex("A"), "lengthLabel"));
        assertEquals("50", field().getText().toString());
        // Typed after the existing "50", so the field holds "50.5".
        type(".5\n");
        assertEquals(50.5, vertex("A").side.getAngle(), 1e-9);
    }

    @Test
    public void aFixedNeighbourLengthKeepsItsLengthByTheCosineRule() throws Exception {
        hold(label(vertex("B"), "lengthLabel"));
        enter(label(vertex("A"), "lengthLabel"), "70\n");
        // B's 50 and C's 60° stay: C's side is √(70² + 50² − 2·70·50·cos 60°) = √3900.
        assertEquals("70.000", text(vertex("A"), "lengthLabel"));
        assertEquals("50.000", text(vertex("B"), "lengthLabel"));
        // 4900 + 2500 − 3500 = 3900, which is about 62.450.
        assertEquals(Math.sqrt(3900), vertex("C").side.getAngle(), 1e-9);
        assertEquals(60, vertex("C").getAngle(), 1e-9);
    }

    @Test
    public void fixedValuesBoundTheLength() throws Exception {
        hold(label(vertex("A"), "lengthLabel"));
        enter(label(vertex("A"), "lengthLabel"), "70\n");
        assertEquals(activity.getString(R.string.toast_length_is_fixed01386), toast());
        // Holding again releases A's length before the next case.
        hold(label(vertex("A"), "lengthLabel"));

        // B's angle and length fixed: no side can be longer than 50 / sin 60°.
        hold(label(vertex("B"), "angleLabel"));
        hold(label(vertex("B"), "lengthLabel"));
        enter(label(vertex("A"), "lengthLabel"), "70\n");
        // 50 / sin 60° = 50 / 0.8660 ≈ 57.735.
        assertTrue(toast(), toast().startsWith(activity.getString(R.string.toast_max_length01388) + "57.735"));
        // The refused length leaves A's side at 50.
        assertEquals("50.000", text(vertex("A"), "lengthLabel"));

        // A's angle and B's length fixed: A's side is at least 50 · sin 60°.
        hold(label(vertex("B"), "angleLabel"));
        hold(label(vertex("A"), "angleLabel"));
        enter(label(vertex("A"), "lengthLabel"), "20\n");
        // 50 · 0.8660 ≈ 43.301, which starts with 43.30.
        assertTrue(toast(), toast().startsWith(activity.getString(R.string.toast_min_length01389) + "43.30"));
        assertEquals("50.000", text(vertex("A"), "lengthLabel"));
    }
}
