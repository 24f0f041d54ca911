/*
 * Builds a fresh CoolDialog from the flat_dialog layout on every show call, fills in the title and
 * message, and gives it a single button that dismisses it.
 */
package unnamed;

import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import tri.angles.triangles.R;

/**
 * The help text in a CoolDialog, with one button that closes it.
 */
public class HelpDialog {

    private static final int MESSAGE_MIN_LINES = 5;

    private final AppCompatActivity activity;

    public HelpDialog(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void show(String title, String message) {
        final CoolDialog dialog = new CoolDialog(activity, R.layout.flat_dialog, MESSAGE_MIN_LINES);
        dialog.setDialogTitle(title);
        dialog.setMessage(message);
        Button close = new Button(activity);
        close.setOnClickListener(view -> dialog.dismiss());
        // The label is the platform's own OK string, so it follows the device language.
        dialog.setButton(close, activity.getString(android.R.string.ok));
        dialog.show();
    }
}
