/*
 * Static access to one private preferences file kept in a shared field. init must run before any
 * getter or setter, otherwise sPrefs is null and the call throws; calling init again points every
 * later call at the new file. Each setter commits synchronously, so it blocks until the value is
 * written.
 */
package jin.example.migj.http;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 一个偏好文件的静态读写，先调用 init(Context, 文件名)
 */
public class SharedPreferencesMgr {
    private static SharedPreferences sPrefs;

    public static void init(Context context, String fileName) {
        // Taking the application context keeps the static field from holding on to an Activity.
        sPrefs = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return sPrefs.getString(key, defaultValue);
    }

    public static void setString(String key, String value) {
        sPrefs.edit().putString(key, value).commit();
    }

    public static int getInt(String key, int defaultValue) {
        return sPrefs.getInt(key, defaultValue);
    }

    public static void setInt(String key, int value) {
        sPrefs.edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return sPrefs.getBoolean(key, defaultValue);
    }

    public static void setBoolean(String key, boolean value) {
        sPrefs.edit().putBoolean(key, value).commit();
    }

    // 清空文件里所有的值
    public static void clearAll() {
        sPrefs.edit().clear().commit();
    }
}
