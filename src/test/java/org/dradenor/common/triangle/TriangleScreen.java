/*
 * Base for the UI tests. Before each test it resets dmsMode, builds and sets up TriangleActivity
 * and drains the main looper; after each test it destroys the activity unless that is already
 * done. Helpers find vertices by walking next from TriangleState.getFirst(), find labels by
 * walking the canvas's view tree and read private fields by reflection. They turn taps, holds and
 * keypad strings into dispatched touches and clicks. Keypad clicks pass through a static queue
 * served by the keypad's own thread, so key() polls that queue while advancing the looper.
 */
package org.dradenor.common.triangle;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.dradenor.common.views.TriangleCoordinateView;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import tri.angles.triangles.R;
import unnamed.KeypadController;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts TriangleActivity as Android does and drives it as a user does: touches on the canvas,
 * clicks on its buttons and keypad keys. Each test ends by destroying the activity, which stops
 * the keypad's click loop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TriangleScreen.RecordingWebView.class)
public abstract class TriangleScreen {

    /**
     * Keeps every URL the data values page is sent, the javascript: calls among them.
     */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * One list per WebView shadow; pageLoads clears it so that tests see only the calls made
         * after the page reported loading.
         */
        final List<String> urls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            // super keeps ShadowWebView's own last-loaded URL, which pageLoads reads.
            super.loadUrl(url);
        }
    }

    protected ActivityController<TriangleActivity> controller;
    protected TriangleActivity activity;

    @Before
    public void launch() {
        // A new process starts in DMS mode.
        TriangleActivity.dmsMode = true;
        // setup() runs the activity through create, start, resume and becoming visible, so the
        // screen is fully up before the test body runs.
        controller = Robolectric.buildActivity(TriangleActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void close() {
        // The check keeps a second destroy from running on an activity that is already destroyed.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Idling after teardown lets work posted during destroy run before the next test launches.
        idle();
    }

    protected void restart() {
        // restart replaces controller and activity, so views or labels fetched before it belong to
        // the old activity; launch also sets dmsMode back to true.
        close();
        launch();
    }

    protected void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected void idleFor(long milliseconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idleFor(1000);
    }

    protected TriangleState vertex(String name) {
        // Follows next from getFirst() until the name matches, so name must be one of the
        // vertices' names.
        TriangleState state = TriangleState.getFirst();
        while (!state.getName().equals(name)) {
            state = state.next;
        }
        return state;
    }

    protected List<TriangleCoordinateView> labels() {
        List<TriangleCoordinateView> found = new ArrayList<>();
        // Labels come back in depth-first child order of the canvas's view tree; shown() and
        // label(text, index) both use that order.
        collect(view(R.id.tri_custom_drawable_view_xml), found);
        return found;
    }

    private void collect(ViewGroup group, List<TriangleCoordinateView> found) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A TriangleCoordinateView is collected without searching inside it; only other
            // ViewGroups are descended into.
            if (child instanceof TriangleCoordinateView) {
                found.add((TriangleCoordinateView) child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child, found);
            }
        }
    }

    /**
     * The texts of the visible labels.
     */
    protected List<String> shown() {
        List<String> texts = new ArrayList<>();
        for (TriangleCoordinateView label : labels()) {
            // isShown requires the view and all its ancestors to be visible, so labels inside a
            // hidden group are left out.
            if (label.isShown()) {
                texts.add(label.getText().toString());
            }
        }
        return texts;
    }

    protected TriangleCoordinateView label(String text) {
        return label(text, 0);
    }

    /**
     * The visible label with this text, counting from 0 in the canvas's order.
     */
    protected TriangleCoordinateView label(String text, int index) {
        for (TriangleCoordinateView label : labels()) {
            // index-- runs only for a shown label with matching text, so it counts matches, and
            // the match reached at zero is returned. For example, label("50.000", 1) skips the
            // first visible 50.000 and returns the second.
            if (label.isShown() && label.getText().toString().equals(text) && index-- == 0) {
                return label;
            }
        }
        throw new AssertionError("no label " + text + " in " + shown());
    }

    /**
     * A vertex's own label: angleLabel, lengthLabel (the side opposite it), wcbLabel, coordELabel
     * or coordNLabel.
     */
    protected TriangleCoordinateView label(TriangleState vertex, String which) throws Exception {
        // which must name a field declared on TriangleState itself, or getDeclaredField throws
        // NoSuchFieldException.
        Field field = TriangleState.class.getDeclaredField(which);
        field.setAccessible(true);
        return (TriangleCoordinateView) field.get(vertex);
    }

    protected String text(TriangleState vertex, String which) throws Exception {
        return label(vertex, which).getText().toString();
    }

    /**
     * A vertex's world coordinates, E then N.
     */
    protected double[] coordinates(TriangleState vertex) throws Exception {
        Field e = TriangleState.class.getDeclaredField("coordE");
        Field n = TriangleState.class.getDeclaredField("coordN");
        e.setAccessible(true);
        n.setAccessible(true);
        return new double[] {e.getDouble(vertex), n.getDouble(vertex)};
    }

    private void touch(View label, long heldFor) throws InterruptedException {
        View vertical = view(R.id.vertical_scroll_view_for_custom_canvas);
        View horizontal = view(R.id.horizontal_scroll_view_for_custom_canvas);
        TriangleCoordinateView target = (TriangleCoordinateView) label;
        // Touches go to the decor view, so the point is the label's canvas centre minus the
        // horizontal and vertical scroll offsets.
        float x = (float) target.getCoordCentreX() - horizontal.getScrollX();
        float y = (float) target.getCoordCentreY() - vertical.getScrollY();
        View window = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (heldFor > 0) {
            Thread.sleep(heldFor);
        }
        // The up's event time is heldFor after the down's, so the length of the press is carried
        // in the events themselves.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + heldFor, MotionEvent.ACTION_UP, x, y, 0));
        // 300 ms of looper time lets work posted by the touch, with delays up to that, run before
        // the caller reads state.
        idleFor(300);
    }

    protected void tap(View label) throws InterruptedException {
        touch(label, 0);
    }

    /**
     * A still finger, longer than the 300 ms that makes a touch a hold.
     */
    protected void hold(View label) throws Exception {
        touch(label, 400);
    }

    /**
     * Clicks a keypad key and waits until the keypad's click loop has handled it.
     */
    protected void key(int id) throws Exception {
        // clickQueue is static, so it is read with a null instance; clicks wait in it until the
        // keypad's thread takes them.
        Field field = KeypadController.class.getDeclaredField("clickQueue");
        field.setAccessible(true);
        Queue<?> queue = (Queue<?>) field.get(null);
        view(id).performClick();
        // Polls at most 500 times at 10 ms, about five seconds. The sleep lets the keypad thread
        // take the click, and idleFor lets anything it posted to the main looper run.
        for (int i = 0; i < 500 && !queue.isEmpty(); i++) {
            Thread.sleep(10);
            idleFor(1);
        }
        // Enter hides the keypad in an 800 ms fade.
        idleFor(id == R.id.buttonenter ? 1000 : 1);
    }

    /**
     * Types digits, "." and "-" on the keypad, "<" for delete and "\n" for Enter.
     */
    protected void type(String keys) throws Exception {
        for (char c : keys.toCharArray()) {
            switch (c) {
                case '.': key(R.id.buttonperiod); break;
                case '-': key(R.id.minus_key); break;
                case '<': key(R.id.delkey45); break;
                case '\n': key(R.id.buttonenter); break;
                // Any other character is looked up as the field R.id.button plus that character,
                // so '7' reads R.id.button7; a character with no such field throws
                // NoSuchFieldException.
                default: key(R.id.class.getField("button" + c).getInt(null));
            }
        }
    }

    /**
     * Taps the label, empties its field and types keys.
     */
    protected void enter(View label, String keys) throws Exception {
        tap(label);
        // The tap fills the field with the label's current value, so the field is emptied before
        // typing.
        clearField();
        type(keys);
    }

    protected EditText field() {
        return view(R.id.user_input_coord_e);
    }

    /**
     * Empties the edit field with the delete key.
     */
    protected void clearField() throws Exception {
        while (field().length() > 0) {
            // Each delete goes through key(), so the click loop has handled it before the length
            // is read again.
            key(R.id.delkey45);
        }
    }

    protected List<String> pageCalls() {
        // Shadow.extract returns the RecordingWebView installed by the Config annotation, so the
        // returned list is the live one.
        RecordingWebView page = Shadow.extract(view(R.id.data_values_web_view));
        return page.urls;
    }

    /**
     * The WebView reports the page loaded, as it does on a device; the calls so far are dropped.
     */
    protected void pageLoads() {
        WebView webView = view(R.id.data_values_web_view);
        RecordingWebView page = Shadow.extract(webView);
        // onPageFinished is called by hand with the last loaded URL. Afterwards the last URL must
        // be a javascript:setFontColor( call, which shows the handler ran, and clearing drops it
        // and every earlier call.
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        assertTrue(page.getLastLoadedUrl().startsWith("javascript:setFontColor("));
        pageCalls().clear();
    }

    protected String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the text of the R.id.text view inside the latest toast; returns null when no toast
        // has been shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }
}
