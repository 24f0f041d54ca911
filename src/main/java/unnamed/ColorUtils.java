package unnamed;

import androidx.core.content.ContextCompat;

/**
 * A colour or colour state list resource of a context, through androidx.core's ContextCompat.
 */
public class ColorUtils extends ContextCompat {
}
