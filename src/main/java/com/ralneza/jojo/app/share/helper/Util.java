package com.ralneza.jojo.app.share.helper;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 分享用的小工具
 */
public class Util
{
	private Util()
	{
	}

	/**
	 * The bitmap as PNG bytes (for share thumbnails). With needRecycle the bitmap is recycled
	 * afterwards. A null or recycled bitmap gives an empty array.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle)
	{
		if (bmp == null || bmp.isRecycled())
			return new byte[0];
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle)
			bmp.recycle();
		byte[] result = output.toByteArray();
		try
		{
			output.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return result;
	}
}
