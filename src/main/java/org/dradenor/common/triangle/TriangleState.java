/*
 * Models a triangle as a ring of vertex objects. Each vertex holds an easting (coordE) and
 * northing (coordN), its interior angle, the length of the side opposite it (kept in side) and the
 * Android labels that show these values. Edits arrive through TriangleController callbacks on
 * tapped labels. setAngle and setLengthSide pick a solver from the vertices' fixed flags, and
 * setBearing picks one from whether lengths are shown; each solver rewrites angles and lengths
 * with the sine or cosine rule and moves one or two vertices along bearings from a vertex it keeps
 * in place. refresh then maps coordinates to screen pixels (layoutGeometry), repositions and
 * rewrites every label (refreshLabels) and publishes a table of values to TriangleActivity. Static
 * fields hold state shared by the whole ring, including the first vertex, a cursor named current
 * that most loops walk count steps from, display flags, paints and the controller bindings.
 */
package org.dradenor.common.triangle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;
import java.util.Locale;

import org.dradenor.common.views.TriangleCoordinateView;
import tri.angles.triangles.R;
import unnamed.CoordinateResult;
import unnamed.NumberFormatter;
import unnamed.PointDelta;
import unnamed.PointRotator;
import unnamed.PolarOffset;
import unnamed.ThemePrefs;

/**
 * Each instance is one vertex. next and prev link the vertices into a ring, so stepping next count
 * times from any vertex returns to it; the loops below that move current exactly count times
 * therefore leave it on the vertex where they started.
 */
public class TriangleState {

    /**
     * Vertex built with a null prev. findMaxX, findMinX, findMaxY, findMinY and reverseOrder all
     * start from it.
     */
    protected static TriangleState first;
    /**
     * Shared cursor. Loops over the ring start at current and advance it count times;
     * layoutAngleLabels, publishValues and drawOverlays first reset it to the calling vertex.
     */
    protected static TriangleState current;
    /**
     * Vertex names, filled by initialize. The constructor consumes one name per vertex, and the
     * ring ends when the iterator runs out.
     */
    private static ArrayList<String> names;
    private static ListIterator nameIterator;
    /**
     * Listener told through onTriangleChanged when a label is tapped for editing. setRegistry must
     * have been called before any tap reaches a controller's update, since update calls it
     * directly.
     */
    private static TriangleListener registry;
    /**
     * Display switches for the angle labels and solid sides (showTriangle), coordinates, bearing
     * labels and lengths. The show and hide methods set them and drawOverlays reads them. showWcb
     * also sends setLengthSide down its bearing-keeping path, and showLengths decides which way
     * setBearing solves.
     */
    private static boolean showTriangle = true;
    private static boolean showCoords;
    private static boolean showWcb;
    private static boolean showLengths;
    private static boolean showInnerCoords = true;
    /**
     * Number of vertices in the ring, raised by one in each constructor call; every loop over the
     * ring runs this many steps.
     */
    private static int count;
    private static boolean showGuides;
    /**
     * When true, stored model values are rounded: angles to decimalsV places, lengths to decimalsA
     * places, and the bearings returned by getBearingForward and getBearingBack to
     * displayDecimalsY places.
     */
    private static boolean roundValues;
    /**
     * When true, only displayed text is rounded (angles to decimalsW, lengths to decimalsB,
     * bearings to displayDecimalsZ places), and the coordinate entry tags are rounded to decimalsX
     * places.
     */
    protected static boolean useRounding;
    private static int decimalsV = 6;
    private static int decimalsW = 6;
    private static int decimalsX = 6;
    protected static int displayDecimalsY = 7;
    protected static int displayDecimalsZ = 8;
    private static int decimalsA = 6;
    private static int decimalsB = 6;
    private static int decimalsC = 6;
    /**
     * Smallest change an angle or coordinate entry must make before it is applied; a smaller edit
     * only resets the label.
     */
    private static double minDelta = 0.000001;
    /**
     * Smallest change the bearing entry must make before it is applied.
     */
    private static double minLengthDelta = 0.00000001;
    /**
     * Pixels per coordinate unit. layoutGeometry sets it and drawAngleGuide uses it.
     */
    private static double pixelScale;
    /**
     * Zoom multiplier applied on top of the fit-to-area scale in layoutGeometry.
     */
    private static double scaleFactor = 1;
    /**
     * Paints for the side lines, the inner guides, the one-pixel guide marks and ticks, the arcs
     * and the dashed sides. initialize creates stroke paints and the set methods replace them;
     * guidePaint is only ever set through setLinePaint.
     */
    private static Paint sidePaint;
    private static Paint guidePaint;
    private static Paint handlePaint;
    private static Paint arcPaint;
    private static Paint dashPaint;
    private static AppCompatActivity activity;
    /**
     * Label text size in sp. refreshLabels recomputes it from TriangleActivity.labelFontSize, and
     * the layout methods multiply it by the screen's scaledDensity to get pixels.
     */
    private static int fontSize;
    /**
     * Bindings of controllers to their labels. rebuildControllers rebuilds the list and hands it
     * to TriangleActivity.addLabels, and layoutGeometry clears it.
     */
    private static ArrayList<TriangleBinding> controllers;
    /**
     * Labels this vertex owns: the bearing and length of the opposite side, its angle, and its two
     * coordinates. They stay null until rebuildControllers creates them, and setLengthValue and
     * setAngleValue skip the label while it is null.
     */
    private TriangleCoordinateView wcbLabel;
    private TriangleCoordinateView lengthLabel;
    private TriangleCoordinateView angleLabel;
    private TriangleCoordinateView coordELabel;
    private TriangleCoordinateView coordNLabel;
    /**
     * Controllers created with the angle and coordinate labels. Their callbacks turn label taps
     * into calls to setAngle or to setCoordE and setCoordN.
     */
    private TriangleController angleController;
    private TriangleController coordController;
    /**
     * Lock flags. setCoordE and setCoordN clear the neighbours' vertexLocked, setLengthSide's
     * bearing path clears their edgeLocked, and clearAllFixed clears wcbLocked and coordLocked.
     */
    private boolean edgeLocked;
    private boolean vertexLocked;
    private boolean wcbLocked;
    private boolean coordLocked;
    /**
     * Coordinates captured by the first setCoordE and setCoordN calls; restoreSavedCoords puts
     * them back.
     */
    private double savedE;
    private double savedN;
    /**
     * World position of this vertex, easting then northing, in the same units as the side lengths.
     */
    private double coordE;
    private double coordN;
    /**
     * Screen position of the vertex in pixels, derived from the coordinates by layoutGeometry.
     * Labels and lines are placed from it.
     */
    protected double centreX;
    protected double centreY;
    private double bearing;
    /**
     * The "E" and "N" captions and the RelativeLayout that holds them with the coordinate labels,
     * all built by createCoordViews.
     */
    private TextView eLabel;
    private TextView nLabel;
    private RelativeLayout layout;
    /**
     * Decimal places passed to NumberFormatter.formatBearing for the bearing label.
     */
    private int decimalPlaces = 0;
    /**
     * Angle tolerance in degrees. Angles below it make hasValidAngles false, an angle entry must
     * exceed it before render calls refresh, and canRotateSide refuses bearings within it of this
     * vertex's rays.
     */
    private double tolerance = 0.1;
    /**
     * First-write markers for savedE and savedN: setCoordE and setCoordN record the saved value
     * only while these are false.
     */
    private boolean sideSetFlag = false;
    private boolean angleSetFlag = false;
    /**
     * Fixed flags, toggled by tapping the angle or length label; the solvers keep fixed values as
     * constraints.
     */
    private boolean angleFixed = false;
    private boolean lengthFixed = false;
    /**
     * Smallest angle this vertex has seen in computeLabelScale, which only ever lowers it. Once it
     * is 3 degrees or less, that method uses the smaller padding.
     */
    double maxAngleValue = 180;
    /**
     * Vertex name taken from names; the opposite side's label is its lower-case form.
     */
    private String name = "";
    /**
     * Interior angle in degrees; it is -1 until setAngleValue first runs.
     */
    private double angle = -1;
    /**
     * Previous vertex in the ring. For the first vertex it stays null until the last constructed
     * vertex links back to it.
     */
    protected TriangleState prev;
    /**
     * side.angle holds the length of the side opposite this vertex, between prev and next (see
     * recomputeLengths); setLengthValue writes it.
     */
    protected TriangleAngleController side;
    /**
     * Next vertex in the ring; the last constructed vertex points back to first.
     */
    protected TriangleState next;

    /**
     * Builds the whole ring by recursion: each call names itself from nameIterator and constructs
     * its successor while names remain. With three names the call chain is A, B, C, and C sets its
     * next to A, sets A.prev to itself and makes A current. params must be a TriangleNode, or
     * names stays empty and nameIterator.next() throws NoSuchElementException.
     */
    public TriangleState(TriangleState prev, AppCompatActivity activity, Object params) {
        // Only the outermost call resets the shared state, so building a new ring replaces every
        // static left by an earlier one.
        if (prev == null) {
            initialize(params);
            first = this;
            TriangleState.activity = activity;
        } else
            this.prev = prev;

        count++;
        // Names are taken in list order, so the first vertex is A.
        name = nameIterator.next().toString();

        // side keeps the opposite side's length in its angle field. It is labelled with the
        // lower-case vertex name, so vertex A owns side a.
        side = new TriangleAngleController(activity);
        side.setLabel(name.toLowerCase());
        // Clearing these flags lets the first setCoordE and setCoordN calls record the saved
        // coordinates.
        sideSetFlag = false;
        angleSetFlag = false;
        angleFixed = false;
        lengthFixed = false;

        // The successor is built before this constructor returns, so the recursion depth equals
        // the number of names, and the ring only closes inside the innermost call.
        if (nameIterator.hasNext()) {
            next = new TriangleState(this, activity, params);
        } else {
            // Closing the ring: the last vertex links to first in both directions, and the cursor
            // starts at first.
            next = first;
            next.prev = this;
            current = next;
        }
    }

    // own and next angle fixed: the other lengths follow from the sine rule
    private void solveLengthWithOwnAndNextAngle(double lengthIn) {
        // Notation for the solvers: a is side.angle (opposite this vertex), b is next.side.angle
        // (the side from this vertex to prev) and c is prev.side.angle (the side from this vertex
        // to next); A, B and C are the angles at this vertex, next and prev. Here all three angles
        // are kept and b and c are scaled by the sine rule, b = sin B · a / sin A. Example: angles
        // 30, 60 and 90 with a = 5 give b = 8.66 and c = 10.
        double lengthClickedSide = lengthIn;
        double angleClickedSide = angle;
        double angleAdjacent1 = next.angle;
        double angleAdjacent2 = prev.angle;
        double lengthAdjacent1 = Math.sin(Math.toRadians(angleAdjacent1))
                * (lengthClickedSide / Math.sin(Math.toRadians(angleClickedSide)));
        double lengthAdjacent2 = Math.sin(Math.toRadians(angleAdjacent2))
                * (lengthClickedSide / Math.sin(Math.toRadians(angleClickedSide)));
        setLengthValue(lengthClickedSide);
        next.setLengthValue(lengthAdjacent1);
        prev.setLengthValue(lengthAdjacent2);
        // Both bearings are read before any vertex moves, since the choice between forward and
        // back depends on where next and prev are. When isClockwise is true the forward ray from
        // this vertex points at next, so bearingMain aims at next and bearingAdjacent at prev;
        // otherwise the roles swap.
        double bearingMain;
        double bearingAdjacent;
        if (isClockwise()) {
            bearingMain = getBearingForward();
            bearingAdjacent = getBearingBack();
        } else {
            bearingMain = getBearingBack();
            bearingAdjacent = getBearingForward();
        }

        // This vertex stays put. next is placed c away along its old direction and prev b away
        // along its old direction, so the triangle is scaled about this vertex with its angles
        // unchanged.
        CoordinateResult newCoordMain = new PolarOffset(coordE, coordN, bearingMain,
                lengthAdjacent2);

        next.setCoordE(newCoordMain.getE());
        next.setCoordN(newCoordMain.getN());

        CoordinateResult newCoordAdjacent = new PolarOffset(coordE, coordN,
                bearingAdjacent, lengthAdjacent1);

        prev.setCoordE(newCoordAdjacent.getE());
        prev.setCoordN(newCoordAdjacent.getN());
    }

    /**
     * Keeps A and b and solves the ambiguous sine-rule case for a new a. A triangle exists only
     * when a ≥ b · sin A, the distance from prev to the line through this vertex and next. A
     * shorter a shows that minimum in a toast and changes nothing.
     */
    private void solveLengthWithOwnAngleNextLength(double lengthIn) {
        double lengthClickedSide = lengthIn;
        double angleClickedSide = angle;

        double lengthOppAdjacent = next.side.angle;
        double hyp = Math.sin(Math.toRadians(angleClickedSide)) * lengthOppAdjacent;
        if (lengthClickedSide >= hyp) {
            // B = asin(sin A · b / a); asin returns the acute solution, so B is at most 90. c
            // follows from the sine rule with C = 180 − A − B, and angle1 recomputes B from a, b
            // and c with the cosine rule. Example: A = 90, b = 3 and a = 5 give B = 36.87, c = 4,
            // angle1 = 36.87 and C = 53.13.
            double angleOppAdjacent = Math.toDegrees(Math.asin(Math.sin(Math.toRadians(angleClickedSide))
                    * lengthOppAdjacent / lengthClickedSide));
            double angleOppClickedSide = 180d - angleClickedSide;
            double lengthClickedOppClickedAdjacent = Math.sin(Math.toRadians(angleOppClickedSide - angleOppAdjacent))
                    * lengthClickedSide / Math.sin(Math.toRadians(angleClickedSide));
            double angle1 = Math.toDegrees(Math.acos((lengthClickedSide * lengthClickedSide
                    + lengthClickedOppClickedAdjacent * lengthClickedOppClickedAdjacent
                    - lengthOppAdjacent * lengthOppAdjacent)
                    / (2d * lengthClickedSide * lengthClickedOppClickedAdjacent)));
            double a2 = angleOppClickedSide - angle1;
            double a3 = Math.sin(Math.toRadians(a2)) * lengthClickedSide
                    / Math.sin(Math.toRadians(angleClickedSide));

            // Only a and c are written and b keeps its value. prev and this vertex stay where they
            // are, and next is moved c along the ray from this vertex that points at it in either
            // orientation.
            setLengthValue(lengthClickedSide);
            prev.setLengthValue(a3);
            next.setAngleValue(angle1);
            prev.setAngleValue(a2);

            double bearingAdjacent = isClockwise() ? getBearingForward() : getBearingBack();

            CoordinateResult newCoordMain = new PolarOffset(coordE, coordN, bearingAdjacent,
                    a3);
            next.setCoordE(newCoordMain.getE());
            next.setCoordN(newCoordMain.getN());

        } else {
            // Shows the resource text followed by the smallest accepted length, hyp.
            String s1 = activity.getString(R.string.toast_min_length01389);
            showToast(s1 + hyp);
        }
    }

    // only the own angle is fixed
    private void solveLengthWithOwnAngle(double lengthIn) {
        // Same sine-rule scaling as solveLengthWithOwnAndNextAngle: the current B and C are kept,
        // so b and c follow from a and A. This vertex stays fixed while next and prev slide along
        // their old bearings.
        double angleClickedSide = angle;
        double angleAdjacent1 = next.angle;
        double l1 = lengthIn;
        double lengthAdjacent2 = Math.sin(Math.toRadians(prev.angle)) * l1 / Math
                .sin(Math.toRadians(angleClickedSide));

        double lengthAdjacent1 = Math.sin(Math.toRadians(angleAdjacent1)) * l1 / Math
                .sin(Math.toRadians(angleClickedSide));

        setLengthValue(l1);
        next.setLengthValue(lengthAdjacent1);
        prev.setLengthValue(lengthAdjacent2);

        double bearingMain;
        double bearingAdjacent;
        if (isClockwise()) {
            bearingMain = getBearingForward();
            bearingAdjacent = getBearingBack();
        } else {
            bearingMain = getBearingBack();
            bearingAdjacent = getBearingForward();
        }

        CoordinateResult newCoordMain = new PolarOffset(coordE, coordN, bearingMain,
                lengthAdjacent2);

        next.setCoordE(newCoordMain.getE());
        next.setCoordN(newCoordMain.getN());

        CoordinateResult newCoordAdjacent = new PolarOffset(coordE, coordN,
                bearingAdjacent, lengthAdjacent1);

        prev.setCoordE(newCoordAdjacent.getE());
        prev.setCoordN(newCoordAdjacent.getN());
    }

    /**
     * Keeps all three angles as they stand and scales b and c from the new a by the sine rule. The
     * placement matches solveLengthWithOwnAndNextAngle, with this vertex fixed.
     */
    private void solveLengthWithOwnAndPrevAngle(double lengthIn) {
        double lengthClickedSide = lengthIn;
        double angleClickedSide = angle;
        double angleAdjacent1 = next.angle;
        double angleAdjacent2 = prev.angle;

        double lengthAdjacent1 = Math.sin(Math.toRadians(angleAdjacent1))
                * (lengthClickedSide / Math.sin(Math.toRadians(angleClickedSide)));
        double lengthAdjacent2 = Math.sin(Math.toRadians(angleAdjacent2))
                * (lengthClickedSide / Math.sin(Math.toRadians(angleClickedSide)));
        setLengthValue(lengthClickedSide);
        next.setLengthValue(lengthAdjacent1);
        prev.setLengthValue(lengthAdjacent2);

        double bearingMain;
        double bearingAdjacent_1;
        if (isClockwise()) {
            bearingMain = getBearingForward();
            bearingAdjacent_1 = getBearingBack();
        } else {
            bearingMain = getBearingBack();
            bearingAdjacent_1 = getBearingForward();
        }

        CoordinateResult newCoordMain = new PolarOffset(coordE, coordN, bearingMain,
                lengthAdjacent2);

        next.setCoordE(newCoordMain.getE());
        next.setCoordN(newCoordMain.getN());

        CoordinateResult newCoordAdjacent = new PolarOffset(coordE, coordN,
                bearingAdjacent_1, lengthAdjacent1);

        prev.setCoordE(newCoordAdjacent.getE());
        prev.setCoordN(newCoordAdjacent.getN());
    }

    /**
     * Mirror of solveLengthWithOwnAngleNextLength. It keeps A and c and needs a ≥ c · sin A, the
     * distance from next to the line through this vertex and prev; a shorter a shows that minimum
     * in a toast.
     */
    private void solveLengthWithOwnAnglePrevLength(double lengthClickedSide) {
        double angleClickedSide = angle;

        double lengthOppAdjacent = prev.side.angle;

        double hyp = Math.sin(Math.toRadians(angleClickedSide)) * lengthOppAdjacent;

        if (lengthClickedSide >= hyp) {
            // C = asin(sin A · c / a), the acute solution. b comes from the sine rule, and
            // angleclickedOppNext recomputes C by the cosine rule, so a2 ends up as B and a3 as b.
            // Example: A = 90, c = 4 and a = 5 give C = 53.13, b = 3 and B = 36.87.
            double angleOppAdjacent = Math.toDegrees(Math.asin(Math.sin(Math.toRadians(angleClickedSide))
                    * lengthOppAdjacent / lengthClickedSide));
            double angleOppClickedSide = 180d - angleClickedSide;
            double lengthClickedOppPrev = Math.sin(Math.toRadians(angleOppClickedSide - angleOppAdjacent))
                    * lengthClickedSide / Math.sin(Math.toRadians(angleClickedSide));

            double angleclickedOppNext = Math.toDegrees(Math.acos((lengthClickedSide * lengthClickedSide
                    + lengthClickedOppPrev * lengthClickedOppPrev
                    - lengthOppAdjacent * lengthOppAdjacent)
                    / (2d * lengthClickedSide * lengthClickedOppPrev)));
            double a2 = angleOppClickedSide - angleclickedOppNext;
            double a3 = Math.sin(Math.toRadians(a2)) * lengthClickedSide
                    / Math.sin(Math.toRadians(angleClickedSide));

            setLengthValue(lengthClickedSide);
            next.setLengthValue(a3);
            next.setAngleValue(a2);
            prev.setAngleValue(angleclickedOppNext);

            // A is unchanged here, so turning the ray to next by A (the forward ray when
            // clockwise, or the back ray by −A otherwise) gives the existing direction from this
            // vertex to prev. prev is then put b away along it. Example: forward 20 and A = 90
            // give 110.
            double bearingAdjacent;
            if (isClockwise()) {
                bearingAdjacent = getBearingForward() + this.angle;
            } else {
                bearingAdjacent = getBearingBack() + 360 - this.angle;
            }
            // Wraps sums of 360 or more back into range, e.g. 380 becomes 20.
            bearingAdjacent = bearingAdjacent % 360;

            CoordinateResult newCoordAdjacent = new PolarOffset(coordE, coordN,
                    bearingAdjacent, a3);

            prev.setCoordE(newCoordAdjacent.getE());
            prev.setCoordN(newCoordAdjacent.getN());

        } else {
            String s1 = activity.getString(R.string.toast_min_length01389);
            showToast(s1 + hyp);
        }
    }

