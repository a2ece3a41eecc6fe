/*
 * start walks one chain of screens. For each intent it builds the named activity, runs the main
 * looper and saves a screenshot through screenshot. It then takes the activity that screen started
 * as the next intent. The walk ends when a screen starts nothing or after ten screens. Each file
 * name carries its step number, so an activity met twice gets two files.
 */
package dev.msa.pin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app the way its launcher does (the manifest's MAIN/LAUNCHER intent),
 * then follows each activity it starts, printing each screen's class and writing its screenshot
 * under target/screens. Run with: mvn -B -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the activity must already be set up;
        // a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens, relative to the working directory, on first use; a file of the
        // same name from an earlier run is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("dev.msa.pin");
        // The ten-step cap ends a chain whose screens keep starting one another.
        for (int step = 1; intent != null && step <= 10; step++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Runs work the screen posted to the main thread, so its effects appear in the
            // screenshot and any activity it starts is recorded.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("screen " + step + ": " + screen.getName() + " -> " + screenshot(activity, step + "-" + screen.getSimpleName()));
            // Null when the screen started nothing, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
