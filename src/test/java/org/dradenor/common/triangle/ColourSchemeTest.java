/*
 * Checks that choosing black-on-white from the colours panel recolours the canvas, the web page,
 * labels, fields and keys, collapses the panel, and stores the choice. After a restart the stored
 * scheme is back, and the tutorial overlay appears, ignores a tap and leaves after 20 seconds.
 */
package org.dradenor.common.triangle;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;

import tri.angles.triangles.R;
import unnamed.ThemePrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ColourSchemeTest extends TriangleScreen {

    private int canvasColour() {
        // Throws ClassCastException if the canvas background is anything but a plain colour
        // drawable.
        return ((ColorDrawable) view(R.id.tri_custom_drawable_view_xml).getBackground()).getColor();
    }

    private TextView overlay() {
        ViewGroup content = view(android.R.id.content);
        // The overlay is found as the content frame's last child, which is where TutorialOverlay
        // adds it.
        View top = content.getChildAt(content.getChildCount() - 1);
        return top instanceof TextView ? (TextView) top : null;
    }

    @Test
    public void blackOnWhiteRecoloursEverythingAndIsRemembered() throws Exception {
        // The default scheme, white-on-black, gives a black canvas before anything is chosen.
        assertEquals(Color.BLACK, canvasColour());
        assertNull(overlay());
        pageLoads();
        click(R.id.colors_button_tri);
        click(R.id.black_on_white);
        assertEquals(Color.WHITE, canvasColour());
        assertTrue(pageCalls().contains("javascript:setClassBackgroundWhite()"));
        assertTrue(pageCalls().contains("javascript:setFontColor(\"#000000\")"));
        assertEquals(Color.BLACK, label(vertex("A"), "angleLabel").getCurrentTextColor());
        assertEquals(Color.BLACK, field().getCurrentTextColor());
        assertEquals(Color.BLACK, ((Button) view(R.id.button5)).getCurrentTextColor());
        // The swatch tap also collapses the colours panel, which ends INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, view(R.id.colors_sliding_panel).getVisibility());
        assertEquals(R.id.black_on_white, ThemePrefs.getStoredTheme());

        restart();
        assertEquals(R.id.black_on_white, ThemePrefs.getInstance().getThemeId());
        assertEquals(Color.WHITE, canvasColour());
        // The tutorial shows over the screen, takes no tap, and goes after its 20 seconds.
        assertNotNull(overlay());
        assertEquals(activity.getString(R.string.tutorial_text), overlay().getText().toString());
        overlay().performClick();
        assertNotNull(overlay());
        idleFor(20000);
        assertNull(overlay());
    }
}
