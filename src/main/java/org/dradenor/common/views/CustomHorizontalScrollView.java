package org.dradenor.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 *  Scroll view holding a runnable that polls the scroll position and notifies a listener once it stops changing.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView
{
    private HorizontalScrollStopListener listener;
    private int lastScrollX;
    private int scrollDelay = 100;
    /**
     * Runs every scrollDelay (100) ms. If the position matches the last read, it notifies the
     * listener, if set, and stops; otherwise it records the position and reposts. lastScrollX
     * starts at 0, so a first read of 0 reports a stop at once.
     */
    private Runnable scrollRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            int scrollX = getScrollX();
            if(lastScrollX - scrollX == 0)
            {
                if(listener != null)
                    listener.onScrollStopped();
            }
            else
            {
                lastScrollX = getScrollX();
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


    public CustomHorizontalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    public void setOnScrollStoppedListener(HorizontalScrollStopListener listener)
    {
        this.listener = listener;
    }


    public interface HorizontalScrollStopListener
    {
        void onScrollStopped();
    }
}
