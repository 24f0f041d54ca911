package unnamed;

/**
 * The join from the first point to the second: its distance and its bearing in [0, 360). E and N
 * hold the differences.
 */
public class PointDelta extends CoordinateResult {

    public PointDelta(double e1, double n1, double e2, double n2) {
        e = e2 - e1;
        n = n2 - n1;
        distance = Math.hypot(e, n);
        // atan2(e, n) measures from north toward east; adding 360 and taking % 360 turns −90 (due
        // west) into 270.
        bearing = (Math.toDegrees(Math.atan2(e, n)) + 360) % 360;
    }
}
