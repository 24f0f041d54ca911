/*
 * Adds nothing to SlidingPanel: a separate type with the same sliding, built through the
 * layout-inflation constructor.
 */
package org.dradenor.common.panels;

import android.content.Context;
import android.util.AttributeSet;

public class SlidingPanelColorChooser extends SlidingPanel {

    public SlidingPanelColorChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
