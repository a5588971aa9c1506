/*
 * Chooses a new JPEG file for a photo, in the shared Pictures folder when external storage is
 * mounted and in the app cache otherwise; only the path is made, not the file.
 */
package jin.example.migj.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class OtherUtils {
    /**
     * 拍照用的新图片文件：有外部存储时放在 Pictures 目录，否则放在缓存目录
     */
    public static File createFile(Context context) {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
        } else {
            dir = context.getCacheDir();
        }
        // Names come from the millisecond clock, so two calls in the same millisecond give the
        // same file.
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }
}
