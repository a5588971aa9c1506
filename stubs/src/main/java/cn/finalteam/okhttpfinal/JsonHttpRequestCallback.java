// Stand-in for okhttpfinal (cn.finalteam.okhttpfinal, not served by any registry): a callback
// whose reply is a fastjson JSONObject.
package cn.finalteam.okhttpfinal;

import com.alibaba.fastjson.JSONObject;

public class JsonHttpRequestCallback extends BaseHttpRequestCallback<JSONObject> {
}
