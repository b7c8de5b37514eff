/*
 * Turns error codes into user-facing Chinese messages and shows them as a toast through
 * HandleNetWorkResponseUtil, using the Context given at construction.
 */
package com.ralneza.jojo.base;

import android.content.Context;

import com.ralneza.jojo.app.util.HandleNetWorkResponseUtil;

public class HandleResponseBaseErrorCode<T>
{
	public Context mContext;

	public HandleResponseBaseErrorCode(Context context)
	{
		this.mContext = context;
	}

	public final static int NO_INTERNET_ERROR = -99990;
	public final static int CLIENT_ERRUNKNOWN = -99999;
	public final static int GENERIC_SERVER_ERROR = -99992;
	public final static int TIME_OUT_ERROR = -99991;
	public final static int JSON_PARSE_ERROR = -1003;
	
	public final static int GENERIC_ERROR = -99994;
	/*
	 * 禁止使用移动网络
	 */
	public final static int MOBLENETWORK_Forbidden = -2001;

	public String getInfoByCode(T activity,int code)
	{
		String info = "未知错误";
		// The activity is only checked for null. A null activity gives the default unknown-error
		// text whatever the code.
		if (activity == null)
			return info;
		else
		{
			switch (code)
			{
				// GENERIC_ERROR keeps the default unknown-error text, the same as unlisted codes.
				case GENERIC_ERROR:
					break;
				case MOBLENETWORK_Forbidden:
					info = "当前禁止使用移动网络流量，如需要继续访问，请前往设置页面进行设置";
					break;
				case CLIENT_ERRUNKNOWN:
					info = "未知错误";
					break;
				case JSON_PARSE_ERROR:
					info = "数据解析错误，请稍后重试";
					break;
				case TIME_OUT_ERROR:
					info = "连接超时";
					break;
				case NO_INTERNET_ERROR:
					info = "没有连接到互联网，请检查你的网络设置";
					break;
				case GENERIC_SERVER_ERROR:
					info = "服务器错误，请稍后重试";// 服务器错误
					break;
				default:
					info = "未知错误";
					break;
			}
		}
		return info;
	}

	public void handleInfoByCode(T activity,int code)
	{
		// The toast uses mContext, not the activity argument, which only affects the null check.
		HandleNetWorkResponseUtil.handlerErrorByToast(mContext, getInfoByCode(activity,code));
	}
}
