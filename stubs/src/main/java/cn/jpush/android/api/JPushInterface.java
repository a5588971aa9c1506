// Stand-in for the JPush push SDK (cn.jpush.android.api): no push service on this host.
// It keeps the alias and tags the app sets (public static fields, read by tests) and answers
// every setAlias/setTags with gotResult(0, alias, tags) on the main thread.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    /** 当前别名，未设置时为 null */
    public static volatile String alias;
    /** 当前标签，未设置时为空 */
    public static volatile Set<String> tags = Collections.emptySet();

    /**
     * Does nothing here, whereas the SDK's init starts its push service and registers the device.
     */
    public static void init(Context ctx) {
    }

    public static void setAlias(Context ctx, String newAlias, TagAliasCallback callback) {
        alias = newAlias;
        answer(callback);
    }

    public static void setTags(Context ctx, Set<String> newTags, TagAliasCallback callback) {
        tags = newTags == null ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new LinkedHashSet<String>(newTags));
        answer(callback);
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    // 结果回到主线程，和别名、标签的当前值一起
    private static void answer(final TagAliasCallback callback) {
        if (callback == null) {
            return;
        }
        final String a = alias;
        final Set<String> t = tags;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, a, t);
            }
        });
    }
}
