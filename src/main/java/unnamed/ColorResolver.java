package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * A colour resource of a context, through androidx.core's ContextCompat.
 */
public class ColorResolver extends ContextCompat {

    public static int resolveColor(Context context, int id) {
        return getColor(context, id);
    }
}
