// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): a message to share (title, text, thumbnail).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject object) {
        this.mediaObject = object;
    }

    /** 没装微信，缩略图不发 */
    public final void setThumbImage(Bitmap bitmap) {
    }
}
