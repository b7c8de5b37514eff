package com.zenririo.common;

import android.os.Environment;

/**
 * 外部存储（SD卡）目录
 */
public class SDCardManger {

	/**
	 * The external storage root, without a trailing "/" (callers append "/" + file name). It is
	 * returned even when no card is mounted (see ZenriRio.CheckHasSDCard); writes there then fail.
	 */
	public static String getSDDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
