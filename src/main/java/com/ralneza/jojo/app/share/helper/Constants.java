/*
 * Holds the Weibo app key, the WeChat app id that AppRegister registers with, and a WeChat pay
 * partner id.
 */
package com.ralneza.jojo.app.share.helper;

public class Constants {
	public static final String WEIBO_APP_KEY="YOUR_WEIBO_APP_KEY";
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	public static final String WEIXIN_PAY_PARTNERID = "YOUR_WEIXIN_PAY_PARTNERID";
}
