/*
 * Callback, extending LayoutCallback, that receives a child view's bounds, its child index and an
 * int array.
 */
package unnamed;

import android.view.View;

public interface ChildLayoutListener extends LayoutCallback {
    void onChildLayout(
            View view,
            int left,
            int top,
            int right,
            int bottom,
            int childIndex,
            int[] layoutCopy
    );
}
