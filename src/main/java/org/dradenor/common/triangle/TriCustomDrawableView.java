/*
 * A RelativeLayout that draws a triangle through a TriangleDrawer and zooms it. The zoom methods
 * change a scale factor and invalidate. dispatchDraw then scales the canvas by that factor around
 * the point TriangleGeometry.solveTriangle gives for the first TriangleState. It draws the
 * triangle, then the child views, and restores the canvas.
 */
package org.dradenor.common.triangle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import unnamed.CoordinateResult;

public class TriCustomDrawableView extends RelativeLayout {

    private Bitmap bitmap;
    private TriangleDrawer drawer;
    /**
     * Static, so every instance shares one zoom factor, and a change made through any view applies
     * to all of them at their next draw.
     */
    protected static float scale = 1;
    public Canvas canvas;

    public void setThisCanvas(int canvas) {
    }

    public Canvas getThisCanvas() {
        return canvas;
    }

    public TriCustomDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Also moves the view back to (0, 0); the return value is the scale in force before the reset,
     * e.g. 1.3 after zooming to 1.3.
     */
    public float resetScaleAndPosition() {
        float tempScale = scale;
        scale = 1;
        setX(0);
        setY(0);
        return tempScale;
    }

    /**
     * No bound is applied: zoomBy(-1) from 1 gives 0, and a negative factor mirrors the drawing.
     */
    public void zoomBy(float amount) {
        scale += amount;
        invalidate();
    }

    public void clearScale() {
        scale = 1;
        invalidate();
    }

    public float getScale() {
        return scale;
    }

    /**
     * zoomIn adds 0.02 but zoomOut subtracts 0.01, so one of each from 1 leaves about 1.01.
     */
    public void zoomIn() {
        scale += .02F;
        invalidate();
    }

    public void zoomOut() {
        scale -= .01F;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // The pivot is recomputed on every draw from the first TriangleState, so the zoom stays
        // centred on that point as the triangle changes.
        CoordinateResult result0 = TriangleGeometry.solveTriangle(TriangleState.getFirst());
        canvas.scale(scale, scale, (float) result0.getX(), (float) result0.getY());
        if (drawer != null) {
            drawer.draw(this, canvas);
        }

        // Children are drawn after the triangle, so they sit on top, and before restore, so they
        // are scaled too.
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    public void setTriangle(TriangleDrawer drawer) {
        this.drawer = drawer;
    }

    /**
     * Delegates to the drawer, so setTriangle must have been called first.
     */
    protected void setLabelsFixed(boolean isFixed) {
        drawer.setLabelsFixed(isFixed);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

}
