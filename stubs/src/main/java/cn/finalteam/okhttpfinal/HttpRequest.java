// Stand-in for okhttpfinal (cn.finalteam.okhttpfinal, not served by any registry): a real
// multipart/form-data POST through okhttp3 on okhttp's own worker thread; the reply goes to the
// callback (parsed with fastjson, delivered on the main thread). Needs no init call.
package cn.finalteam.okhttpfinal;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequest {
    private static OkHttpClient client;

    private HttpRequest() {
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * The library's post also calls the callback's onStart before sending and onFinish after the
     * answer; this one calls neither.
     */
    public static void post(String url, RequestParams params, final BaseHttpRequestCallback<?> callback) {
        Request request = new Request.Builder()
                .url(url)
                .headers(params.getHeaders())
                .post(params.getRequestBody())
                .build();
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.deliverFailure(BaseHttpRequestCallback.ERROR_RESPONSE_UNKNOWN, String.valueOf(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    callback.deliverFailure(BaseHttpRequestCallback.ERROR_RESPONSE_UNKNOWN, String.valueOf(e));
                    return;
                } finally {
                    response.close();
                }
                if (response.isSuccessful()) {
                    callback.deliverSuccess(body);
                } else {
                    callback.deliverFailure(response.code(), response.message());
                }
            }
        });
    }
}
