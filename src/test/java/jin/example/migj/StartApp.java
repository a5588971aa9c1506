/*
 * Runs the app's launcher screen under Robolectric against the backend and reports what it shows.
 * The package manager's launch intent names the activity class, which is built and taken through
 * setup, and the main looper is then idled so posted work lands. The decor view's visible texts
 * are printed depth-first, and the same view is drawn into an ARGB bitmap and written as a PNG
 * named after the activity.
 */
package jin.example.migj;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.Backend;

/**
 * The start command (README): runs the app in its host, Robolectric, against the backend stand-in.
 * Launches the manifest's launcher activity, prints the texts the screen shows and writes a PNG of
 * it to target/start/. Not part of the test run: `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Only starts the backend; there is no reset, so the screen sees whatever state start
        // leaves.
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("[start] " + activity.getClass().getSimpleName() + " shows:");
        print(root);
        // createBitmap throws on a zero width or height, so this relies on setup having laid out
        // the decor view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/" + activity.getClass().getSimpleName() + ".png");
        // Creates target/start relative to the working directory; the result of mkdirs is ignored,
        // and a missing folder surfaces as a failure when the stream opens.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // compress returns false when encoding fails, and that fails the run.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("[start] wrote " + png.getAbsolutePath());
    }

    /**
     * Skips any view that is not VISIBLE, together with all its children. An empty EditText prints
     * its hint instead of its text, and views with nothing to show print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() == 0 && view instanceof EditText ? text.getHint() : text.getText();
            if (shown != null && shown.length() > 0) {
                System.out.println("[start]   " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