    // nothing fixed: an equilateral triangle is built on the new length
    private void solveLengthEquilateral(double lengthIn) {
        double lengthClickedSide = lengthIn;

        // All angles become 60 and all sides the new length. This vertex stays, and the other two
        // vertices are rebuilt from it.
        setAngleValue(60d);
        next.setAngleValue(60d);
        prev.setAngleValue(60d);
        setLengthValue(lengthIn);
        next.setLengthValue(lengthIn);
        prev.setLengthValue(lengthIn);

        // next goes a away along the forward ray, whichever neighbour that ray pointed at before.
        CoordinateResult tNextPoint = new PolarOffset(coordE, coordN, getBearingForward(),
                lengthClickedSide);

        next.setCoordE(tNextPoint.getE());
        next.setCoordN(tNextPoint.getN());

        // These bearings are read after next has moved, so they reflect next's new position.
        // Turning next's ray by 60 degrees gives the direction to the third corner, e.g. a back
        // bearing of 180 gives 180 + 360 − 60 = 480, which wraps to 120.
        double bearingAdjacent_1;
        if (isClockwise()) {
            bearingAdjacent_1 = this.next.getBearingBack() + 360 - this.next.angle;
        } else {
            bearingAdjacent_1 = this.next.getBearingForward() + this.next.angle;
        }

        bearingAdjacent_1 = bearingAdjacent_1 % 360;

        CoordinateResult newCoordAdjacent = new PolarOffset(next.coordE, next.coordN,
                bearingAdjacent_1, lengthClickedSide);

        prev.setCoordE(newCoordAdjacent.getE());
        prev.setCoordN(newCoordAdjacent.getN());
    }

    /**
     * Keeps B and b. Since a = b · sin A / sin B, a can be at most l2 = b / sin B; a longer a
     * shows that maximum in a toast.
     */
    private void solveLengthWithNextAngleAndLength(double lengthClickedSide) {
        TriangleState nextState = next;
        double angleClickedSide = nextState.angle;
        double l1 = nextState.side.angle;
        double l2 = l1 / Math.sin(Math.toRadians(angleClickedSide));
        if (lengthClickedSide <= l2) {
            // A = asin(sin B · a / b), C = 180 − A − B, and c comes from the sine rule. angle3
            // then recomputes A with the cosine rule, and the angle values written first are
            // overwritten. Example: B = 90, b = 5 and a = 3 give A = 36.87, C = 53.13 and c = 4.
            double angle1 = Math.toDegrees(Math.asin(Math.sin(Math.toRadians(angleClickedSide))
                    * lengthClickedSide / l1));

            double angle2 = 180d - angle1 - angleClickedSide;
            setAngleValue(angle1);
            next.setAngleValue(angleClickedSide);
            prev.setAngleValue(angle2);
            double tLength2 = Math.sin(Math.toRadians(angle2)) * lengthClickedSide
                    / Math.sin(Math.toRadians(angle1));

            double angle3 = Math.toDegrees(Math.acos((tLength2 * tLength2 + l1 * l1
                    - lengthClickedSide * lengthClickedSide) / (tLength2 * 2d * l1)));

            double tLength1 = Math.sin(Math.toRadians(angle2)) * lengthClickedSide
                    / Math.sin(Math.toRadians(angle3));

            setAngleValue(angle3);
            next.setAngleValue(angleClickedSide);
            prev.setAngleValue(180d - angle3 - angleClickedSide);

            setLengthValue(lengthClickedSide);
            next.setLengthValue(l1);
            prev.setLengthValue(tLength1);

            // next is the fixed point here. This vertex goes c from next along next's ray toward
            // it, and prev goes a along next's ray toward prev; both bearings are read before
            // either vertex moves.
            double bearingAdjacent;
            double bearingClickedSide;

            if (isClockwise()) {
                bearingAdjacent = next.getBearingBack();
                bearingClickedSide = next.getBearingForward();
            } else {
                bearingAdjacent = next.getBearingForward();
                bearingClickedSide = next.getBearingBack();
            }

            CoordinateResult newCoordMain = new PolarOffset(next.coordE, next.coordN,
                    bearingAdjacent, prev.side.angle);

            setCoordE(newCoordMain.getE());
            setCoordN(newCoordMain.getN());

            CoordinateResult newCoordAdjacent = new PolarOffset(next.coordE,
                    next.coordN, bearingClickedSide, this.side.angle);

            prev.setCoordE(newCoordAdjacent.getE());
            prev.setCoordN(newCoordAdjacent.getN());

        } else {
            String s1 = activity.getString(R.string.toast_max_length01388);
            showToast(s1 + l2);
        }
    }

    // both neighbouring angles fixed
    private void solveLengthWithNeighbourAngles(double lengthIn) {
        // Keeps all three angles, scales b and c from a by the sine rule, and moves next and prev
        // along their old bearings from this vertex. Despite the swapped variable names, the
        // bearing each vertex gets is the same as in solveLengthWithOwnAndNextAngle.
        double lengthClickedSide = lengthIn;
        double angleClickedSide = angle;
        double angleAdjacent1 = next.angle;
        double angleAdjacent2 = prev.angle;

        double lengthAdjacent1 = Math.sin(Math.toRadians(angleAdjacent1))
                * (lengthClickedSide / Math.sin(Math.toRadians(angleClickedSide)));
        double lengthAdjacent2 = Math.sin(Math.toRadians(angleAdjacent2))
                * (lengthClickedSide / Math.sin(Math.toRadians(angleClickedSide)));
        setLengthValue(lengthClickedSide);
        next.setLengthValue(lengthAdjacent1);
        prev.setLengthValue(lengthAdjacent2);

        double bearingAdjacent;
        double bearingMain;
        if (isClockwise()) {
            bearingAdjacent = getBearingForward();
            bearingMain = getBearingBack();
        } else {
            bearingAdjacent = getBearingBack();
            bearingMain = getBearingForward();
        }

        CoordinateResult newCoordMain = new PolarOffset(coordE, coordN, bearingAdjacent,
                lengthAdjacent2);

        next.setCoordE(newCoordMain.getE());
        next.setCoordN(newCoordMain.getN());

        CoordinateResult newCoordAdjacent = new PolarOffset(coordE, coordN,
                bearingMain, lengthAdjacent1);

        prev.setCoordE(newCoordAdjacent.getE());
        prev.setCoordN(newCoordAdjacent.getN());
    }

    /**
     * Keeps B and c, so a, c and the angle B between them give b by the cosine rule, b² = a² + c²
     * − 2ac cos B. angleOppPrev then finds C from a and b, and A = 180 − B − C. Example: B = 90, c
     * = 4 and a = 3 give b = 5, C = 53.13 and A = 36.87.
     */
    private void solveLengthWithNextAnglePrevLength(double lengthClickedSide) {
        double angleAdjacent = next.angle;
        double s2 = prev.side.angle;

        double n5 = lengthClickedSide * lengthClickedSide;
        double n6 = s2 * s2;
        double h2 = 2d * lengthClickedSide;
        double lengthOppAdjacent = Math.sqrt(n5 + n6 - h2 * s2 * Math.cos(Math.toRadians(angleAdjacent)));
        double angleOppPrev = Math.toDegrees(Math.acos((n5 + lengthOppAdjacent * lengthOppAdjacent - n6)
                / (h2 * lengthOppAdjacent)));
        setAngleValue(180 - angleOppPrev - angleAdjacent);
        next.setAngleValue(angleAdjacent);
        prev.setAngleValue(angleOppPrev);

        setLengthValue(lengthClickedSide);
        next.setLengthValue(lengthOppAdjacent);
        prev.setLengthValue(s2);
        // This vertex and next stay; prev is put a away from next along next's ray that points to
        // prev.
        double bearingAdjacent_1 = isClockwise() ? this.next.getBearingForward() : this.next.getBearingBack();

        CoordinateResult newCoordAdjacent = new PolarOffset(next.coordE, next.coordN,
                bearingAdjacent_1, lengthClickedSide);

        prev.setCoordE(newCoordAdjacent.getE());
        prev.setCoordN(newCoordAdjacent.getN());
    }

    /**
     * Keeps b and prev's current angle C, which lies between a and b, so the cosine rule gives c;
     * the variable angleReverseOpposite holds that length. Example: C = 90, a = 3 and b = 4 give c
     * = 5, B = 53.13 and A = 36.87.
     */
    private void solveLengthWithNextLength(double lengthClickedSide) {
        double s1 = next.side.angle;
        double angleReverseAdjacent = prev.angle;
        double n5 = lengthClickedSide * lengthClickedSide;
        double n6 = s1 * s1;
        double h2 = 2d * lengthClickedSide;
        double angleReverseOpposite = Math.sqrt(n5 + n6 - h2 * s1 * Math.cos(Math.toRadians(angleReverseAdjacent)));

        setLengthValue(lengthClickedSide);
        next.setLengthValue(s1);
        prev.setLengthValue(angleReverseOpposite);
        double angleClickedOppStart = Math.toDegrees(Math.acos((n5 + angleReverseOpposite * angleReverseOpposite - n6)
                / (h2 * angleReverseOpposite)));
        setAngleValue(180 - angleReverseAdjacent - angleClickedOppStart);
        next.setAngleValue(angleClickedOppStart);
        prev.setAngleValue(angleReverseAdjacent);
        // prev and this vertex stay; next is put a away from prev along prev's ray toward next
        // (prev's back ray when clockwise).
        double bearingAdjacent_1 = isClockwise() ? this.prev.getBearingBack() : this.prev.getBearingForward();

        CoordinateResult newCoordAdjacent = new PolarOffset(prev.coordE, prev.coordN,
                bearingAdjacent_1, this.side.angle);

        next.setCoordE(newCoordAdjacent.getE());
        next.setCoordN(newCoordAdjacent.getN());
    }

    // both other lengths fixed: the new length must satisfy the triangle inequality
    private void solveLengthWithBothLengths(double lengthIn) {
        double lengthClickedSide = lengthIn;
        double lengthAdjacent1 = next.side.angle;
        double lengthAdjacent2 = prev.side.angle;
        // The 0.00001 margin keeps a strictly inside |b − c| < a < b + c, so the acos arguments
        // below stay within −1 and 1 and the triangle does not flatten. Example: b = 3 and c = 4
        // accept a between 1.00001 and 6.99999.
        double error = 0.00001;
        double difference = lengthAdjacent1 - lengthAdjacent2;
        if (difference < 0)
            difference *= -1;
        difference += error;
        double sum = lengthAdjacent1 + lengthAdjacent2 - error;
        if (lengthClickedSide < sum && lengthClickedSide > difference) {

            setLengthValue(lengthClickedSide);
            next.setLengthValue(lengthAdjacent1);
            prev.setLengthValue(lengthAdjacent2);

            // The cosine rule gives the angle at prev (between a and b) and at next (between a and
            // c), and A takes the rest. Example: a = 5, b = 3 and c = 4 give C = 53.13, B = 36.87
            // and A = 90.
            double n5 = lengthClickedSide * lengthClickedSide;
            double n8 = lengthAdjacent1 * lengthAdjacent1;
            double d5 = lengthAdjacent2 * lengthAdjacent2;
            double h2 = 2d * lengthClickedSide;
            double angleClickedPrev = Math.toDegrees(Math.acos((n5 + n8 - d5) / (lengthAdjacent1 * h2)));
            double angleClickedNext = Math.toDegrees(Math.acos((n5 + d5 - n8) / (h2 * lengthAdjacent2)));
            double tempAngle = 180 - angleClickedPrev - angleClickedNext;
            setAngleValue(tempAngle);
            next.setAngleValue(angleClickedNext);
            prev.setAngleValue(angleClickedPrev);

            // This vertex and next stay. The new A turns the forward ray into the direction of
            // prev, and prev is put b away along it.
            double angleAdjacent;
            if (isClockwise()) {
                angleAdjacent = getBearingForward() + this.angle;
            } else {
                angleAdjacent = getBearingBack() + 360 - this.angle;
            }
            angleAdjacent = angleAdjacent % 360;

            CoordinateResult newCoordAdjacent = new PolarOffset(coordE, coordN,
                    angleAdjacent, next.side.angle);

            prev.setCoordE(newCoordAdjacent.getE());
            prev.setCoordN(newCoordAdjacent.getN());

        } else {

            // The toast lists the two resource texts, with the upper bound sum and the lower bound
            // difference each following its text.
            String s1 = activity.getString(R.string.toast_max_length01388);
            String s2 = activity.getString(R.string.toast_min_length01389);

            showToast(s1 + sum + s2 + difference);
        }
    }

    /**
     * Keeps c and next's current angle B, which lies between a and c, so b follows from the cosine
     * rule. C comes from a and b and A takes the rest; c is left as it is. Example: B = 90, c = 4
     * and a = 3 give b = 5, C = 53.13 and A = 36.87.
     */
    private void solveLengthWithPrevLength(double lengthClickedSide) {
        double angleClickedSide = next.angle;
        double s2 = prev.side.angle;
        double n5 = lengthClickedSide * lengthClickedSide;
        double n6 = s2 * s2;
        double h2 = 2d * lengthClickedSide;
        double s8 = Math.sqrt(n5 + n6 - s2 * h2 * Math.cos(Math.toRadians(angleClickedSide)));

        setLengthValue(lengthClickedSide);
        next.setLengthValue(s8);
        double angleReverseOppClicked = Math.toDegrees(Math.acos((n5 + s8 * s8 - n6) / (h2 * s8)));
        setAngleValue(180 - angleReverseOppClicked - angleClickedSide);
        next.setAngleValue(angleClickedSide);
        prev.setAngleValue(angleReverseOppClicked);
        // Turning next's ray toward this vertex by −B (back − B when clockwise) gives its ray
        // toward prev, and prev goes a away along it.
        double bearingAdjacent_1;
        if (isClockwise()) {
            bearingAdjacent_1 = this.next.getBearingBack() + 360 - this.next.angle;
        } else {
            bearingAdjacent_1 = this.next.getBearingForward() + this.next.angle;
        }

        bearingAdjacent_1 = bearingAdjacent_1 % 360;

        CoordinateResult newCoordAdjacent = new PolarOffset(next.coordE, next.coordN,
                bearingAdjacent_1, this.side.angle);

        prev.setCoordE(newCoordAdjacent.getE());
        prev.setCoordN(newCoordAdjacent.getN());
    }

    /**
     * Keeps C and b. C lies between a and b, so the cosine rule gives c, and A then comes from c,
     * b and a. Example: C = 90, a = 3 and b = 4 give c = 5, A = 36.87 and B = 53.13.
     */
    private void solveLengthWithPrevAngleNextLength(double lengthClickedSide) {
        double lengthAngledSide = next.side.angle;
        double angleAngledSide = prev.angle;
        double n5 = lengthClickedSide * lengthClickedSide;
        double n6 = lengthAngledSide * lengthAngledSide;
        double angleReverseOpposite = Math.sqrt(n5 + n6 - lengthClickedSide * 2d * lengthAngledSide
                * Math.cos(Math.toRadians(angleAngledSide)));
        setLengthValue(lengthClickedSide);
        next.setLengthValue(lengthAngledSide);
        prev.setLengthValue(angleReverseOpposite);
        double angleAngledOpposite = Math.toDegrees(Math.acos((angleReverseOpposite * angleReverseOpposite + n6 - n5)
                / (angleReverseOpposite * 2d * lengthAngledSide)));
        setAngleValue(angleAngledOpposite);
        next.setAngleValue(180 - angleAngledOpposite - angleAngledSide);
        prev.setAngleValue(angleAngledSide);

        // prev is the fixed point here. next goes a away along prev's ray toward next, and this
        // vertex goes b away along prev's ray toward it; both bearings are read before either
        // vertex moves.
        double bearingAdjacent;
        double bearingAngled;

        if (isClockwise()) {
            bearingAdjacent = prev.getBearingBack();
            bearingAngled = prev.getBearingForward();
        } else {
            bearingAdjacent = prev.getBearingForward();
            bearingAngled = prev.getBearingBack();
        }

        CoordinateResult newCoordAndjacent = new PolarOffset(prev.coordE, prev.coordN,
                bearingAdjacent, this.side.angle);

        next.setCoordE(newCoordAndjacent.getE());
        next.setCoordN(newCoordAndjacent.getN());

        CoordinateResult newCoordAngled = new PolarOffset(prev.coordE, prev.coordN,
                bearingAngled, this.next.side.angle);

        setCoordE(newCoordAngled.getE());
        setCoordN(newCoordAngled.getN());

        for (int i = 0; i < count; i++) {
            current = current.next;
        }
    }

    // one neighbouring angle fixed, no length fixed
    private void solveLengthWithOneAngle(double lengthClickedSide) {
        // Keeps the current three angles and scales b and c from a with the sine rule. The
        // placement matches solveLengthWithOwnAndNextAngle, with this vertex fixed.
        double angleClickedSide = angle;
        double angleAdjacent1 = next.angle;

        double lengthAdjacent2 = Math.sin(Math.toRadians(prev.angle)) * lengthClickedSide
                / Math.sin(Math.toRadians(angleClickedSide));
        double lengthAdjacent1 = Math.sin(Math.toRadians(angleAdjacent1)) * lengthClickedSide
                / Math.sin(Math.toRadians(angleClickedSide));
        setLengthValue(lengthClickedSide);
        next.setLengthValue(lengthAdjacent1);
        prev.setLengthValue(lengthAdjacent2);

        double bearingMain;
        double bearingAdjacent_2;
        if (isClockwise()) {
            bearingMain = getBearingForward();
            bearingAdjacent_2 = getBearingBack();
        } else {
            bearingMain = getBearingBack();
            bearingAdjacent_2 = getBearingForward();
        }

        CoordinateResult newCoordMain = new PolarOffset(coordE, coordN, bearingMain,
                lengthAdjacent2);

        next.setCoordE(newCoordMain.getE());
        next.setCoordN(newCoordMain.getN());

        CoordinateResult newCoordAdjacent = new PolarOffset(coordE, coordN,
                bearingAdjacent_2, lengthAdjacent1);

        prev.setCoordE(newCoordAdjacent.getE());
        prev.setCoordN(newCoordAdjacent.getN());
    }

