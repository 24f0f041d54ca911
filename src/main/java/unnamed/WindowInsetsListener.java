package unnamed;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

/**
 * Receives a view's insets and returns the insets to use afterwards.
 */
public interface WindowInsetsListener {
    /** Invoked when the app received window insets. */
    WindowInsetsCompat onApplyInsets(View v, WindowInsetsCompat insets);
}
