/*
 * Checks bearing edits in WCB mode. The field shows packed DMS, and the DMS key converts it both
 * ways without changing the triangle. A bearing along a side, or one out of range, is refused.
 */
package org.dradenor.common.triangle;

import org.junit.Test;

import tri.angles.triangles.R;

import static org.junit.Assert.assertEquals;

public class EditBearingTest extends TriangleScreen {

    @Test
    public void anEditedBearingTurnsTheSide() throws Exception {
        click(R.id.wcb_button);
        tap(label("90\u02da00'00\""));
        assertEquals("90", field().getText().toString());
        clearField();
        type("85.3\n");
        // Packed DMS: 85.3 is 85°30'; with the lengths shown, the side keeps its 50.
        assertEquals("85\u02da30'00\"", text(vertex("C"), "wcbLabel"));
        assertEquals("50.000", text(vertex("C"), "lengthLabel"));
        // Turning C's side 4.5° anticlockwise from 90° widens A from 60 to 64.5.
        assertEquals(64.5, vertex("A").getAngle(), 1e-9);
    }

    @Test
    public void theDmsKeyConvertsTheFieldBothWays() throws Exception {
        click(R.id.wcb_button);
        enter(label(vertex("C"), "wcbLabel"), "85.3015\n");
        tap(label(vertex("C"), "wcbLabel"));
        assertEquals("85.3015", field().getText().toString());
        key(R.id.dms_key);
        // 85°30'15" is 85 + 30/60 + 15/3600 = 85.5041666…, shown to seven decimals.
        assertEquals("85.5041667", field().getText().toString());
        key(R.id.dms_key);
        assertEquals("85.3015", field().getText().toString());
        double angle = vertex("B").getAngle();
        type("\n");
        // Entering the unchanged value leaves the triangle as it was.
        assertEquals(angle, vertex("B").getAngle(), 1e-9);
        assertEquals("85\u02da30'15\"", text(vertex("C"), "wcbLabel"));

        // In decimal mode the field takes decimal degrees.
        tap(label(vertex("C"), "wcbLabel"));
        key(R.id.dms_key);
        clearField();
        type("80.25\n");
        // 80.25 decimal degrees is 80° plus 0.25 × 60 = 15 minutes.
        assertEquals("80\u02da15'00\"", text(vertex("C"), "wcbLabel"));
    }

    @Test
    public void aBearingAlongASideOrOutOfRangeIsRefused() throws Exception {
        click(R.id.wcb_button);
        enter(label(vertex("C"), "wcbLabel"), "30\n");
        assertEquals(activity.getString(R.string.toast_wcb_is_the_same01392), toast());

        click(R.id.length_button);
        enter(label(vertex("C"), "wcbLabel"), "200\n");
        assertEquals(activity.getString(R.string.toast_out_of_range), toast());
        // Neither refusal changes C's bearing.
        assertEquals("90\u02da00'00\"", text(vertex("C"), "wcbLabel"));
    }
}
