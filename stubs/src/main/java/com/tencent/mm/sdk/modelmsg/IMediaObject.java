// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): the content of a shared message.
package com.tencent.mm.sdk.modelmsg;

public interface IMediaObject {
}
