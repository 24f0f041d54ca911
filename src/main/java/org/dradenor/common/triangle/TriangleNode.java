/*
 * An empty class; TriangleDrawer passes a new instance to TriangleState.
 */
package org.dradenor.common.triangle;

public class TriangleNode {

}
