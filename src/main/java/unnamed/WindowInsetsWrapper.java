package unnamed;

/**
 * The insets that a WindowInsetsListener is handed and hands back.
 */
public class WindowInsetsWrapper {
}
