/*
 * Checks coordinate edits. Tapping A's E label shows both the E and N fields at six decimals.
 * Entering a new E moves A, re-solves the lengths and angles, and shows the labels at three
 * decimals.
 */
package org.dradenor.common.triangle;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import tri.angles.triangles.R;

import static org.junit.Assert.assertEquals;

public class EditCoordinatesTest extends TriangleScreen {

    @Test
    public void enterMovesTheVertexAndTheTriangleFollows() throws Exception {
        click(R.id.coords_button);
        tap(label(vertex("A"), "coordELabel"));
        EditText north = view(R.id.user_input_coord_n);
        assertEquals(View.VISIBLE, north.getVisibility());
        assertEquals("500.000000", field().getText().toString());
        assertEquals("143.301270", north.getText().toString());
        assertEquals(1.0f, field().getAlpha(), 0);
        clearField();
        type("510\n");
        assertEquals("510.000", text(vertex("A"), "coordELabel"));
        assertEquals("143.301", text(vertex("A"), "coordNLabel"));
        // A–B shrinks to 40; A–C becomes √(15² + 43.30²).
        assertEquals("40.000", text(vertex("C"), "lengthLabel"));
        assertEquals(Math.hypot(15, 50 * Math.sin(Math.toRadians(60))), vertex("B").side.getAngle(), 1e-5);
        assertEquals(180, vertex("A").getAngle() + vertex("B").getAngle() + vertex("C").getAngle(), 1e-9);
    }
}
