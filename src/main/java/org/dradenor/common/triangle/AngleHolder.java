/*
 * Wraps a single angle; the constructor's vertex argument is never kept.
 */
package org.dradenor.common.triangle;

public class AngleHolder {

    private double angle = 0;

    public AngleHolder(double angle, String vertex) {
        this.angle = angle;
    }

    public double getAngle() {
        return angle;
    }
}
