/*
 * One public, non-final timing value that any code may read or reassign while the app runs.
 */
package unnamed;

public class AnimationConstants {
    /**
     * Milliseconds of the colour scheme change.
     */
    public static long duration = 1000;
}
