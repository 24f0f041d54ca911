package unnamed;

/**
 * The callbacks that ChildLayoutListener extends.
 */
public interface LayoutCallback {
}
