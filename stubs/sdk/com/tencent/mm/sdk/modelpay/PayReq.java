// Stand-in for the WeChat SDK: the payment request ShareToWeixinHelper.weChatPay fills in and
// hands to IWXAPI.sendReq. Sending it never pays anything.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
