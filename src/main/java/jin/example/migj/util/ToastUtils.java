/*
 * Shows a Toast with the given text and duration; it needs a thread with a Looper, normally the
 * main thread.
 */
package jin.example.migj.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
