// Stand-in for the WeChat SDK: the share request ShareToWeixinHelper hands to IWXAPI.sendReq,
// and the two scenes it chooses between (chat session or Moments timeline).
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
