/*
 * Callback with one method that is handed a TriangleController.
 */
package org.dradenor.common.triangle;

public interface TriangleListener {

    void onTriangleChanged(TriangleController controller);
}
