/*
 * A text view that carries fourteen independent double coordinates, each with its own getter and
 * setter and no other logic. They cover a centre point, a zoomed centre, top/bottom and start/end
 * values for centre lines on each axis, and a nail point. Each starts at 0 until its setter runs.
 */
package org.dradenor.common.views;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

public class TriangleCoordinateView extends AppCompatTextView {

    private double coordCentreX;
    private double coordCentreY;
    /**
     * The zoomed centre is stored separately; nothing here derives it from the plain centre or any
     * scale, so callers must keep the two in step themselves.
     */
    private double coordCentreXZoomed;
    private double coordCentreYZoomed;
    /**
     * Top, bottom, start and end values for each axis are separate fields, and nothing keeps any
     * order between them.
     */
    private double coordCentreLineXTop;
    private double coordCentreLineXBottom;
    private double coordCentreLineYTop;
    private double coordCentreLineYBottom;
    private double coordCentreLineXStart;
    private double coordCentreLineXEnd;
    private double coordCentreLineYStart;
    private double coordCentreLineYEnd;
    private double coordNailX;
    private double coordNailY;

    /**
     * Only the context constructor exists, and Android inflates views from XML through a (Context,
     * AttributeSet) constructor, so this view can be created only in code.
     */
    public TriangleCoordinateView(Context context) {
        super(context);
    }

    /**
     * Getters return the stored value as is.
     */
    public double getCoordCentreLineXBottom() {
        return coordCentreLineXBottom;
    }

    public double getCoordCentreLineXEnd() {
        return coordCentreLineXEnd;
    }

    public double getCoordCentreLineXStart() {
        return coordCentreLineXStart;
    }

    public double getCoordCentreLineXTop() {
        return coordCentreLineXTop;
    }

    public double getCoordCentreLineYBottom() {
        return coordCentreLineYBottom;
    }

    public double getCoordCentreLineYEnd() {
        return coordCentreLineYEnd;
    }

    public double getCoordCentreLineYStart() {
        return coordCentreLineYStart;
    }

    public double getCoordCentreLineYTop() {
        return coordCentreLineYTop;
    }

    public double getCoordCentreX() {
        return coordCentreX;
    }

    public double getCoordCentreXZoomed() {
        return coordCentreXZoomed;
    }

    public double getCoordCentreY() {
        return coordCentreY;
    }

    public double getCoordCentreYZoomed() {
        return coordCentreYZoomed;
    }

    public double getCoordNailX() {
        return coordNailX;
    }

    public double getCoordNailY() {
        return coordNailY;
    }

    /**
     * Setters only assign the field: no range check, so NaN or infinities pass through, and no
     * change to the shown text or redraw follows.
     */
    public void setCoordCentreLineXBottom(double coordCentreLineXBottom) {
        this.coordCentreLineXBottom = coordCentreLineXBottom;
    }

    public void setCoordCentreLineXEnd(double coordCentreLineXEnd) {
        this.coordCentreLineXEnd = coordCentreLineXEnd;
    }

    public void setCoordCentreLineXStart(double coordCentreLineXStart) {
        this.coordCentreLineXStart = coordCentreLineXStart;
    }

    public void setCoordCentreLineXTop(double coordCentreLineXTop) {
        this.coordCentreLineXTop = coordCentreLineXTop;
    }

    public void setCoordCentreLineYBottom(double coordCentreLineYBottom) {
        this.coordCentreLineYBottom = coordCentreLineYBottom;
    }

    public void setCoordCentreLineYEnd(double coordCentreLineYEnd) {
        this.coordCentreLineYEnd = coordCentreLineYEnd;
    }

    public void setCoordCentreLineYStart(double coordCentreLineYStart) {
        this.coordCentreLineYStart = coordCentreLineYStart;
    }

    public void setCoordCentreLineYTop(double coordCentreLineYTop) {
        this.coordCentreLineYTop = coordCentreLineYTop;
    }

    public void setCoordCentreX(double coordCentreX) {
        this.coordCentreX = coordCentreX;
    }

    public void setCoordCentreXZoomed(double coordCentreXZoomed) {
        this.coordCentreXZoomed = coordCentreXZoomed;
    }

    public void setCoordCentreY(double coordCentreY) {
        this.coordCentreY = coordCentreY;
    }

    public void setCoordCentreYZoomed(double coordCentreYZoomed) {
        this.coordCentreYZoomed = coordCentreYZoomed;
    }

    public void setCoordNailX(double coordNailX) {
        this.coordNailX = coordNailX;
    }

    public void setCoordNailY(double coordNailY) {
        this.coordNailY = coordNailY;
    }
    
    
}
