// Stand-in for the WeChat SDK: shared music (ShareToWeixinHelper, for records and stories).
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
    public String musicLowBandUrl;
}
