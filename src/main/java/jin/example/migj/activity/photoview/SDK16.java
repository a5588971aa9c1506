/*
 * Calls View.postOnAnimation behind an API 16 target annotation, so callers can run a Runnable on
 * the view's next animation frame.
 */
package jin.example.migj.activity.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
