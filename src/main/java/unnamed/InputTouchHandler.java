package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * The edit fields' listeners consume their touches, so the fields' own handling never runs: this
 * focuses the touched field and puts its cursor where it was touched, with no soft keyboard.
 */
public class InputTouchHandler {

    public static void handleTouch(View view, MotionEvent event, EditText editText) {
        // Turned off before focusing, so requestFocus never brings up the soft keyboard.
        editText.setShowSoftInputOnFocus(false);
        editText.requestFocus();
        // Maps the touch's x and y within the field to the nearest character offset, where the
        // cursor goes.
        editText.setSelection(editText.getOffsetForPosition(event.getX(), event.getY()));
    }
}
