/*
 * Clicks the help button and inspects the dialog that Robolectric records as the latest one. The
 * first child of its title layout must show the app title and its text view the help message, and
 * clicking the first child of its button row must close it.
 */
package org.dradenor.common.triangle;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tri.angles.triangles.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HelpTest extends TriangleScreen {

    @Test
    public void theHelpButtonShowsTheHelpText() {
        click(R.id.help_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup title = dialog.findViewById(R.id.cool_dialog_title_layout);
        assertEquals(activity.getString(R.string.app_title), ((TextView) title.getChildAt(0)).getText().toString());
        TextView message = dialog.findViewById(R.id.cool_dialog_text);
        assertEquals(activity.getString(R.string.triangle_help_message), message.getText().toString());
        ViewGroup buttons = dialog.findViewById(R.id.cool_dialog_button_view);
        buttons.getChildAt(0).performClick();
        // idle() runs whatever the button click posted to the main looper before the dialog is
        // checked.
        idle();
        assertFalse(dialog.isShowing());
    }
}
