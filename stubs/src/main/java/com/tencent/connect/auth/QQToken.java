// Stand-in for the QQ sign-in SDK (com.tencent.connect): the app's QQ token. QQ is not installed,
// so it never gets a signed-in user; it only knows the app id.
package com.tencent.connect.auth;

/**
 * Keeps only the app id, unlike the SDK's QQToken, which also holds the openid and access token.
 */
public class QQToken {
    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
