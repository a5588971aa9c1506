/*
 * Tells plain JSON text apart from other text by trying to parse it.
 */
package jin.example.migj.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Constants {
    /**
     * 是否是明文JSON（对象或数组）；不是时按AES密文处理
     */
    public static boolean isJSONValid(String text) {
        // null is never valid.
        if (text == null) {
            return false;
        }
        try {
            // Tries an object first, then an array: "[1,2]" fails as an object but passes as an
            // array, and anything that parses as neither returns false.
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            try {
                new JSONArray(text);
                return true;
            } catch (JSONException e1) {
                return false;
            }
        }
    }
}