    private void solveLengthWithPrevAngleAndLength(double lengthClickedSide) {
        // Keeps C and c. Since a = c · sin A / sin C, a can be at most l2 = c / sin C; a longer a
        // shows that maximum in a toast.
        TriangleState prevState = this.prev;
        double angleClickedSide = prevState.angle;
        double lengthAngledSide = prevState.side.angle;
        // side/sin(a)
        double l2 = lengthAngledSide
                / Math.sin(Math.toRadians(angleClickedSide));
        if (l2 >= lengthClickedSide) {

            // A = asin(sin C · a / c), the acute solution, then B and b follow by the sine rule.
            // The cosine rule recomputes A from b, c and a, and the angles are written again.
            // Example: C = 90, c = 5 and a = 3 give A = 36.87, B = 53.13 and b = 4.
            double angleAngledOpposite = Math.toDegrees(Math.asin(Math
                    .sin(Math.toRadians(angleClickedSide))
                    * lengthClickedSide / lengthAngledSide));
            double angleAngledAdjacent = 180 - angleAngledOpposite
                    - angleClickedSide;
            setAngleValue(angleAngledOpposite);
            next.setAngleValue(angleAngledAdjacent);
            prev.setAngleValue(angleClickedSide);
            double lengthAngledOpposite = Math.sin(Math
                    .toRadians(angleAngledAdjacent))
                    * lengthAngledSide
                    / Math.sin(Math.toRadians(angleClickedSide));
            double n5 = lengthAngledSide * lengthAngledSide;
            double d4 = lengthAngledOpposite * lengthAngledOpposite;
            double e5 = lengthClickedSide * lengthClickedSide;
            double h2 = 2 * lengthAngledSide * lengthAngledOpposite;
            double e6 = (n5 + d4 - e5) / h2;
            double angleClickedOppStart = Math.acos(e6);
            angleClickedOppStart = Math.toDegrees(angleClickedOppStart);
            double angleClickedOppEnd = 180 - angleClickedOppStart
                    - angleClickedSide;
            setAngleValue(angleClickedOppStart);
            next.setAngleValue(angleClickedOppEnd);
            prev.setAngleValue(angleClickedSide);
            double lengthClickedOppEnd = Math.sin(Math
                    .toRadians(angleClickedOppEnd))
                    * lengthAngledSide
                    / Math.sin(Math.toRadians(angleClickedSide));

            setLengthValue(lengthClickedSide);
            next.setLengthValue(lengthClickedOppEnd);
            prev.setLengthValue(lengthAngledSide);
            // prev stays. next goes a along prev's ray toward next, and this vertex goes b along
            // prev's ray toward it.
            double bearingAdjacent;
            double bearingAngled;
            if (isClockwise()) {
                bearingAdjacent = prev.getBearingBack();
                bearingAngled = prev.getBearingForward();
            } else {
                bearingAdjacent = prev.getBearingForward();
                bearingAngled = prev.getBearingBack();
            }

            CoordinateResult newCoordAdjacent = new PolarOffset(prev.coordE,
                    prev.coordN, bearingAdjacent, lengthClickedSide);

            next.setCoordE(newCoordAdjacent.getE());
            next.setCoordN(newCoordAdjacent.getN());

            CoordinateResult newCoordAngled = new PolarOffset(prev.coordE,
                    prev.coordN, bearingAngled, lengthClickedOppEnd);

            setCoordE(newCoordAngled.getE());
            setCoordN(newCoordAngled.getN());
        } else {

            String s1 = activity.getString(R.string.toast_max_length01388);
            showToast(s1 + l2);
        }
    }

    /**
     * Stores the length of the side opposite this vertex and shows it once the label exists.
     * roundValues rounds the stored value to decimalsA places, and useRounding rounds only the
     * text, to decimalsB places, before formatNumber trims it. Example: 3.14159265 shows as
     * "3.142" because the mask keeps three places.
     */
    private void setLengthValue(double lengthValue) {
        if (roundValues)
            side.angle = roundTo(lengthValue, decimalsA);
        else
            side.angle = lengthValue;

        // The stored length is written before these returns, so the solvers update the model even
        // before createLengthLabel has run.
        if (useRounding) {
            if (lengthLabel == null)
                return;
            lengthValue = roundTo(lengthValue, decimalsB);

        } else {
            if (lengthLabel == null)
                return;

        }
        lengthLabel.setText(formatNumber(lengthValue, "0.000"));
    }

    /**
     * Writes a bearing into this vertex's bearing label and moves nothing. With useRounding the
     * value is first rounded to displayDecimalsZ places. bringToFront, invalidate and
     * requestLayout put the label above its siblings and redraw it.
     */
    private void setBearingSide(double angleValue) {
        if (useRounding) {
            if (wcbLabel == null)
                return;

            wcbLabel.setText(NumberFormatter.formatBearing(roundTo(angleValue, displayDecimalsZ), decimalPlaces));
        } else {
            if (wcbLabel == null)
                return;

            String angleString = NumberFormatter.formatBearing(angleValue, decimalPlaces);
            wcbLabel.setText(angleString);
        }
        wcbLabel.bringToFront();
        wcbLabel.invalidate();
        wcbLabel.requestLayout();
    }

    /**
     * Creates the angle label and a controller for it, then adds a binding that uses the label
     * layout from buildLabelParams. A selected tap toggles angleFixed and recolours the label. An
     * unselected tap on a free angle hands the registry an entry holding the current angle, and
     * render later applies the edited value.
     */
    private void createAngleController() {
        angleLabel = createAngleView();
        applyLabelColor(angleLabel, angleFixed);
        angleController = new TriangleController() {
            @Override
            public void update(View v, boolean selected) {
                if (selected) {
                    angleFixed = !angleFixed;
                    angleLabel.setTextColor((angleFixed) ? ContextCompat.getColor(activity,
                            ThemePrefs.getInstance().getFixedColor())
                            : ContextCompat.getColor(activity, ThemePrefs.getInstance().getNormalColor()));

                } else {
                    // A fixed angle is not offered for editing, so render only ever sees entries
                    // for free angles.
                    if (angleFixed == false) {
                        TriangleController.TriangleEntry e = new TriangleController.ButtonEntry(angleLabel,
                                "angle");
                        e.setTag(Double.valueOf(angle));
                        setEntry(e);
                        registry.onTriangleChanged(angleController);
                    }
                }
            }

            @Override
            public void render(TriangleController.TriangleEntry e) {
                String mainValue = String.valueOf(e.getTag()).trim();

                // An empty entry or a lone decimal point leaves the angle as it was and shows it
                // again.
                if (mainValue.compareTo("") == 0
                        || mainValue.compareTo(".") == 0) {
                    angleLabel.setText(formatNumber(angle, "0.00"));
                    return;
                } else {
                    // An entry is accepted only when it is strictly between 0 and 180 and more
                    // than minDelta from the current angle. Example: with angle 60, "60.0000005"
                    // differs by 5e-7 and only resets the label; "185" is turned away the same
                    // way.
                    double newAngle = Double.valueOf(mainValue);
                    double diff = angle - newAngle;
                    if (diff < 0)
                        diff *= -1;

                    if (newAngle > 0 && newAngle < 180
                            && diff > minDelta) {

                        setAngle(newAngle);

                        // refresh runs only above tolerance (0.1 degrees), so a very small
                        // accepted angle updates the model without laying out the screen again.
                        if (newAngle > tolerance)
                            refresh();

                    } else {
                        angleLabel.setText(formatNumber(angle, "0.00"));
                    }
                }
            }
        };
        // buildLabelParams reads current.angle. rebuildControllers calls this method on current,
        // so that value is this vertex's angle.
        TriangleBinding binding = new TriangleBinding(angleController, angleLabel,
                buildLabelParams(), "angle");
        controllers.add(binding);
    }

    /**
     * Sets every vertex's angle from its coordinates as back minus forward bearing, wrapped into 0
     * to 360; getBearingForward and getBearingBack arrange for that to be the interior angle.
     */
    private void recomputeAngles() {
        for (int i = 0; i < count; i++) {
            double angle = ((current.getBearingBack() + 360) - current.getBearingForward()) % 360;

            current.setAngleValue(angle);
            current = current.next;
        }
    }

    /**
     * Sets each vertex's side length to the distance between its two neighbours, which is the side
     * opposite it, and rewrites the length label with up to four decimals. It bypasses
     * setLengthValue, so neither roundValues nor useRounding applies here.
     */
    private void recomputeLengths() {
        for (int i = 0; i < count; i++) {

            CoordinateResult delta = new PointDelta(current.prev.coordE,
                    current.prev.coordN, current.next.coordE, current.next.coordN);
            double length = delta.getDistance();
            current.side.setAngle(length);
            if (current.lengthLabel != null) {
                current.lengthLabel.setText(formatNumber(length, "0.0000"));
            }
            current = current.next;
        }
    }

    /**
     * Re-derives the two sides that meet at this vertex after it moves, together with all three
     * angles. The side from this vertex to next is prev's opposite side and the side to prev is
     * next's, which is why the distances go to prev and next. All labels must exist, since prev's
     * and next's length labels are written directly.
     */
    private void updateLabels() {
        CoordinateResult delta1 = new PointDelta(coordE, coordN, next.coordE,
                next.coordN);

        prev.setLengthValue(delta1.getDistance());

        prev.lengthLabel.setText(formatNumber(prev.side.angle, "0.000"));

        // The label shows the bearing from this vertex toward the far end of that side.
        prev.setBearingSide(delta1.getBearing());

        CoordinateResult delta2 = new PointDelta(coordE, coordN, prev.coordE,
                prev.coordN);

        next.setLengthValue(delta2.getDistance());

        next.lengthLabel.setText(formatNumber(next.side.angle, "0.000"));

        next.setBearingSide(delta2.getBearing());
        // getBearingDiff gives each interior angle from the current coordinates.
        this.setAngleValue(getBearingDiff());
        next.setAngleValue(next.getBearingDiff());
        prev.setAngleValue(prev.getBearingDiff());

        angleLabel.setText(formatNumber(angle, "0.00"));
        next.angleLabel.setText(formatNumber(next.angle, "0.00"));
        prev.angleLabel.setText(formatNumber(prev.angle, "0.00"));
    }

    /**
     * Returns a size factor from the interior angles: for each vertex, sin(angle) plus a padding
     * of 0.14, or 0.05 once maxAngleValue (lowered by each angle seen so far) is at most 3, and
     * then the smallest of these. Example: angles 30, 60 and 90 give 0.64, 1.006 and 1.14, so
     * 0.64. With count 0 it returns 1.
     */
    private float computeLabelScale() {
        ArrayList<Double> list = new ArrayList<Double>();
        TriangleState start = this;
        for (int i = 0; i < count; i++) {
            if (start.angle < maxAngleValue)
                maxAngleValue = start.angle;

            double max = Math.sin(Math.toRadians(start.angle));
            double offset = (maxAngleValue > 3) ? 0.14 : 0.05;
            list.add(max + offset);
            start = start.next;
        }
        double min;
        if (list.size() > 0) {
            Collections.sort(list);
            min = list.get(0);
        } else {
            min = 1.0d;
        }

        return (float) min;
    }

    /**
     * Easting with three fixed decimals, e.g. 12.5 becomes "12.500".
     */
    private String formatCoordE() {
        String end = formatFixed(coordE, "0.000");
        return end;
    }

    private String formatCoordN() {
        String end = formatFixed(coordN, "0.000");
        return end;
    }

    /**
     * Turns computeLabelScale into a multiplier no larger than 1: a value below 1 is used as it is
     * and a larger one is inverted. Example: 0.64 stays 0.64 and 1.14 becomes 0.877.
     */
    private float fontScale() {
        float f = computeLabelScale();
        float tar = 1.0f;
        if (f < tar)
            return f * tar;
        else
            return (1f / f);
    }

    /**
     * Rounds half-up to the given number of decimals. new BigDecimal(double) takes the exact
     * binary value, so 0.125 rounds to 0.13 at two places, but 1.005, stored slightly below,
     * rounds to 1.0. A NaN or infinite amount makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    protected static double roundTo(double amount, int decimals) {
        BigDecimal bigDecimal = new BigDecimal(amount);
        bigDecimal = bigDecimal.setScale(decimals, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * Places a 200-pixel-wide box of two text rows beside the vertex, on the side chosen by the
     * quadrant of TriangleGeometry.midAngle, and records guide points on the coordinate labels for
     * drawOverlays. txtsize is the font size in pixels, e.g. 12 sp at density 2 gives 33.
     */
    private RelativeLayout layoutCoordLabel(RelativeLayout layout) {
        int txtsize = (int) (fontSize * 1.4F * activity.getResources()
                .getDisplayMetrics().scaledDensity);

        int leftMargin = 0;
        int topMargin;
        double range = TriangleGeometry.midAngle(this);

        // Below 90 the box is shifted up two rows and left by its full width of 200, so its right
        // edge sits at the vertex. From 90 to 180 it sits up and to the right, and from 180 to 270
        // it starts level with the vertex.
        if (range >= 0 && range < 90) {
            layout.setGravity(Gravity.END);
            topMargin = -2 * txtsize;
            leftMargin = -200;
        } else if (range >= 90 && range < 180) {
            topMargin = -2 * txtsize;
            layout.setGravity(Gravity.START);
        } else if (range >= 180 && range < 270) {
            layout.setGravity(Gravity.START);
            topMargin = 0;
        } else if (range >= 270 || range < 360) {
            layout.setGravity(Gravity.END);
            topMargin = 0;
            leftMargin = -200;
        } else {
            topMargin = 0;
        }

        // The margins are measured from the vertex's pixel position, and the box is as tall as two
        // text rows.
        int left = (int) this.centreX + leftMargin;
        int top = (int) this.centreY + topMargin;

        int width = 200;
        int height = txtsize * 2;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;

        layout.setLayoutParams(layoutParams);

        // The nail point is the box's top-left corner, which drawOverlays marks as a guide.
        coordELabel.setCoordNailX(left);
        coordELabel.setCoordNailY(top);
        // Estimated pixel width of the easting text: its character count plus two, times fontSize.
        // Eighty percent of it sets how far the centre guide sits from the box edge.
        double eTextWidth = (formatFixed(this.coordE, "0.000").toCharArray().length + 2) * fontSize;

        double offset = eTextWidth * 0.8;

        CoordinateResult centreOffset = null;
        if (leftMargin == -200) {
            centreOffset = new PolarOffset(top, left, 0d, width
                    - offset / 2d);
        } else if (leftMargin == 0)
            centreOffset = new PolarOffset(top, left, 0d,
                    offset / 2d);

        double x1 = centreOffset.getE();
        double y1 = centreOffset.getN();

        // The two centre guides sit half a row and one and a half rows from that point, one for
        // each text row.
        int halfSize = txtsize / 2;
        CoordinateResult dto = new PolarOffset(x1, y1, 90d, halfSize);

        CoordinateResult dton = new PolarOffset(x1, y1, 90d,
                halfSize + txtsize);
        coordELabel.setCoordCentreX(dto.getN());
        coordELabel.setCoordCentreY(dto.getE());
        coordNLabel.setCoordCentreX(dton.getN());
        coordNLabel.setCoordCentreY(dton.getE());

        return layout;
    }

