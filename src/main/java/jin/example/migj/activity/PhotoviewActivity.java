/*
 * Provides a full-screen image viewer: the image URL comes from the "mapName" extra and is loaded
 * by Universal Image Loader into a zoomable PhotoView. The dismiss button closes the screen.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import jin.example.migj.R;
import jin.example.migj.activity.photoview.PhotoView;

/**
 * 功能：图片放大
 */

public class PhotoviewActivity extends Activity {
    /**
     * Never assigned here, so displayImage receives null for its options.
     */
    DisplayImageOptions options;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_maptup);
        // Callers such as PastDueActivity and PersonnelCompileActivity put the URL under this key;
        // if the extra is absent, img_url is null.
        String img_url=getIntent().getStringExtra("mapName");
        PhotoView imageView = (PhotoView) findViewById(R.id.imageView);
        ImageLoader.getInstance().displayImage(img_url, imageView, options);

        Button btn_map_dismiss = (Button) findViewById(R.id.btn_map_dismiss);
        btn_map_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
