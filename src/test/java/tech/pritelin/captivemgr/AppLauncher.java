/*
 * A launcher rather than a check: it asserts nothing and fails only when setup, drawing or writing
 * the file throws. The qualifier fixes a 400 by 1000 dp screen, and native graphics mode makes the
 * draw produce real pixels.
 */
package tech.pritelin.captivemgr;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host here, Robolectric: MainActivity created, started and resumed, a picture
 * of its window saved as target/main-activity.png and the status texts printed. The README's start
 * command runs it; the test command does not.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1000dp")
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work posted during setup, so its results are in the picture and the
        // printed texts.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so this depends on the window having
        // been laid out.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The relative path resolves against the working directory, and the target directory must
        // already exist or the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/main-activity.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (int id : new int[]{R.id.textViewSystemVersion, R.id.textViewManufacturer, R.id.textViewModel,
                R.id.textViewPlan, R.id.textViewPermissionStatus, R.id.textViewSignature}) {
            System.out.println(((TextView) activity.findViewById(id)).getText());
        }
        System.out.println("Picture: target/main-activity.png");
    }
}
