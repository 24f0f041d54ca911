/*
 * Callback with a single no-argument method called on dismissal.
 */
package unnamed;

public interface DismissListener {
    void onDismiss();
}
