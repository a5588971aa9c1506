// Stand-in for okhttpfinal (cn.finalteam.okhttpfinal, not served by any registry): the answer of
// HttpRequest. The reply is parsed with fastjson into a JSONObject (the T of the app's only
// callback, JsonHttpRequestCallback) on the request thread, then onSuccess/onFailure run on the
// main thread.
package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;

/**
 * Unlike the library's class, this one has no onStart, onFinish or onProgress hooks, so nothing
 * runs before a request is sent or after its answer.
 */
public class BaseHttpRequestCallback<T> {
    public static final int ERROR_RESPONSE_UNKNOWN = 1001; // 网络错误、无应答
    public static final int ERROR_RESPONSE_JSON_EXCEPTION = 1002; // 应答解析不了

    private static Handler mainHandler;

    /** 成功，应答已解析为 T；子类覆盖 */
    protected void onSuccess(T t) {
    }

    /** 失败：HTTP 状态码或 ERROR_*，和说明 */
    protected void onFailure(int errorCode, String msg) {
        Log.w("okhttpfinal", "request failed " + errorCode + ": " + msg);
    }

    /** 在请求线程解析应答，再到主线程回调 */
    @SuppressWarnings("unchecked")
    void deliverSuccess(String body) {
        final T result;
        try {
            result = (T) JSON.parseObject(body);
        } catch (RuntimeException e) {
            deliverFailure(ERROR_RESPONSE_JSON_EXCEPTION, "bad reply: " + e.getMessage());
            return;
        }
        if (result == null) {
            deliverFailure(ERROR_RESPONSE_JSON_EXCEPTION, "empty reply");
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                onSuccess(result);
            }
        });
    }

    void deliverFailure(final int errorCode, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                onFailure(errorCode, msg);
            }
        });
    }

    private static synchronized void post(Runnable r) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }
}
