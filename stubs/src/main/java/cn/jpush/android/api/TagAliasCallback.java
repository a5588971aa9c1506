// Stand-in for the JPush push SDK (cn.jpush.android.api): the answer to setAlias/setTags.
package cn.jpush.android.api;

import java.util.Set;

/** 设置别名/标签的结果，responseCode 0 表示成功 */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
