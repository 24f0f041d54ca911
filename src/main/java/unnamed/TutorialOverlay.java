/*
 * show posts one delayed task on the main looper; that task builds a full-screen TextView in the
 * scheme's colours, adds it last to the content frame so it lies on top, and posts its own
 * removal. startDelay is read when show runs, displayTime when that task runs, and dismissible at
 * each tap.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import tri.angles.triangles.R;

/**
 * A short tutorial text over the whole screen, shown after the start delay and taken away after
 * the display time. It takes every tap, and a tap closes it only when it is dismissible.
 */
public class TutorialOverlay {

    private final AppCompatActivity activity;
    private boolean dismissible = true;
    private long startDelay;
    private long displayTime;
    private TextView view;

    public TutorialOverlay(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    public void setStartDelay(int milliseconds) {
        startDelay = milliseconds;
    }

    public void setDisplayTime(int seconds) {
        // 1000L keeps the product in long; if this is never set, the time is 0 and removal follows
        // at once.
        displayTime = seconds * 1000L;
    }

    public void show() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            view = new TextView(activity);
            view.setText(R.string.tutorial_text);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(22);
            view.setPadding(40, 40, 40, 40);
            view.setTextColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getTextColor()));
            view.setBackgroundColor(ContextCompat.getColor(activity,
                    ThemePrefs.getInstance().getBackgroundColor()) & 0xE0FFFFFF);
            // Having a click listener makes the view clickable, so it consumes every tap even when
            // it is not dismissible.
            view.setOnClickListener(v -> {
                if (dismissible) {
                    remove();
                }
            });
            ((FrameLayout) activity.findViewById(android.R.id.content)).addView(view,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            handler.postDelayed(this::remove, displayTime);
        }, startDelay);
    }

    private void remove() {
        // Both a tap and the timer may call this; the parent check makes the later call do
        // nothing.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
