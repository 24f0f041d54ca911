/*
 * A callback interface only; which key calls which method is decided by the keypad that holds the
 * listener.
 */
package unnamed;

/**
 * Receives the keys of the app's keypad: a digit, point or minus as text, and each special key
 * through its own callback.
 */
public interface KeypadListener {
    void onKeyInput(String key);

    void onUnused();

    void onDeleteKey();

    void onSecondaryKey();

    void onDmsToggle();
}
