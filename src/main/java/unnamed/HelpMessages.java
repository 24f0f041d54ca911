/*
 * Returns the triangle help text by reading a string resource through the given activity.
 */
package unnamed;

import androidx.appcompat.app.AppCompatActivity;

import tri.angles.triangles.R;

public class HelpMessages {
    public static String getHelpMessage(AppCompatActivity activity) {
        return activity.getString(R.string.triangle_help_message);
    }
}
