/*
 * Only static values, none final, so a change from any code holds for every later read.
 */
package unnamed;

/**
 * Text sizes in sp and widths in pixels for CoolDialog.
 */
public class DialogConfig {
    public static float messageTextSize = 16f;
    public static float titleTextSize = 20f;
    public static float buttonTextSize = 18f;
    public static float editTextSize = 18f;
    public static int buttonMinWidth = 200;
    public static int dialogMinWidth = 600;
}
