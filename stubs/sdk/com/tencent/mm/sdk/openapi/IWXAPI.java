// Stand-in for the WeChat SDK: the API object ShareToWeixinHelper and AppRegister use. Made by
// WXAPIFactory.createWXAPI; see there for how it behaves.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean sendReq(SendMessageToWX.Req req);

    boolean sendReq(PayReq req);
}
