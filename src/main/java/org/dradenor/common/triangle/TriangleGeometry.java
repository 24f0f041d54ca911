/*
 * Static angle geometry on a TriangleState and its prev and next neighbours, in degrees, from
 * their centreX and centreY. firstAngle and secondAngle take the bearings from a vertex to its two
 * neighbours and order them as the ends of the arc under 180 degrees. halfArc halves that arc and
 * midAngle gives the bearing that bisects it. solveTriangle uses both to place a point by the law
 * of sines, and normalizeAngle folds a bisector bearing into a half-turn range.
 */
package org.dradenor.common.triangle;

import java.math.BigDecimal;
import java.math.RoundingMode;

import unnamed.PolarOffset;
import unnamed.PointDelta;
import unnamed.CoordinateResult;

public class TriangleGeometry {

    /**
     * Places kept, rounding half up, when midAngle rounds its bearings and normalizeAngle rounds
     * the bisector.
     */
    private static int decimals = 6;
    /**
     * Wraps the arc from firstAngle to secondAngle into [0, 360) before halving; e.g. first 350
     * and second 20 give (20 + 360 - 350) % 360 / 2 = 15.
     */
    public static double halfArc(TriangleState vertex){
        double arc = secondAngle(vertex) + 360 - firstAngle(vertex);
        return (arc%360)/2;
    }

    /**
     * Takes this vertex, next and the sought point as a triangle with angleG at this vertex and
     * halfArc(next) at next; angleH is its third angle. fg, the side from next to the point, is
     * laid off from next along next's bisector bearing. As angleH nears 0 or 180 its sine nears
     * zero and fg grows without bound.
     */
    public static PolarOffset solveTriangle(TriangleState vertex){
        double angleG = halfArc(vertex);
        PointDelta coordFH = new PointDelta(vertex.centreY, vertex.centreX, vertex.next.centreY, vertex.next.centreX);
        double fh = coordFH.getDistance();
        double angleH = 180 - angleG - halfArc(vertex.next);
        // law of sines: side opposite angleG
        double fg = Math.sin(Math.toRadians(angleG)) * (fh / Math.sin(Math.toRadians(angleH)));
        return new PolarOffset(vertex.next.centreY, vertex.next.centreX, midAngle(vertex.next), fg);
    }

    /**
     * Folds the bisector bearing into [-90, 90), so opposite directions match: 135 and 315 both
     * give -45, and 200 gives 20 through the % 180 branch.
     */
    public static float normalizeAngle(TriangleState vertex){
        double dMid = new BigDecimal(midAngle(vertex)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();

        if(dMid >= 0 && dMid < 90){
            // already within [0, 90)
        }
        else if(dMid >= 90 && dMid < 180){
            dMid -= 180;
        }
        else if(dMid >= 180 && dMid < 270){
            dMid = dMid % 180;
        }
        else if(dMid >= 270 && dMid < 360){
            dMid = dMid-360;
        }
        return (float) dMid;
    }

    public static double midAngle(TriangleState vertex){
        double a0 = new BigDecimal(firstAngle(vertex)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
        double a1 = new BigDecimal(secondAngle(vertex)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
        // Starts at a0 and adds half the wrapped arc to a1; e.g. a0 350 and a1 20 give (350 + 15)
        // % 360 = 5.
        return (a0 + ((a1 + 360 - a0) % 360)/2) % 360;
    }

    /**
     * Of the bearings to prev and to next, returns the one from which increasing angle reaches the
     * other in under 180 degrees. E.g. prev 10 and next 100 give 10; prev 350 and next 20 give
     * 350. At an exact 180 gap it returns the larger bearing.
     */
    public static double firstAngle(TriangleState vertex){
        CoordinateResult coordVG = new PointDelta(vertex.centreY, vertex.centreX, vertex.prev.centreY, vertex.prev.centreX);
        CoordinateResult coordVH = new PointDelta(vertex.centreY, vertex.centreX, vertex.next.centreY, vertex.next.centreX);
        double angleVG = coordVG.getAngle();
        double angleVH = coordVH.getAngle();
        boolean gsmaller = true;
        if(angleVH < angleVG){
            gsmaller = (!(angleVG - angleVH < 180));
        }
        else{
            gsmaller = (angleVH - angleVG < 180);
        }
        return gsmaller ? angleVG : angleVH;
    }

    /**
     * The other end of that arc: prev 10 and next 100 give 100; prev 350 and next 20 give 20. At
     * an exact 180 gap it returns the smaller bearing, so for two different bearings it never
     * picks the same one as firstAngle.
     */
    public static double secondAngle(TriangleState vertex){
        CoordinateResult coordVH = new PointDelta(vertex.centreY, vertex.centreX, vertex.next.centreY, vertex.next.centreX);
        CoordinateResult coordVG = new PointDelta(vertex.centreY, vertex.centreX, vertex.prev.centreY, vertex.prev.centreX);
        double angleVH = coordVH.getAngle();
        double angleVG = coordVG.getAngle();
        boolean hsmaller = true;
        if(angleVH < angleVG){
            hsmaller = (angleVG - angleVH < 180);
        }
        else{
            hsmaller =(!(angleVH - angleVG < 180));
        }
        return hsmaller ? angleVG : angleVH;
    }

}
