// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): a shared web page link.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements IMediaObject {
    public String webpageUrl;
}
