/*
 * Runs the triangle screen: a 32000 px square TriCustomDrawableView inside a vertical ScrollView
 * and a CustomHorizontalScrollView, a TriangleDrawer for the shape, toggle buttons whose state is
 * kept as "true"/"false" strings in ThemePrefs, a KeypadController keypad for editing a chosen
 * label, and a WebView listing values. A touch on the canvas pans, pinches and, on release, picks
 * the nearest label through selectNearestLabel; onTriangleChanged loads an entry into the E/N edit
 * fields and shows the keypad, the key callbacks edit inputBuffer, and onDismiss writes the result
 * back to the entry's tag. Most views live in static fields that onCreate fills, so the static
 * helpers only work after onCreate has run. Flings run as ScrollAnimationStep ticks paced by the
 * shared scrollSpeed, while a held zoom button drives a background loop that posts zoom steps to
 * uiHandler.
 */
package org.dradenor.common.triangle;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.dradenor.common.panels.SlidingPanelColorChooser;
import org.dradenor.common.panels.SlidingPanelControlButtons;
import org.dradenor.common.panels.SlidingPanelPowerAndOtherButtons;
import org.dradenor.common.panels.SlidingPanelTriangleDataValues;
import org.dradenor.common.triangle.TriangleController.LabelEntry;
import org.dradenor.common.triangle.TriangleController.PairEntry;
import org.dradenor.common.triangle.TriangleController.TextEntry;
import org.dradenor.common.views.CustomHorizontalScrollView;
import org.dradenor.common.views.TriangleCoordinateView;

import tri.angles.triangles.R;

import unnamed.AnimationConstants;
import unnamed.CoordinateResult;
import unnamed.DecimalParser;
import unnamed.DismissListener;
import unnamed.HelpDialog;
import unnamed.HelpMessages;
import unnamed.InputTouchHandler;
import unnamed.KeypadController;
import unnamed.KeypadListener;
import unnamed.NumberFormatter;
import unnamed.PointDelta;
import unnamed.PolarOffset;
import unnamed.ThemePrefs;
import unnamed.TutorialOverlay;

