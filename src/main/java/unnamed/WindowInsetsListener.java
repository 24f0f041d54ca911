package unnamed;

import android.view.View;

/**
 * Receives a view's insets and returns the wrapper to use afterwards.
 */
public interface WindowInsetsListener {
    /** Invoked when the app received window insets. */
    WindowInsetsWrapper onApplyInsets(View v, WindowInsetsWrapper insets);
}
