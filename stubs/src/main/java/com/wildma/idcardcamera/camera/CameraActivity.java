// Stand-in for the IDCardCamera library's CameraActivity (com.wildma.idcardcamera.camera): the
// ID-card camera is a device this host does not have. When started it writes a small plain
// solid-colour placeholder JPEG (in place of the photo) into the app's cache dir and returns
// RESULT_CODE (18) with that file's path, read by the caller with getImagePath(intent), for
// the request REQUEST_CODE (17); then it finishes. Declared in the app's manifest.
package com.wildma.idcardcamera.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends Activity {
    public static final int REQUEST_CODE = 0x11; // 17
    public static final int RESULT_CODE = 0x12; // 18

    private static final String TAKE_TYPE = "take_type";
    private static final String IMAGE_PATH = "image_path";

    /** 打开拍照界面，结果回到 activity 的 onActivityResult(17, 18, data) */
    public static void toCameraActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(TAKE_TYPE, type);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** 拍好的图片路径，没有时为 null */
    public static String getImagePath(Intent data) {
        return data == null ? null : data.getStringExtra(IMAGE_PATH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Here the type only names the file, while the library uses it to choose the front or back
        // card frame.
        int type = getIntent().getIntExtra(TAKE_TYPE, 0);
        File file = new File(getCacheDir(), "idcard_" + type + "_" + System.currentTimeMillis() + ".jpg");
        try {
            writePlaceholder(file);
            Intent result = new Intent();
            result.putExtra(IMAGE_PATH, file.getAbsolutePath());
            setResult(RESULT_CODE, result);
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the caller gets RESULT_CANCELED with no path, so getImagePath
            // returns null.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    // 身份证比例的浅蓝纯色占位图
    private static void writePlaceholder(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(172, 108, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(187, 222, 251));
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
    }
}