public class TriangleActivity extends AppCompatActivity 

        implements KeypadListener,
        DismissListener,
        TriangleListener
{


    private static String LOG_TAG = "TA";
    /**
     * Set once the data page finishes loading; until then updateDataValues and changeColorScheme
     * send it no JavaScript, and nothing is queued for later.
     */
    private static boolean webPageLoaded;
    /**
     * Static and true at start: onDismiss parses a TextEntry as DMS while it is set, and
     * onDmsToggle flips it and converts the buffer.
     */
    protected static boolean dmsMode = true;


    /**
     * Paddings and drawable area in pixels, recomputed by updateLayoutSizes whenever coordinate
     * labels are switched; drawWidth and drawHeight are the screen minus the paddings.
     */
    public static int leftPadding;
    public static int rightPadding;
    public static int screenWidth;
    public static int screenHeight;
    public static int drawWidth;
    public static int drawHeight;
    public static int topPadding;
    public static int bottomPadding;
    /**
     * These static views are filled in onCreate; static helpers such as hidePanels, addLabels and
     * updateDataValues use them without checks.
     */
    private static RelativeLayout rootLayout;
    private static ScrollView verticalScroll;
    private static CustomHorizontalScrollView horizontalScroll;

    private static TriCustomDrawableView drawableView;
    /**
     * Set to this in onCreate and used as the Context for every ContextCompat colour lookup,
     * instance methods included.
     */
    protected static TriangleActivity activity;

    private static ImageView zoomInButton;
    private static ImageView zoomOutButton;
    private static SlidingPanelControlButtons controlPanel;
    private static SlidingPanelTriangleDataValues dataValuesPanel;

    protected static SlidingPanelColorChooser colorPanel;


    private static SlidingPanelPowerAndOtherButtons powerPanel;
    private static ImageView colorsButtonTri;
    private static ImageView controlDrawerButton;

    private static ImageView dataValuesButton;
    private static WebView webView;



    /**
     * The most recent zoom loop started by startScrollThread.
     */
    private static Thread animationThread;
    /**
     * Keypad editing state: onTriangleChanged sets the entry and its controller, and
     * setUserInputTextFieldActive picks which edit field and which label text view receive keys.
     */
    private static TextView activeTextView;
    private static EditText activeEditText;
    private static TriangleController inputListener;
    private static TriangleController.TriangleEntry activeField;
    private ImageView coordsButton;
    private ImageView wcbButton;

    private ImageView centreButton;
    private ImageView lengthButton;


    private ImageView intersectButton;
    private ImageView anglesButton;
    private ImageView clockwiseButton;
    private ImageView resectionButton;

    private ImageView powerButton;
    private ImageView powerHelpButton;

    private ImageView newTriButton;

    private ImageView helpButton;

    private ImageView incentreButton;
    private ImageView alignButton;
    private ImageView rotate90Button;

    /**
     * Set to null by the power button after its thread is stopped, which is why the lifecycle
     * methods check it before use.
     */
    private KeypadController panelManager;
    private TriangleDrawer triangleDrawing;
    /**
     * Either "zoomIn" or "zoomOut"; each zoom button sets it before calling startScrollThread, and
     * the posted zoom step reads it on every run.
     */
    private String zoomMode;

    private HelpDialog helpDialog;
    private boolean animationRunning;
    /**
     * Chooses the wide or narrow side padding in updateLayoutSizes; read from the coords
     * preference in onCreate and changed by enableCoords and disableCoords.
     */
    private boolean coordsMode = true;


    public static int whiteOnBlackId = R.id.white_on_black;



    /**
     * 16000 px. The scroll targets subtract half the screen so this point lands mid-screen: on a
     * 1080 px wide screen the horizontal scroll goes to 16000 − 540 = 15460.
     */
    protected static int canvasCentre = 32000 / 2;


    /**
     * Every binding passed to addLabels; selectNearestLabel searches only these, so a label view
     * added to the canvas any other way can't be picked by a tap.
     */
    private static ArrayList<TriangleBinding> labelViews;

    /**
     * 32000: twice canvasCentre, so the centre sits mid-canvas.
     */
    private static int canvasSize = 2 * canvasCentre;
    /**
     * Text size of the labels in sp. Also a term in the side padding of updateLayoutSizes, so
     * changing it moves the layout.
     */
    public static int labelFontSize = 14;



    /**
     * Also the input length limit in onDigitEntered: from 12 characters on, a new key overwrites
     * instead of growing the text.
     */
    private static int maxDisplayLength = 12;

    /**
     * Text being edited, shared by the key handlers; cleared by onTriangleChanged and after a
     * successful onDismiss.
     */
    private static String inputBuffer = "";
    /**
     * Preference keys for the toggle buttons; each stores "true" or "false", written by the
     * matching enable and disable methods and replayed by refreshButtonColors.
     */
    private String intersectKey = "intersect33";
    private String wcbKey = "wcb99";
    private String coordsKey = "coord124";
    private String anglesKey = "angle992";
    private String lengthKey = "length135";
    private String resectionKey = "resection33";
    /**
     * Both 32000 and set as the canvas layout size in onCreate; canvasWidth is also the starting
     * shortest distance in selectNearestLabel, so any visible label nearer than that is a
     * candidate.
     */
    private int canvasWidth = canvasSize;
    private int canvasHeight = canvasWidth;
    /**
     * decimalPlaces and dmsDecimalPlaces feed NumberFormatter when showing and converting angles;
     * maxDigits and decimalLimit bound what onDigitEntered accepts before and after the point.
     */
    private int decimalPlaces = 7;
    private int dmsDecimalPlaces = 7;
    private int maxDigits = 8;
    private int decimalLimit = 7;
    /**
     * Milliseconds the zoom loop sleeps between posted zoom steps.
     */
    private int scrollDelay = 10;

    /**
     * Passed to setTextSize, which reads it in sp.
     */
    private int editTextSize = 20;


    private int coordPaddingDivisor = 7;
    /**
     * Pixels: a tap farther than this from every visible label's zoomed centre selects nothing.
     */
    private int snapDistance = 50;
    /**
     * Milliseconds: a touch held longer is passed to the controller's update with its second
     * argument true.
     */
    private long tapTimeout = 300;

    /**
     * Zoom loop control: animationPaused is true while a loop is running, scrollPaused is true
     * while no zoom button is held, and the loop waits on scrollLock during a pause.
     */
    private boolean animationPaused = false;
    private boolean scrollPaused = false;
    private Object scrollLock = new Object();
    /**
     * Finger position at the previous event of the current gesture; 0 means not yet set.
     */
    private float touchStartX = 0;
    private float touchStartY = 0;
    float touchX = 0;
    float touchY = 0;
    int scrollStartX = 0;


    /**
     * Pinch state: the vertical gap between the first two pointers now and at the previous event;
     * previousPinch 0 means no earlier sample.
     */
    float secondTouchY = 0;
    float previousPinch = 0;
    float pinchDistance = 0;
    float pinchDelta = 0;



    /**
     * Finger positions at the end and start of a gesture, read by flingScroll.
     */
    long upX, upY = 0;
    long downX, downY;
    /**
     * Wall-clock times of gesture start and release; touchStartTime 0 means no gesture is in
     * progress.
     */
    long touchStartTime;
    long touchEndTime;
    /**
     * Shared with ScrollAnimationStep: it is the delay in milliseconds before the next fling tick,
     * and the chain ends once it reaches the step's minSpeed.
     */
    double scrollSpeed = 1;
    /**
     * Set by ScrollAnimationThread when a fling is fast and read by the next fling thread;
     * flingScroll clears it before starting a pair.
     */
    boolean scrollFast = false;
    private static EditText coordEditText;
    private static EditText northEditText;
    private static LinearLayout userInputLayout;



    /**
     * Main-looper handler that the background zoom loop posts its steps to, so zoomIn and zoomOut
     * always run on the UI thread.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper());


    /**
     * Each triangle action changes the vertex, then moves the clockwise button to the new solved
     * point.
     */
    private void rotateAboutIncentre() {
        triangleDrawing.getVertex().rotateAboutIncentre();
        positionClockwiseButton();
    }

    private void alignToAxis() {
        triangleDrawing.getVertex().alignToAxis();
        positionClockwiseButton();

    }

    private void rotate90() {
        triangleDrawing.getVertex().rotateQuarter();
        positionClockwiseButton();
    }

    /**
     * Resets the view's zoom and the first triangle's scale to 1, scrolls to the canvas centre and
     * redraws; unlike resetView it keeps the triangle's shape and the fixed flags.
     */
    private void centreTriangle() {
        drawableView.clearScale();
        scrollToCentre();
        TriangleState.getFirst().setScaleFactor(1.0f);
        TriangleState.getFirst().refresh();
        drawableView.invalidate();
    }

    private void flingScroll() {
        // Speeds are pixels per millisecond between the gesture's first and last points. Moving
        // the finger up from y 800 to 500 in 150 ms gives speedY 2.0; a positive value makes
        // scrollY grow, so the content follows the finger.
        double deltaX = downX - upX;
        double deltaY = downY - upY;
        long deltaTime = touchEndTime - touchStartTime;

        // A zero duration is skipped; dividing by it would give an infinite or NaN speed.
        if (deltaTime > 0) {
            double speedX = deltaX / deltaTime;
            double speedY = deltaY / deltaTime;
            horizontalScroll.setSmoothScrollingEnabled(true);
            verticalScroll.setSmoothScrollingEnabled(true);
            scrollFast = false;
            // Arguments: start speed, decay 0.99, 60 as the minSpeed below which steps keep being
            // reposted, and divisor 0.99 applied to scrollSpeed on every step.
            smoothScroll(verticalScroll, true, speedY, 0.99, 60, 0.99);
            smoothScroll(horizontalScroll, false, speedX, 0.99, 60, 0.99);

        }
    }

    /**
     * Calls a function defined in the loaded data page; only the black_on_white theme gets the
     * white background, every other theme the black one. changeColorScheme checks webPageLoaded
     * before calling it.
     */
    public static void updateWebBackground() {
        if (ThemePrefs.getInstance().getThemeId() == R.id.black_on_white) {
            webView.loadUrl("javascript:setClassBackgroundWhite()");
        } else {
            webView.loadUrl("javascript:setClassBackgroundBlack()");
        }
    }

    /**
     * Scroll offsets that put canvasCentre in the middle of the screen; scrollToCentre uses the
     * same formulas.
     */
    public static int getScrollTargetX() {
        return (canvasCentre - screenWidth / 2);
    }

    public static int getScrollTargetY() {
        return (canvasCentre - screenHeight / 2);
    }

    /**
     * Collapses each of the four sliding panels that is currently visible, leaving the keypad
     * alone.
     */
    public static void hidePanels() {
        if (dataValuesPanel.getVisibility() == View.VISIBLE) {
            dataValuesPanel.collapse();
        }
        if (controlPanel.getVisibility() == View.VISIBLE) {
            controlPanel.collapse();
        }
        if (colorPanel.getVisibility() == View.VISIBLE) {
            colorPanel.collapse();
        }
        if (powerPanel.getVisibility() == View.VISIBLE) {
            powerPanel.collapse();
        }


    }

    /**
     * Each disable method follows one pattern: tint the button with the inactive colour, deselect
     * it, store "false" under its key, hide the matching labels and redraw. Its enable twin
     * reverses each step with the active colour.
     */
    private void disableAngles() {
        PorterDuffColorFilter filter = new PorterDuffColorFilter(
                ContextCompat.getColor(activity, ThemePrefs.getInstance().getInactiveColor()),
                PorterDuff.Mode.SRC_ATOP);
        anglesButton.getDrawable().setColorFilter(filter);
        anglesButton.setSelected(false);
        ThemePrefs.setPref("false", anglesKey);
        TriangleState.getFirst().hideAngleLabels();

        drawableView.invalidate();
    }

    /**
     * Hides before collapsing; showColorPanel does the reverse, making the panel visible and then
     * expanding it.
     */
    public static void hideColorPanel() {
        if (colorPanel.getVisibility() == View.VISIBLE) {
            colorPanel.setVisibility(View.INVISIBLE);
            colorPanel.collapse();
        }
    }

    private void disableCoords() {
        // coordsMode is cleared before updateLayoutSizes so the side padding drops to 5 before the
        // labels are refreshed and the clockwise button is placed.
        coordsMode = false;
        PorterDuffColorFilter filter = new PorterDuffColorFilter(
                ContextCompat.getColor(activity, ThemePrefs.getInstance().getInactiveColor()),
                PorterDuff.Mode.SRC_ATOP);
        coordsButton.getDrawable().setColorFilter(filter);
        coordsButton.setSelected(false);
        ThemePrefs.setPref("false", coordsKey);
        updateLayoutSizes(coordPaddingDivisor);
        TriangleState.getFirst().hideCoordLabels();
        TriangleState.getFirst().refresh();
        drawableView.invalidate();
        positionClockwiseButton();
    }

    private void disableIntersect() {
        PorterDuffColorFilter filter = new PorterDuffColorFilter(
                ContextCompat.getColor(activity, ThemePrefs.getInstance().getInactiveColor()),
                PorterDuff.Mode.SRC_ATOP);
        intersectButton.getDrawable().setColorFilter(filter);
        intersectButton.setSelected(false);
        ThemePrefs.setPref("false", intersectKey);
        // publishValues runs after the flag changes, so what it publishes reflects the new
        // setting.
        TriangleState.getFirst().setShowInnerCoords(false);
        TriangleState.getFirst().publishValues();
        drawableView.invalidate();
    }

    private void disableLength() {
        PorterDuffColorFilter filter = new PorterDuffColorFilter(
                ContextCompat.getColor(activity, ThemePrefs.getInstance().getInactiveColor()),
                PorterDuff.Mode.SRC_ATOP);
        lengthButton.getDrawable().setColorFilter(filter);
        lengthButton.setSelected(false);
        ThemePrefs.setPref("false", lengthKey);
        TriangleState.getFirst().hideLengthLabels();
        drawableView.invalidate();
    }

    /**
     * Only the button and its preference change; the angle, length, coordinate and bearing
     * settings that enableResection switched stay as they are.
     */
    private void disableResection() {
        PorterDuffColorFilter filter = new PorterDuffColorFilter(
                ContextCompat.getColor(activity, ThemePrefs.getInstance().getInactiveColor()),
                PorterDuff.Mode.SRC_ATOP);
        resectionButton.getDrawable().setColorFilter(filter);
        resectionButton.setSelected(false);
        ThemePrefs.setPref("false", resectionKey);
        positionClockwiseButton();
    }

    /**
     * Also hides the clockwise button, which enableWcb shows again.
     */
    private void disableWcb() {
        PorterDuffColorFilter filter = new PorterDuffColorFilter(
                ContextCompat.getColor(activity, ThemePrefs.getInstance().getInactiveColor()),
                PorterDuff.Mode.SRC_ATOP);
        wcbButton.getDrawable().setColorFilter(filter);
        wcbButton.setSelected(false);
        ThemePrefs.setPref("false", wcbKey);
        TriangleState.getFirst().hideWcbLabels();
        drawableView.invalidate();
        clockwiseButton.setVisibility(View.INVISIBLE);

    }

    /**
     * The button toggles the colour panel by its visibility. The text-colour tint set here lasts
     * only until refreshButtonColors, which onCreate calls later and which applies the inactive
     * colour.
     */
    private void setupColorsButton() {
        colorPanel.setVisibility(View.INVISIBLE);
        colorsButtonTri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colorPanel.getVisibility() == View.VISIBLE) {
                    hideColorPanel();
                } else {
                    showColorPanel();
                }
            }
        });


        PorterDuffColorFilter filter = new PorterDuffColorFilter(
                ContextCompat.getColor(activity, ThemePrefs.getInstance().getTextColor()),
                PorterDuff.Mode.SRC_ATOP);
        colorsButtonTri.getDrawable().setColorFilter(filter);
        colorsButtonTri.setVisibility(View.VISIBLE);
        colorsButtonTri.bringToFront();
    }

    /**
     * Rounds HALF_UP, then the regex strips trailing zeros and a dangling dot: 2.500000 gives
     * "2.5" and 3.000000 gives "3". The pattern must produce a decimal point. Otherwise an integer
     * result such as "100" would lose its zeros and read "1". The point is a point in every
     * locale, as the keypad types it and Double.valueOf reads it.
     */
    public static String formatNumber(double value, String format) {

        DecimalFormat decimalFormat = new DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.US));
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        String result = decimalFormat.format(value);
        result = result.replaceAll("\\.?0*$", ""); // strip trailing zeros and dots only
        return result;
    }

    /**
     * Only nested RelativeLayouts are searched; any other child, other ViewGroups included, is
     * added itself, so callers must still check instanceof TextView. Returns the list it was
     * given, now extended.
     */
    private ArrayList collectTextViews(RelativeLayout relativeLayout, ArrayList arrayList) {

        int count = relativeLayout.getChildCount();

        // Loop through all child views
        for (int i = 0; i < count; i++) {
            View childView = relativeLayout.getChildAt(i);

            if (childView instanceof TextView) {
                arrayList.add(childView);
            }
            // If the view is a RelativeLayout, recurse into it
            else if (childView instanceof RelativeLayout) {
                ArrayList moreViews = collectTextViews((RelativeLayout) childView, new ArrayList());
                arrayList.addAll(moreViews);
            } else {
                arrayList.add(childView);
            }


        }
        return arrayList;
    }

    /**
     * x and y are canvas coordinates, scroll offset plus touch position. The search builds a flat
     * list of TriangleCoordinateView bindings, rescales each visible view's centre by the current
     * zoom around the point solveTriangle gives, and keeps the one closest to the tap.
     */
    private void selectNearestLabel(double x, double y, long startTime) {
        long endTime = System.currentTimeMillis();
        boolean animated = ((endTime - startTime) > tapTimeout);
        ArrayList layoutViews = new ArrayList();
        ArrayList coordViews = new ArrayList();

        // A RelativeLayout binding contributes each TriangleCoordinateView child, wrapped in a new
        // binding that reuses the parent's controller, layout params and label; other children and
        // other view types are skipped.
        for (TriangleBinding labelView : labelViews) {
            if (labelView.getView() instanceof RelativeLayout) {
                RelativeLayout rl = (RelativeLayout) labelView.getView();
                coordViews = new ArrayList();
                int count = rl.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = rl.getChildAt(i);
                    if (v instanceof TriangleCoordinateView) {
                        layoutViews.add(new TriangleBinding(labelView.getController(),
                                v,
                                labelView.getView().getLayoutParams(),
                                labelView.getLabel()
                        ));
                    }
                }
            } else if (labelView.getView() instanceof TriangleCoordinateView) {
                layoutViews.add(labelView);
            }
        }

        CoordinateResult result;
        Iterator layoutIter = layoutViews.iterator();
        double shortestDistance = canvasWidth;
        TriangleBinding selectedLayout = null;

        // The solved point is the centre the label positions are scaled around; PointDelta and
        // PolarOffset take the y value before the x here.
        result = TriangleGeometry.solveTriangle(TriangleState.getFirst());
        double triangleCentreX = result.getX();
        double triangleCentreY = result.getY();

        while (layoutIter.hasNext()) {
            TriangleBinding thisLayout = (TriangleBinding) layoutIter.next();
            TriangleCoordinateView thisView = (TriangleCoordinateView) (thisLayout.getView());
            if (thisView.getVisibility() == View.VISIBLE) {
                result = new PointDelta(triangleCentreY,
                        triangleCentreX,
                        thisView.getCoordCentreY(),
                        thisView.getCoordCentreX());

                double thisDistance = result.getDistance();
                double thisAngle = result.getAngle();

                // Same angle, distance times drawableView.getScale(): a centre 100 px from the
                // solved point at scale 2 is handed a distance of 200. The zoomed centre is stored
                // on the view for the distance test below.
                result = new PolarOffset(triangleCentreY,
                        triangleCentreX,
                        thisAngle,
                        thisDistance * drawableView.getScale()
                );
                thisView.setCoordCentreXZoomed(result.getX());
                thisView.setCoordCentreYZoomed(result.getY());

                result = new PointDelta(thisView.getCoordCentreYZoomed(),
                        thisView.getCoordCentreXZoomed(),
                        y,
                        x);

                if (result.getDistance() < shortestDistance) {
                    shortestDistance = result.getDistance();
                    selectedLayout = thisLayout;
                }
            }
        }

        // Nearest within snapDistance only: at 50 px, a tap 49 px from a centre selects it and a
        // tap 51 px away does nothing.
        if (shortestDistance < snapDistance) {

            if (selectedLayout != null) {
                if (selectedLayout.getView().getVisibility() == View.VISIBLE) {
                    selectedLayout.getController().update(selectedLayout.getView(), animated);
                }
            }
        }
    }


    private void smoothScroll(View view,
                              boolean vertical,
                              double startValue, double decay, double minSpeed, double speedDivisor) {

        // Resets the shared speed so ScrollAnimationStep keeps reposting: each step divides it by
        // 0.99 until it reaches minSpeed 60. The vertical and horizontal flings started together
        // both divide this one field.
        scrollSpeed = 1;

        // run() only adjusts the start values and posts the first tick to the main looper, so the
        // new thread ends at once and every scroll change happens on the UI thread.
        new ScrollAnimationThread(this, startValue, decay, minSpeed, speedDivisor, vertical, view).start();
    }

    /**
     * Plain values longer than maxDisplayLength (12) that contain a dot are cut to 13 characters.
     * Example: "1234.567890123" (14 chars) becomes "1234.56789012". Text containing "&deg;" is
     * never cut.
     */
    protected static void addHtmlElement(String content, String divId, int triangleIndex) {
        if (content.indexOf("&deg;") < 0
                && content.length() > maxDisplayLength
                && content.indexOf('.') >= 0) {
            content = content.substring(0, maxDisplayLength + 1);
        }
        // content goes inside a double-quoted JavaScript string literal. A raw double quote in it
        // would end the literal, which is why escapeDegrees converts quotes to &quot;.
        webView.loadUrl("javascript:addHtmlForElement(\"" + content + "\", \"" + divId + "\", \"" + triangleIndex + "\")");
    }


    /**
     * The bindings are remembered for tap selection; each view gets its binding's layout params
     * and is added to the canvas on top of the existing children.
     */
    public static void addLabels(ArrayList<TriangleBinding> layoutViews) {
        labelViews.addAll(layoutViews);
        Iterator<TriangleBinding> iter = layoutViews.iterator();
        while (iter.hasNext()) {
            TriangleBinding layoutView = iter.next();
            View view = layoutView.getView();
            view.setLayoutParams(layoutView.getParams());
            drawableView.addView(view);
            drawableView.bringChildToFront(view);
        }


    }

    /**
     * Tapping the drawer button collapses the panel when it is visible and otherwise makes it
     * visible and expands it. The tint set here is later replaced by refreshButtonColors.
     */
    private void setupControlDrawer() {
        controlPanel.setVisibility(View.VISIBLE);
        controlDrawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (controlPanel.getVisibility() == View.VISIBLE) {
                    showControlPanel();
                } else {
                    openControlPanel();
                }
            }
        });

        int color = ThemePrefs.getInstance().getTextColor();
        PorterDuffColorFilter filter = new PorterDuffColorFilter(ContextCompat.getColor(activity, color), PorterDuff.Mode.SRC_ATOP);
        controlDrawerButton.getDrawable().setColorFilter(filter);


    }

    /**
     * Rebuilds the web list from scratch. Each label's key decides where its title and value go:
     * "angle" bumps triangleIndex before its own entry, and "icoordE" switches that entry and
     * every later one to the ititle/ivalue slots. For keys x, angle, angle, icoordE the titles go
     * to title0, title1, title2 and ititle. Nothing happens when the page isn't loaded or values
     * is null.
     */
    public static void updateDataValues(ArrayList<TriangleLabels> values) {

        if (webPageLoaded) {
            if (values != null) {
                webView.loadUrl("javascript:clearAll()");

                 boolean isThisIntersect = false;
                 boolean isThisSup = false;
                 int triangleIndex = 0;

                 for (TriangleLabels triangleLabel : values) {

                     String title = triangleLabel.getLabel();
                     String values1 = triangleLabel.getValue();
                     String subTitle = triangleLabel.getKey();

                     if (subTitle.compareTo("icoordE") == 0) { // intersection
                         isThisIntersect = true;

                     } else if (subTitle.compareTo("angle") == 0) {
                         triangleIndex++; // angles of the outer triangle

                     } else if (subTitle.compareTo("wcb") == 0 || subTitle.compareTo("iwcb") == 0) {
                         values1 = escapeDegrees(values1); // for subTitle "wcb" and "iwcb"

                     } else if (subTitle.compareTo("supplementary") == 0) {
                        isThisSup = true;
                    }

                    String triangleName = "";

                    if (!isThisIntersect) {
                        addHtmlElement(title, "title" + triangleIndex, 0);
                        triangleName = "value" + triangleIndex;
                    } else if (!isThisIntersect) {
                        continue;
                    } else {
                        addHtmlElement(title, "ititle", 0);
                        triangleName = "ivalue";
                    }
                    addHtmlElement(values1, triangleName, 3);
                }

                // filter values if appropriate
                webView.loadUrl("javascript:hardrulesABC(\"true\")");
                // After the rows, the page is told which row groups to show: the ABC rules always,
                // the intersection rules on or off, and the supplementary rules only when a
                // "supplementary" key was seen.
                if (isThisIntersect) { // and if this triangle has inner values
                    webView.loadUrl("javascript:hardruleIntersect(\"true\")");
                } else {
                    webView.loadUrl("javascript:hardruleIntersect(\"false\")");
                }
                if (isThisSup) {
                    webView.loadUrl("javascript:hardrulesABCSup(\"true\")");
                }
            }
        }
    }

    /**
     * Builds an equilateral triangle of side 50: height 50 × sin 60° ≈ 43.3, so the vertices
     * passed are (500, 143.3), (550, 143.3) and the apex (525, 100). Needs activity set, since the
     * colours are looked up through it.
     */
    private void initTriangle(boolean zeroCoordinate) {

        double side = 50;
        int topX = 500;
        int y = 100;
        double triangleHeight = (side * (Math.sin(Math.toRadians(60))));
        int centreX = (int) (topX + (side / 2));
        int rightX = (int) (topX + side);
        double bottomY = y + triangleHeight;

        triangleDrawing = new TriangleDrawer(this);
        triangleDrawing.createTriangle(topX, bottomY, rightX, bottomY, centreX, y, zeroCoordinate);
        triangleDrawing.setThickColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getThickColor()));
        triangleDrawing.setThinColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getThinColor()));
        triangleDrawing.setOutlineColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getOutlineColor()));
        triangleDrawing.setBoldColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getBoldColor()));
        triangleDrawing.setAccentColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getAccentColor()));
        triangleDrawing.setListener(this);
    }

    /**
     * The page loads asynchronously; onPageFinished sets webPageLoaded and sends the theme's text
     * colour.
     */
    private void loadDataValuesView() {
        webView.loadUrl("file:///android_asset/data_values_view.html");
        webView.setVisibility(View.VISIBLE);
        webView.setBackgroundColor(0x00000000);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView v, String url) {
                webPageLoaded = true;
                // Masking with 0xFFFFFF drops the alpha so the colour formats as #RRGGBB:
                // 0xFF336699 becomes "#336699".
                int color = ContextCompat.getColor(activity, ThemePrefs.getInstance().getTextColor()) & 0xFFFFFF;
                String textColor = String.format("#%06X", color);

                webView.loadUrl("javascript:setFontColor(\"" + textColor + "\")");
            }
        });
    }

    /**
     * Animates the canvas from the old theme background to the new one, then recolours the web
     * page, edit fields, every TextView on the canvas, the triangle, the keypad and the buttons.
     * The start colour must be read before setColorForId changes the stored theme.
     */
    private void changeColorScheme(int id) {
        int backgroundColor = ContextCompat.getColor(activity, ThemePrefs.getInstance().getBackgroundColor());
        int startRed = (backgroundColor >> 16) & 0xFF;
        int startGreen = (backgroundColor >> 8) & 0xFF;
        int startBlue = (backgroundColor >> 0) & 0xFF;
        int color = ThemePrefs.styleFor(id);
        ThemePrefs.setColorForId(id, color);


        backgroundColor = ContextCompat.getColor(activity, ThemePrefs.getInstance().getBackgroundColor());

        int endRed = (backgroundColor >> 16) & 0xFF;
        int endGreen = (backgroundColor >> 8) & 0xFF;
        int endBlue = (backgroundColor >> 0) & 0xFF;

        // The ObjectAnimator on "backgroundColor" is used only from API 23; older versions switch
        // the colour at once. Both ends are forced opaque.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofObject(drawableView,
                    "backgroundColor",
                    new ArgbEvaluator(),
                    Color.argb(255, startRed, startGreen, startBlue),
                    Color.argb(255, endRed, endGreen, endBlue));
            backgroundColorAnimator.setDuration(AnimationConstants.duration);
            backgroundColorAnimator.start();
        } else {
            drawableView.setBackgroundColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getBackgroundColor()));

        }

        webView.setBackgroundColor(0x00000000);
        if (webPageLoaded) {
            updateWebBackground();
            String newColor = String.format("#%06X",
                    ContextCompat.getColor(activity, ThemePrefs.getInstance().getTextColor()) & 0xFFFFFF);

            webView.loadUrl("javascript:setFontColor(\"" + newColor + "\")");
        }

        coordEditText.setTextColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getTextColor()));
        northEditText.setTextColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getTextColor()));

        // collectTextViews also returns non-text views, hence the instanceof check.
        ArrayList textViews = new ArrayList();
        RelativeLayout v = drawableView;
        textViews = collectTextViews(v, textViews);
        Iterator iter = textViews.iterator();
        while (iter.hasNext()) {
            View iterView = (View) iter.next();
            if (iterView instanceof TextView) {
                ((TextView) iterView).setTextColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getTextColor()));
            }
        }

        triangleDrawing.setThickColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getThickColor()));
        triangleDrawing.setThinColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getThinColor()));
        triangleDrawing.setOutlineColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getOutlineColor()));
        triangleDrawing.setBoldColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getBoldColor()));
        triangleDrawing.setAccentColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getAccentColor()));
        // color is the style ThemePrefs.styleFor maps the button id to, the same mapping onCreate
        // uses for the stored theme.
        setTheme(color);
        panelManager.applyTheme(activity);
        refreshButtonColors();
    }

    private void setLabelsFixed(boolean fixed) {
        drawableView.setLabelsFixed(fixed);


    }


    /**
     * The horizontal view does no scrolling of its own: its events go straight to the vertical
     * ScrollView's onTouchEvent, which skips that view's OnTouchListener. Horizontal panning is
     * done by hand in setupScrollTouchListener.
     */
    private void setupScrollTouch() {

        horizontalScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                return verticalScroll.onTouchEvent(event);

            }
        });
    }

    /**
     * Turns U+02DA into the HTML degree entity and double quotes into &quot;, so DMS seconds marks
     * fit inside addHtmlElement's quoted literal. The "&deg;" this adds also exempts the value
     * from truncation there.
     */
    public static String escapeDegrees(String degreesString) {
        return degreesString.replace("\u02da", "&deg;").replace("\"", "&quot;");


    }



    /**
     * With coordinate labels shown, each side pad is screenWidth / divisor + labelFontSize + 6.
     * On a 1080 px screen with divisor 7: 154 + 14 + 6 = 174, so drawWidth = 1080 − 348 = 732.
     * Otherwise each side pad is 5; top and bottom are always 80.
     */
    private void updateLayoutSizes(int coordPaddingDivisor) {
        topPadding = 80;
        bottomPadding = 80;
        if (coordsMode) {
            leftPadding = (screenWidth / coordPaddingDivisor) + labelFontSize + 6;
            rightPadding = (screenWidth / coordPaddingDivisor) + labelFontSize + 6;
        } else {
            leftPadding = 5;
            rightPadding = 5;
        }
        drawWidth = screenWidth - leftPadding - rightPadding;
        drawHeight = screenHeight - topPadding - bottomPadding;
    }

    private void noOp() {
    }

    /**
     * Each listener returns true, so the EditText's own touch handling never runs;
     * InputTouchHandler gets the event and the touched field becomes the active one. With no entry
     * chosen yet, the non-pair branch activates the E field.
     */
    private void findInputViews() {
        coordEditText = findViewById(R.id.user_input_coord_e);
        northEditText = findViewById(R.id.user_input_coord_n);

        coordEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputTouchHandler.handleTouch(v, event, coordEditText);
                setUserInputTextFieldActive(coordEditText);
                return true;
            }
        });
        northEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputTouchHandler.handleTouch(v, event, northEditText);
                setUserInputTextFieldActive(northEditText);
                return true;
            }
        });


    }


    /**
     * One listener handles manual horizontal panning, label selection and fling on down/up, and
     * two-finger pinch zoom. touchStartTime == 0 means no gesture is in progress. DOWN only arms
     * the gesture start; UP selects, so a touch held past tapTimeout reaches the label as a hold.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupScrollTouchListener() {
        verticalScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int action = event.getActionMasked();

                final int actionIndex = event.getActionIndex();
                final int pointerId = event.getPointerId(actionIndex);
                // The first event of a gesture records its start time and first-pointer position
                // for flingScroll.
                if (touchStartTime == 0) {
                    touchStartTime = System.currentTimeMillis();
                    downX = (long) event.getX(0);
                    downY = (long) event.getY(0);

                }

                touchX = event.getX(0);
                touchY = event.getY(0);
                Log.d(LOG_TAG, "222 fingerY=" + touchY);

                // Marks the pan origin on the first event; each MOVE then pans by the change since
                // the previous event.
                if (touchStartX == 0) {
                    touchStartX = touchX;
                    touchStartY = touchY;

                }
                switch (action) {

                    // Only horizontal movement is applied here, moving the content with the
                    // finger: a move from x 400 to 380 raises scrollX by 20. Vertical movement is
                    // left to the ScrollView, which gets the event because a single-pointer event
                    // falls through to return false. setScrollSpeedFast ends any fling in
                    // progress.
                    case MotionEvent.ACTION_MOVE: {

                        scrollDeltaX = touchX - touchStartX;
                        scrollDeltaY = touchY - touchStartY;

                        scrollStartX = horizontalScroll.getScrollX();

                        horizontalScroll.setScrollX(scrollStartX - (int) scrollDeltaX);
                        touchStartX = touchX;
                        touchStartY = touchY;
                        setScrollSpeedFast();
                        break;
                    }
                    // DOWN is consumed before the pinch check, so the ScrollView never sees it and
                    // touchStartTime stays as just set.
                    case MotionEvent.ACTION_DOWN:
                        return true;
                    // The tap point is turned into canvas coordinates by adding both scroll
                    // offsets. After selection and fling, the gesture fields are reset so the next
                    // touch starts fresh.
                    case MotionEvent.ACTION_UP: {

                        upX = (long) touchX;
                        upY = (long) touchY;

                        touchEndTime = System.currentTimeMillis();
                        long deltaTime = touchEndTime - touchStartTime;
                        selectNearestLabel(horizontalScroll.getScrollX() + (double) event.getX(),
                                verticalScroll.getScrollY() + (double) event.getY(), touchStartTime);
                        flingScroll();
                        touchStartX = 0;
                        touchStartY = 0;
                        previousPinch = 0;
                        lastPinch = 0;
                        touchStartTime = 0;


                        return true;
                    }
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        setScrollSpeedFast();
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP: {
                        break;
                    }
                    // Other actions, such as ACTION_CANCEL, return false without resetting the
                    // gesture fields.
                    default:
                        return false;
                }

                // Pinch zoom uses only the vertical gap between the first two pointers: a change
                // from 300 to 340 px between events calls zoomBy(0.4). The first two-finger event
                // only records the gap.
                if (event.getPointerCount() > 1) {
                    Log.d(LOG_TAG, "222 ----------------------");
                    secondTouchY = MotionEventCompat.getY(event, 1);
                    pinchDistance = secondTouchY - touchY;
                    if (pinchDistance < 0) {
                        pinchDistance *= -1;
                    }
                    if (previousPinch != 0) {
                        pinchDelta = pinchDistance - previousPinch;
                        Log.d(LOG_TAG, "222 pinchDiffY= " + pinchDistance);
                        drawableView.zoomBy((pinchDelta / 100));
                    }
                    previousPinch = pinchDistance;
                    return true;

                } else {
                    Log.d(LOG_TAG, "222 Single touch event");
                    return false;
                }


            }
        });
    }


    /**
     * Holding a zoom button runs the zoom loop and releasing it pauses the loop; the button tint
     * shows the pressed state. The listener returns false, so the view's own touch handling still
     * runs.
     */
    private void setupZoomButtons() {
        zoomInButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    PorterDuffColorFilter filter = new PorterDuffColorFilter(
                            ContextCompat.getColor(activity, ThemePrefs.getInstance().getActiveColor()),
                            PorterDuff.Mode.SRC_ATOP);

                    zoomMode = "zoomIn";
                    zoomInButton.getDrawable().setColorFilter(filter);
                    // startScrollThread either starts a new loop when none is running or wakes the
                    // paused one; clearing scrollPaused right after lets it keep posting zoom
                    // steps.
                    startScrollThread();
                    scrollPaused = false;

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    PorterDuffColorFilter filter = new PorterDuffColorFilter(
                            ContextCompat.getColor(activity, ThemePrefs.getInstance().getInactiveColor()),
                            PorterDuff.Mode.SRC_ATOP);
                    zoomInButton.getDrawable().setColorFilter(filter);
                    // The loop is paused, not stopped: it waits on scrollLock until the next press
                    // or stopScrollThread.
                    scrollPaused = true;
                    drawableView.invalidate();


                }

                return false;
            }
        });


        zoomOutButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    PorterDuffColorFilter filter = new PorterDuffColorFilter(
                            ContextCompat.getColor(activity, ThemePrefs.getInstance().getTextColor()),
                            PorterDuff.Mode.SRC_ATOP);

                    zoomMode = "zoomOut";
                    startScrollThread();
                    zoomOutButton.getDrawable().setColorFilter(filter);
                    scrollPaused = false;

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    PorterDuffColorFilter filter = new PorterDuffColorFilter(
                            ContextCompat.getColor(activity, ThemePrefs.getInstance().getInactiveColor()),
                            PorterDuff.Mode.SRC_ATOP);
                    zoomOutButton.getDrawable().setColorFilter(filter);
                    scrollPaused = true;
                    drawableView.invalidate();
                }

                return false;
            }
        });

    }

    /**
     * Full reset: zoom and triangle scale back to 1, the triangle reset and redrawn, fixed flags
     * cleared, toggles replayed from preferences by refreshButtonColors, and every panel and the
     * keypad put away.
     */
    private void resetView() {
        drawableView.clearScale();
        TriangleState.getFirst().setScaleFactor(1.0f);
        scrollToCentre();
        triangleDrawing.hide();
        triangleDrawing.scaleBy(1.0f); // set scale to 1
        triangleDrawing.refresh();
        triangleDrawing.reset();
        triangleDrawing.show();
        refreshButtonColors();
        TriangleState.getFirst().clearAllFixed();
        verticalScroll.invalidate();
        verticalScroll.requestLayout();
        controlPanel.bringToFront();
        controlPanel.collapse();
        scrollToCentre();
        if (panelManager.getPanel().getVisibility() == View.VISIBLE) {
            panelManager.hide();
        }
        if (powerPanel.getVisibility() == View.VISIBLE) {
            powerPanel.collapse();
        }
        if (dataValuesPanel.getVisibility() == View.VISIBLE) {
            dataValuesPanel.collapse();
        }
        if (colorPanel.getVisibility() == View.VISIBLE) {
            colorPanel.collapse();
        }


    }


    /**
     * Places a 40 px square button centred on the point solveTriangle returns: for (16020, 16010)
     * the margins are 16000 and 15990.
     */
    private void positionClockwiseButton() {


        int buttonDiameter = 40;
        CoordinateResult result;
        result = TriangleGeometry.solveTriangle(TriangleState.getFirst());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(buttonDiameter, buttonDiameter);
        lp.leftMargin = (int) result.getX() - buttonDiameter / 2;
        lp.topMargin = (int) result.getY() - buttonDiameter / 2;
        clockwiseButton.setLayoutParams(lp);
        clockwiseButton.invalidate();
        clockwiseButton.requestLayout();


    }

    private void scrollToCentre() {
        verticalScroll.setScrollY(canvasCentre - (screenHeight / 2));
        horizontalScroll.setScrollX(canvasCentre - (screenWidth / 2));
    }

    /**
     * Repeats the centring just before the first draw, once the 32000 px canvas has been laid out;
     * ScrollView clamps scroll positions to its child's size, so positions set earlier can fall
     * short. Returning false cancels that draw pass.
     */
    private void scheduleCentreOnLayout() {


        rootLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        verticalScroll.getViewTreeObserver().removeOnPreDrawListener(this);
                        verticalScroll.setScrollY(
                                canvasCentre - (screenHeight / 2));
                        horizontalScroll.setScrollX(canvasCentre - (screenWidth / 2));
                        return false;
                    }
                });
    }


    /**
     * Tints and shows every control, hides the input fields, then replays the stored toggles. Any
     * value but "false" enables angles, length, bearings, intersections and coordinates, while
     * resection is enabled only by an exact "true" and is never disabled here.
     */
    private void refreshButtonColors() {

        PorterDuffColorFilter inactiveFilter = new PorterDuffColorFilter(
                ContextCompat.getColor(activity, ThemePrefs.getInstance().getInactiveColor()),
                PorterDuff.Mode.SRC_ATOP
        );

        PorterDuffColorFilter activeFilter = new PorterDuffColorFilter(
                ContextCompat.getColor(activity, ThemePrefs.getInstance().getTextColor()),
                PorterDuff.Mode.SRC_ATOP
        );
        PorterDuffColorFilter mainFilter = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
        PorterDuffColorFilter helpFilter = new PorterDuffColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);

        if (TriangleState.getFirst().isClockwise()) {
            clockwiseButton.setBackgroundResource(R.mipmap.clockwise);
        } else {
            clockwiseButton.setBackgroundResource(R.mipmap.anti_clockwise);
        }
        clockwiseButton.getBackground().setColorFilter(inactiveFilter);


        incentreButton.getDrawable().setColorFilter(inactiveFilter);
        alignButton.getDrawable().setColorFilter(inactiveFilter);
        rotate90Button.getDrawable().setColorFilter(inactiveFilter);
        centreButton.getDrawable().setColorFilter(inactiveFilter);
        zoomInButton.getDrawable().setColorFilter(inactiveFilter);
        zoomOutButton.getDrawable().setColorFilter(inactiveFilter);
        resectionButton.getDrawable().setColorFilter(inactiveFilter);
        colorsButtonTri.getDrawable().setColorFilter(inactiveFilter);
        dataValuesButton.getDrawable().setColorFilter(inactiveFilter);
        controlDrawerButton.getDrawable().setColorFilter(inactiveFilter);
        powerHelpButton.getDrawable().setColorFilter(inactiveFilter);
        powerButton.getDrawable().setColorFilter(mainFilter);
        helpButton.getDrawable().setColorFilter(helpFilter);

        newTriButton.getDrawable().setColorFilter(inactiveFilter);

        clockwiseButton.setVisibility(View.VISIBLE);
        centreButton.setVisibility(View.VISIBLE);
        incentreButton.setVisibility(View.VISIBLE);
        alignButton.setVisibility(View.VISIBLE);
        rotate90Button.setVisibility(View.VISIBLE);
        intersectButton.setVisibility(View.VISIBLE);
        anglesButton.setVisibility(View.VISIBLE);

        lengthButton.setVisibility(View.VISIBLE);
        wcbButton.setVisibility(View.VISIBLE);
        resectionButton.setVisibility(View.VISIBLE);
        coordsButton.setVisibility(View.VISIBLE);

        zoomInButton.setVisibility(View.VISIBLE);
        zoomOutButton.setVisibility(View.VISIBLE);

        powerButton.setVisibility(View.VISIBLE);

        helpButton.setVisibility(View.VISIBLE);
        newTriButton.setVisibility(View.VISIBLE);


        controlPanel.setBackgroundColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getBackgroundColor()));
        powerPanel.setBackgroundColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getBackgroundColor()));
        powerPanel.setVisibility(View.INVISIBLE);


        //user input edit text box
        coordEditText.setBackgroundColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getBackgroundColor()));
        northEditText.setBackgroundColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getBackgroundColor()));
        coordEditText.setTextColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getTextColor()));
        northEditText.setTextColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getTextColor()));
        coordEditText.setTextSize(editTextSize);
        northEditText.setTextSize(editTextSize);
        userInputLayout.setVisibility(View.INVISIBLE);
        northEditText.setVisibility(View.INVISIBLE);
        coordEditText.setVisibility(View.INVISIBLE);

        if (ThemePrefs.getPref(intersectKey).compareTo("false") == 0) {
            disableIntersect();
        } else {
            enableIntersect();
        }

        if (ThemePrefs.getPref(anglesKey).compareTo("false") == 0) {
            disableAngles();
        } else {
            enableAngles();
        }

        if (ThemePrefs.getPref(lengthKey).compareTo("false") == 0) {
            disableLength();
        } else {
            enableLength();
        }

        if (ThemePrefs.getPref(wcbKey).compareTo("false") == 0) {
            disableWcb();
        } else {
            enableWcb();
        }

        // Resection runs after the angle, length and bearing toggles because enableResection
        // forces angles and length off and bearings and coordinates on, overriding what those
        // stored values just set and writing its choices back to the preferences.
        if (ThemePrefs.getPref(resectionKey).compareTo("true") == 0) {
            enableResection();
        }


        // If resection was enabled above, enableCoords has already run and stored "true", so this
        // check enables coordinates again.
        if (ThemePrefs.getPref(coordsKey).compareTo("false") == 0) {
            disableCoords();
        } else {
            enableCoords();
        }

        positionClockwiseButton();


        drawableView.invalidate();
        positionClockwiseButton();


    }

    private void enableAngles() {
        PorterDuffColorFilter filter = new PorterDuffColorFilter(
                ContextCompat.getColor(activity, ThemePrefs.getInstance().getActiveColor()),
                PorterDuff.Mode.SRC_ATOP);
        anglesButton.getDrawable().setColorFilter(filter);
        anglesButton.setSelected(true);
        ThemePrefs.setPref("true", anglesKey);

        TriangleState.getFirst().showAngleLabels();
        drawableView.invalidate();
    }

    public static void showColorPanel() {
        colorPanel.setVisibility(View.VISIBLE);
        colorPanel.expand();
    }

    /**
     * coordsMode is set before updateLayoutSizes so the wide padding is used; on a 1080 px screen
     * that is 174 px on each side.
     */
    private void enableCoords() {
        coordsMode = true;
        PorterDuffColorFilter filter = new PorterDuffColorFilter(
                ContextCompat.getColor(activity, ThemePrefs.getInstance().getActiveColor()),
                PorterDuff.Mode.SRC_ATOP);
        coordsButton.getDrawable().setColorFilter(filter);
        coordsButton.setSelected(true);
        ThemePrefs.setPref("true", coordsKey);
        updateLayoutSizes(coordPaddingDivisor);
        TriangleState.getFirst().showCoordLabels();
        TriangleState.getFirst().refresh();
        drawableView.invalidate();
        positionClockwiseButton();

    }

    private void enableIntersect() {
        PorterDuffColorFilter filter = new PorterDuffColorFilter(
                ContextCompat.getColor(activity, ThemePrefs.getInstance().getActiveColor()),
                PorterDuff.Mode.SRC_ATOP);
        intersectButton.getDrawable().setColorFilter(filter);
        intersectButton.setSelected(true);
        ThemePrefs.setPref("true", intersectKey);
        TriangleState.getFirst().setShowInnerCoords(true);
        TriangleState.getFirst().publishValues();
        drawableView.invalidate();
    }

    private void enableLength() {
        PorterDuffColorFilter filter = new PorterDuffColorFilter(
                ContextCompat.getColor(activity, ThemePrefs.getInstance().getActiveColor()),
                PorterDuff.Mode.SRC_ATOP);
        lengthButton.getDrawable().setColorFilter(filter);
        lengthButton.setSelected(true);
        lengthButton.setVisibility(View.VISIBLE);
        ThemePrefs.setPref("true", lengthKey);
        TriangleState.getFirst().showLengthLabels();
        drawableView.invalidate();
    }

    /**
     * Switches four other toggles, each storing its own preference; disableResection does not
     * restore them.
     */
    private void enableResection() {
        disableAngles();
        disableLength();
        enableCoords();
        enableWcb();

        PorterDuffColorFilter filter = new PorterDuffColorFilter(
                ContextCompat.getColor(activity, ThemePrefs.getInstance().getActiveColor()),
                PorterDuff.Mode.SRC_ATOP);
        resectionButton.getDrawable().setColorFilter(filter);
        resectionButton.setSelected(true);
        resectionButton.setVisibility(View.VISIBLE);
        ThemePrefs.setPref("true", resectionKey);
        positionClockwiseButton();
    }

    /**
     * For a pair entry the touched field is highlighted (alpha 1, cursor shown), the other dimmed
     * to 0.6, and activeTextView pointed at the matching half of the pair; a view that is neither
     * field changes nothing. For any other entry, null included, the E field is chosen and N
     * dimmed to 0.7, whatever view is passed.
     */
    public static void setUserInputTextFieldActive(View view) {
        TriangleController.TriangleEntry entry = activeField;
        if (entry instanceof PairEntry) {
            EditText selectedEditText;
            if (view.getId() == R.id.user_input_coord_e) {
                coordEditText.setAlpha(1.0F);
                coordEditText.setActivated(true);
                coordEditText.setSelected(true);
                coordEditText.setEnabled(true);
                coordEditText.setClickable(true);
                coordEditText.setCursorVisible(true);
                northEditText.setAlpha(0.6F);
                northEditText.setSelected(false);
                northEditText.setActivated(false);
                northEditText.setEnabled(true);
                northEditText.setClickable(true);
                northEditText.setCursorVisible(false);
                activeTextView = (TextView) ((PairEntry) activeField).getFirst().getView();
                selectedEditText = coordEditText;
            } else {
                if (view.getId() != R.id.user_input_coord_n) {
                    return;
                }
                northEditText.setAlpha(1.0F);
                northEditText.setActivated(true);
                northEditText.setSelected(true);
                northEditText.setEnabled(true);
                northEditText.setClickable(true);
                northEditText.setCursorVisible(true);
                coordEditText.setAlpha(0.6F);
                coordEditText.setSelected(false);
                coordEditText.setActivated(false);
                coordEditText.setEnabled(true);
                coordEditText.setClickable(true);
                coordEditText.setCursorVisible(false);
                activeTextView = (TextView) ((PairEntry) activeField).getSecond().getView();
                selectedEditText = northEditText;
            }
            activeEditText = selectedEditText;
        } else {
            activeEditText = coordEditText;
            coordEditText.setAlpha(1.0F);
            coordEditText.setActivated(true);
            coordEditText.setSelected(true);
            coordEditText.setEnabled(true);
            coordEditText.setClickable(true);
            coordEditText.setCursorVisible(true);
            northEditText.setAlpha(0.7F);
            northEditText.setSelected(false);
            northEditText.setActivated(false);
            northEditText.setEnabled(true);
            northEditText.setClickable(true);
            northEditText.setCursorVisible(false);
        }
    }

    /**
     * Same as the non-pair branch above regardless of the active entry; the view argument is not
     * read.
     */
    public static void setUserInputTextFieldActiveForOther(View view) {
        activeEditText = coordEditText;
        coordEditText.setAlpha(1.0F);
        coordEditText.setActivated(true);
        coordEditText.setSelected(true);
        coordEditText.setEnabled(true);
        coordEditText.setClickable(true);
        coordEditText.setCursorVisible(true);
        northEditText.setAlpha(0.7F);
        northEditText.setSelected(false);
        northEditText.setActivated(false);
        northEditText.setEnabled(true);
        northEditText.setClickable(true);
        northEditText.setCursorVisible(false);
    }

    /**
     * Shows the clockwise button that disableWcb hides and moves it to the solved point.
     */
    private void enableWcb() {
        PorterDuffColorFilter filter = new PorterDuffColorFilter(
                ContextCompat.getColor(activity, ThemePrefs.getInstance().getActiveColor()),
                PorterDuff.Mode.SRC_ATOP);
        wcbButton.getDrawable().setColorFilter(filter);
        wcbButton.setSelected(true);
        ThemePrefs.setPref("true", wcbKey);
        TriangleState.getFirst().showWcbLabels();
        drawableView.invalidate();
        clockwiseButton.setVisibility(View.VISIBLE);
        positionClockwiseButton();
    }

    /**
     * The keypad and zoom threads are stopped in onDestroy; the keypad thread is paused in onPause,
     * and resumed in onRestart and onResume. Both of those run on return from stop, so
     * resumeThread is called twice then.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        stopScrollThread();
        if (panelManager != null) {
            panelManager.stopThread();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (panelManager != null) {
            panelManager.pauseThread();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (panelManager != null) {
            panelManager.resumeThread();
        }
    }

    /**
     * resetScaleAndPosition runs on every resume, including the first one after onCreate, so
     * returning to the screen resets the canvas view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (panelManager != null) {
            panelManager.resumeThread();
        }
        drawableView.resetScaleAndPosition();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Keypad keys go straight to onDigitEntered.
     */
    @Override
    public void onKeyInput(String key) {
        onDigitEntered(key);
    }


    /**
     * Loads the chosen entry into the edit fields: a pair fills E and N from its two tags,
     * anything else fills only E. The sliding panels are then collapsed and the keypad themed,
     * shown and brought in front.
     */
    @Override
    public void onTriangleChanged(TriangleController listener) {
        // need to set up the user_input_field
        inputBuffer = "";
        inputListener = listener;


        activeField = inputListener.getEntry();

        coordEditText.setText("");
        northEditText.setText("");

        if (activeField instanceof PairEntry) {
            TriangleController.TriangleEntry entryE = ((PairEntry) activeField).getFirst();
            TriangleController.TriangleEntry entryN = ((PairEntry) activeField).getSecond();
            // Tags are shown through toString, so a Double tag 1234.5 appears as "1234.5".
            coordEditText.setText(entryE.getTag().toString());
            northEditText.setText(entryN.getTag().toString());

            EditText activeData;

            // The half marked selected becomes active and receives the keys; when neither is, N
            // does.
            if (entryE.isSelected()) {
                activeTextView = (TextView) entryE.getView();
                activeData = coordEditText; // active data to update when hit enter
            } else {
                activeTextView = (TextView) entryN.getView();
                activeData = northEditText; // active data to update when hit enter
            }
            setUserInputTextFieldActive(activeData);

            try {

                // inputBuffer starts from the E tag with six places and trailing zeros stripped; a
                // tag that isn't a Double throws ClassCastException and the active label's text is
                // used instead.
                inputBuffer = formatNumber((double) entryE.getTag(), "0.000000");

            } catch (ClassCastException e) {

                inputBuffer = activeTextView.getText().toString();
            }

            coordEditText.setVisibility(View.VISIBLE);
            northEditText.setVisibility(View.VISIBLE);

        } else {
            try {

                String f;
                // For the pol_wcb label, the bearing is shown in the packed DMS form in DMS mode
                // and otherwise formatted to dmsDecimalPlaces, then cut to decimalPlaces. Zeros
                // are stripped only when a dot is present, so "120" stays "120" while "120.500"
                // becomes "120.5".
                if ((activeField.getLabel().compareTo(getString(R.string.pol_wcb))) == 0) {
                    String temp;
                    if (dmsMode) {
                        temp = DecimalParser.formatDms((double) activeField.getTag());
                        temp = NumberFormatter.formatDecimalText(temp, decimalPlaces);
                    } else {
                        temp = NumberFormatter.formatDecimal((double) activeField.getTag(), dmsDecimalPlaces);

                        temp = NumberFormatter.formatDecimalText(temp, decimalPlaces);
                    }

                    f = temp;
                    if (temp.contains(".")) {
                        f = temp.replaceAll("\\.?0*$", "");
                    }
                } else {

                    // Other labels show six places with trailing zeros stripped: 45.25 gives
                    // "45.25" and 45.0 gives "45".
                    f = formatNumber((double) activeField.getTag(), "0.000000");

                }

                inputBuffer = f;
                activeTextView = (TextView) activeField.getView();
                // For a non-pair entry the view passed is not read, and the E field becomes
                // active.
                setUserInputTextFieldActive(activeTextView);
                coordEditText.setText(f);
                coordEditText.setVisibility(View.VISIBLE);
                northEditText.setVisibility(View.INVISIBLE);
            } catch (NumberFormatException e) {
                e.printStackTrace();

            }
        }

        hidePanels();
        // SHOW THE KEYPAD
        panelManager.applyTheme(this);
        panelManager.show(this);


        userInputLayout.setVisibility(View.VISIBLE);

        // The keypad was added to rootLayout in onCreate; bringing it to front keeps it above the
        // panels.
        rootLayout.bringChildToFront(panelManager.getPanel());

    }



    /**
     * Applies the input rules before appendText. Under 12 characters a second point is refused and
     * digits after the point stop at decimalLimit; at 12 or more a key can only overwrite.
     */
    public void onDigitEntered(String digit) {
        int pos = 0;
        String newString;

        if (activeEditText instanceof EditText) {
            // The field's text is re-read first, so edits made by touch are included.
            inputBuffer = activeEditText.getText().toString();
        }
        if (inputBuffer.length() < maxDisplayLength) {
            // handle decimal point
            if (inputBuffer.indexOf('.') >= 0) {
                if (digit.compareTo(".") == 0) {
                    return; // only allow one decimal point per string
                }

                int decimalPosition = inputBuffer.indexOf('.');
                // The after-point limit applies only with the cursor past the point. With the
                // point at index 1, "1.123456" gives 8 − 1 = 7, not over 7, so the key is
                // accepted; "1.1234567" gives 8 and the next is refused, leaving seven places.
                if (activeEditText.getSelectionStart() > decimalPosition) {
                    if ((inputBuffer.length() - inputBuffer.indexOf('.')) > decimalLimit) {
                        // only allow decimalLimit characters after decimal point
                        return;
                    }
                }

            } else {

                // at most 8 digits before the decimal point, 3 when editing wcb
                if ((digit.compareTo(".") != 0)
                        && ((inputBuffer.length() >= maxDigits)
                        || ((inputListener.getEntry().getLabel().compareTo(this.getString(R.string.pol_wcb)) == 0) && (inputBuffer.length() >= 3)))) {
                    return;
                }
            }
        } else { // just do an overwrite of the final character at cursor
            // With the cursor at or before the point, the last character is dropped and the key
            // inserted at the cursor: "12345.678901" with the cursor at 3 and key 9 becomes
            // "123945.67890" when the field has focus. A cursor after the point, or a buffer with
            // no point, refuses the key.
            pos = activeEditText.getSelectionStart();
            if (pos <= inputBuffer.indexOf('.')) {
                newString = inputBuffer.substring(0, inputBuffer.length() - 1);
                inputBuffer = newString;
                activeEditText.setText(inputBuffer);
                activeEditText.setSelection(pos);
            } else return;
        }
        appendText(digit);
    }

    /**
     * With an input field focused, inserts at the cursor and advances it by one: "12|34" + "5"
     * gives "125|34". Otherwise appends and puts the cursor at the end. Both the edit field and
     * activeTextView are updated.
     */
    public void appendText(String newKeyPressed) {

        if (coordEditText.isFocused() || northEditText.isFocused()) {
            int cursorPosition = activeEditText.getSelectionStart();
            CharSequence left = activeEditText.getText().subSequence(0, cursorPosition);

            CharSequence right = activeEditText.getText().
                    subSequence(cursorPosition, activeEditText.length());

            CharSequence result = left + newKeyPressed + right;
            inputBuffer = result.toString();
            activeTextView.setText(result);
            activeEditText.setText(result);
            activeEditText.setSelection(cursorPosition + 1);
        } else {
            inputBuffer += newKeyPressed;
            activeTextView.setText(inputBuffer);
            activeEditText.setText(inputBuffer);
            activeEditText.setSelection(inputBuffer.length());
        }
    }


    /**
     * Reverses the first triangle's vertex order, moves on with skipToNext, and swaps the icon to
     * match the new direction with the inactive tint.
     */
    public void clockWiseAntiClockwiseButtonClick(View view) {

        TriangleState.getFirst().reverseOrder();
        TriangleState.getFirst().skipToNext();
        if (TriangleState.getFirst().isClockwise()) {
            clockwiseButton.setBackgroundResource(R.mipmap.clockwise);
        } else {
            clockwiseButton.setBackgroundResource(R.mipmap.anti_clockwise);
        }

        int lightGrey = ContextCompat.getColor(activity, ThemePrefs.getInstance().getInactiveColor());
        PorterDuffColorFilter filter = new PorterDuffColorFilter(lightGrey, PorterDuff.Mode.SRC_ATOP);
        clockwiseButton.getBackground().setColorFilter(filter);
        clockwiseButton.setVisibility(View.VISIBLE);
        clockwiseButton.bringToFront();
    }

    /**
     * The clicked view's id serves as the theme id for both changeColorScheme and saveSelection.
     */
    public void colorsClick(View view) {
        int id = view.getId();
        changeColorScheme(id);

        ThemePrefs.saveSelection(id);
        hideColorPanel();
        drawableView.invalidate();
    }

    /**
     * Dispatches the control buttons by id. Each toggle reads its stored preference to decide the
     * direction, so a button's state lives in ThemePrefs rather than in the view.
     */
    public void controlImageViewClick(View view) {

        switch (view.getId()) {
            // debug_intersect_button rotates about the incentre and debug_wcb_button aligns to the
            // axis.
            case R.id.debug_intersect_button: {

                rotateAboutIncentre();
                break;
            }
            case R.id.debug_wcb_button: {

                alignToAxis();
                break;
            }
            case R.id.rotate_90: {

                rotate90();
                break;
            }

            case R.id.angles_button: {
                if (ThemePrefs.getPref(anglesKey).compareTo("true") == 0) {
                    disableAngles();
                } else {
                    enableAngles();
                }


                break;
            }
            case R.id.coords_button: {
                if (ThemePrefs.getPref(coordsKey).compareTo("true") == 0) {
                    disableCoords();
                } else {
                    enableCoords();
                }

                break;
            }
            case R.id.length_button: {
                if (ThemePrefs.getPref(lengthKey).compareTo("true") == 0) {

                    disableLength();
                } else {

                    enableLength();

                }
                break;
            }
            case R.id.centre_button: {

                centreTriangle();

                break;
            }

            case R.id.resection_button: {

                if (ThemePrefs.getPref(resectionKey).compareTo("true") == 0) {

                    disableResection();
                } else {
                    enableResection();
                }


                break;
            }
            case R.id.wcb_button: {
                if (ThemePrefs.getPref(wcbKey).compareTo("true") == 0) {
                    disableWcb();
                } else {
                    enableWcb();

                }
                break;
            }

            case R.id.intersect_button: {
                if (ThemePrefs.getPref(intersectKey).compareTo("true") == 0) {
                    disableIntersect();
                } else {
                    enableIntersect();

                }
                break;
            }
            case R.id.power_button: {


                // Stops the zoom loop and the keypad thread, then clears panelManager so the null
                // checks in onPause and onDestroy skip it while the activity finishes.
                stopScrollThread();
                panelManager.stopThread();
                panelManager = null;
                finish();
                break;
            }

            case R.id.help_button: {
                helpDialog.show(activity.getString(R.string.app_title),
                        HelpMessages.getHelpMessage(activity));
                break;

            }
            // Last case, so no break is needed.
            case R.id.new_tri_button: {

                resetView();


            }


        }
    }

    @Override
    public void onUnused() {

    }

    /**
     * Only INVISIBLE opens the panel; any other visibility collapses it. Values are published
     * before expanding so the list is current.
     */
    public void dataValuesButtonClick(View view) {
        if (dataValuesPanel.getVisibility() == View.INVISIBLE) {
            if (controlPanel.getVisibility() == View.VISIBLE) {
                controlPanel.collapse();
            }
            TriangleState.getFirst().publishValues();
            dataValuesPanel.expand();
            rootLayout.bringChildToFront(dataValuesPanel);

        } else {
            dataValuesPanel.collapse();
        }
    }




    /**
     * Enter on the keypad. Writes the edit back by entry type: a pair stores each field's text; a
     * TextEntry is parsed as DMS or decimal, and empty when the entry is empty or a lone point; a
     * LabelEntry is normalised; anything else is stored as text with every "-" removed.
     * Unparseable input leaves the tag unchanged, the panel hidden and inputBuffer uncleared.
     */
    @Override
    public void onDismiss() {

        try {
            hideInputPanel();
            if (activeField instanceof PairEntry) {
                ((PairEntry) activeField).getFirst().setTag(coordEditText.getText());
                ((PairEntry) activeField).getSecond().setTag(northEditText.getText());
                setLabelsFixed(false);

            } else if (activeField instanceof TextEntry) {
                double value;
                // The empty check uses the trimmed text, while the parsers get inputBuffer as it
                // is.
                String entry = inputBuffer.trim();
                if (entry.isEmpty() || entry.equals(".")) {
                    activeField.setTag("");
                } else if (dmsMode) {
                    value = DecimalParser.parseDms(inputBuffer);
                    activeField.setTag(value);
                } else {
                    activeField.setTag(Double.valueOf(inputBuffer));
                }
                setLabelsFixed(false);
            } else if (activeField instanceof LabelEntry) {
                String value = String.valueOf(NumberFormatter.normalizeDecimal(inputBuffer));

                activeField.setTag(value);


            } else {
                String adjustedInputBuffer = inputBuffer;
                if (adjustedInputBuffer.contains("-")) {
                    adjustedInputBuffer = adjustedInputBuffer.replace("-", "");
                }

                activeField.setTag(adjustedInputBuffer);
            }
            // A NumberFormatException also skips render, so the label keeps the typed text set by
            // appendText.
            inputBuffer = "";

            // render redraws the label from the new tag; the clockwise button then follows the
            // solved point.
            inputListener.render(activeField);

            positionClockwiseButton();

            drawableView.invalidate();
            positionClockwiseButton();


        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * The keypad's delete key.
     */
    @Override
    public void onDeleteKey() {
        deleteCharacter();
    }

    public void hidePowerHelpPanel(View view) {
    }

    @Override
    public void onSecondaryKey() {
    }


    /**
     * At the end of the field the character before the cursor is removed: "1234|" gives "123|".
     * Elsewhere the character after the cursor goes: "12|34" gives "12|4". Both update the label
     * and the field. With no active field, only inputBuffer and the label lose their last
     * character.
     */
    public void deleteCharacter() {
        int pos;
        if (activeEditText instanceof EditText) {


            if (activeEditText != null && activeEditText.getText().length() > 0) {
                if (activeEditText.getSelectionStart() == activeEditText.length()) {
                    if (activeEditText.length() > 0) {
                        inputBuffer = activeEditText.getText().
                                subSequence(0, activeEditText.getSelectionStart() - 1).toString();
                        activeTextView.setText(inputBuffer);
                        activeEditText.setText(inputBuffer);
                        pos = activeEditText.getText().length();
                        activeEditText.setSelection(pos);

                    } else {
                        return; // nothing left to delete
                    }

                } else {
                    pos = activeEditText.getSelectionStart();

                    CharSequence left = activeEditText.getText().
                            subSequence(0, pos);

                    CharSequence right = activeEditText.getText().
                            subSequence(pos + 1, activeEditText.length());

                    inputBuffer = left.toString() + right.toString();
                    activeTextView.setText(inputBuffer);
                    activeEditText.setText(inputBuffer);
                    activeEditText.setSelection(pos);
                }

            }
        } else {


            if (inputBuffer.length() > 0) {
                inputBuffer = inputBuffer.substring(0, inputBuffer.length() - 1);
                activeTextView.setText(inputBuffer);

            }


        }
    }

    /**
     * Toggles the power and help drawer by its visibility.
     */
    public void showPowerHelpPanel(View view) {

        if (powerPanel.getVisibility() == View.VISIBLE) {
            powerPanel.collapse();

        } else {

            powerPanel.expand();
        }
    }

    /**
     * Keeps the control panel visible but collapsed; openControlPanel expands it.
     */
    public void showControlPanel() {
        controlPanel.setVisibility(View.VISIBLE);
        controlPanel.collapse();
    }



    /**
     * Hides the keypad and the edit fields above it; onDismiss calls this before writing back.
     */
    public void hideInputPanel() {
        panelManager.hide();
        userInputLayout.setVisibility(View.INVISIBLE);
    }

    public void openControlPanel() {
        controlPanel.setVisibility(View.VISIBLE);
        controlPanel.expand();
    }

    /**
     * Back is ignored: super isn't called, so the activity doesn't finish on back; the power
     * button closes it.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Flips dmsMode and, for a TextEntry, converts the current buffer. true reads it as decimal
     * degrees, writes it with DecimalParser.formatDms and shows the DMS icon; false reads the
     * packed DMS form with DecimalParser.parseDms, writes it with NumberFormatter.formatDecimal and
     * shows the decimal icon. An unparseable buffer throws here after dmsMode has already flipped.
     */
    @Override
    public void onDmsToggle() {
        PorterDuffColorFilter filter = new PorterDuffColorFilter(
                ContextCompat.getColor(activity, ThemePrefs.getInstance().getDmsColor()),
                PorterDuff.Mode.SRC_ATOP);

        // dmsMode flips even when the entry isn't a TextEntry; then the key's icon and the buffer
        // are left as they were.
        ImageButton dmsKey = activity.findViewById(R.id.dms_key);
        dmsMode = !dmsMode;

        if (activeField instanceof TextEntry) {
            double value = dmsMode ? Double.valueOf(inputBuffer) : DecimalParser.parseDms(inputBuffer);
            String replacement;

            if (dmsMode) {

                dmsKey.setImageDrawable(activity.getResources().getDrawable(ThemePrefs.getInstance().getDmsIcon()));
                replacement = DecimalParser.formatDms(value);
            } else {

                dmsKey.setImageDrawable(activity.getResources().getDrawable(ThemePrefs.getInstance().getDecimalIcon()));
                replacement = NumberFormatter.formatDecimal(value, dmsDecimalPlaces);
                if (replacement.contains(".")) {
                    replacement = replacement.replaceAll("\\.?0*$", "");
                }

            }
            // The DMS tint goes on whichever icon was just set; the result is then cut to
            // decimalPlaces and stored both as the tag and in the edit field.
            dmsKey.getDrawable().setColorFilter(filter);
            inputBuffer = NumberFormatter.formatDecimalText(replacement, decimalPlaces);
            activeField.setTag(inputBuffer);
            activeEditText.setText(inputBuffer);

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Preferences must be ready before any getPref or theme lookup below.
        ThemePrefs.init(this);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_triangles_custom_scrolls_web_view);
        rootLayout = findViewById(R.id.screen_sized_view_for_layout);

        rootLayout.setBackgroundColor(0);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // Set before any colour lookup; initTriangle, setupColorsButton and the enable and disable
        // methods all use it as Context.
        activity = this;
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Raw pixel size; it drives the paddings and the centring offsets.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;


        // coordsMode must match the stored preference before the first updateLayoutSizes.
        if (ThemePrefs.getPref(coordsKey).compareTo("true") == 0) {
            coordsMode = true;
        } else {
            coordsMode = false;
        }

        updateLayoutSizes(coordPaddingDivisor);

        // The stored theme id is mapped to a style the same way changeColorScheme does.
        int themeId = ThemePrefs.getStoredTheme();
        int theme = ThemePrefs.styleFor(themeId);
        setTheme(theme);
        helpDialog = new HelpDialog(this);

        // Created before any addLabels call.
        labelViews = new ArrayList<TriangleBinding>();
        // Get a reference to the button
        centreButton = findViewById(R.id.centre_button);
        incentreButton = findViewById(R.id.debug_intersect_button);
        alignButton = findViewById(R.id.debug_wcb_button);
        rotate90Button = findViewById(R.id.rotate_90);

        coordsButton = findViewById(R.id.coords_button);
        wcbButton = findViewById(R.id.wcb_button);
        lengthButton = findViewById(R.id.length_button);
        intersectButton = findViewById(R.id.intersect_button);
        anglesButton = findViewById(R.id.angles_button);
        clockwiseButton = findViewById(R.id.wcb_clockwise_or_anti_clockwise);
        powerButton = findViewById(R.id.power_button);
        helpButton = findViewById(R.id.help_button);
        newTriButton = findViewById(R.id.new_tri_button);
        resectionButton = findViewById(R.id.resection_button);
        zoomInButton = findViewById(R.id.zoom_in_button);
        zoomOutButton = findViewById(R.id.zoom_out_button);



        setupZoomButtons();

        // The keypad gets this activity as both its key and enter listener; its panel is added to
        // rootLayout further down.
        panelManager = new KeypadController(this.getLayoutInflater(), rootLayout, screenWidth);

        panelManager.setKeypadListener(this);
        panelManager.setEnterListener(this);
        panelManager.hideDbKey();
        panelManager.hideKey3d();

        colorPanel = findViewById(R.id.colors_sliding_panel);
        colorsButtonTri = findViewById(R.id.colors_button_tri);
        setupColorsButton();

        controlPanel = findViewById(R.id.sliding_drawer_for_control_buttons_lhs);
        controlDrawerButton = findViewById(R.id.control_button_drawer_lhs_corner);
        setupControlDrawer();


        powerPanel = findViewById(R.id.sliding_drawer_for_power_help_buttons_rhs);
        powerHelpButton = findViewById(R.id.power_help_button_tri);

        dataValuesPanel = findViewById(R.id.sliding_panel_data_values);

        // dataTextView and webView are the same view: any touch on the page collapses the data
        // panel and is consumed, so the page itself gets no touches.
        WebView dataTextView = findViewById(R.id.data_values_web_view);

        dataTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dataValuesPanel.collapse();

                return true;

            }
        });
        dataValuesButton = findViewById(R.id.data_values_button);

        webView = findViewById(R.id.data_values_web_view);
        WebSettings settings = webView.getSettings();
        // JavaScript is needed for the javascript: calls that fill and style the page.
        settings.setJavaScriptEnabled(true);

        loadDataValuesView();

        verticalScroll =
                findViewById(R.id.vertical_scroll_view_for_custom_canvas);
        verticalScroll.setBackgroundColor(0);

        verticalScroll.setVisibility(View.VISIBLE);
        // The listener reads horizontalScroll only when events arrive, so it can be set up before
        // horizontalScroll is found.
        setupScrollTouchListener();
        horizontalScroll =
                findViewById(R.id.horizontal_scroll_view_for_custom_canvas);
        setupScrollTouch();

        // The triangle exists before drawableView is given it below.
        initTriangle(false);
        userInputLayout = findViewById(R.id.user_input_above_keypad);
        findInputViews();

        drawableView = findViewById(R.id.tri_custom_drawable_view_xml);

        drawableView.setTriangle(triangleDrawing);
        drawableView.setVisibility(View.VISIBLE);
        drawableView.setBackgroundColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getBackgroundColor()));

        ViewGroup.LayoutParams params;
        params = drawableView.getLayoutParams();

        // The canvas is made 32000 px square; scheduleCentreOnLayout then scrolls to its middle
        // once laid out.
        params.width = canvasWidth;
        params.height = canvasHeight;
        drawableView.setLayoutParams(params);

        scheduleCentreOnLayout();

        triangleDrawing.refresh();
        triangleDrawing.reset();
        triangleDrawing.clear();
        drawableView.invalidate();
        // refreshButtonColors needs every button, both edit fields and the panels found above, and
        // replays the stored toggles.
        refreshButtonColors();

        dataValuesPanel.setVisibility(View.INVISIBLE);
        controlPanel.setVisibility(View.INVISIBLE);

        noOp();


        rootLayout.bringToFront();
        rootLayout.addView(panelManager.getPanel());


        // These three are switched off on every launch regardless of what refreshButtonColors
        // restored, and each stores "false".
        disableCoords();
        disableWcb();
        disableIntersect();


        // The tutorial is shown only when the stored theme is black_on_white.
        if (themeId == R.id.black_on_white) {
            TutorialOverlay w = new TutorialOverlay(this);
            w.setDismissible(false);
            w.setStartDelay(0);
            w.setDisplayTime(20);
            w.show();
        }

    }


    /**
     * Also cuts short any running fling. ScrollAnimationStep divides scrollSpeed by 0.99 and reposts
     * only while the result is below 60. 1000 / 0.99 ≈ 1010, so the next step is not reposted.
     */
    private void setScrollSpeedFast() {


        scrollSpeed = 1000;
    }

    private synchronized void startScrollThread() {
        // Wakes a paused zoom loop before deciding whether a new one is needed.
        if (scrollPaused) {

            synchronized (scrollLock) {
                scrollLock.notify();
            }

        }
        // animationPaused is true while a loop runs, so a second loop starts only after
        // stopScrollThread has ended the first.
        if (!animationPaused) {
            final Runnable b = new Runnable() {
                @Override
                public void run() {
                    if (zoomMode.compareTo("zoomIn") == 0) {
                        zoomIn();
                    } else {
                        zoomOut();
                    }
                }

            };
            // b is also posted once right away, so a press zooms even before the loop's first
            // post.
            uiHandler.postDelayed(b, 1);
            final Runnable c = new Runnable() {
                @Override
                public void run() {
                    verticalScroll.invalidate();
                    verticalScroll.requestLayout();
                    controlPanel.bringToFront();
                    controlPanel.collapse();

                }
            };
            // Posts one zoom step, waits on scrollLock while scrollPaused, then sleeps
            // scrollDelay; at 10 ms a second of holding posts at most about 100 steps. The loop
            // ends once stopScrollThread clears animationPaused.
            animationThread = new Thread() {
                @Override
                public void run() {
                    animationRunning = false;

                    animationPaused = true;
                    while (animationPaused) {
                        uiHandler.postDelayed(b, 1);
                        if (scrollPaused) {
                            try {
                                synchronized (scrollLock) {
                                    scrollLock.wait();

                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            if (animationPaused) {
                                Thread.sleep(scrollDelay);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }


                    }
                    animationRunning = true;

                }
            };

            animationThread.start();

        }
    }

    /**
     * Clears both flags before notifying, so a waiting loop wakes, skips its sleep and exits.
     */
    private void stopScrollThread() {

        animationPaused = false;
        scrollPaused = false;
        synchronized (scrollLock) {

            scrollLock.notify();
        }

    }

    /**
     * Run on the main thread from uiHandler; each call is one zoom step of drawableView.
     */
    public void zoomIn() {
        drawableView.zoomIn();
    }

    public void zoomOut() {
        drawableView.zoomOut();
    }

    /**
     * Pan change of the last MOVE; lastPinch is only reset on release.
     */
    float scrollDeltaX;
    float scrollDeltaY;
    float lastPinch;

}
