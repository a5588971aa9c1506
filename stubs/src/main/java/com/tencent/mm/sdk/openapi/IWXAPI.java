// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    /** 读出 intent 里带回的应答交给 handler；intent 不是应答时返回 false */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
