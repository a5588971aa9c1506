/*
 * Starts the camera to write a full-size photo into an app-specific Pictures folder, shared
 * through a FileProvider content URI with read and write grants, and remembers the file in a
 * static field for the result handler. getNativeImage later reads such a file downsampled by
 * powers of two. getPhotoFile returns null until openCamera has run, and each new call replaces
 * the remembered file.
 */
package jin.example.migj.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 7.0以上拍照：照片路径通过FileProvider交给相机
 */
public class PhotoUtilsAbove23 {
    // 与清单里 provider 的 authorities 一致
    private static final String AUTHORITY = "jin.example.migj.fileprovider";
    // 调用方在 onActivityResult 里按 3 处理
    private static final int REQUEST_CAMERA = 3;
    private static final int MAX_SIZE = 1280;
    /**
     * Static, so only one pending photo is tracked at a time.
     */
    private static File photoFile;

    public static void openCamera(Activity activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            // Falls back to internal storage when external storage is unavailable; getUriForFile
            // throws unless the provider's paths cover the chosen folder.
            dir = new File(activity.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        photoFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    // 最近一次 openCamera 的照片文件
    public static File getPhotoFile() {
        return photoFile;
    }

    /**
     * 按比例缩小读取图片，长边不超过 MAX_SIZE
     */
    public static Bitmap getNativeImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example: a 4000×3000 image gives sample 4, because 4000/4 = 1000 ≤ 1280, so about
        // 1000×750 is decoded. An unreadable file reports -1 sizes, the loop stops at 1 and the
        // second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
