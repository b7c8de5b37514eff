// Stand-in for the WeChat SDK: the message a share request carries (ShareToWeixinHelper).
// IMediaObject is the common type of WXMusicObject and WXWebpageObject.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
