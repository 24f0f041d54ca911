/*
 * The constructor fixes the turn once from two PointDelta bearings; each rotate call reuses its
 * sine and cosine and overwrites the result that getE and getN read, so read it before the next
 * call.
 */
package unnamed;

/**
 * The rigid turn that carries a onto c and the direction a→b onto c→d. rotate(e, n) turns one
 * point, which getE() and getN() then give.
 */
public class PointRotator {
    private final double aE;
    private final double aN;
    private final double cE;
    private final double cN;
    private final double sin;
    private final double cos;
    private double e;
    private double n;

    public PointRotator(double aE, double aN, double bE, double bN,
                        double cE, double cN, double dE, double dN) {
        this.aE = aE;
        this.aN = aN;
        this.cE = cE;
        this.cN = cN;
        // Example: a→b due north (0°) and c→d due east (90°) give a 90° turn, so a point one unit
        // north of a lands one unit east of c.
        double turn = Math.toRadians(new PointDelta(cE, cN, dE, dN).getBearing()
                - new PointDelta(aE, aN, bE, bN).getBearing());
        sin = Math.sin(turn);
        cos = Math.cos(turn);
    }

    /**
     * A clockwise turn by the bearing difference: E' = E·cos + N·sin, N' = N·cos − E·sin.
     */
    public void rotate(double pointE, double pointN) {
        double dE = pointE - aE;
        double dN = pointN - aN;
        e = cE + dE * cos + dN * sin;
        n = cN + dN * cos - dE * sin;
    }

    public double getE() {
        return e;
    }

    public double getN() {
        return n;
    }
}
