// Stand-in for the WeChat SDK: a shared web page (ShareToWeixinHelper).
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
