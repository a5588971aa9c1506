// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): an answer WeChat hands back to the app
// (read in <app package>.wxapi.WXEntryActivity through IWXAPI.handleIntent).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
}
