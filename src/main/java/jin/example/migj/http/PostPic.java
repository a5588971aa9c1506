/*
 * Downloads an image with 10-second connect and read timeouts and decodes it into a Bitmap,
 * blocking the calling thread until done.
 */
package jin.example.migj.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PostPic {
    /**
     * 下载网络图片（阻塞，在子线程调用），失败返回null
     */
    public static Bitmap returnBitMap(String url) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            InputStream is = conn.getInputStream();
            // decodeStream gives null when the bytes are not an image, so a null result can mean
            // either a failed download or undecodable data.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }
}
