/*
 * Builds and drives one TriangleState with next and prev neighbours. createTriangle makes the
 * state, and every other method delegates to it, so createTriangle must run before any of them.
 * The colour setters create stroke paints and hand them to the state. draw paints the state's
 * overlays onto the view's canvas.
 */
package org.dradenor.common.triangle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class TriangleDrawer {

    private TriangleState vertex;
    private static Paint accentPaint;
    private static Paint outlinePaint;
    private static Paint thickPaint;
    private static Paint boldPaint;
    private static Paint thinPaint;
    private boolean drawDetails = false;

    private AppCompatActivity activity;

    public TriangleDrawer(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void clear() {
        vertex.rebuildControllers();
    }

    /**
     * Replaces any earlier state with a new one. The centre point goes to this vertex, left to
     * next and right to prev, with E taking the X value and N the Y value. Guide visibility is set
     * through a static on TriangleState, so it holds for every state.
     */
    public void createTriangle(double centreX, double centreY, double leftX, double leftY, double rightX, double rightY, boolean enabled) {
        vertex = null;
        System.gc();
        vertex = new TriangleState(null, activity, new TriangleNode());
        vertex.setCoordE(centreX);
        vertex.setCoordN(centreY);
        vertex.next.setCoordE(leftX);
        vertex.next.setCoordN(leftY);
        vertex.prev.setCoordE(rightX);
        vertex.prev.setCoordN(rightY);
        vertex.setFontSize(TriangleActivity.labelFontSize);
        TriangleState.setShowGuides(enabled);
    }

    public void scaleBy(float scale) {
        vertex.setScaleFactor(scale);
    }

    /**
     * Each colour setter builds a new stroke Paint, stores it in a static field shared by all
     * drawers, and hands it to the current state; an earlier Paint object is not altered.
     */
    public void setThinColor(int color) {
        thinPaint = new Paint();
        thinPaint.setColor(color);
        thinPaint.setStyle(Paint.Style.STROKE);
        thinPaint.setAntiAlias(true);
        vertex.setArcPaint(thinPaint);
    }

    /**
     * Overlays are always drawn; the angle guides at all three vertices only when drawDetails is
     * true, and it starts false.
     */
    public void draw(View view, Canvas canvas) {

        vertex.drawOverlays(view, canvas);
        if(drawDetails){
            vertex.drawAngleGuide(canvas);
            vertex.next.drawAngleGuide(canvas);
            vertex.prev.drawAngleGuide(canvas);
        }

    }

    public void setListener(TriangleListener registry) {
        vertex.setRegistry(registry);
    }

    protected void setLabelsFixed(boolean isFixed) {
        vertex.clearFixedFlags(isFixed);
        vertex.next.clearFixedFlags(isFixed);
        vertex.prev.clearFixedFlags(isFixed);
    }

    public void setAccentColor(int color) {
        accentPaint = new Paint();
        accentPaint.setColor(color);
        accentPaint.setStyle(Paint.Style.STROKE);
        accentPaint.setAntiAlias(true);
        vertex.setDashPaint(accentPaint);
    }

    /**
     * Always returns true.
     */
    public boolean refresh() {
        vertex.layoutGeometry();
        return true;
    }

    public void reset(){
        vertex.updateAll();
    }

    public void setOutlineColor(int color) {
        outlinePaint = new Paint();
        outlinePaint.setColor(color);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);
        vertex.setLinePaint(outlinePaint);
    }

    public TriangleState getVertex() {
        // Returns what advanceCurrent yields, not the stored field itself.
        return vertex.advanceCurrent();
    }

    public void setBoldColor(int color) {
        boldPaint = new Paint();
        boldPaint.setColor(color);
        boldPaint.setStyle(Paint.Style.STROKE);
        boldPaint.setAntiAlias(true);
        // Bold and thick paints use stroke width 2; the other three keep Paint's default of 0,
        // which Android draws as a one-pixel hairline.
        boldPaint.setStrokeWidth(2);
        vertex.setDrawPaint(boldPaint);
    }

    public void hide(){
        vertex.restoreSavedCoords();
    }

    public void setThickColor(int color) {
        thickPaint = new Paint();
        thickPaint.setColor(color);
        thickPaint.setStyle(Paint.Style.STROKE);
        thickPaint.setAntiAlias(true);
        thickPaint.setStrokeWidth(2);
        vertex.setSidePaint(thickPaint);
    }

    public void show() {
        vertex.refresh();
    }
}
