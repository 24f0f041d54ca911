/*
 * Clicks each label group's button and checks which label texts stay visible. It then checks the
 * stored preferences and that they survive a restart of the activity. A second test checks that
 * resection hides angles and lengths, shows bearings and coordinates, and stores its switches as
 * true.
 */
package org.dradenor.common.triangle;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import tri.angles.triangles.R;
import unnamed.ThemePrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LabelTogglesTest extends TriangleScreen {

    @Test
    public void eachGroupTogglesAndIsRememberedAcrossARestart() throws Exception {
        click(R.id.angles_button);
        // With angles hidden, only the three 50.000 lengths remain visible.
        assertEquals(Arrays.asList("50.000", "50.000", "50.000"), shown());
        click(R.id.length_button);
        assertEquals(Collections.emptyList(), shown());
        click(R.id.wcb_button);
        // Bearings appear in degrees, minutes and seconds because launch sets dmsMode.
        assertEquals(Arrays.asList("210\u02da00'00\"", "330\u02da00'00\"", "90\u02da00'00\""), shown());
        click(R.id.coords_button);
        // containsAll rather than equals because A and B share the northing 143.301 and the order
        // of coordinate labels is not checked.
        assertTrue(shown().containsAll(Arrays.asList("500.000", "143.301", "550.000", "525.000", "100.000")));
        // The two hidden groups are stored as the string false under angle992 and length135.
        assertEquals("false", ThemePrefs.getPref("angle992"));
        assertEquals("false", ThemePrefs.getPref("length135"));

        restart();
        // Angles and lengths stay off; coordinates and bearings start off.
        assertEquals(Collections.emptyList(), shown());
        click(R.id.length_button);
        // Turning lengths on again shows the same three values, so the saved switch alone kept
        // them hidden.
        assertEquals(Arrays.asList("50.000", "50.000", "50.000"), shown());
    }

    @Test
    public void resectionShowsCoordinatesAndBearingsOnly() throws Exception {
        click(R.id.resection_button);
        assertFalse(shown().contains("60"));
        assertFalse(shown().contains("50.000"));
        assertTrue(shown().containsAll(Arrays.asList("90\u02da00'00\"", "500.000", "100.000")));
        assertEquals("true", ThemePrefs.getPref("resection33"));
        assertEquals("true", ThemePrefs.getPref("coord124"));
        assertEquals("true", ThemePrefs.getPref("wcb99"));
    }
}
