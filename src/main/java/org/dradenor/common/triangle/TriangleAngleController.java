/*
 * A TriangleController that holds an angle value, starting at 0, and the activity it was built
 * with. Its update, setLabel and render overrides do nothing.
 */
package org.dradenor.common.triangle;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class TriangleAngleController extends TriangleController {

    protected double angle = 0;
    private AppCompatActivity activity;

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public double getAngle() {
        return angle;
    }

    public TriangleAngleController(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void update(View angleField, boolean selectLabel) {
    }

    @Override
    public void setLabel(String label) {
    }

    @Override
    public void render(TriangleEntry entry) {

    }

}
