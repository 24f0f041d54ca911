/*
 * Groups a controller, a view, the view's layout parameters and a label. All four are set once in
 * the constructor and exposed only through getters, so a binding cannot be changed after it is
 * built.
 */
package org.dradenor.common.triangle;

import android.view.View;
import android.view.ViewGroup;

public class TriangleBinding {
    
    private TriangleController controller;
    private ViewGroup.LayoutParams params;
    private String label = "";
    private View view;

    public TriangleBinding(TriangleController controller, View view, ViewGroup.LayoutParams params, String label) {
        this.controller = controller;
        this.view = view;
        this.params = params;
        this.label = label;
    }

    public TriangleController getController() {
        return controller;
    }

    public ViewGroup.LayoutParams getParams() {
        return params;
    }

    public String getLabel() {
        return label;
    }

    public View getView() {
        return view;
    }
}
