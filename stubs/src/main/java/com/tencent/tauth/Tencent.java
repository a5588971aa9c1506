// Stand-in for the QQ sign-in SDK (com.tencent.tauth): QQ is not installed on this host.
// login() answers its listener with onError(UiError) on the main thread (denied, not cancelled),
// so nobody is signed in through QQ and the token keeps no openid.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    public static final int ERROR_NOT_INSTALLED = -6;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Ignores activity and scope and opens no sign-in screen, unlike the QQ SDK, which starts QQ's
     * login.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        final String appId = token.getAppId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed", "appid " + appId));
            }
        });
    }

    public QQToken getQQToken() {
        return token;
    }
}
