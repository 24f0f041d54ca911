/*
 * Builds and sets up TriangleActivity under Robolectric with native graphics and drains the main
 * looper. It then draws the window's decor view into an ARGB_8888 bitmap of the view's own size
 * and writes it out as PNG before destroying the activity.
 */
package org.dradenor.common.triangle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts TriangleActivity as Android does and writes a picture of its window to
 * target/screen.png. Run with: mvn test -Dtest=ScreenLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenLauncher {

    @Test
    public void launch() throws Exception {
        ActivityController<TriangleActivity> controller = Robolectric.buildActivity(TriangleActivity.class).setup();
        // Layout must run first: the decor view's width and height come from it, and a zero size
        // would make createBitmap throw.
        shadowOf(getMainLooper()).idle();
        View screen = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create the target directory, so it must already exist;
        // try-with-resources closes the stream even if compress fails.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Destroying the activity stops its worker threads and releases it before the JVM moves
        // on.
        controller.destroy();
    }
}
