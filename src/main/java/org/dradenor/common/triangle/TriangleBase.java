/*
 * An empty class; it declares no fields, constructors or methods.
 */
package org.dradenor.common.triangle;

public class TriangleBase {

}
