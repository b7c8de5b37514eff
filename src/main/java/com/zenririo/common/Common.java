/*
 * Converts dp to pixels using densityDpi/160. For example, at 240 dpi, 3 dp gives 4.5, which is
 * truncated to 4 px.
 */
package com.zenririo.common;

import android.util.Log;

public class Common {
	/**
	 * 根据手机的分辨率从 dp 转成为 px(像素)
	 */
	public static int getPx(int dip) {
		float temp = ZenriRio.mContext.getResources().getDisplayMetrics().densityDpi;
		double DPI = temp/160.0;
		int pix = (int)(dip*DPI);
		Log.d("test", "getPx----dip:"+dip+"--pix:"+pix+"--density:"+temp);
		return (pix);
	}
}
