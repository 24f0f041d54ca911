/*
 * Checks that holding an angle label pins its value. The label turns bright red, entering 70 at B
 * then leaves A at 60 while C takes the rest, and a second hold turns the label white again.
 */
package org.dradenor.common.triangle;

import androidx.core.content.ContextCompat;

import org.junit.Test;

import tri.angles.triangles.R;

import static org.junit.Assert.assertEquals;

public class FixTest extends TriangleScreen {

    @Test
    public void holdingALabelFixesItAndTheSolversKeepIt() throws Exception {
        int normal = ContextCompat.getColor(activity, R.color.white);
        int fixed = ContextCompat.getColor(activity, R.color.brightred);
        hold(label(vertex("A"), "angleLabel"));
        assertEquals(fixed, label(vertex("A"), "angleLabel").getCurrentTextColor());

        enter(label(vertex("B"), "angleLabel"), "70\n");
        // 60 + 70 + 50 = 180: A keeps its held angle, so C alone absorbs B's change from 60 to 70.
        assertEquals(60, vertex("A").getAngle(), 1e-9);
        assertEquals(50, vertex("C").getAngle(), 1e-9);
        // C's side stays 50; the sine rule gives A's side 50 / sin 50 × sin 60.
        assertEquals("56.526", text(vertex("A"), "lengthLabel"));
        assertEquals("50.000", text(vertex("C"), "lengthLabel"));

        hold(label(vertex("A"), "angleLabel"));
        assertEquals(normal, label(vertex("A"), "angleLabel").getCurrentTextColor());
    }
}
