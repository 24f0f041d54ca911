/*
 * A read-only view of a computed point or vector; the shown subclasses fill all four fields in
 * their constructors, and getX, getY and getAngle are only other names for n, e and bearing.
 */
package unnamed;

/**
 * A point or a vector in world terms: E and N, with bearings in degrees clockwise from N. The
 * label code passes screen points as (y, x), so getX() is N and getY() is E.
 */
public abstract class CoordinateResult {
    protected double e;
    protected double n;
    protected double distance;
    protected double bearing;

    public double getE() {
        return e;
    }

    public double getN() {
        return n;
    }

    public double getX() {
        return n;
    }

    public double getY() {
        return e;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Whole-circle bearing in [0, 360).
     */
    public double getBearing() {
        return bearing;
    }

    public double getAngle() {
        return bearing;
    }
}
