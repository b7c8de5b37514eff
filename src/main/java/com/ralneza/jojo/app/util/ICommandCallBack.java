/*
 * Callback pair for a device command's success data or error code.
 */
package com.ralneza.jojo.app.util;

/**
 * 设备命令的结果回调：成功时带返回数据，失败时带错误码。
 */
public interface ICommandCallBack
{
	void onSuccess(String data);

	void onFailure(int errorCode);
}
