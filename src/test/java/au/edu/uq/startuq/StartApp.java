/*
 * Builds WelcomeActivity under Robolectric from a launcher intent, runs its main looper three
 * seconds forward so delayed posts fire, then renders the decor view into a PNG and prints the
 * file's path. screenshot is public and static, so any test can call it on an activity that has
 * already been laid out.
 */
package au.edu.uq.startuq;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import au.edu.uq.startuq.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches the app as Android's launcher would, lets the splash pass
 * and saves a screenshot of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // ACTION_MAIN with CATEGORY_LAUNCHER and the explicit class name match the intent a
        // launcher sends, so getIntent() in the activity sees the same values it would on a
        // device.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("au.edu.uq.startuq", WelcomeActivity.class.getName());
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // Idling the paused main looper for three seconds of simulated time runs every task posted
        // with a delay up to that span, which is what lets the splash pass before the capture.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("Screenshot: " + screenshot(activity, "start"));
    }

    /**
     * Draws the activity's window into a PNG under target/screenshots and returns its path.
     */
    public static String screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Width and height come from the decor view's last layout; createBitmap throws if either
        // is zero, so the activity must be set up first.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument of 100 has no effect on the lossless PNG format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
