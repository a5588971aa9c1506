/*
 * Sends a POST on a new background thread and hands the whole reply text to a CallBack on that
 * same thread. doPostAsyn wraps doPost, which picks a JSON or form Content-Type from the body's
 * first non-blank character, writes the body with a fixed length and reads the reply fully into
 * memory. Any IOException, including an error status, becomes a NET_ERROR message on the Handler
 * instead of a callback, so a caller has to watch both channels.
 */
package jin.example.migj.http;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POST请求：在新线程里发送，返回的文字交给CallBack（仍在该线程，更新界面要通过Handler）。
 * 连接失败时只给Handler发 what=-101，不回调CallBack。
 */
public class HttpUtils {
    /**
     * Used for both the connect and the read timeout, so a stalled server fails after about 10 s
     * in either phase and is reported as NET_ERROR.
     */
    private static final int TIMEOUT_IN_MILLIS = 10000;
    /**
     * Delivered as Message.what; it is private, so the Handler must compare against -101 itself.
     */
    private static final int NET_ERROR = -101;

    public interface CallBack {
        void onRequestComplete(String result);
    }

    /**
     * 异步POST
     *
     * @param body 表单文字 a=b&c=d，或JSON文字（以{或[开头），null时发空请求体
     */
    public static void doPostAsyn(final String url, final String body, final Handler handler, final CallBack callBack) {
        new Thread() {
            public void run() {
                String result;
                try {
                    result = doPost(url, body);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(NET_ERROR);
                    }
                    return;
                }
                // Reached only when doPost returned normally; it still runs on the worker thread,
                // so UI work must be posted from inside the callback.
                callBack.onRequestComplete(result);
            }
        }.start();
    }

    private static String doPost(String url, String body) throws IOException {
        // A null body becomes empty text, which sends a zero-length body labeled as a form.
        String text = body == null ? "" : body;
        // Only the trimmed copy chooses the Content-Type; the untrimmed text is what gets sent,
        // leading spaces included.
        String trim = text.trim();
        byte[] data = text.getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_IN_MILLIS);
            conn.setReadTimeout(TIMEOUT_IN_MILLIS);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            // Example: "{\"id\":1}" or "[1,2]" is sent as JSON, while "a=b&c=d" and empty text go
            // as a form.
            if (trim.startsWith("{") || trim.startsWith("[")) {
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            }
            // The declared length is the UTF-8 byte count, not the character count, so the body
            // streams without buffering; writing any other number of bytes would fail.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            // 4xx/5xx 时 getInputStream 抛 IOException，按连接失败处理
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            in.close();
            // The reply is decoded as UTF-8 whatever charset the server declares.
            return new String(bos.toByteArray(), "UTF-8");
        } finally {
            // Runs after success and after an exception alike, releasing the connection.
            conn.disconnect();
        }
    }
}
