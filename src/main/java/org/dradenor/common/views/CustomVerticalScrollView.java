package org.dradenor.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 *  Scroll view holding a runnable that polls the scroll position and notifies a listener once it stops changing.
 */
public class CustomVerticalScrollView extends ScrollView
{
    private VerticalScrollStopListener listener;
    private int lastScrollY;
    private int scrollDelay = 100;
    /**
     * Runs every scrollDelay (100) ms. If the position matches the last read, it notifies the
     * listener, if set, and stops; otherwise it records the position and reposts. lastScrollY
     * starts at 0, so a first read of 0 reports a stop at once.
     */
    private Runnable scrollRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            int scrollY = getScrollY();
            if(lastScrollY - scrollY == 0)
            {
                if(listener != null)
                    listener.onScrollStopped();
            }
            else
            {
                lastScrollY = getScrollY();
                postDelayed(scrollRunnable, scrollDelay);
            }
        }
    };


    /**
     * Every change of position starts the poll again, so it reports once the position has held
     * still for scrollDelay.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        removeCallbacks(scrollRunnable);
        postDelayed(scrollRunnable, scrollDelay);
    }


    public CustomVerticalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    /**
     * Takes every touch from the canvas inside, so the touch listener set on this view sees each
     * one. The scroll view still records the touch's start here, so a drag that the listener
     * leaves to it scrolls vertically.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        super.onInterceptTouchEvent(event);
        return true;
    }


    public void setOnScrollStoppedListener(VerticalScrollStopListener listener)
    {
        this.listener = listener;
    }


    public interface VerticalScrollStopListener
    {
        void onScrollStopped();
    }
}
