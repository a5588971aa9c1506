/*
 * Opens PhotoviewActivity with an image URL in the "mapName" extra, waits until its ImageView
 * receives a drawable, then taps the dismiss button and checks that the activity finishes.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import jin.example.migj.BackendCase;
import jin.example.migj.R;

@RunWith(RobolectricTestRunner.class)
public class PhotoviewActivityTest extends BackendCase {

    @Test
    public void showsTheImageAndCloses() throws Exception {
        PhotoviewActivity activity = Robolectric.buildActivity(PhotoviewActivity.class,
                new Intent().putExtra("mapName", "http://app.example/uploads/room101.png")).setup().get();
        final ImageView image = (ImageView) activity.findViewById(R.id.imageView);
        // The image arrives after setup returns, so the test polls until it does instead of
        // asserting at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
        activity.findViewById(R.id.btn_map_dismiss).performClick();
        assertTrue(activity.isFinishing());
    }
}