    /**
     * Positions and rotates a 200-pixel-wide label along the side opposite this vertex, which runs
     * from next to prev on screen, and records its guide points. Bearing labels (isWcb) go on one
     * side of the line and length labels on the other. The label pivots on its left edge.
     */
    private TriangleCoordinateView placeSideLabel(TriangleCoordinateView worldLabel, boolean isWcb) {
        int txtsize = (int) (fontSize * 1.4F * activity.getResources()
                .getDisplayMetrics().scaledDensity);

        // Screen y is passed where the helpers take an easting and x where they take a northing,
        // so getN() gives x and getE() gives y; the other screen-space offsets below use the same
        // order.
        CoordinateResult ce = new PointDelta(next.centreY, next.centreX, prev.centreY,
                prev.centreX);

        double range = ce.getBearing();
        double distance = ce.getDistance() / 2d;
        double margin = 0;
        double midAngle;
        // The rotation and start point depend on the quadrant of the side's bearing. The rotation
        // stays between −90 and 90, so the text is never upside down, and the start sits 100
        // pixels (half the label width) before or past the midpoint. Example: a 400-pixel side at
        // bearing 45 starts 100 pixels from next and rotates 45; at bearing 135 it starts 300
        // pixels out and rotates −45.
        if (range >= 0 && range < 90) {
            distance = (ce.getDistance() / 2d) - 100d;
            midAngle = range;
        } else if (range >= 90 && range < 180) {
            midAngle = -180 + range;
            distance = (ce.getDistance() / 2d) + 100d;
        } else if (range >= 180 && range < 270) {
            midAngle = range % 180;
            distance = (ce.getDistance() / 2d) + 100d;
        } else if (range >= 270 && range < 360) {
            midAngle = -360 + range;
            distance = (ce.getDistance() / 2d) - 100d;
        } else {
            // Only a bearing outside 0 to 360, such as NaN, gets here; the label then starts at
            // the midpoint without rotation.
            midAngle = range;
        }
        CoordinateResult coffset = new PolarOffset(next.centreY, next.centreX, range, distance);

        // Perpendicular offset direction: bearing labels turn −90 and length labels +90 from the
        // side, and both flip by 180 when the ring is not clockwise, which puts the two kinds on
        // opposite sides of the line.
        double direction;
        if (isWcb)
            direction = range - 90d;
        else
            direction = range + 90d;
        if (!isClockwise())
            direction += 180;

        // outside is 1 for bearings in the first and fourth quadrants and flips for
        // counter-clockwise rings. Together with the label type it sets the gap from the line.
        // Bearing labels get a text row or a stroke width. Length labels get 2.2 font sizes when
        // outside is 1 and some angle is 3 degrees or less (otherwise no gap), or a row plus a
        // stroke when outside is 0.
        int outside = 0;
        if (range >= 0 && range < 90 || range >= 270 && range < 360)
            outside = 1;
        if (!isClockwise())
            outside ^= 1;

        if (isWcb && outside != 0)
            margin = txtsize;
        else if (isWcb)
            margin = sidePaint.getStrokeWidth();
        else if (outside != 0) {
            if (minAngle() <= 3)
                margin = fontSize * 2.2;
        } else
            margin = txtsize + sidePaint.getStrokeWidth();

        CoordinateResult label_close = new PolarOffset(coffset.getE(), coffset.getN(),
                direction, margin);
        double x1 = label_close.getN();
        double y1 = label_close.getE();
        isClockwise();

        // Width 200 with content height; the margins put the label's top-left corner at the offset
        // point.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(200,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = (int) x1;
        layoutParams.topMargin = (int) y1;
        // Guide points are the side's true midpoint; a centre half a row off the line; top and
        // bottom points half a row either side of that centre; and start and end points 100 pixels
        // along the side's direction.
        CoordinateResult co = new PolarOffset(next.centreY, next.centreX, range,
                ce.getDistance() / 2d);

        double ceW = txtsize / 2;
        CoordinateResult cest = new PolarOffset(co.getE(), co.getN(), direction, ceW);
        worldLabel.setCoordCentreX(cest.getN());
        worldLabel.setCoordCentreY(cest.getE());

        CoordinateResult cesstE = new PolarOffset(cest.getE(), cest.getN(), direction,
                ceW);
        worldLabel.setCoordCentreLineXTop(cesstE.getN());
        worldLabel.setCoordCentreLineYTop(cesstE.getE());
        CoordinateResult cesstS = new PolarOffset(cest.getE(), cest.getN(),
                direction + 180d, ceW);
        worldLabel.setCoordCentreLineXBottom(cesstS.getN());
        worldLabel.setCoordCentreLineYBottom(cesstS.getE());
        CoordinateResult line_result = new PointDelta(cesstS.getE(), cesstS.getN(),
                cesstE.getE(), cesstE.getN());

        double lineHalfLength = 100;
        CoordinateResult centre_result = new PolarOffset(cest.getE(), cest.getN(),
                line_result.getBearing() - 90d, lineHalfLength);
        worldLabel.setCoordCentreLineXStart(centre_result.getN());
        worldLabel.setCoordCentreLineYStart(centre_result.getE());
        CoordinateResult centre_result_2 = new PolarOffset(cest.getE(), cest.getN(),
                line_result.getBearing() + 90d, lineHalfLength);
        worldLabel.setCoordCentreLineXEnd(centre_result_2.getN());
        worldLabel.setCoordCentreLineYEnd(centre_result_2.getE());

        worldLabel.setPivotX(0);

        worldLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

        worldLabel.setRotation((float) midAngle);

        worldLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        worldLabel.setTextColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getLabelColor()));
        worldLabel.setLayoutParams(layoutParams);
        return worldLabel;
    }

    /**
     * Gives a view that has no id the resource id R.id.GENERATE, so it has an id for the layout
     * rules and bindings.
     */
    private void ensureId(View view) {
        if (view.getId() == View.NO_ID)
            view.setId(R.id.GENERATE);
    }

    /**
     * Colours a label with the theme's fixed colour when b is true and with its normal colour
     * otherwise.
     */
    private void applyLabelColor(TextView worldLabel, boolean b) {
        worldLabel
                .setTextColor(b ? ContextCompat.getColor(activity,
                        ThemePrefs.getInstance().getFixedColor()) : ContextCompat.getColor(activity,
                        ThemePrefs.getInstance().getNormalColor()));
    }

    /**
     * Resets the shared state for a new ring: no first vertex, fresh stroke paints (the handle
     * strokes 3 pixels wide), a zero count, an empty controller list and the name list. Only a
     * TriangleNode params adds the names A, B and C, so only then can the constructor build
     * vertices.
     */
    private void initialize(Object params) {
        first = null;
        names = new ArrayList<String>();
        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.STROKE);
        sidePaint = new Paint();
        sidePaint.setStyle(Paint.Style.STROKE);
        handlePaint = new Paint();
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(3);
        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        count = 0;
        if (params instanceof TriangleNode) {
            names.add("A");
            names.add("B");
            names.add("C");
        }
        nameIterator = names.listIterator();
        controllers = new ArrayList<TriangleBinding>();
    }

    public static TriangleState getFirst() {
        return first;
    }

    /**
     * Computes layout params for this vertex's angle label, placed inside the angle along its
     * bisector, and records its guide points. The box is 2.5 heights wide, and its distance from
     * the vertex is where a box of that height fits between the two sides, halfHeight / tan(A /
     * 2). Example: A = 60 and height 40 give 20 / 0.577 = 34.6 pixels.
     */
    private RelativeLayout.LayoutParams buildLabelParams() {
        computeLabelScale();
        int height = (int) (fontSize * 2 * activity.getResources().getDisplayMetrics().scaledDensity);
        int width = height * 5 / 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        double halfHeight = height / 2;
        double tan = Math.tan(Math.toRadians(getAngle() / 2d));
        double offset = halfHeight / tan;
        // Narrow angles push the label further out: the offset is doubled at 10 degrees or less
        // and tripled at 3 or less, and at 1 or less the distance grows by another factor of 1.5,
        // so 0.5 degrees gives 4.5 times.
        if (current.angle <= 10)
            offset *= 2d;
        if (current.angle <= 3)
            offset *= 1.5;
        double distance = current.angle <= 1 ? offset * 1.5 : offset;
        double mid = NumberFormatter.round(TriangleGeometry.midAngle(this), 6);
        double shift;
        double direction;
        // In the first or fourth quadrant of the rounded midAngle the box is nudged −90 from the
        // bisector and starts distance out; in the second and third it is nudged +90 and starts
        // width + distance out. Any other value, such as NaN, leaves both at 0.
        if (mid >= 0 && mid < 90 || mid >= 270 && mid < 360) {
            direction = mid - 90d;
            shift = distance;
        } else if (mid >= 90 && mid < 270) {
            direction = mid + 90d;
            shift = width + distance;
        } else {
            shift = 0d;
            direction = 0d;
        }
        int length = formatNumber(angle, "0.000").toCharArray().length;

        // The nail is the label's top-left corner: the vertex moved shift along the bisector and
        // then halfHeight across it.
        CoordinateResult start = new PolarOffset(this.centreY, this.centreX, direction, 0d);
        CoordinateResult shifted = new PolarOffset(start.getE(), start.getN(),
                TriangleGeometry.midAngle(this), shift);
        CoordinateResult nail = new PolarOffset(shifted.getE(), shifted.getN(), direction, halfHeight);
        params.leftMargin = (int) nail.getN();
        params.topMargin = (int) nail.getE();
        angleLabel.setCoordNailX(nail.getN());
        angleLabel.setCoordNailY(nail.getE());

        // Guide points for drawOverlays are the box centre on the bisector at distance plus half
        // the width, the start and end of its long axis, and its top and bottom half a height off
        // that axis.
        double halfWidth = width / 2;
        CoordinateResult centre = new PolarOffset(this.centreY, this.centreX,
                TriangleGeometry.midAngle(this), distance + halfWidth);
        angleLabel.setCoordCentreX(centre.getN());
        angleLabel.setCoordCentreY(centre.getE());

        CoordinateResult lineStart = new PolarOffset(centre.getE(), centre.getN(),
                TriangleGeometry.midAngle(this), halfWidth);
        angleLabel.setCoordCentreLineXStart(lineStart.getN());
        angleLabel.setCoordCentreLineYStart(lineStart.getE());
        CoordinateResult lineEnd = new PolarOffset(centre.getE(), centre.getN(),
                TriangleGeometry.midAngle(this) + 180d, halfWidth);
        angleLabel.setCoordCentreLineXEnd(lineEnd.getN());
        angleLabel.setCoordCentreLineYEnd(lineEnd.getE());

        CoordinateResult lineDelta = new PointDelta(lineStart.getE(), lineStart.getN(),
                lineEnd.getE(), lineEnd.getN());
        CoordinateResult lineTop = new PolarOffset(centre.getE(), centre.getN(),
                lineDelta.getBearing() - 90d, halfHeight);
        angleLabel.setCoordCentreLineXTop(lineTop.getN());
        angleLabel.setCoordCentreLineYTop(lineTop.getE());
        CoordinateResult lineBottom = new PolarOffset(centre.getE(), centre.getN(),
                lineDelta.getBearing() + 90d, halfHeight);
        angleLabel.setCoordCentreLineXBottom(lineBottom.getN());
        angleLabel.setCoordCentreLineYBottom(lineBottom.getE());
        return params;
    }

    public static void setShowGuides(boolean option) {
        showGuides = option;
    }

    /**
     * Smallest interior angle over the ring, starting from 180; placeSideLabel uses it to spot
     * angles of 3 degrees or less.
     */
    private double minAngle() {
        double min = 180;
        TriangleState start = this;
        for (int i = 0; i < count; i++) {
            double angle = start.angle;
            if (angle < min)
                min = angle;
            start = start.next;
        }
        return min;
    }

    public static void setShowInnerCoords(boolean selected) {
        showInnerCoords = selected;
    }

    /**
     * Builds a non-interactive angle label rotated by TriangleGeometry.normalizeAngle about its
     * left edge, showing the angle with up to two decimals.
     */
    private TriangleCoordinateView createAngleView() {
        TriangleCoordinateView label = new TriangleCoordinateView(activity.getApplicationContext());

        ensureId(label);
        double angleValue = TriangleGeometry.normalizeAngle(this);

        label.setText(formatNumber(getAngle(), "0.00"));

        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

        label.setPivotX(0);

        label.setRotation((float) angleValue);
        label.setEnabled(false);
        label.setVisibility(View.VISIBLE);
        label.setClickable(false);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getLabelColor()));
        return label;
    }

    /**
     * Clears edgeLocked on both neighbours; setLengthSide's bearing path calls it after moving
     * prev.
     */
    private void unlockEdges() {
        next.edgeLocked = false;
        prev.edgeLocked = false;
    }

    // no angle and no length fixed: an isosceles triangle is built around the new angle
    private void solveAngleFree(double angleStart) {
        // Both neighbouring sides become the longer of b and c, B and C share 180 − A equally, and
        // a follows from the sine rule. Example: A = 90, b = 3 and c = 5 give b = c = 5, B = C =
        // 45 and a = 7.07.
        double lengthOther = next.side.angle;
        double lengthOther2 = prev.side.angle;
        double hyp = (lengthOther > lengthOther2) ? lengthOther : lengthOther2;
        next.setLengthValue(hyp);
        prev.setLengthValue(hyp);
        double nextAngle = (180 - angleStart) / 2d;

        setAngleValue(angleStart);
        next.setAngleValue(nextAngle);
        prev.setAngleValue(nextAngle);
        setLengthValue(Math.sin(Math.toRadians(angleStart)) * hyp
                / Math.sin(Math.toRadians(nextAngle)));

        // this.angle already holds the new A, so forward + A (or back − A) is the new direction to
        // prev, while the forward (or back) ray keeps next's direction. Both neighbours are placed
        // hyp away from this vertex.
        double bearingAdjacent_2;
        double bearingAdjacent_1;
        if (isClockwise()) {
            bearingAdjacent_2 = (getBearingForward() + this.angle) % 360;
            bearingAdjacent_1 = getBearingForward();
        } else {
            bearingAdjacent_2 = (getBearingBack() + 360 - this.angle) % 360;
            bearingAdjacent_1 = getBearingBack();
        }

        CoordinateResult newCoordAdjacent = new PolarOffset(coordE, coordN,
                bearingAdjacent_2, hyp);

        prev.setCoordE(newCoordAdjacent.getE());
        prev.setCoordN(newCoordAdjacent.getN());

        CoordinateResult newCoordAngled = new PolarOffset(coordE, coordN,
                bearingAdjacent_1, hyp);

        next.setCoordE(newCoordAngled.getE());
        next.setCoordN(newCoordAngled.getN());
    }

    /**
     * Clears vertexLocked on both neighbours; setCoordE and setCoordN call it on every write.
     */
    private void unlockVertices() {
        next.vertexLocked = false;
        prev.vertexLocked = false;
    }

    /**
     * Keeps B and b. C is what remains of 180, and if that is 0 or less a toast reports the angle
     * as too big and nothing changes. Otherwise a and c follow from b by the sine rule. Example: A
     * = 30, B = 60 and b = 10 give C = 90, a = 5.774 and c = 11.547.
     */
    private void solveAngleWithNextAngleAndLength(double angleNew) {
        TriangleState nextState = next;
        double angleClickedSide = nextState.angle;
        double s2 = nextState.side.angle;
        double s3 = prev.side.angle;

        double remainingAngle = 180 - angleNew - angleClickedSide;
        if (remainingAngle <= 0)
            showToast(activity.getString(R.string.toast_angle_too_big));
        else {
            setAngleValue(angleNew);
            next.setAngleValue(angleClickedSide);
            prev.setAngleValue(remainingAngle);
            double a2 = Math.sin(Math.toRadians(angleNew)) * s2
                    / Math.sin(Math.toRadians(angleClickedSide));

            setLengthValue(a2);
            double a3 = Math.sin(Math.toRadians(remainingAngle)) * s2
                    / Math.sin(Math.toRadians(angleClickedSide));
            prev.setLengthValue(a3);

            // next stays. prev goes a away along next's ray toward prev, and this vertex goes c
            // away along next's ray toward it; both bearings are read first.
            double bearingAdjacent;
            double bearingClickedSide;
            if (isClockwise()) {
                bearingAdjacent = next.getBearingForward();
                bearingClickedSide = next.getBearingBack();
            } else {
                bearingAdjacent = next.getBearingBack();
                bearingClickedSide = next.getBearingForward();
            }

            CoordinateResult newCoordMain = new PolarOffset(next.coordE, next.coordN,
                    bearingAdjacent, a2);

            prev.setCoordE(newCoordMain.getE());
            prev.setCoordN(newCoordMain.getN());

            CoordinateResult newCoordAdjacent = new PolarOffset(next.coordE,
                    next.coordN, bearingClickedSide, a3);

            setCoordE(newCoordAdjacent.getE());
            setCoordN(newCoordAdjacent.getN());
        }
    }

    /**
     * Resets current to this vertex, then sizes, places, rotates and colours each vertex's angle
     * label. Its gravity is copied from a freshly built view. buildLabelParams runs while current
     * is the vertex being laid out, which it relies on for current.angle.
     */
    private void layoutAngleLabels() {
        current = this;
        for (int i = 0; i < count; i++) {
            TextView view = current.createAngleView();

            current.angleLabel.setLayoutParams(current.buildLabelParams());

            current.angleLabel.setText(formatNumber(current.getAngle(), "0.00"));

            current.angleLabel.setRotation(TriangleGeometry.normalizeAngle(current));
            current.angleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    fontSize);
            applyLabelColor(current.angleLabel, current.angleFixed);
            current.angleLabel.setGravity(view.getGravity());
            // current advances before forceLayout, so each forceLayout hits the following vertex's
            // label; over the whole loop every label gets one.
            current = current.next;
            current.angleLabel.forceLayout();
        }
    }

    /**
     * Keeps B and the current c. C takes the rest of 180, then a = sin A · c / sin C and b = sin B
     * · a / sin A. Example: A = 30, B = 60 and c = 10 give C = 90, a = 5 and b = 8.66. If C would
     * be 0 or less, a toast reports the angle as too big.
     */
    private void solveAngleWithNextAngle(double angle1) {
        double angle2 = next.angle;
        double l3 = prev.side.angle;

        double remainingAngle = 180 - angle1 - angle2;
        if (remainingAngle <= 0)
            showToast(activity.getString(R.string.toast_angle_too_big));
        else {
            setAngleValue(angle1);
            next.setAngleValue(angle2);
            prev.setAngleValue(remainingAngle);
            double l2 = Math.sin(Math.toRadians(angle1)) * l3
                    / Math.sin(Math.toRadians(remainingAngle));
            setLengthValue(l2);

            double l1 = Math.sin(Math.toRadians(angle2)) * l2
                    / Math.sin(Math.toRadians(angle1));

            next.setLengthValue(l1);

            // This vertex and next stay; prev goes a away along next's ray toward prev.
            double bearingAdjacent = isClockwise() ? next.getBearingForward() : next.getBearingBack();

            CoordinateResult newCoordMain = new PolarOffset(next.coordE, next.coordN,
                    bearingAdjacent, l2);

            prev.setCoordE(newCoordMain.getE());
            prev.setCoordN(newCoordMain.getN());
        }
    }

    /**
     * Same recomputation as recomputeAngles: each angle becomes back minus forward bearing,
     * walking count steps from current.
     */
    private void resetAngleSpan() {
        for (int i = 0; i < count; i++) {
            double angleValue = ((current.getBearingBack() + 360) - current.getBearingForward()) % 360;
            current.setAngleValue(angleValue);
            current = current.next;
        }
    }

    /**
     * Keeps B and c and solves exactly as solveAngleWithNextAngle: C = 180 − A − B, then a and b
     * by the sine rule, and prev is moved a from next along next's ray toward prev.
     */
    private void solveAngleWithNextAnglePrevLength(double angle1) {
        double angle2 = next.angle;
        double l3 = prev.side.angle;

        double remainingAngle = 180 - angle1 - angle2;
        if (remainingAngle <= 0)
            showToast(activity.getString(R.string.toast_angle_too_big));
        else {
            setAngleValue(angle1);
            next.setAngleValue(angle2);
            prev.setAngleValue(remainingAngle);
            double result = Math.sin(Math.toRadians(angle1)) * l3
                    / Math.sin(Math.toRadians(remainingAngle));
            setLengthValue(result);

            double result2 = Math.sin(Math.toRadians(angle2)) * result
                    / Math.sin(Math.toRadians(angle1));

            next.setLengthValue(result2);

            double bearingAdjacent = isClockwise() ? next.getBearingForward() : next.getBearingBack();

            CoordinateResult newCoordMain = new PolarOffset(next.coordE, next.coordN,
                    bearingAdjacent, result);

            prev.setCoordE(newCoordMain.getE());
            prev.setCoordN(newCoordMain.getN());
        }
    }

    /**
     * Repositions each vertex's coordinate box and rewrites its easting and northing with three
     * fixed decimals.
     */
    private void layoutCoordLabels() {
        for (int j = 0; j < count; j++) {
            RelativeLayout layoutView = current.layout;
            current.layoutCoordLabel(layoutView);

            current.coordELabel.setText(formatFixed(current.coordE, "0.000"));
            current.coordNLabel.setText(formatFixed(current.coordN, "0.000"));

            current.layout.setLayoutParams(layoutView.getLayoutParams());
            current.layout.invalidate();
            current.layout.requestLayout();

            current = current.next;
        }
    }

    /**
     * Keeps a and B, which s2 holds. C takes the rest of 180, b = sin B · a / sin A and c = sin C
     * · b / sin B. Example: A = 30, B = 60 and a = 5 give C = 90, b = 8.66 and c = 10. next and
     * prev stay, and this vertex moves c from next along next's ray toward it.
     */
    private void solveAngleWithNextAngleOwnLength(double angleClickedSide) {
        double s1 = side.angle;
        double s2 = next.angle;
        double angleAdjacent = 180 - angleClickedSide - s2;
        if (angleAdjacent <= 0) {
            showToast(activity.getString(R.string.toast_angle_too_big));
        } else {
            setAngleValue(angleClickedSide);
            next.setAngleValue(s2);
            prev.setAngleValue(angleAdjacent);
            double result = Math.sin(Math.toRadians(s2)) * s1
                    / Math.sin(Math.toRadians(angleClickedSide));

            next.setLengthValue(result);

            double result2 = Math.sin(Math.toRadians(angleAdjacent)) * result
                    / Math.sin(Math.toRadians(s2));

            prev.setLengthValue(result2);

            double bearingAdjacent_1 = isClockwise() ? this.next.getBearingBack() : this.next.getBearingForward();

            CoordinateResult newCoordAdjacent = new PolarOffset(next.coordE, next.coordN,
                    bearingAdjacent_1, result2);

            setCoordE(newCoordAdjacent.getE());
            setCoordN(newCoordAdjacent.getN());
        }
    }

    /**
     * Places each length label along its side with placeSideLabel, shows the length to three
     * decimals, colours it by lengthFixed and brings it to the front.
     */
    private void layoutLengthLabels() {
        for (int i = 0; i < count; i++) {
            TriangleCoordinateView label = current.lengthLabel;
            current.placeSideLabel(label, false);
            current.lengthLabel.setLayoutParams(label.getLayoutParams());

            current.lengthLabel.setText(NumberFormatter.formatDecimal(
                    current.side.angle, 3));

            applyLabelColor(current.lengthLabel,
                    current.lengthFixed);
            current.lengthLabel.bringToFront();
            current = current.next;
        }
    }

    /**
     * Keeps b. When A is smaller than its current value, a is kept as well: B comes from the sine
     * rule, then c from the cosine rule with C = 180 − A − B between a and b. Example: a = 5, b =
     * 4 and A going from 90 to 60 give B = 43.85, C = 76.15 and c = 5.61. A larger A goes to
     * solveAngleWithNextLengthByCosine.
     */
    private void solveAngleWithNextLength(double angleValue) {
        if (angleValue < this.angle) {
            double lengthClicked = side.angle;
            double lengthReverse = next.side.angle;
            double angleReverse = Math.toDegrees(Math.asin(Math.sin(Math.toRadians(angleValue))
                    * lengthReverse / lengthClicked));
            double e5 = lengthClicked * lengthClicked + lengthReverse * lengthReverse;
            double h2 = lengthClicked * 2d * lengthReverse;
            double lengthRemaining = Math.sqrt(e5
                    - Math.cos(Math.toRadians(180 - angleValue - angleReverse)) * h2);
            double angleRemaining = Math.toDegrees(Math.acos((e5 - lengthRemaining * lengthRemaining) / h2));
            setAngleValue(angleValue);
            next.setAngleValue(angleReverse);
            prev.setAngleValue(angleRemaining);
            prev.setLengthValue(lengthRemaining);

            // This vertex and prev stay. next goes c away along the ray to prev turned by −A (back
            // − A when clockwise), which is the new direction to next.
            double bearingAdjacent;
            if (isClockwise()) {
                bearingAdjacent = getBearingBack() + 360 - this.angle;
            } else {
                bearingAdjacent = getBearingForward() + this.angle;
            }
            bearingAdjacent = bearingAdjacent % 360;

            CoordinateResult newCoordAdjacent = new PolarOffset(coordE, coordN,
                    bearingAdjacent, lengthRemaining);

            next.setCoordE(newCoordAdjacent.getE());
            next.setCoordN(newCoordAdjacent.getN());

        } else {
            solveAngleWithNextLengthByCosine(angleValue);
        }
    }

    /**
     * Places each bearing label along its side and shows the bearing from next to prev, the
     * direction of the opposite side.
     */
    private void layoutWcbLabels() {
        for (int i = 0; i < count; i++) {
            CoordinateResult delta = new PointDelta(current.next.coordE,
                    current.next.coordN, current.prev.coordE,
                    current.prev.coordN);
            double wcb2 = delta.getBearing();

            TriangleCoordinateView label = current.wcbLabel;
            current.placeSideLabel(label, true);
            current.wcbLabel.setLayoutParams(label.getLayoutParams());

            current.setBearingSide(wcb2);

            current = current.next;
        }
    }

    /**
     * Keeps b and c with the new A between them, so a = √(b² + c² − 2bc cos A); C comes from a and
     * b and B takes the rest. Example: A = 90, b = 3 and c = 4 give a = 5, C = 53.13 and B =
     * 36.87. This vertex and prev stay, and next goes c away along the ray to prev turned by −A.
     */
    private void solveAngleWithNextLengthByCosine(double angleValue) {
        double lengthOppAdjacent = next.side.angle;
        double lengthOppClicked = prev.side.angle;

        double d2 = lengthOppAdjacent * lengthOppAdjacent;
        double d3 = lengthOppClicked * lengthOppClicked;
        double n7 = Math.sqrt(d2 + d3 - lengthOppAdjacent * 2d * lengthOppClicked
                * Math.cos(Math.toRadians(angleValue)));
        double f1 = Math.toDegrees(Math.acos((n7 * n7 + d2 - d3) / (2d * n7 * lengthOppAdjacent)));

        setAngleValue(angleValue);
        next.setAngleValue(180 - angleValue - f1);
        prev.setAngleValue(f1);
        setLengthValue(n7);
        next.setLengthValue(lengthOppAdjacent);
        prev.setLengthValue(lengthOppClicked);

        double bearingAdjacent;
        if (isClockwise()) {
            bearingAdjacent = getBearingBack() + 360 - this.angle;
        } else {
            bearingAdjacent = getBearingForward() + this.angle;
        }

        bearingAdjacent = bearingAdjacent % 360;
        CoordinateResult newCoordAdjacent = new PolarOffset(coordE, coordN,
                bearingAdjacent, lengthOppClicked);

        next.setCoordE(newCoordAdjacent.getE());
        next.setCoordN(newCoordAdjacent.getN());
    }

    /**
     * Keeps b and c around the new A: a comes from the cosine rule, C from a and b, and B takes
     * the rest. Example: A = 90, b = 3 and c = 4 give a = 5, C = 53.13 and B = 36.87. This vertex
     * and next stay, and prev goes b away along the ray to next turned by A.
     */
    private void solveAngleWithBothLengths(double angleValue) {
        double s3 = next.side.angle;
        double s1 = prev.side.angle;
        double tlength = s3 * s3;
        double tlength2 = s1 * s1;
        double result = Math.sqrt(tlength + tlength2 - s3 * 2d * s1 * Math.cos(Math.toRadians(angleValue)));
        double opposite = Math.toDegrees(Math.acos((result * result + tlength - tlength2) / (2d * result * s3)));

        setAngleValue(angleValue);
        next.setAngleValue(180 - angleValue - opposite);
        prev.setAngleValue(opposite);
        setLengthValue(result);
        next.setLengthValue(s3);
        prev.setLengthValue(s1);
        double bearingAdjacent;
        if (isClockwise()) {
            bearingAdjacent = getBearingForward() + this.angle;
        } else {
            bearingAdjacent = getBearingBack() + 360 - this.angle;
        }

        bearingAdjacent = bearingAdjacent % 360;

        CoordinateResult newCoordAdjacent = new PolarOffset(coordE, coordN,
                bearingAdjacent, s3);

        prev.setCoordE(newCoordAdjacent.getE());
        prev.setCoordN(newCoordAdjacent.getN());
    }

    /**
     * Keeps c. When A shrinks, a is kept too: C = asin(sin A · c / a), B takes the rest and b
     * comes from the sine rule, then C is recomputed by the cosine rule and the angles are written
     * again. Example: a = 5, c = 4 and A going from 90 to 60 give C = 43.85, B = 76.15 and b =
     * 5.61. A larger A goes to solveAngleWithPrevLengthByCosine.
     */
    private void solveAngleWithPrevLength(double angleValue) {
        if (angleValue < this.angle) {
            double s3 = side.angle;
            double hyp = prev.side.angle;
            double v2 = Math.toDegrees(Math.asin(Math.sin(Math.toRadians(angleValue)) * hyp / s3));
            double remaining = 180 - angleValue;
            double v1 = remaining - v2;

            setAngleValue(angleValue);
            next.setAngleValue(v1);
            prev.setAngleValue(v2);
            double n8 = Math.sin(Math.toRadians(v1)) * s3
                    / Math.sin(Math.toRadians(angleValue));
            double v3 = Math.toDegrees(Math.acos((s3 * s3 + n8 * n8 - hyp * hyp) / (2d * s3 * n8)));
            setAngleValue(angleValue);
            next.setAngleValue(remaining - v3);
            prev.setAngleValue(v3);
            setLengthValue(s3);
            next.setLengthValue(n8);
            prev.setLengthValue(hyp);

            // This vertex and next stay; prev goes b away along the ray to next turned by A.
            double bearingAdjacent;
            if (isClockwise()) {
                bearingAdjacent = getBearingForward() + this.angle;
            } else {
                bearingAdjacent = getBearingBack() + 360 - this.angle;
            }

            bearingAdjacent = bearingAdjacent % 360;

            CoordinateResult newCoordAdjacent = new PolarOffset(coordE, coordN,
                    bearingAdjacent, n8);

            prev.setCoordE(newCoordAdjacent.getE());
            prev.setCoordN(newCoordAdjacent.getN());
        } else {
            solveAngleWithPrevLengthByCosine(angleValue);
        }
    }

    /**
     * Same cosine-rule solution as solveAngleWithBothLengths: b and c are kept around the new A, a
     * is derived, and prev is moved b from this vertex along the ray to next turned by A.
     */
    private void solveAngleWithPrevLengthByCosine(double angleValue) {
        double v3 = next.side.angle;
        double v1 = prev.side.angle;
        double tlength = v3 * v3;
        double tlength2 = v1 * v1;
        double result = Math.sqrt(tlength + tlength2 - v3 * 2d * v1 * Math.cos(Math.toRadians(angleValue)));
        double opposite = Math.toDegrees(Math.acos((result * result + tlength - tlength2) / (2d * result * v3)));

        setAngleValue(angleValue);
        next.setAngleValue(180 - angleValue - opposite);
        prev.setAngleValue(opposite);
        setLengthValue(result);
        next.setLengthValue(v3);
        prev.setLengthValue(v1);

        double bearingAdjacent;
        if (isClockwise()) {
            bearingAdjacent = getBearingForward() + this.angle;
        } else {
            bearingAdjacent = getBearingBack() + 360 - this.angle;
        }

        bearingAdjacent = (bearingAdjacent % 360);

        CoordinateResult newCoordAdjacent = new PolarOffset(coordE, coordN,
                bearingAdjacent, v3);

        prev.setCoordE(newCoordAdjacent.getE());
        prev.setCoordN(newCoordAdjacent.getN());
    }

    /**
     * Keeps a and b. Since sin B = b · sin A / a must not exceed 1, A can be at most asin(a / b),
     * and a larger A shows that maximum in a toast. When a > b, asin gives NaN, a comparison with
     * NaN is false, and any A goes on to be solved.
     */
    private void solveAngleWithOwnAndNextLength(double angleViewing) {
        double lengthClickedSide = side.angle;
        double lengthAdjacent1 = next.side.angle;
        double angle2 = Math.toDegrees(Math.asin(lengthClickedSide / lengthAdjacent1));

        if (angleViewing > angle2) {
            String s = activity.getString(R.string.toast_max_angle01385);
            showToast(s + angle2);

        } else {
            // B = asin(sin A · b / a), C takes the rest, and c comes from the sine rule; the
            // cosine rule then recomputes B from a, c and b. Example: a = 3, b = 5 and A = 30 give
            // B = 56.44, C = 93.56 and c = 5.99.
            double remainingAngle = Math.toDegrees(Math.asin(Math.sin(Math.toRadians(angleViewing))
                    * lengthAdjacent1 / lengthClickedSide));
            double angleClickedOppEnd = 180 - angleViewing;
            double lengthReverseClickedSide = angleClickedOppEnd
                    - remainingAngle;
            setAngleValue(angleViewing);
            next.setAngleValue(remainingAngle);
            prev.setAngleValue(lengthReverseClickedSide);
            double hyp = Math.sin(Math.toRadians(lengthReverseClickedSide))
                    * lengthClickedSide
                    / Math.sin(Math.toRadians(angleViewing));
            double t2 = Math.toDegrees(Math.acos((lengthClickedSide * lengthClickedSide + hyp * hyp
                    - lengthAdjacent1 * lengthAdjacent1) / (2d * lengthClickedSide * hyp)));
            double n8 = angleClickedOppEnd - t2;
            setAngleValue(angleViewing);
            next.setAngleValue(t2);
            prev.setAngleValue(n8);
            setLengthValue(lengthClickedSide);
            prev.setLengthValue(hyp);

            // This vertex and prev stay. next goes a away from prev along prev's ray toward this
            // vertex, turned by the new C.
            double bearingAdjacent_2;
            if (isClockwise()) {
                bearingAdjacent_2 = prev.getBearingForward() + n8;
            } else {
                bearingAdjacent_2 = prev.getBearingBack() + 360 - n8;
            }

            bearingAdjacent_2 = bearingAdjacent_2 % 360;

            CoordinateResult newCoordAdjacent = new PolarOffset(prev.coordE,
                    prev.coordN, bearingAdjacent_2, lengthClickedSide);

            next.setCoordE(newCoordAdjacent.getE());
            next.setCoordN(newCoordAdjacent.getN());
        }
    }

    /**
     * Keeps a and makes the triangle isosceles: B = C = (180 − A) / 2 and b = c = sin B · a / sin
     * A. Example: A = 90 and a = 10 give B = C = 45 and b = c = 7.07. next and prev stay, and this
     * vertex moves c from next along next's ray toward prev, turned by the new B.
     */
    private void solveAngleWithOwnLength(double angleViewing) {
        double lengthClickedSide = side.angle;
        double alpha = (180 - angleViewing) / 2d;

        setAngleValue(angleViewing);
        next.setAngleValue(alpha);
        prev.setAngleValue(alpha);

        double hyp = Math.sin(Math.toRadians(alpha)) * lengthClickedSide
                / Math.sin(Math.toRadians(angleViewing));
        double s2 = Math.sin(Math.toRadians(alpha)) * lengthClickedSide
                / Math.sin(Math.toRadians(angleViewing));

        next.setLengthValue(s2);
        prev.setLengthValue(hyp);

        double bearingAdjacent_2;
        if (isClockwise()) {
            bearingAdjacent_2 = (next.getBearingForward() + next.angle) % 360;
        } else {
            bearingAdjacent_2 = (next.getBearingBack() + 360 - next.angle) % 360;
        }

        CoordinateResult newCoordAdjacent = new PolarOffset(next.coordE, next.coordN,
                bearingAdjacent_2, hyp);

        setCoordE(newCoordAdjacent.getE());
        setCoordN(newCoordAdjacent.getN());
    }

    /**
     * Mirror of solveAngleWithOwnAndNextLength with c in place of b. A may be at most asin(a / c),
     * C comes from the sine rule, B takes the rest and b follows, and the cosine rule recomputes
     * C. This vertex and next stay, and prev goes a from next. Example: a = 3, c = 5 and A = 30
     * give C = 56.44, B = 93.56 and b = 5.99.
     */
    private void solveAngleWithOwnAndPrevLength(double angleViewing) {
        double lengthClickedSide = side.angle;
        double lengthAdjacent2 = prev.side.angle;
        double angle2 = Math.toDegrees(Math.asin(lengthClickedSide / lengthAdjacent2));

        if (angleViewing > angle2) {
            String s = activity.getString(R.string.toast_max_angle01385);
            showToast(s + angle2);

        } else {
            double remainingAngle = Math.toDegrees(Math.asin(Math.sin(Math.toRadians(angleViewing))
                    * lengthAdjacent2 / lengthClickedSide));
            double angleClickedOppEnd = 180 - angleViewing;
            double lengthReverseClickedSide = angleClickedOppEnd
                    - remainingAngle;
            setAngleValue(angleViewing);
            next.setAngleValue(lengthReverseClickedSide);
            prev.setAngleValue(remainingAngle);
            double hyp = Math.sin(Math.toRadians(lengthReverseClickedSide))
                    * lengthClickedSide
                    / Math.sin(Math.toRadians(angleViewing));
            double t2 = Math.toDegrees(Math.acos((lengthClickedSide * lengthClickedSide + hyp * hyp
                    - lengthAdjacent2 * lengthAdjacent2) / (2d * lengthClickedSide * hyp)));
            double n8 = angleClickedOppEnd - t2;
            setAngleValue(angleViewing);
            next.setAngleValue(n8);
            prev.setAngleValue(t2);
            setLengthValue(lengthClickedSide);
            next.setLengthValue(hyp);

            double bearingAdjacent_2;
            if (isClockwise()) {
                bearingAdjacent_2 = (next.getBearingBack() + 360 - n8) % 360;
            } else {
                bearingAdjacent_2 = (next.getBearingForward() + n8) % 360;
            }

            CoordinateResult newCoordAdjacent = new PolarOffset(next.coordE,
                    next.coordN, bearingAdjacent_2, lengthClickedSide);

            prev.setCoordE(newCoordAdjacent.getE());
            prev.setCoordN(newCoordAdjacent.getN());
        }
    }

    /**
     * Keeps C and b. B takes the rest of 180, with a toast if none is left, then a = sin A · b /
     * sin B and c = sin C · a / sin A. Example: A = 30, C = 90 and b = 10 give B = 60, a = 5.774
     * and c = 11.547. prev and this vertex stay, and next goes a away along prev's ray toward
     * next.
     */
    private void solveAngleWithPrevAngleNextLength(double angleClickedSide) {
        double hyp = next.side.angle;
        double sOpp = prev.angle;
        double angleAdjacent = 180 - angleClickedSide - sOpp;
        if (angleAdjacent <= 0)
            showToast(activity.getString(R.string.toast_angle_too_big));
        else {
            setAngleValue(angleClickedSide);
            next.setAngleValue(angleAdjacent);
            prev.setAngleValue(sOpp);
            double f = Math.sin(Math.toRadians(angleClickedSide))
                    * hyp
                    / Math.sin(Math.toRadians(angleAdjacent));
            setLengthValue(f);
            double prevLength = Math.sin(Math.toRadians(sOpp)) * f
                    / Math.sin(Math.toRadians(angleClickedSide));
            prev.setLengthValue(prevLength);

            double bearingAdjacent_1 = isClockwise() ? this.prev.getBearingBack() : this.prev.getBearingForward();
            CoordinateResult newCoordAdjacent = new PolarOffset(prev.coordE,
                    prev.coordN, bearingAdjacent_1, f);

            next.setCoordE(newCoordAdjacent.getE());
            next.setCoordN(newCoordAdjacent.getN());
        }
    }

    /**
     * Same solution as solveAngleWithPrevAngleNextLength: C is kept, B takes the rest, a and c
     * come from b by the sine rule, and next is moved a from prev.
     */
    private void solveAngleWithPrevAngle(double angleClickedSide) {
        double hyp = next.side.angle;
        double sOpp = prev.angle;
        double angleAdjacent = 180 - angleClickedSide - sOpp;
        if (angleAdjacent <= 0)
            showToast(activity.getString(R.string.toast_angle_too_big));
        else {
            setAngleValue(angleClickedSide);
            next.setAngleValue(angleAdjacent);
            prev.setAngleValue(sOpp);
            double f = Math.sin(Math.toRadians(angleClickedSide))
                    * hyp
                    / Math.sin(Math.toRadians(angleAdjacent));
            setLengthValue(f);

            double prevLength = Math.sin(Math.toRadians(sOpp)) * f
                    / Math.sin(Math.toRadians(angleClickedSide));
            prev.setLengthValue(prevLength);

            double bearingAdjacent_1 = isClockwise() ? this.prev.getBearingBack() : this.prev.getBearingForward();
            CoordinateResult newCoordAdjacent = new PolarOffset(prev.coordE,
                    prev.coordN, bearingAdjacent_1, f);

            next.setCoordE(newCoordAdjacent.getE());
            next.setCoordN(newCoordAdjacent.getN());
        }
    }

    /**
     * Keeps C and c. B takes the rest, a = sin A · c / sin C and b = sin B · a / sin A. Example: A
     * = 30, C = 90 and c = 10 give B = 60, a = 5 and b = 8.66. prev stays; next goes a along
     * prev's ray toward next and this vertex b along prev's ray toward it, with both bearings read
     * before either vertex moves.
     */
    private void solveAngleWithPrevAngleAndLength(double angleClickedSide) {
        TriangleState prevState = this.prev;
        double sOpp = prevState.angle;
        double hyp = prevState.side.angle;
        double angleAdjacent = 180 - angleClickedSide - sOpp;
        if (angleAdjacent <= 0)
            showToast(activity.getString(R.string.toast_angle_too_big));

        else {
            setAngleValue(angleClickedSide);
            next.setAngleValue(angleAdjacent);
            prev.setAngleValue(sOpp);
            double f = Math.sin(Math.toRadians(angleClickedSide))
                    * hyp
                    / Math.sin(Math.toRadians(sOpp));
            setLengthValue(f);
            double nextLength = Math.sin(Math.toRadians(angleAdjacent)) * f
                    / Math.sin(Math.toRadians(angleClickedSide));
            next.setLengthValue(nextLength);

            double bearingAdjacent_2;
            double bearingAdjacent_1;
            if (isClockwise()) {
                bearingAdjacent_2 = this.prev.getBearingBack();
                bearingAdjacent_1 = this.prev.getBearingForward();
            } else {
                bearingAdjacent_2 = this.prev.getBearingForward();
                bearingAdjacent_1 = this.prev.getBearingBack();
            }

            CoordinateResult newCoordAdjacent = new PolarOffset(prev.coordE,
                    prev.coordN, bearingAdjacent_2, f);

            next.setCoordE(newCoordAdjacent.getE());
            next.setCoordN(newCoordAdjacent.getN());

            newCoordAdjacent = new PolarOffset(prev.coordE, prev.coordN,
                    bearingAdjacent_1, nextLength);

            setCoordE(newCoordAdjacent.getE());
            setCoordN(newCoordAdjacent.getN());
        }
    }

    /**
     * Keeps a and C. B takes the rest, c = sin C · a / sin A and b = sin B · a / sin A. Example: A
     * = 30, C = 90 and a = 5 give B = 60, c = 10 and b = 8.66. prev stays; next goes a along
     * prev's ray toward next and this vertex b along prev's ray toward it.
     */
    private void solveAngleWithPrevAngleOwnLength(double angleClickedSide) {
        double s1 = side.angle;
        double s3 = prev.angle;
        double angleAdjacent = 180 - angleClickedSide - s3;
        if (angleAdjacent <= 0)
            showToast(activity.getString(R.string.toast_angle_too_big));

        else {
            setAngleValue(angleClickedSide);
            next.setAngleValue(angleAdjacent);
            prev.setAngleValue(s3);

            double result = Math.sin(Math.toRadians(s3)) * s1
                    / Math.sin(Math.toRadians(angleClickedSide));
            prev.setLengthValue(result);

            // result is reused: from here on it holds b, which places this vertex below.
            result = Math.sin(Math.toRadians(angleAdjacent)) * s1
                    / Math.sin(Math.toRadians(angleClickedSide));
            next.setLengthValue(result);

            double bearingAdjacent_2;
            double bearingAdjacent_1;
            if (isClockwise()) {
                bearingAdjacent_2 = this.prev.getBearingBack();
                bearingAdjacent_1 = this.prev.getBearingForward();
            } else {
                bearingAdjacent_2 = this.prev.getBearingForward();
                bearingAdjacent_1 = this.prev.getBearingBack();
            }

            CoordinateResult newCoordAdjacent = new PolarOffset(prev.coordE,
                    prev.coordN, bearingAdjacent_2, s1);

            next.setCoordE(newCoordAdjacent.getE());
            next.setCoordN(newCoordAdjacent.getN());

            newCoordAdjacent = new PolarOffset(prev.coordE, prev.coordN,
                    bearingAdjacent_1, result);

            setCoordE(newCoordAdjacent.getE());
            setCoordN(newCoordAdjacent.getN());
        }
    }

    // picks the length solver that matches the fixed angles and lengths
    private void setLengthSide(double lengthValue) {
        // A fixed length is never changed by an edit; only a toast is shown.
        if (lengthFixed)
            showToast(activity.getString(R.string.toast_length_is_fixed01386));

        else {

            // A zero length is dropped without a message.
            if (lengthValue == 0) {
                return;
            }

            // While bearing labels are shown, the edit keeps the bearing of the opposite side.
            // prev slides along the line from next to the new distance, with that bearing read
            // before prev moves. The other lengths and all angles are then taken from the
            // coordinates rather than from the fixed flags.
            if (showWcb) {

                CoordinateResult bearingResult = new PointDelta(next.coordE,
                        next.coordN, prev.coordE, prev.coordN);

                double bearingAngle = bearingResult.getBearing();

                CoordinateResult newResult = new PolarOffset(next.coordE,
                        next.coordN, bearingAngle, lengthValue);

                prev.setCoordE(newResult.getE());
                prev.setCoordN(newResult.getN());

                setLengthValue(lengthValue);
                CoordinateResult newDelta2 = new PointDelta(coordE, coordN,
                        prev.coordE, prev.coordN);

                next.setLengthValue(newDelta2.getDistance());
                next.setBearingSide(newDelta2.getBearing());
                resetAngleSpan();
                unlockEdges();
                return;
            }

            // Counts fixed angles and lengths on all three vertices; at three or more a toast
            // refuses the edit.
            int fixedCount = 0;

            if (angleFixed)
                fixedCount++;
            if (next.angleFixed)
                fixedCount++;
            if (prev.angleFixed)
                fixedCount++;

            if (lengthFixed)
                fixedCount++;
            if (next.lengthFixed)
                fixedCount++;
            if (prev.lengthFixed)
                fixedCount++;

            // With at most two fixed values the branches below cover both neighbour angles, own
            // and one neighbour angle, a single fixed angle at next, prev or this vertex together
            // with at most one fixed length, and finally no fixed angle at all.
            if (fixedCount <= 2) {
                if (angleFixed == false && next.angleFixed == true
                        && prev.angleFixed == true) {

                    if (lengthFixed == false && next.lengthFixed == false
                            && prev.lengthFixed == false) {

                        solveLengthWithNeighbourAngles(lengthValue);
                    }
                    return;
                } else if (angleFixed == true && next.angleFixed == false
                        && prev.angleFixed == true) {
                    if (lengthFixed == false && next.lengthFixed == false
                            && prev.lengthFixed == false) {

                        solveLengthWithOwnAndPrevAngle(lengthValue);
                    }
                    return;

                } else if (angleFixed == true && next.angleFixed == true
                        && prev.angleFixed == false) {
                    if (lengthFixed == false && next.lengthFixed == false
                            && prev.lengthFixed == false) {

                        solveLengthWithOwnAndNextAngle(lengthValue);
                    }
                    return;

                } else if (next.angleFixed == true && angleFixed == false
                        && prev.angleFixed == false) {
                    // With only next's angle fixed, a fixed length selects a cosine-rule or
                    // ambiguous-sine solver; with no fixed length the current angles are kept and
                    // scaled.
                    if (lengthFixed || next.lengthFixed || prev.lengthFixed) {

                        if (lengthFixed == false && prev.lengthFixed == true
                                && next.lengthFixed == true) {

                            return;
                        } else if (lengthFixed == false
                                && prev.lengthFixed == true
                                && next.lengthFixed == false) {

                            solveLengthWithNextAnglePrevLength(lengthValue);
                            return;
                        } else if (lengthFixed == false
                                && next.lengthFixed == true
                                && prev.lengthFixed == false) {

                            solveLengthWithNextAngleAndLength(lengthValue);
                        }
                        return;
                    }

                    solveLengthWithOneAngle(lengthValue);
                    return;
                } else if (prev.angleFixed == true && next.angleFixed == false
                        && angleFixed == false) {

                    if (lengthFixed || next.lengthFixed || prev.lengthFixed) {
                        if (lengthFixed == false && prev.lengthFixed == true
                                && next.lengthFixed == true) {
                            return;
                        } else if (lengthFixed == false
                                && next.lengthFixed == true
                                && prev.lengthFixed == false) {
                            solveLengthWithPrevAngleNextLength(lengthValue);
                            return;
                        } else if (lengthFixed == false
                                && prev.lengthFixed == true
                                && next.lengthFixed == false) {
                            solveLengthWithPrevAngleAndLength(lengthValue);
                        }
                        return;
                    }
                    solveLengthWithOneAngle(lengthValue);
                    return;
                } else if (angleFixed && next.angleFixed == false
                        && prev.angleFixed == false) {

                    if (lengthFixed == false && prev.lengthFixed == true
                            && next.lengthFixed == true) {
                        return;

                    } else if (next.lengthFixed == false
                            && prev.lengthFixed == false
                            && lengthFixed == false) {
                        solveLengthWithOwnAngle(lengthValue);
                    } else if (next.lengthFixed == true
                            && prev.lengthFixed == false
                            && lengthFixed == false) {
                        solveLengthWithOwnAngleNextLength(lengthValue);
                    } else if (next.lengthFixed == false
                            && prev.lengthFixed == true
                            && lengthFixed == false) {
                        solveLengthWithOwnAnglePrevLength(lengthValue);
                    }
                } else if (angleFixed == false || next.angleFixed == false
                        || prev.angleFixed == false) {

                    // Only reached when no angle is fixed, since one or two fixed angles are
                    // handled above and three cannot pass the count. Both neighbour lengths fixed
                    // require the triangle inequality, and no fixed length builds an equilateral
                    // triangle.
                    if (lengthFixed == false && prev.lengthFixed == true
                            && next.lengthFixed == true) {
                        solveLengthWithBothLengths(lengthValue);

                    } else if (lengthFixed == false && prev.lengthFixed == false
                            && next.lengthFixed == false) {
                        solveLengthEquilateral(lengthValue);
                    } else if (lengthFixed == false && next.lengthFixed == true
                            && prev.lengthFixed == false) {
                        solveLengthWithNextLength(lengthValue);
                    } else if (lengthFixed == false && prev.lengthFixed == true
                            && next.lengthFixed == false) {
                        solveLengthWithPrevLength(lengthValue);
                    }
                } else {
                    showToast(activity
                            .getString(R.string.toast_maybe_fix_an_angle01387));
                    return;
                }
            } else {
                showToast(activity
                        .getString(R.string.toast_too_many_fixed));
                return;
            }
        }
    }

    /**
     * Accepts a new bearing for the opposite side only if it differs by more than tolerance from
     * both rays at this vertex, and is not exactly 180 away from the back ray. Example with
     * tolerance 0.1: forward 45 and an entry of 45.05 are refused.
     */
    private boolean canRotateSide(double wcb) {
        boolean success = true;

        double difference = wcb - getBearingForward();
        if (difference < 0)
            difference *= -1;
        if (difference <= tolerance)
            success = false;

        difference = wcb - getBearingBack();
        if (difference < 0)
            difference *= -1;
        if (difference <= tolerance)
            success = false;

        if (difference == 180)
            success = false;

        return success;
    }

    /**
     * Checks a proposed bearing for the opposite side by computing the three angles the triangle
     * would have and requiring each to be above tolerance and below 180. offset is this vertex's
     * current angle, and a and b are the turns at next and prev that setAngleValueFromBearing
     * calls angle1 and angle2.
     */
    private boolean isBearingInRange(double wcb) {
        double angleClicked = wcb;
        double offset;
        double a;
        double b;
        if (isClockwise()) {
            next.bearing = prev.getBearingForward();
            prev.bearing = getBearingForward();
            offset = ((getBearingBack() + 360) - getBearingForward()) % 360;
            a = (((next.getBearingBack() + 360) - angleClicked) % 360);
            b = ((angleClicked + 180) - prev.getBearingForward()) % 360;
        } else {
            next.bearing = prev.getBearingBack();
            prev.bearing = getBearingBack();
            offset = ((getBearingBack() + 360) - getBearingForward()) % 360;
            a = ((angleClicked + 360) - next.getBearingForward()) % 360;
            b = (((prev.getBearingBack() + 360) - (angleClicked)) + 180) % 360;
        }
        AngleHolder ha = new AngleHolder(offset, "A");
        AngleHolder hb = new AngleHolder(a, "B");
        AngleHolder hc = new AngleHolder(b, "C");
        ArrayList<AngleHolder> angleList = new ArrayList<AngleHolder>();
        angleList.add(ha);
        angleList.add(hb);
        angleList.add(hc);

        boolean success = true;
        for (AngleHolder h : angleList) {
            double angleValue = h.getAngle();
            if (angleValue > 0 && angleValue < 180 && angleValue > tolerance) {
                continue;
            }
            success = false;
        }

        return success;
    }

    /**
     * Moves prev so the side from next to prev takes bearing wcb while this vertex, next and the
     * length c between them stay. B is the turn at next from its ray toward this vertex to wcb, C
     * the turn at prev between the reversed bearing and prev's ray toward this vertex, and A takes
     * the rest. a and b follow from c by the sine rule, and prev is put b from this vertex along
     * the ray to next turned by A.
     */
    private void setAngleValueFromBearing(double wcb) {
        double angle = wcb;

        double angle2;
        double angle1;
        double angle3;
        double bearingToPrev;
        if (isClockwise()) {
            angle2 = ((angle + 360) + 180 - prev.getBearingForward()) % 360;
            angle1 = ((next.getBearingBack() + 360) - angle) % 360;
            angle3 = 180 - angle2 - angle1;
            bearingToPrev = getBearingForward() + angle3;
        } else {
            angle2 = ((prev.getBearingBack() + 360) - angle + 180) % 360;
            angle1 = ((angle + 360) - next.getBearingForward()) % 360;
            angle3 = 180 - angle2 - angle1;
            bearingToPrev = getBearingBack() - angle3;
        }
        bearingToPrev = bearingToPrev % 360;
        double oppL2 = prev.side.angle;

        double s1 = Math.sin(Math.toRadians(angle3)) * oppL2
                / Math.sin(Math.toRadians(angle2));

        double hyp = Math.sin(Math.toRadians(angle1)) * oppL2
                / Math.sin(Math.toRadians(angle2));

        CoordinateResult newCoordPrev = new PolarOffset(coordE, coordN, bearingToPrev,
                hyp);

        prev.setCoordE(newCoordPrev.getE());
        prev.setCoordN(newCoordPrev.getN());

        setAngleValue(angle3);
        next.setAngleValue(angle1);
        prev.setAngleValue(angle2);

        setLengthValue(s1);
        next.setLengthValue(hyp);
        prev.setLengthValue(oppL2);
    }

    // rotates the triangle so that the side to next has a bearing that is a multiple of 90 degrees
    public void alignToAxis() {
        // The side from this vertex to next is snapped down to a multiple of 90 degrees, e.g.
        // 123.4 becomes 90 and 359 becomes 270. PointRotator is built from the old and new segment
        // from this vertex to next and is then applied to each vertex in turn.
        double ae = coordE;
        double an = coordN;
        double be = next.coordE;
        double bn = next.coordN;

        CoordinateResult a_b_vector = new PointDelta(ae, an, be, bn);
        double correction = a_b_vector.getBearing() % 90d;

        double dir = a_b_vector.getBearing() - correction;
        double len = a_b_vector.getDistance();

        CoordinateResult coordResult = new PolarOffset(ae, an, dir, len);
        double nx = coordResult.getE();
        double ny = coordResult.getN();

        PointRotator rot = new PointRotator(ae, an, next.coordE, next.coordN, ae, an, nx, ny);

        // Walks count steps from current, then refresh lays the screen out again from the rotated
        // coordinates.
        for (int j = 0; j < count; j++) {
            rot.rotate(current.coordE, current.coordN);

            current.setCoordE(rot.getE());
            current.setCoordN(rot.getN());

            current = current.next;
        }

        refresh();
    }

    /**
     * Turns the triangle about its incentre, found by computeCenter, until this vertex lies at
     * bearing 90 from it. Every vertex keeps its distance from the incentre and has 90 minus this
     * vertex's current bearing added to its own bearing; e.g. this vertex at bearing 30 turns
     * everything by 60. The coordinates are assigned directly rather than through setCoordE and
     * setCoordN.
     */
    public void rotateAboutIncentre() {
        CoordinateResult cresult = computeCenter();
        CoordinateResult pivot_delta = new PointDelta(cresult.getE(), cresult.getN(), coordE,
                coordN);
        double eastDirection = 90d - pivot_delta.getBearing();
        for (int i = 0; i < count; i++) {
            CoordinateResult eresult = new PointDelta(cresult.getE(), cresult.getN(),
                    current.coordE, current.coordN);
            CoordinateResult an = new PolarOffset(cresult.getE(), cresult.getN(),
                    eresult.getBearing() + eastDirection, eresult.getDistance());
            current.coordE = an.getE();
            current.coordN = an.getN();
            current = current.next;
        }
        refresh();
    }

    /**
     * Order matters: layoutGeometry sets each vertex's screen position, which every label
     * placement in refreshLabels reads.
     */
    public void refresh() {
        layoutGeometry();
        refreshLabels();
    }

    /**
     * Puts every vertex back on the coordinates recorded by its first setCoordE and setCoordN
     * calls. The fields are written directly and nothing is redrawn, so refresh is needed
     * afterwards to show the change.
     */
    public void restoreSavedCoords() {
        for (int i = 0; i < count; i++) {
            TriangleState state = current;
            state.coordE = state.savedE;
            state.coordN = state.savedN;
            current = state.next;
        }
    }

    /**
     * Reverses the ring direction for three vertices by relinking around first. Example: with
     * A→B→C→A the assignments give A.next = C, C.next = B and B.next = A, and the prev links
     * mirror them (A.prev = B, B.prev = C, C.prev = A). Only the links change, so refreshLabels
     * lays the labels out again.
     */
    public void reverseOrder() {
        TriangleState start = first;
        TriangleState tNext = start.next;
        TriangleState tPrev = start.prev;

        start.next = tPrev;
        start.prev = tNext;
        tPrev.next = tNext;
        tNext.prev = start.next;
        start.next.next.next = start;
        start.prev.prev.prev = start;

        refreshLabels();
    }

    // rotates the triangle a quarter turn about this vertex
    public void rotateQuarter() {
        // The target for next is at the same distance but 90 degrees further round, e.g. bearing
        // 45 becomes 135. PointRotator is built from the old and target segment and applied to
        // every vertex.
        double aE = coordE;
        double aN = coordN;

        double bE = next.coordE;
        double bN = next.coordN;
        CoordinateResult coordResult = new PointDelta(aE, aN, bE, bN);

        double dir = coordResult.getBearing() + 90d;
        double len = coordResult.getDistance();

        coordResult = new PolarOffset(aE, aN, dir, len);
        double cestE = coordResult.getE();
        double cestN = coordResult.getN();
        PointRotator rot = new PointRotator(coordE, coordN,
                next.coordE, next.coordN, coordE, coordN, cestE, cestN);

        for (int j = 0; j < count; j++) {

            rot.rotate(current.coordE, current.coordN);

            current.setCoordE(rot.getE());
            current.setCoordN(rot.getN());

            current = current.next;
        }
        refresh();
    }

    /**
     * Builds the table of values for TriangleActivity.updateDataValues. For each vertex, starting
     * with this one, it adds the angle and opposite side to seven decimals (trailing zeros
     * trimmed), the opposite side's bearing, and the easting and northing to five fixed decimals.
     * When showInnerCoords is set it adds the incentre, then each vertex's bisector bearing and
     * bisector length from getHeight.
     */
    public void publishValues() {
        ArrayList<TriangleLabels> list = new ArrayList<TriangleLabels>();
        list.clear();
        // current is reset to this vertex. The first loop makes a full turn, so the incentre and
        // the second loop start from this vertex again.
        current = this;
        int j = 0;
        for (int i = 0; i < count; i++) {

            TriangleLabels angleRow = new TriangleLabels();
            angleRow.setKey("angle");
            angleRow.setLabel(current.getName());
            angleRow.setValue(formatNumber(current.getAngle(), "0.0000000"));
            list.add(angleRow);
            TriangleLabels lengthRow = new TriangleLabels();
            lengthRow.setKey("length");
            lengthRow.setLabel(current.getName() + " m");
            lengthRow.setValue(formatNumber(current.side.getAngle(), "0.0000000"));
            list.add(lengthRow);
            TriangleLabels wcbRow = new TriangleLabels();
            wcbRow.setKey("wcb");
            wcbRow.setLabel(current.getName() + " WCB");
            // In either orientation this is the bearing from next to its own next, i.e. from next
            // to prev, the side opposite the vertex; degree signs and quotes are escaped for HTML.
            wcbRow.setValue(escapeHtml(NumberFormatter.formatBearing(
                    (isClockwise() ? current.next.getBearingForward() : current.next.getBearingBack()), 3)));
            list.add(wcbRow);
            TriangleLabels eastRow = new TriangleLabels();
            eastRow.setKey("coordE");
            eastRow.setLabel(current.getName() + " E");
            eastRow.setValue(formatFixed(current.coordE, "0.00000"));
            list.add(eastRow);
            TriangleLabels northRow = new TriangleLabels();
            northRow.setKey("coordN");
            northRow.setLabel(current.getName() + " N");
            northRow.setValue(formatFixed(current.coordN, "0.00000"));
            list.add(northRow);

            current = current.next;
        }

        if (showInnerCoords) {
            CoordinateResult ic = computeCenter();
            TriangleLabels eastRow = new TriangleLabels();

            eastRow.setKey("icoordE");
            eastRow.setLabel("i E ");
            eastRow.setValue(formatFixed(ic.getE(), "0.000"));
            list.add(eastRow);
            TriangleLabels northRow = new TriangleLabels();

            northRow.setKey("icoordN");
            northRow.setLabel("i N ");
            northRow.setValue(formatFixed(ic.getN(), "0.000"));
            list.add(northRow);

            // j is still 0, so this loop also runs count times, starting at this vertex.
            for (; j < count; j++) {

                TriangleLabels wcbRow = new TriangleLabels();

                wcbRow.setKey("iwcb");
                wcbRow.setLabel(current.getName() + " i WCB ");
                wcbRow.setValue(NumberFormatter.formatBearing(current.computeBisector(), 3));

                TriangleLabels lengthRow = new TriangleLabels();

                lengthRow.setKey("ilength");
                lengthRow.setLabel(current.getName() + " i m ");
                lengthRow.setValue(formatNumber(current.getHeight(), "0.000"));
                list.add(wcbRow);
                list.add(lengthRow);

                current = current.next;
            }
        }
        TriangleActivity.updateDataValues(list);
    }

    /**
     * Sets the flag and makes each vertex's angle label visible. The matching hide method uses
     * INVISIBLE, so the labels keep their place in the layout.
     */
    public void showAngleLabels() {
        showTriangle = true;
        for (int j = 0; j < count; j++) {
            current.angleLabel.setVisibility(View.VISIBLE);
            current = current.next;
        }
    }

    /**
     * Shows the coordinate box and all four of its text views for each vertex; createCoordViews
     * must have run.
     */
    public void showCoordLabels() {
        showCoords = true;
        for (int j = 0; j < count; j++) {

            current.layout.setVisibility(View.VISIBLE);

            current.layout.setVisibility(View.VISIBLE);
            current.coordELabel.setVisibility(View.VISIBLE);
            current.coordNLabel.setVisibility(View.VISIBLE);

            current.eLabel.setVisibility(View.VISIBLE);
            current.nLabel.setVisibility(View.VISIBLE);

            current = current.next;
        }
    }

    /**
     * Sets showLengths, which also makes setBearing swing the side at its current length, and
     * shows each length label.
     */
    public void showLengthLabels() {
        showLengths = true;
        for (int j = 0; j < count; j++) {
            current.lengthLabel.setVisibility(View.VISIBLE);
            current = current.next;
        }
    }

    /**
     * showWcb follows the bearing labels; setLengthSide and drawOverlays read it.
     */
    public void showWcbLabels() {
        showWcb = true;
        for (int j = 0; j < count; j++) {
            current.wcbLabel.setVisibility(View.VISIBLE);
            current = current.next;
        }
    }

    /**
     * Clears the fixed and lock flags on every vertex and returns all five labels to the normal
     * colour; every label must already exist.
     */
    public void clearAllFixed() {
        for (int i = 0; i < count; i++) {
            current.lengthFixed = false;
            current.angleFixed = false;
            current.wcbLocked = false;
            current.coordLocked = false;
            applyLabelColor(current.lengthLabel, false);
            applyLabelColor(current.angleLabel, false);
            applyLabelColor(current.coordELabel, false);
            applyLabelColor(current.coordNLabel, false);
            applyLabelColor(current.wcbLabel, false);
            current = current.next;
        }
    }

    /**
     * Lays out the four label kinds in turn and publishes the values; each layout method walks the
     * whole ring from current.
     */
    public void refreshLabels() {
        // fontSize is set first because the label layout below reads it. Its base is
        // TriangleActivity.labelFontSize, scaled by fontScale.
        fontSize = (int) (TriangleActivity.labelFontSize * fontScale());

        layoutAngleLabels();
        layoutLengthLabels();
        layoutWcbLabels();
        layoutCoordLabels();
        publishValues();
    }

    /**
     * Trims trailing zeros and a bare decimal point after HALF_UP formatting. Example: 12.340
     * becomes "12.34" and 7.000 becomes "7". The point is a point in every locale.
     */
    public String formatNumber(double amount, String mask) {

        DecimalFormat format = new DecimalFormat(mask, DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        String result = format.format(amount);

        // The optional point and any trailing zeros are removed together, so 0 formatted with
        // "0.000" becomes "0".
        result = result.replaceAll("\\.?0*$", "");

        return result;
    }

    /**
     * Replaces only the degree sign and the double quote with HTML entities, e.g. 45°30' becomes
     * 45&deg;30'; every other character passes through unchanged.
     */
    public String escapeHtml(String html) {
        html = html.replace("°", "&deg;").replace("\"", "&quot;");

        return html;
    }

    /**
     * Builds the coordinate box for this vertex: E and N captions on the top and bottom rows, the
     * easting and northing labels to their right, and a controller that turns an edited coordinate
     * pair into a vertex move. The ids are copied from placeholder views found with findViewById
     * in the activity's layout, so those views must exist.
     */
    public void createCoordViews() {
        coordELabel = new TriangleCoordinateView(activity.getApplicationContext());
        coordNLabel = new TriangleCoordinateView(activity.getApplicationContext());

        coordELabel.setId(activity.findViewById(R.id.temp_id_for_coordTextE)
                .getId());
        coordNLabel.setId(activity.findViewById(R.id.temp_id_for_coordTextN)
                .getId());

        coordELabel.setText(formatFixed(coordE, "0.000"));
        coordNLabel.setText(formatFixed(coordN, "0.000"));
        coordELabel.setText(formatFixed(coordE, "0.000"));
        coordELabel.setTextColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getLabelColor()));
        coordELabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        coordNLabel.setText(formatFixed(coordN, "0.000"));
        coordNLabel.setTextColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getLabelColor()));
        coordNLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

        eLabel = new TextView(activity.getApplicationContext());

        eLabel.setId(activity.findViewById(R.id.temp_id_for_eLabel).getId());
        eLabel.setText("E");
        eLabel.setTextColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getLabelColor()));
        eLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        eLabel.setPadding(0, 0, 5, 0);
        nLabel = new TextView(activity.getApplicationContext());

        nLabel.setId(activity.findViewById(R.id.temp_id_for_nLabel).getId());
        nLabel.setText("N");
        nLabel.setTextColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getLabelColor()));
        nLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        nLabel.setPadding(0, 0, 5, 0);

        RelativeLayout.LayoutParams label_params_e = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        label_params_e.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        RelativeLayout.LayoutParams label_params_n = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        label_params_n.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeLayout.LayoutParams label_params_coord_e = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        label_params_coord_e.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        label_params_coord_e.addRule(RelativeLayout.CENTER_IN_PARENT);
        label_params_coord_e.addRule(RelativeLayout.RIGHT_OF, eLabel.getId());

        RelativeLayout.LayoutParams label_params_coord_n = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        label_params_coord_n.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        label_params_coord_n.addRule(RelativeLayout.RIGHT_OF, nLabel.getId());
        label_params_coord_n.addRule(RelativeLayout.ALIGN_END);

        // layoutCoordLabel runs on the new box before it is stored, which gives the box its layout
        // params and the coordinate labels their guide points; the binding below reuses those
        // params.
        RelativeLayout child_layout = new RelativeLayout(
                activity.getApplicationContext());
        layoutCoordLabel(child_layout);
        layout = child_layout;
        ensureId(child_layout);
        layout.addView(eLabel, label_params_e);
        layout.addView(nLabel, label_params_n);
        layout.addView(coordELabel, label_params_coord_e);
        layout.addView(coordNLabel, label_params_coord_n);

        coordController = new TriangleController() {
            @Override
            public void update(View v, boolean selected) {
                TriangleController.ImageEntry entry_coord_x = new TriangleController.ImageEntry(coordELabel,
                        "coord");

                TriangleController.ImageEntry entry_coord_y = new TriangleController.ImageEntry(coordNLabel,
                        "coord");

                // Entry tags are rounded doubles when useRounding is set and six-decimal strings
                // otherwise; render reads either kind through String.valueOf.
                if (useRounding) {
                    entry_coord_x.setTag(Double.valueOf(roundTo(coordE, decimalsX)));
                    entry_coord_y.setTag(roundTo(coordN, decimalsX));

                } else {
                    entry_coord_x.setTag(formatFixed(coordE, "0.000000"));
                    entry_coord_y.setTag(formatFixed(coordN, "0.000000"));

                }
                // The tapped view's id decides which half of the pair starts selected.
                if (v.getId() == coordELabel.getId())
                    entry_coord_x.setSelected(true);
                else if (v.getId() == coordNLabel.getId())
                    entry_coord_y.setSelected(true);
                TriangleController.PairEntry pair_entry = new TriangleController.PairEntry(entry_coord_x,
                        entry_coord_y, "coordPair");

                coordController.setEntry(pair_entry);
                registry.onTriangleChanged(coordController);
            }

            @Override
            public void render(TriangleController.TriangleEntry e) {
                try {
                    TriangleController.PairEntry pair_entry = (TriangleController.PairEntry) e;
                    TriangleController.TriangleEntry e1 = pair_entry.getFirst();
                    TriangleController.TriangleEntry e2 = pair_entry.getSecond();

                    String tag_1 = String.valueOf(e1.getTag());
                    String tag_2 = String.valueOf(e2.getTag());

                    // The first tag is the easting and the second the northing. A move is applied
                    // when either differs from the current value by more than minDelta, followed
                    // by updateLabels for the two sides at this vertex and a full refresh.
                    // Example: an easting of 100.0000005 against 100, with the northing unchanged,
                    // leaves everything as it was.
                    if (tag_1.compareTo("") != 0 && tag_2.compareTo("") != 0) {

                        double old = Double.valueOf(tag_1);
                        double new1 = Double.valueOf(tag_2);

                        double diff_x = old - coordE;
                        double diff_y = new1 - coordN;
                        if (diff_y < 0)
                            diff_y *= -1;

                        if (diff_x < 0)
                            diff_x *= -1;

                        if (diff_x > minDelta || diff_y > minDelta) {
                            setCoordE(old);
                            setCoordN(new1);

                            updateLabels();
                            refresh();
                        }

                    } else {
                        coordELabel.setText(formatCoordE());
                        coordNLabel.setText(formatCoordN());
                    }

                } catch (NumberFormatException ne) {
                    // Unparsable input, a lone point among it, leaves the vertex where it was and
                    // resets the labels.
                    ne.printStackTrace();
                    coordELabel.setText(formatCoordE());
                    coordNLabel.setText(formatCoordN());
                }
            }
        };
        coordController.setLabel("coordLayout");
        TriangleBinding binding = new TriangleBinding(coordController, layout,
                layout.getLayoutParams(), "coord");
        controllers.add(binding);
    }

    // picks the angle solver that matches the fixed angles and lengths
    public void setAngle(double angle) {
        // Counts fixed lengths and angles on all three vertices; at three or more a toast refuses
        // the edit and nothing changes.
        int fixedCount = 0;

        if (lengthFixed)
            fixedCount++;
        if (next.lengthFixed)
            fixedCount++;
        if (prev.lengthFixed)
            fixedCount++;

        if (angleFixed)
            fixedCount++;

        if (next.angleFixed)
            fixedCount++;
        if (prev.angleFixed)
            fixedCount++;

        if (fixedCount <= 2) {
            // Only zero and the upper bound are checked here; the angle label's render passes only
            // values between 0 and 180.
            if (angle < 180 && angle != 0) {
                // With both neighbour angles fixed, A is already set by A + B + C = 180, so a
                // toast refuses the edit.
                if (prev.angleFixed && next.angleFixed)
                    showToast(activity.getString(R.string.toast_angles_are_fixed));
                else {
                    // With no angle fixed, the fixed lengths pick the solver; every combination of
                    // at most two fixed lengths has a branch.
                    if (angleFixed == false && next.angleFixed == false
                            && prev.angleFixed == false) {
                        if (lengthFixed && next.lengthFixed == false
                                && prev.lengthFixed == false)
                            solveAngleWithOwnLength(angle);
                        else if (lengthFixed && next.lengthFixed
                                && prev.lengthFixed == false)
                            solveAngleWithOwnAndNextLength(angle);
                        else if (lengthFixed && next.lengthFixed == false
                                && prev.lengthFixed)
                            solveAngleWithOwnAndPrevLength(angle);
                        else if (lengthFixed == false
                                && next.lengthFixed == false
                                && prev.lengthFixed == false)
                            solveAngleFree(angle);
                        else if (lengthFixed == false && next.lengthFixed
                                && prev.lengthFixed == false)
                            solveAngleWithNextLength(angle);
                        else if (lengthFixed == false
                                && next.lengthFixed == false
                                && prev.lengthFixed)
                            solveAngleWithPrevLength(angle);
                        else if (lengthFixed == false && next.lengthFixed
                                && prev.lengthFixed)
                            solveAngleWithBothLengths(angle);

                    } else if (prev.angleFixed) {
                        // With only prev's angle fixed, and so at most one fixed length, each case
                        // of which length is fixed, or none, has its own solver.
                        if (lengthFixed == false && next.lengthFixed == false
                                && prev.lengthFixed == false)
                            solveAngleWithPrevAngle(angle);

                        else if (lengthFixed == false && next.lengthFixed
                                && prev.lengthFixed == false)
                            solveAngleWithPrevAngleNextLength(angle);

                        else if (lengthFixed == false
                                && next.lengthFixed == false
                                && prev.lengthFixed)
                            solveAngleWithPrevAngleAndLength(angle);

                        else if (lengthFixed && next.lengthFixed == false
                                && prev.lengthFixed == false)
                            solveAngleWithPrevAngleOwnLength(angle);

                    } else if (next.angleFixed) {
                        // With only next's angle fixed, the same four length cases each pick a
                        // solver.
                        if (lengthFixed == false && next.lengthFixed == false
                                && prev.lengthFixed == false)
                            solveAngleWithNextAngle(angle);

                        else if (lengthFixed == false && next.lengthFixed
                                && prev.lengthFixed == false)
                            solveAngleWithNextAngleAndLength(angle);

                        else if (lengthFixed == false
                                && next.lengthFixed == false
                                && prev.lengthFixed)
                            solveAngleWithNextAnglePrevLength(angle);

                        else if (lengthFixed && next.lengthFixed == false
                                && prev.lengthFixed == false)
                            solveAngleWithNextAngleOwnLength(angle);
                    }
                }
            } else
                showToast(activity.getString(R.string.toast_angle_too_big));
        } else
            showToast(activity.getString(R.string.toast_too_many_fixed));
    }

    public void setScaleFactor(float scale) {
        scaleFactor = scale;
    }

    public void setFontSize(int fontSize) {
        TriangleState.fontSize = fontSize;
    }

    /**
     * Draws the inner bisector guide from the vertex's screen point along
     * TriangleGeometry.midAngle. Its length is the bisector length from getHeight, converted to
     * pixels with pixelScale and made positive.
     */
    public void drawAngleGuide(Canvas canvas) {
        showInnerCoords = true;
        double rd = getHeight() * pixelScale;
        if (rd < 0)
            rd = rd * -1d;

        CoordinateResult fullResult = new PolarOffset(
                centreY, centreX,
                TriangleGeometry.midAngle(this), rd
        );

        canvas.drawLine((float) centreX, (float) centreY, (float) fullResult.getN(),
                (float) fullResult.getE(), guidePaint);
    }

    public void setArcPaint(Paint paint) {
        arcPaint = paint;
    }

    /**
     * Draws each side from a vertex to its next, solid with sidePaint while showTriangle is set,
     * otherwise dashed with two 2-pixel ticks from the vertex along TriangleGeometry.firstAngle
     * and secondAngle. Each drawLine from (x + 1, y + 1) to (x, y) is a one-pixel mark at a guide
     * point recorded by the layout methods, drawn only when showGuides and the matching labels are
     * on.
     */
    public void drawOverlays(View v, Canvas canvas) {
        // Resets the cursor to this vertex; the loop then visits each vertex once.
        current = this;
        for (int j = 0; j < count; j++) {
            if (showTriangle) {
                canvas.drawLine((float) current.centreX,
                        (float) current.centreY, (float) current.next.centreX, (float) current.next.centreY,
                        sidePaint
                );
                if (showGuides) {
                    canvas.drawLine(
                            (float) current.angleLabel.getCoordNailX() + 1,
                            (float) current.angleLabel.getCoordNailY() + 1,
                            (float) current.angleLabel.getCoordNailX(),
                            (float) current.angleLabel.getCoordNailY(), handlePaint
                    );
                    canvas.drawLine(
                            (float) current.angleLabel.getCoordCentreX() + 1,
                            (float) current.angleLabel.getCoordCentreY() + 1,
                            (float) current.angleLabel.getCoordCentreX(),
                            (float) current.angleLabel.getCoordCentreY(), handlePaint
                    );
                    canvas.drawLine(
                            (float) current.angleLabel.getCoordCentreLineXTop() + 1,
                            (float) current.angleLabel.getCoordCentreLineYTop() + 1,
                            (float) current.angleLabel.getCoordCentreLineXTop(),
                            (float) current.angleLabel.getCoordCentreLineYTop(), handlePaint
                    );
                    canvas.drawLine(
                            (float) current.angleLabel
                                    .getCoordCentreLineXBottom() + 1,
                            (float) current.angleLabel
                                    .getCoordCentreLineYBottom() + 1,
                            (float) current.angleLabel.getCoordCentreLineXBottom(),
                            (float) current.angleLabel.getCoordCentreLineYBottom(), handlePaint
                    );

                    canvas.drawLine(
                            (float) current.angleLabel
                                    .getCoordCentreLineXStart() + 1,
                            (float) current.angleLabel.getCoordCentreLineYStart() + 1,
                            (float) current.angleLabel.getCoordCentreLineXStart(),
                            (float) current.angleLabel.getCoordCentreLineYStart(), handlePaint
                    );
                    canvas.drawLine(
                            (float) current.angleLabel.getCoordCentreLineXEnd() + 1,
                            (float) current.angleLabel.getCoordCentreLineYEnd() + 1,
                            (float) current.angleLabel.getCoordCentreLineXEnd(),
                            (float) current.angleLabel.getCoordCentreLineYEnd(), handlePaint
                    );
                }

            } else {
                canvas.drawLine((float) current.centreX, (float) current.centreY,
                        (float) current.next.centreX, (float) current.next.centreY, dashPaint);

                CoordinateResult centerResultFirst = new PolarOffset(
                        current.centreY, current.centreX,
                        TriangleGeometry.firstAngle(current), 2d
                );

                CoordinateResult centerResultSecond = new PolarOffset(
                        current.centreY, current.centreX,
                        TriangleGeometry.secondAngle(current), 2d
                );

                canvas.drawLine((float) current.centreX, (float) current.centreY,
                        (float) centerResultFirst.getN(), (float) centerResultFirst.getE(), handlePaint);
                canvas.drawLine((float) current.centreX, (float) current.centreY,
                        (float) centerResultSecond.getN(), (float) centerResultSecond.getE(), handlePaint);
            }
            if (showCoords && showGuides) {
                canvas.drawLine((float) current.coordELabel.getCoordNailX() + 1,
                        (float) current.coordELabel.getCoordNailY() + 1,
                        (float) current.coordELabel.getCoordNailX(),
                        (float) current.coordELabel.getCoordNailY(), handlePaint);
                canvas.drawLine((float) current.coordELabel.getCoordCentreX() + 1,
                        (float) current.coordELabel.getCoordCentreY() + 1,
                        (float) current.coordELabel.getCoordCentreX(),
                        (float) current.coordELabel.getCoordCentreY(), handlePaint);
                canvas.drawLine((float) current.coordNLabel.getCoordCentreX() + 1,
                        (float) current.coordNLabel.getCoordCentreY() + 1,
                        (float) current.coordNLabel.getCoordCentreX(),
                        (float) current.coordNLabel.getCoordCentreY(), handlePaint);
            }
            if (showWcb && showGuides) {
                canvas.drawLine((float) current.wcbLabel.getCoordCentreX() + 1,
                        (float) current.wcbLabel.getCoordCentreY() + 1,
                        (float) current.wcbLabel.getCoordCentreX(),
                        (float) current.wcbLabel.getCoordCentreY(), handlePaint);
                canvas.drawLine((float) current.wcbLabel.getCoordCentreLineXBottom() + 1,
                        (float) current.wcbLabel.getCoordCentreLineYBottom() + 1,
                        (float) current.wcbLabel.getCoordCentreLineXBottom(),
                        (float) current.wcbLabel.getCoordCentreLineYBottom(), handlePaint);
                canvas.drawLine((float) current.wcbLabel.getCoordCentreLineXTop() + 1,
                        (float) current.wcbLabel.getCoordCentreLineYTop() + 1,
                        (float) current.wcbLabel.getCoordCentreLineXTop(),
                        (float) current.wcbLabel.getCoordCentreLineYTop(), handlePaint);
                canvas.drawLine((float) current.wcbLabel.getCoordCentreLineXStart() + 1,
                        (float) current.wcbLabel.getCoordCentreLineYStart() + 1,
                        (float) current.wcbLabel.getCoordCentreLineXStart(),
                        (float) current.wcbLabel.getCoordCentreLineYStart(), handlePaint);
                canvas.drawLine((float) current.wcbLabel.getCoordCentreLineXEnd() + 1,
                        (float) current.wcbLabel.getCoordCentreLineYEnd() + 1,
                        (float) current.wcbLabel.getCoordCentreLineXEnd(),
                        (float) current.wcbLabel.getCoordCentreLineYEnd(), handlePaint);
            }

            if (showLengths && showGuides) {
                canvas.drawLine((float) current.lengthLabel.getCoordCentreX() + 1,
                        (float) current.lengthLabel.getCoordCentreY() + 1,
                        (float) current.lengthLabel.getCoordCentreX(),
                        (float) current.lengthLabel.getCoordCentreY(), handlePaint);
                canvas.drawLine((float) current.lengthLabel.getCoordCentreLineXBottom() + 1,
                        (float) current.lengthLabel.getCoordCentreLineYBottom() + 1,
                        (float) current.lengthLabel.getCoordCentreLineXBottom(),
                        (float) current.lengthLabel.getCoordCentreLineYBottom(), handlePaint);
                canvas.drawLine((float) current.lengthLabel.getCoordCentreLineXTop() + 1,
                        (float) current.lengthLabel.getCoordCentreLineYTop() + 1,
                        (float) current.lengthLabel.getCoordCentreLineXTop(),
                        (float) current.lengthLabel.getCoordCentreLineYTop(), handlePaint);
                canvas.drawLine((float) current.lengthLabel.getCoordCentreLineXStart() + 1,
                        (float) current.lengthLabel.getCoordCentreLineYStart() + 1,
                        (float) current.lengthLabel.getCoordCentreLineXStart(),
                        (float) current.lengthLabel.getCoordCentreLineYStart(), handlePaint);
                canvas.drawLine((float) current.lengthLabel.getCoordCentreLineXEnd() + 1,
                        (float) current.lengthLabel.getCoordCentreLineYEnd() + 1,
                        (float) current.lengthLabel.getCoordCentreLineXEnd(),
                        (float) current.lengthLabel.getCoordCentreLineYEnd(), handlePaint);
            }
            // Inner bisector lines are drawn for every vertex while showInnerCoords is set.
            if (showInnerCoords) {
                current.drawAngleGuide(canvas);
            }

            current = current.next;
        }
    }

    public void setRegistry(TriangleListener registry) {
        TriangleState.registry = registry;
    }

    /**
     * Creates this vertex's bearing label for the opposite side, shows the bearing from next to
     * prev, and registers a controller for editing it. placeSideLabel runs before
     * wcbLabel.getLayoutParams() is read for the binding, so the binding gets the placed params.
     */
    public void createWcbLabel(boolean delay) {
        TriangleCoordinateView label = new TriangleCoordinateView(activity.getApplicationContext());
        placeSideLabel(label, true);
        wcbLabel = label;

        ensureId(label);

        CoordinateResult cresult = new PointDelta(next.coordE, next.coordN,
                prev.coordE, prev.coordN);

        setBearingSide(cresult.getBearing());

        TriangleController wcbController = new TriangleController() {
            @Override
            public void update(View v, boolean selected) {
                CoordinateResult cresult = new PointDelta(next.coordE,
                        next.coordN, prev.coordE, prev.coordN);
                TriangleController.TriangleEntry e = new TriangleController.TextEntry(wcbLabel,
                        activity.getString(R.string.pol_wcb));

                // The same bearing goes into data, tag and extra: render compares the edited tag
                // with data and falls back to extra.
                e.setData(Double.valueOf(cresult.getBearing()));
                e.setTag(Double.valueOf(cresult.getBearing()));
                e.setExtra(Double.valueOf(cresult.getBearing()));
                setEntry(e);
                registry.onTriangleChanged(this);
            }

            @Override
            public void render(TriangleController.TriangleEntry e) {
                try {
                    String tag = String.valueOf(e.getTag());
                    String.valueOf(e.getExtra());
                    String.valueOf(e.getData());
                    if (tag.compareTo("") != 0) {

                        // The casts expect the entry to hold Doubles. Any exception is printed and
                        // the label is left as it was.
                        double bearing_1 = (Double) e.getTag();
                        double old_bearing = (Double) e.getExtra();
                        double new_bearing = (Double) e.getData();
                        // A change of minLengthDelta (1e-8) or less counts as no edit, and the
                        // label shows the old bearing again.
                        if (bearing_1 != new_bearing) {
                            double compare = bearing_1 - new_bearing;
                            if (compare < 0)
                                compare *= -1;
                            if (compare > minLengthDelta) {

                                setBearingSide(bearing_1);
                                setBearing(bearing_1);
                                refresh();
                                return;
                            }
                        }
                        setBearingSide(old_bearing);

                    } else {

                        CoordinateResult cresult = new PointDelta(next.coordE,
                                next.coordN, prev.coordE, prev.coordN);

                        setBearingSide(cresult.getBearing());
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        TriangleBinding binding = new TriangleBinding(wcbController, wcbLabel,
                wcbLabel.getLayoutParams(), "wcb");
        controllers.add(binding);
    }

    /**
     * Unlike formatNumber, this keeps trailing zeros: 7 with "0.000" gives "7.000". The point is a
     * point in every locale.
     */
    public String formatFixed(double amount, String mask) {

        DecimalFormat format = new DecimalFormat(mask, DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        String result = format.format(amount);

        return result;
    }

    /**
     * Creates this vertex's length label, coloured by lengthFixed, and its controller. A selected
     * tap toggles lengthFixed, an unselected tap sends the current length for editing, and render
     * passes a changed value to setLengthSide and then refreshes.
     */
    public void createLengthLabel() {
        TriangleCoordinateView label = new TriangleCoordinateView(activity.getApplicationContext());
        placeSideLabel(label, false);
        lengthLabel = label;

        ensureId(label);
        applyLabelColor(lengthLabel, lengthFixed);
        TriangleController lengthController = new TriangleController() {

            @Override
            public void update(View v, boolean selected) {
                if (selected) {
                    lengthFixed = !lengthFixed;
                    lengthLabel.setTextColor((lengthFixed) ? ContextCompat.getColor(activity,
                            ThemePrefs.getInstance().getFixedColor())
                            : ContextCompat.getColor(activity, ThemePrefs.getInstance().getNormalColor()));
                } else if (!selected) {
                    TriangleController.TriangleEntry e = new TriangleController.LabelEntry(lengthLabel, "length");
                    e.setTag(Double.valueOf(side.getAngle()));
                    e.setExtra(Double.valueOf(side.getAngle()));
                    setEntry(e);
                    registry.onTriangleChanged(this);
                }
            }

            @Override
            public void render(TriangleController.TriangleEntry e) {
                try {
                    String tag = String.valueOf(e.getTag());
                    String data = String.valueOf(e.getExtra());
                    tag = tag.trim();
                    data = data.trim();
                    // An empty or lone-point entry on either side just restores the label; the
                    // edit applies only when the new value differs from the one offered.
                    if (tag.compareTo("") != 0 && tag.compareTo(".") != 0
                            && data.compareTo("") != 0
                            && data.compareTo(".") != 0) {
                        // A parse failure throws and is caught below, which leaves the triangle as
                        // it was.
                        double old = Double.valueOf(tag);
                        if (old != Double.valueOf(data).doubleValue()) {
                            setLengthSide(old);
                            refresh();
                        }
                    } else {
                        lengthLabel.setText(formatNumber(side.angle,
                                "0.000"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        lengthLabel.setText(NumberFormatter.formatDecimal(side.angle, 3));
        lengthLabel.bringToFront();
        TriangleBinding binding = new TriangleBinding(lengthController,
                lengthLabel, lengthLabel.getLayoutParams(), "length");
        controllers.add(binding);
    }

    /**
     * Applies an edited bearing to the opposite side, running from next toward prev. With length
     * labels shown, canRotateSide first refuses bearings within tolerance of this vertex's rays,
     * then prev is swung about next at the current length a. Otherwise isBearingInRange checks the
     * resulting angles and setAngleValueFromBearing solves the triangle with c kept.
     */
    public void setBearing(double wcb) {

        if (showLengths) {
            boolean b = canRotateSide(wcb);
            if (b) {

                CoordinateResult newCoord1 = new PolarOffset(next.coordE,
                        next.coordN, wcb, side.angle);

                prev.setCoordE(newCoord1.getE());
                prev.setCoordN(newCoord1.getN());

                // Only next's side (from this vertex to prev) and the angles change; this vertex's
                // label shows the new bearing.
                CoordinateResult newDelta2 = new PointDelta(coordE, coordN,
                        prev.coordE, prev.coordN);

                next.setLengthValue(newDelta2.getDistance());

                setBearingSide(wcb);
                resetAngleSpan();
            } else {
                String s1 = activity.getString(R.string.toast_wcb_is_the_same01392);
                showToast(s1);
            }
        } else {

            boolean b = isBearingInRange(wcb);
            if (b)
                setAngleValueFromBearing(wcb);
            else {
                String s1 = activity.getString(R.string.toast_out_of_range);
                showToast(s1);
            }
        }
    }

    public void setDashPaint(Paint paint) {
        dashPaint = paint;
    }

    /**
     * Shows a long toast at the bottom, built from the custom_toast layout with the theme's text
     * colour and background; the solvers report refused edits through it.
     */
    public void showToast(String message) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(message);
        text.setTextColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getToastTextColor()));
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setPadding(0, 0, 18, 0);
        layout.setBackgroundResource(ThemePrefs.getInstance().getToastBackground());

        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Clears this vertex's angle and length fixed flags; the neighbours and the label colours are
     * left alone.
     */
    public void clearFixedFlags(boolean status) {
        angleFixed = false;
        lengthFixed = false;
    }

    /**
     * Recreates every vertex's labels and controllers, walking count steps from current, and
     * passes the bindings to TriangleActivity.addLabels. Each step runs on current, which
     * buildLabelParams reads when the angle label is placed.
     */
    public void rebuildControllers() {
        controllers.clear();
        for (int i = 0; i < count; i++) {

            current.createAngleController();
            current.createLengthLabel();
            current.createCoordViews();
            current.createWcbLabel(true);
            current = current.next;
        }
        TriangleActivity.addLabels(controllers);
    }

    /**
     * Stores this vertex's interior angle and shows it once the label exists. roundValues rounds
     * the stored value to decimalsV places and useRounding rounds only the text, to decimalsW
     * places, before formatNumber keeps at most three decimals. Example: 59.99999 shows as "60".
     */
    public void setAngleValue(double wcb) {
        double returnAngle;

        angle = (roundValues) ? roundTo(wcb, decimalsV) : wcb;

        if (useRounding) {
            if (angleLabel == null)
                return;
            returnAngle = roundTo(angle, decimalsW);

        } else {
            if (angleLabel == null)
                return;
            returnAngle = angle;
        }
        angleLabel.setText(formatNumber(returnAngle, "0.000"));
    }

    /**
     * guidePaint is what drawAngleGuide draws with.
     */
    public void setLinePaint(Paint paint) {
        guidePaint = paint;
    }

    // maps the coordinates onto the drawing area
    public void layoutGeometry() {
        hasValidAngles();

        controllers.clear();
        // The extents come from findMaxX and the other find methods, which compare only first and
        // its two neighbours.
        double xDelta = findMaxX().coordE - findMinX().coordE;
        double yDelta = findMaxY().coordN - findMinY().coordN;
        double wrkWidth = TriangleActivity.drawWidth;
        double wrkHeight = TriangleActivity.drawHeight;

        // The smaller of the two scales fits the whole triangle in the drawing area. If all
        // vertices share one easting, xDelta is 0, xScale is infinite and yScale is used. Example:
        // a 1000 × 500 area and a 10 × 10 extent give scales 100 and 50, so pixelScale is 50 at
        // scaleFactor 1.
        double xScale = wrkWidth / xDelta;
        double yScale = wrkHeight / yDelta;

        if (xScale < yScale)
            pixelScale = xScale * scaleFactor;
        else
            pixelScale = yScale * scaleFactor;

        // Leftover space is split evenly on both sides: in that example 1000 − 500 = 500 spare
        // pixels give a 250-pixel left margin, with nothing to spare vertically.
        double newdelta = wrkWidth - xDelta * pixelScale;
        double deltaparrots = wrkHeight - pixelScale * yDelta;

        // The scroll targets from TriangleActivity are added to every vertex's position.
        double maxx = TriangleActivity.getScrollTargetX();
        double pmaxy = TriangleActivity.getScrollTargetY();
        for (int i = 0; i < count; i++) {

            double end_x = current.coordE - findMinX().coordE;
            // Screen y grows downward, so the distance below the highest northing is used, and the
            // northernmost vertex lands at the top padding.
            double end_y = current.coordN - findMaxY().coordN;

            if (end_y < 0)
                end_y *= -1;
            double leftPadding = TriangleActivity.leftPadding;
            current.centreX = leftPadding + maxx + newdelta / 2d + end_x
                    * pixelScale;
            double topPadding = TriangleActivity.topPadding;
            current.centreY = topPadding + pmaxy + deltaparrots / 2d
                    + end_y * pixelScale;

            current = current.next;
        }
    }

    /**
     * Sets the easting and its label. The first call after construction also stores the value as
     * savedE for restoreSavedCoords, and every call clears both neighbours' vertexLocked.
     */
    public void setCoordE(double x) {

        if (sideSetFlag == false) {
            savedE = x;
            sideSetFlag = true;
        }

        coordE = x;
        if (coordELabel != null)
            coordELabel.setText(formatFixed(x, "0.000"));

        unlockVertices();
    }

    /**
     * handlePaint draws the guide marks and the ticks.
     */
    public void setDrawPaint(Paint paint) {
        handlePaint = paint;
    }

    /**
     * Lengths first, then angles, both derived straight from the coordinates for every vertex.
     */
    public void updateAll() {
        recomputeLengths();
        recomputeAngles();
    }

    /**
     * Northing counterpart of setCoordE; the first call records savedN.
     */
    public void setCoordN(double y) {

        if (angleSetFlag == false) {
            savedN = y;
            angleSetFlag = true;
        }
        coordN = y;
        if (coordNLabel != null)
            coordNLabel.setText(formatFixed(y, "0.000"));
        unlockVertices();
    }

    public void setSidePaint(Paint paint) {
        sidePaint = paint;
    }

    /**
     * Returns false when some angle is below tolerance (0.1 degrees); setting i to count ends the
     * loop at the first such angle.
     */
    public boolean hasValidAngles() {
        boolean success = true;
        for (int i = 0; i < count; i++) {
            if (current.angle < tolerance) {
                i = count;
                success = false;
            }
            current = current.next;
        }
        return success;
    }

    /**
     * Returns true when the reverse of this vertex's forward bearing equals next's back bearing to
     * decimalsC places. In a non-degenerate triangle that holds exactly when the forward ray at
     * each vertex points to its next, so the solvers use isClockwise() ? forward : back for the
     * ray to next and the other pick for the ray to prev. Example: forward 40 and next's back 220
     * give (40 + 540 − 220) % 360 = 0, so true.
     */
    public boolean isClockwise() {
        double arcLength = (getBearingForward() + 180 + 360) - next.getBearingBack();
        arcLength %= 360;
        arcLength = new BigDecimal(arcLength).setScale(decimalsC,
                RoundingMode.HALF_UP).doubleValue();
        arcLength %= 360;
        return arcLength == 0 || arcLength < 0.0000001;
    }

    public double getAngle() {
        return this.angle;
    }

    /**
     * Interior angle at this vertex from the coordinates; forward and back are chosen so the
     * result is at most 180, e.g. forward 30 and back 100 give 70.
     */
    public double getBearingDiff() {
        return ((getBearingBack() + 360) - getBearingForward()) % 360;
    }

    public String getName() {
        return name;
    }

    public double getHalfBearing() {
        return (((getBearingBack() + 360) - getBearingForward()) % 360) / 2d;
    }

    /**
     * Length of this vertex's angle bisector up to the opposite side, by the sine rule in the
     * triangle of this vertex, prev and the bisector's foot, whose angles are A/2, C and 180 − C −
     * A/2. Example: an equilateral triangle of side 1 gives sin 60 / sin 90 = 0.866.
     */
    public double getHeight() {
        double innerAngle = 180 - prev.getAngle() - this.angle / 2d;
        double prevAngle = prev.getAngle();
        CoordinateResult cd = new PointDelta(coordE, coordN, prev.coordE,
                prev.coordN);
        double hy = cd.getDistance();
        return Math.sin(Math.toRadians(prevAngle)) * hy / Math.sin(Math.toRadians(innerAngle));
    }

    /**
     * Incentre, where the angle bisectors meet. In the triangle of this vertex, next and the
     * incentre, the angles at the two vertices are A/2 and B/2, so the distance from next to the
     * incentre is sin(A/2) · c / sin(180 − A/2 − B/2), measured from next along its bisector.
     * Example: an equilateral triangle of side 1 gives 0.5 / 0.866 = 0.577.
     */
    public PolarOffset computeCenter() {
        double bisector = getHalfBearing();
        CoordinateResult cd = new PointDelta(coordE, coordN, next.coordE,
                next.coordN);
        double length = cd.getDistance();
        double innerAngle = 180d - bisector - next.getHalfBearing();
        double radius = Math.sin(Math.toRadians(bisector))
                * (length / Math.sin(Math.toRadians(innerAngle)));

        double nextBisector = next.computeBisector();
        return new PolarOffset(next.coordE, next.coordN,
                nextBisector, radius);
    }

    /**
     * Moves the shared cursor to this vertex's next, not to current's next, and returns it.
     */
    public TriangleState advanceCurrent() {
        return current = next;
    }

    /**
     * Bearing of the interior bisector: the forward ray turned by half the angle. Example: forward
     * 30 and angle 70 give 65, while forward 350 and angle 40 give 370, which wraps to 10.
     */
    public double computeBisector() {
        double angle = (((getBearingBack() + 360) - getBearingForward()) % 360);
        angle = getBearingForward() + angle / 2d;
        angle = angle % 360;
        return angle;
    }

    /**
     * Chooses between the bearings to next and to prev. If the turn from the bearing to next round
     * to the bearing to prev exceeds 180, the bearing to prev is forward; otherwise the bearing to
     * next is. Together with getBearingBack this makes back − forward (mod 360) the interior
     * angle. Example: to next 100 and to prev 30 give (30 + 360 − 100) % 360 = 290 > 180, so
     * forward is 30 and back is 100.
     */
    public double getBearingForward() {
        CoordinateResult ce = new PointDelta(coordE, coordN, next.coordE,
                next.coordN);
        CoordinateResult ce2 = new PointDelta(coordE, coordN, prev.coordE,
                prev.coordN);
        double west = ce.getBearing();
        double west2 = ce2.getBearing();
        double wcb = ((west2 + 360) - west) % 360 > 180 ? west2 : west;

        return roundValues ? roundTo(wcb, displayDecimalsY) : wcb;
    }

    /**
     * The other of the two bearings, chosen by the same test, so forward and back always name
     * different neighbours.
     */
    public double getBearingBack() {
        CoordinateResult ce = new PointDelta(coordE, coordN, next.coordE,
                next.coordN);
        CoordinateResult ce2 = new PointDelta(coordE, coordN, prev.coordE,
                prev.coordN);
        double west = ce.getBearing();
        double west2 = ce2.getBearing();
        double wcb = ((west2 + 360) - west) % 360 > 180 ? west : west2;

        return roundValues ? roundTo(wcb, displayDecimalsY) : wcb;
    }

    /**
     * Largest easting among first and its two neighbours, with ties kept on the earlier candidate;
     * only those three vertices are compared.
     */
    public TriangleState findMaxX() {
        TriangleState mpoint = first;
        double tl = mpoint.coordE;
        if (!(tl >= first.next.coordE)) {
            mpoint = first.next;
            tl = first.next.coordE;
        }
        return tl < first.prev.coordE ? first.prev : mpoint;
    }

    /**
     * Smallest easting among the three; here ties move to the later candidate, first to next and
     * then to prev.
     */
    public TriangleState findMinX() {
        TriangleState mPoint = first;
        double tl = mPoint.coordE;
        if (tl >= first.next.coordE) {
            mPoint = first.next;
            tl = first.next.coordE;
        }
        return tl >= first.prev.coordE ? first.prev : mPoint;
    }

    /**
     * Largest northing among the three, with ties kept on the earlier candidate.
     */
    public TriangleState findMaxY() {
        TriangleState mpoint = first;
        double tl = mpoint.coordN;
        if (!(tl >= first.next.coordN)) {
            mpoint = first.next;
            tl = first.next.coordN;
        }
        return tl < first.prev.coordN ? first.prev : mpoint;
    }

    /**
     * Smallest northing among the three; a tie with next moves to next, while a tie with prev
     * stays.
     */
    public TriangleState findMinY() {
        TriangleState mpoint = first;
        double tl = mpoint.coordN;
        if (tl >= first.next.coordN) {
            mpoint = first.next;
            tl = first.next.coordN;
        }
        return tl > first.prev.coordN ? first.prev : mpoint;
    }

    /**
     * Clears showTriangle, which also switches drawOverlays to dashed sides, and hides each angle
     * label.
     */
    public void hideAngleLabels() {
        showTriangle = false;
        for (int j = 0; j < count; j++) {
            current.angleLabel.setVisibility(View.INVISIBLE);
            current = current.next;
        }
    }

    /**
     * Hides the coordinate box and its text views for each vertex, walking count steps from
     * current.
     */
    public void hideCoordLabels() {
        showCoords = false;
        for (int j = 0; j < count; j++) {
            current.layout.setVisibility(View.INVISIBLE);
            current.layout.setVisibility(View.INVISIBLE);
            current.coordELabel.setVisibility(View.INVISIBLE);
            current.coordNLabel.setVisibility(View.INVISIBLE);
            current.eLabel.setVisibility(View.INVISIBLE);
            current.nLabel.setVisibility(View.INVISIBLE);
            current = current.next;
        }
    }

    /**
     * Clearing showLengths also turns setBearing to its angle-solving path.
     */
    public void hideLengthLabels() {
        showLengths = false;
        for (int j = 0; j < count; j++) {
            current.lengthLabel.setVisibility(View.INVISIBLE);
            current = current.next;
        }
    }

    /**
     * Clearing showWcb returns setLengthSide to solving from the fixed flags.
     */
    public void hideWcbLabels() {
        showWcb = false;
        for (int j = 0; j < count; j++) {
            current.wcbLabel.setVisibility(View.INVISIBLE);
            current = current.next;
        }
    }

    public void skipToNext() {
        for (int i = 0; i < count; i++)
            current = current.next;
    }
}
