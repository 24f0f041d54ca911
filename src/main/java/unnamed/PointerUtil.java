package unnamed;

import android.view.MotionEvent;

public class PointerUtil {

    public static float getPointerY(MotionEvent event, int index) {
        return event.getY(index);
    }
}
