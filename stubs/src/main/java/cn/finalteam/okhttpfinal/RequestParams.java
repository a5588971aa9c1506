// Stand-in for okhttpfinal (cn.finalteam.okhttpfinal, not served by any registry): the form
// fields, files and headers of one request, sent by HttpRequest as a multipart/form-data body
// built with okhttp3. A "Content-Type" header added here is not sent as is: okhttp's MultipartBody
// sets the real one (multipart/form-data; boundary=...), which a hand-set value would break.
package cn.finalteam.okhttpfinal;

import java.io.File;
import java.net.URLConnection;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Only text and File fields are taken here; the library's class also has addFormDataPart overloads
 * for numbers and booleans.
 */
public class RequestParams {
    private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private final Headers.Builder headers = new Headers.Builder();
    private boolean hasParts; // 至少加了一个字段（MultipartBody 不能为空）

    /** 文本字段；null 按空串发送 */
    public void addFormDataPart(String name, String value) {
        body.addFormDataPart(name, value == null ? "" : value);
        hasParts = true;
    }

    /** 文件字段，类型按文件名猜 */
    public void addFormDataPart(String name, File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
        body.addFormDataPart(name, file.getName(), RequestBody.create(mediaType, file));
        hasParts = true;
    }

    public void addHeader(String name, String value) {
        if ("Content-Type".equalsIgnoreCase(name)) {
            return; // 由 MultipartBody 带 boundary 设置
        }
        headers.add(name, value);
    }

    RequestBody getRequestBody() {
        if (!hasParts) {
            return RequestBody.create(null, new byte[0]);
        }
        return body.build();
    }

    Headers getHeaders() {
        return headers.build();
    }
}
