/*
 * Moves the panel with view animations lasting SLIDE_DURATION ms: expand slides it in sideways
 * from beyond the nearer screen edge, and collapse slides it back out and then hides it.
 */
package org.dradenor.common.panels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A panel that slides in over the screen. Expanded it is VISIBLE; collapsed it slides out and
 * ends INVISIBLE, so callers decide by visibility which to do.
 */
public class SlidingPanel extends LinearLayout {

    private static final long SLIDE_DURATION = 250;

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Slides up from the bottom edge.
     */
    public void slideIn() {
        setTranslationY(getHeight());
        animate().translationY(0).setDuration(SLIDE_DURATION).start();
    }

    public void expand() {
        setVisibility(VISIBLE);
        bringToFront();
        setTranslationX(sideOffset());
        animate().translationX(0).setDuration(SLIDE_DURATION).start();
    }

    public void collapse() {
        animate().translationX(sideOffset()).setDuration(SLIDE_DURATION)
                .withEndAction(() -> {
                    setVisibility(INVISIBLE);
                    // Reset after hiding, so the hidden panel sits at its layout position and the
                    // next expand sets its own start offset.
                    setTranslationX(0);
                }).start();
    }

    /**
     * Out past the nearer side edge of the screen.
     */
    private float sideOffset() {
        int parentWidth = ((View) getParent()).getWidth();
        // Example: parent 1000 wide, panel left 100 and width 200; its centre 200 is below 500, so
        // −300 puts its right edge at 0.
        return getLeft() + getWidth() / 2 < parentWidth / 2 ? -getRight() : parentWidth - getLeft();
    }
}
