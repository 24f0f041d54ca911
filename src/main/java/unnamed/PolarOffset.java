package unnamed;

/**
 * The point at a bearing and distance from (e, n): e + d·sin, n + d·cos.
 */
public class PolarOffset extends CoordinateResult {

    public PolarOffset(double e, double n, double bearing, double distance) {
        // Example: bearing 90 and distance 10 from (500, 100) gives E 510, while N stays 100 up to
        // the cosine's rounding error.
        double radians = Math.toRadians(bearing);
        this.e = e + distance * Math.sin(radians);
        this.n = n + distance * Math.cos(radians);
        this.bearing = bearing;
        this.distance = distance;
    }
}
