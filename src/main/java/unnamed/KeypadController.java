/*
 * Builds a numeric keypad panel and turns its button clicks into key events handled on the main
 * thread. A click only queues the pressed view, and only while the keypad is visible. A background
 * loop started by show posts a dispatcher to the main looper about every 10 ms, and each run takes
 * at most one queued view and passes it to onKeyClick, which maps it to a listener callback. show
 * and hide switch visibility with a slide-in and an 800 ms fade, and resume or pause that loop
 * through the paused flag and the lock monitor. Key sizes come from the width given to the
 * constructor, and colours and icons come from ThemePrefs.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.dradenor.common.panels.SlidingPanel;

import tri.angles.triangles.R;

public class KeypadController {
    private SlidingPanel panel;
    private boolean visible = false;
    private KeypadListener listener;
    private Typeface typeface;
    /**
     * Shared by every instance because it is static. It holds clicked views in arrival order;
     * enqueueClick fills it on the UI thread and each dispatcher run drains one view.
     */
    private static final ConcurrentLinkedQueue clickQueue = new ConcurrentLinkedQueue();
    private DismissListener enterListener;
    private int width;
    /**
     * Set true by the loop thread itself when it begins and set false by stopThread, which ends
     * the loop after its current pass.
     */
    private boolean running = false;
    /**
     * Read at the top of each loop pass; while it is true the loop blocks instead of posting the
     * dispatcher.
     */
    private boolean paused = false;
    /**
     * Monitor the paused loop waits on; stopThread and resumeThread notify it after clearing
     * paused.
     */
    private Object lock;
    /**
     * Chooses the on or off icon for the dms key in applyTheme.
     */
    private boolean dmsOn = true;
    private LayoutInflater inflater;
    /**
     * Set false when the loop starts and true once the thread has left the loop.
     */
    private boolean threadStopped;
    private Thread thread;
    private Runnable clickDispatcher;
    /**
     * The fade started by hide, kept so show can cancel it; reset to null when the fade ends or is
     * cancelled.
     */
    ObjectAnimator fadeAnimator = null;
    /**
     * Extra key receivers notified after the main listener; each show clears them.
     */
    private ArrayList listeners;

    /**
     * The panel is inflated without being attached to the given parent and starts INVISIBLE, so
     * the caller must add it to a view tree. Its keys are sized and wired to the click queue
     * before any show.
     */
    public KeypadController(LayoutInflater inflater, ViewGroup view, int width) {
        this.inflater = inflater;
        lock = new Object();
        this.width = width;
        panel = (SlidingPanel) this.inflater.inflate(R.layout.numeric_keypad, view, false);
        panel.setVisibility(View.INVISIBLE);
        sizeKeys();
        attachClickListeners();
        // Created after the click listeners are attached, which works because clicks are only
        // queued and dispatch happens later through the loop.
        listeners = new ArrayList();
    }

    /**
     * Passes a character key to the main listener first, then to each extra listener in insertion
     * order. The main listener must already be set by show or setKeypadListener, or the first call
     * throws a NullPointerException.
     */
    private void dispatchKey(String key) {
        listener.onKeyInput(key);
        ListIterator listenerIter = listeners.listIterator();
        while (listenerIter.hasNext()) {
            KeypadListener listener = (KeypadListener) listenerIter.next();
            listener.onKeyInput(key);
        }
    }

    /**
     * Runs on the UI thread for every key click; clicks made while hidden are dropped here, so a
     * fading keypad takes no input.
     */
    private void enqueueClick(View v) {
        if (visible) {
            clickQueue.add(v);
        }
    }

    /**
     * Regular keys take a third of the width and wide keys a fifth, each with a height equal to
     * its width minus two fifths of it. For a width of 1080, regular keys are 360 by 216 (360 -
     * 720/5) and wide keys are 216 by 130 (216 - 432/5).
     */
    private void sizeKeys() {
        int buttonWidth = width / 3;
        int buttonHeight = buttonWidth - ((buttonWidth * 2) / 5);
        int wideWidth = width / 5;
        int wideHeight = wideWidth - ((wideWidth * 2) / 5);

        View container = panel.findViewById(R.id.keypad_container);
        ListIterator iter = container.getTouchables().listIterator();
        while (iter.hasNext()) {
            View button = (View) iter.next();
            if (button.getId() == R.id.delkey45 ||
                    button.getId() == R.id.dms_key ||
                    button.getId() == R.id.key3d ||
                    button.getId() == R.id.dbkey ||
                    button.getId() == R.id.minus_key) {
                // elements that are scaled to the height are size-constrained
                if (button instanceof Button) {
                    ((Button) button).setWidth(wideWidth);
                    ((Button) button).setHeight(wideHeight);
                } else if (button instanceof ImageButton) {
                    // Image keys get the wide width but fill the row's height, and their icon is
                    // inset by equal padding on all sides.
                    button.setLayoutParams(new LinearLayout.LayoutParams(wideWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                    // Dividing before multiplying rounds down to a multiple of 13: with wideHeight
                    // 130 this gives (130/27)*13 = 4*13 = 52.
                    int padding = (wideHeight / 27) * 13;
                    button.setPadding(padding, padding, padding, padding);
                }
            } else {
                // ImageButtons outside the five wide ids keep the sizes from their layout.
                if (button instanceof Button) {
                    ((Button) button).setWidth(buttonWidth);
                    ((Button) button).setHeight(buttonHeight);
                }
            }
        }
        // Marks the panel for a new layout so the changed sizes are measured again.
        panel.forceLayout();
    }
    /**
     * The loop only posts work. The dispatcher it posts calls onKeyClick on the main looper's
     * thread, where views may be touched.
     */
    private synchronized void startClickThread() {
        final Handler handler = new Handler(Looper.getMainLooper());

        clickDispatcher = new Runnable() {
            @Override
            public void run() {
                // At most one view is taken per run, so a burst of clicks is spread over
                // successive ticks about 10 ms apart.
                if (clickQueue.isEmpty() != true) {
                    View button = (View) clickQueue.poll();
                    onKeyClick(button);
                }
            }
        };

        thread = new Thread() {
            public void run() {
                // running is set here, inside the new thread, and not in startClickThread.
                threadStopped = false;
                running = true;
                while (running) {

                    // Blocks until resumeThread or stopThread clears paused and notifies lock. The
                    // flag is read again under the lock, so a resume that came before the wait is
                    // not lost.
                    if (paused) {
                        try {
                            synchronized (lock) {
                                while (paused) {
                                    lock.wait();
                                }
                            }
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                    }

                    // The 1 ms post moves the click handling onto the main thread; the loop thread
                    // never touches views itself.
                    handler.postDelayed(clickDispatcher, 1);

                    try {
                        // Sets the tick rate, which limits handling to roughly 100 dispatcher
                        // runs, and so 100 keys, per second.
                        Thread.sleep(10);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
                threadStopped = true;
            }
        };
        thread.start();
    }

    public SlidingPanel getPanel() {
        return panel;
    }

    /**
     * visible is checked again because a click may have been queued just before hide. Control keys
     * call their own callback and return without reaching dispatchKey. Digits, period and minus
     * become one-character strings, and any other id is ignored.
     */
    public void onKeyClick(View v) {
        if (visible) {
            String key = "";
            switch (v.getId()) {
                case R.id.dbkey:
                    listener.onUnused();
                    return;
                case R.id.key3d:
                    listener.onSecondaryKey();
                    return;
                case R.id.dms_key:
                    listener.onDmsToggle();
                    return;
                case R.id.delkey45:
                    listener.onDeleteKey();
                    // Delete is the only control key that also reaches the extra listeners.
                    ListIterator listenerIter = listeners.listIterator();
                    while (listenerIter.hasNext()) {
                        KeypadListener listener = (KeypadListener) listenerIter.next();
                        listener.onDeleteKey();
                    }
                    return;
                case R.id.button0:
                    key = "0";
                    break;
                case R.id.button1:
                    key = "1";
                    break;
                case R.id.button2:
                    key = "2";
                    break;
                case R.id.button3:
                    key = "3";
                    break;
                case R.id.button4:
                    key = "4";
                    break;
                case R.id.button5:
                    key = "5";
                    break;
                case R.id.button6:
                    key = "6";
                    break;
                case R.id.button7:
                    key = "7";
                    break;
                case R.id.button8:
                    key = "8";
                    break;
                case R.id.button9:
                    key = "9";
                    break;
                // Enter goes to the dismiss listener, which must already be set by
                // setEnterListener.
                case R.id.buttonenter:
                    enterListener.onDismiss();
                    return;
                case R.id.buttonperiod:
                    key = ".";
                    break;
                case R.id.minus_key:
                    key = "-";
                    break;
                default:
                    return;
            }
            dispatchKey(key);
        }
    }

    /**
     * Styles every key with the theme's key colour, background and icons. The five wide keys are
     * also looked up through the activity; any the activity cannot find come back null and are
     * skipped below.
     */
    public void applyTheme(AppCompatActivity activity) {
        panel.setBackgroundColor(0x00000000);
        // SRC_ATOP tints only the opaque pixels of each icon with the key colour.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(ContextCompat.getColor(activity, ThemePrefs.getInstance().getKeyColor()), PorterDuff.Mode.SRC_ATOP);
        // find all the buttons that need to be styled
        View container = panel.findViewById(R.id.keypad_container);
        // A key found both in the container and through the activity is styled twice with the same
        // values.
        ArrayList buttons = container.getTouchables();
        buttons.add(activity.findViewById(R.id.dms_key));
        buttons.add(activity.findViewById(R.id.key3d));
        buttons.add(activity.findViewById(R.id.delkey45));
        buttons.add(activity.findViewById(R.id.dbkey));
        buttons.add(activity.findViewById(R.id.minus_key));

        ListIterator iter = buttons.listIterator();
        while (iter.hasNext()) {
            View button = (View) iter.next();
            if (null == button) {
                continue;
            }

            if (button instanceof Button) {
                Button btn = (Button) button;
                if (btn != null) {
                    btn.setTextColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getKeyColor()));
                    btn.setTypeface(this.typeface);
                    btn.setBackgroundResource(ThemePrefs.getInstance().getKeyBackground());
                }
            } else if (button instanceof ImageButton) {
                ImageButton btn = (ImageButton) button;
                if (btn != null) {
                    if (btn.getId() == panel.findViewById(R.id.dbkey).getId()) {
                        btn.setImageDrawable(activity.getResources().getDrawable(ThemePrefs.getInstance().getDbKeyIcon()));
                    } else if (btn.getId() == panel.findViewById(R.id.minus_key).getId()) {
                        btn.setImageDrawable(activity.getResources().getDrawable(ThemePrefs.getInstance().getMinusKeyIcon()));
                    } else if (btn.getId() == panel.findViewById(R.id.dms_key).getId()) {
                        if (true == dmsOn) {
                            btn.setImageDrawable(activity.getResources().getDrawable(ThemePrefs.getInstance().getDmsOnIcon()));
                        } else {
                            btn.setImageDrawable(activity.getResources().getDrawable(ThemePrefs.getInstance().getDmsOffIcon()));
                        }
                    } else if (btn.getId() == panel.findViewById(R.id.delkey45).getId()) {
                        btn.setImageDrawable(activity.getResources().getDrawable(ThemePrefs.getInstance().getDeleteKeyIcon()));
                    }
                    btn.setBackgroundResource(ThemePrefs.getInstance().getKeyBackground());
                    // The tint is applied after the icon is set so that the new drawable receives
                    // it.
                    btn.getDrawable().setColorFilter(filter);
                }
            }
        }
    }

    public void setEnterListener(DismissListener listener) {
        this.enterListener = listener;
    }

    public void setKeypadListener(KeypadListener l) {
        this.listener = l;
    }

    public void hideKey3d() {
        panel.findViewById(R.id.key3d).setVisibility(View.INVISIBLE);
        panel.findViewById(R.id.key3d).setClickable(false);
    }

    /**
     * The listener passed here becomes the only receiver, because the extra listeners are dropped.
     * The loop is started on first use and resumed if hide paused it.
     */
    public void show(KeypadListener l) {
        listeners.clear();
        this.listener = l;
        // running is false before the first loop starts and again after stopThread, so a later
        // show starts a new loop.
        if (running == false) {
            startClickThread();
        }
        if (paused) {
            resumeThread();
        }
        visible = true;
        // A fade still running from hide is cancelled first. Its cancel callback sets the panel
        // INVISIBLE, so the alpha and visibility changes below must come after it.
        if (fadeAnimator != null) {
            if (fadeAnimator.isStarted()) {
                if (fadeAnimator.isRunning()) {
                    fadeAnimator.cancel();
                }
            }
        }
        // The fade leaves alpha at or near 0, so it is restored before the panel is shown.
        panel.setAlpha(1);
        panel.setVisibility(View.VISIBLE);
        panel.findViewById(R.id.keypad_container).setVisibility(View.VISIBLE);
        panel.bringToFront();
        panel.slideIn();
    }

    public void hideDbKey() {
        panel.findViewById(R.id.dbkey).setVisibility(View.INVISIBLE);
    }

    /**
     * Stops accepting clicks at once, drops those not yet handled, and pauses the loop. The panel
     * becomes INVISIBLE only when the 800 ms fade ends or is cancelled.
     */
    public void hide() {
        visible = false;
        // Dropping the queued clicks keeps presses made just before hide from arriving after it.
        clickQueue.clear();
        pauseThread();
        // When the panel is already invisible there is no fade and no animator.
        if (panel.getVisibility() == View.VISIBLE) {
            fadeAnimator = ObjectAnimator.ofFloat(panel, "alpha", 0);
            fadeAnimator.setDuration(800);
            fadeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    panel.setVisibility(View.INVISIBLE);
                    fadeAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    panel.setVisibility(View.INVISIBLE);
                    fadeAnimator = null;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            fadeAnimator.start();
        }
    }

    /**
     * Only sets the flag; the loop sees it at its next pass, so it can still post one more
     * dispatcher run, which finds the queue that hide cleared.
     */
    public void pauseThread() {
        paused = true;
    }

    /**
     * Each Button or ImageButton in the container gets a listener that only enqueues; calling this
     * again replaces those listeners instead of adding more.
     */
    public void attachClickListeners() {
        ListIterator iter = panel.findViewById(R.id.keypad_container).getTouchables().listIterator();
        while (iter.hasNext()) {
            View button = (View) iter.next();
            if (button instanceof Button || button instanceof ImageButton) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        enqueueClick(view);
                    }
                });
            }
        }
    }

    /**
     * A paused loop is parked in lock.wait, so paused is cleared and the lock is notified. The
     * loop then leaves the wait, posts once more and sees running false. A loop that is not paused
     * exits after its current sleep.
     */
    public synchronized void stopThread() {
        if (running) {
            running = false;
            if (paused) {
                paused = false;
                synchronized (lock) {
                    lock.notify();
                }
            }
        }
    }

    /**
     * Wakes the loop only if it is running; with no loop, clearing paused is enough and the next
     * loop starts unpaused.
     */
    public synchronized void resumeThread() {
        if (paused) {
            paused = false;
            if (running) {
                synchronized (lock) {
                    lock.notify();
                }
            }
        }
    }
}
