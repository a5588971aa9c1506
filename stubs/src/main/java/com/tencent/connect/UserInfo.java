// Stand-in for the QQ sign-in SDK (com.tencent.connect): reads the signed-in QQ user's profile.
// Nobody can sign in (QQ is not installed), so getUserInfo answers onError on the main thread.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    public static final int ERROR_NOT_SIGNED_IN = -1;

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Always posts onError with ERROR_NOT_SIGNED_IN to the main thread, unlike the QQ SDK, which
     * fetches the profile and can call onComplete.
     */
    public void getUserInfo(final IUiListener listener) {
        final String detail = "appid " + token.getAppId(); // 没有人登录过 QQ
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_NOT_SIGNED_IN, "not signed in to QQ", detail));
            }
        });
    }
}
