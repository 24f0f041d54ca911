/*
 * Drives the keypad through the type and enter helpers of TriangleScreen, then reads the edit
 * field or the labels. It checks the entry rules (a length cap, a second point ignored, delete, a
 * leading minus) and that a touch on the field moves the cursor before typing. It also checks that
 * an empty entry or a lone point leaves angles, lengths, bearings and coordinates unchanged.
 */
package org.dradenor.common.triangle;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;

import tri.angles.triangles.R;

import static org.junit.Assert.assertEquals;

public class KeypadTest extends TriangleScreen {

    @Test
    public void keysFollowTheEntryRules() throws Exception {
        enter(label(vertex("A"), "lengthLabel"), "123456789");
        // At most eight digits: the ninth key, 9, is dropped, so 123456789 shows as 12345678.
        assertEquals("12345678", field().getText().toString());
        clearField();
        type("1..123456789");
        // The second point is ignored, and the cap counts digits only: 1.1234567 has nine
        // characters but eight digits.
        assertEquals("1.1234567", field().getText().toString());
        type("<<");
        assertEquals("1.12345", field().getText().toString());
        clearField();
        type("-25");
        assertEquals("-25", field().getText().toString());
    }

    @Test
    public void aTouchOnTheFieldPlacesTheCursor() throws Exception {
        tap(label(vertex("A"), "lengthLabel"));
        long now = SystemClock.uptimeMillis();
        // The tap filled the field with 50; a touch at x 0 puts the cursor at the start, so the 7
        // goes in front and gives 750.
        field().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 1, 0));
        field().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 1, 0));
        type("7");
        assertEquals("750", field().getText().toString());
        // Delete removes the character after the cursor: from 7|50 it takes the 5, leaving 70.
        type("<");
        assertEquals("70", field().getText().toString());
    }

    @Test
    public void anEmptyEntryOrALonePointLeavesTheValue() throws Exception {
        enter(label(vertex("A"), "lengthLabel"), "\n");
        assertEquals(50, Double.parseDouble(text(vertex("A"), "lengthLabel")), 1e-9);
        // side.getAngle() on A's side reads 50, so the model value held as well as the label text.
        assertEquals(50, vertex("A").side.getAngle(), 1e-9);
        enterKeepsTheLabel("A", "angleLabel", "\n");
        enterKeepsTheLabel("A", "angleLabel", ".\n");
        assertEquals(60, vertex("A").getAngle(), 1e-9);
        assertEquals(60, vertex("B").getAngle(), 1e-9);

        // Bearings in DMS and in decimal mode, then a coordinate field.
        click(R.id.wcb_button);
        enterKeepsTheLabel("C", "wcbLabel", "\n");
        String bearing = text(vertex("C"), "wcbLabel");
        tap(label(vertex("C"), "wcbLabel"));
        // dms_key toggles out of the DMS mode that launch sets, so this lone point is entered in
        // the other mode.
        key(R.id.dms_key);
        clearField();
        type(".\n");
        assertEquals(bearing, text(vertex("C"), "wcbLabel"));
        click(R.id.coords_button);
        enterKeepsTheLabel("A", "coordELabel", ".\n");
        // 500 is A's starting easting, so the lone point left the coordinate unchanged.
        assertEquals(500, coordinates(vertex("A"))[0], 1e-9);
    }

    /**
     * Clears the label's field, enters keys and checks that the label shows what it showed before.
     */
    private void enterKeepsTheLabel(String name, String which, String keys) throws Exception {
        String shown = text(vertex(name), which);
        enter(label(vertex(name), which), keys);
        assertEquals(shown, text(vertex(name), which));
    }
}
