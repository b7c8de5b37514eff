package com.ralneza.jojo.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 图片解码与缩放
 */
public class BitmapUtil
{
	private BitmapUtil()
	{
	}

	/**
	 * Decodes file so that the result fits inside maxWidth x maxHeight, keeping its proportions;
	 * smaller images are not enlarged. The file is first decoded at a power-of-two sample size to
	 * save memory. Returns null when the file is missing or cannot be decoded.
	 */
	public static Bitmap getBitmapFromFile(File file, int maxWidth, int maxHeight)
	{
		if (file == null || !file.exists() || !file.isFile())
			return null;
		String path = file.getAbsolutePath();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int srcW = opts.outWidth;
		int srcH = opts.outHeight;

		opts = new BitmapFactory.Options();
		if (srcW > 0 && srcH > 0 && maxWidth > 0 && maxHeight > 0)
		{
			int sample = 1;
			// Halve while the next halving still covers the target box.
			while (srcW / (sample * 2) >= maxWidth && srcH / (sample * 2) >= maxHeight)
				sample *= 2;
			opts.inSampleSize = sample;
		}
		Bitmap bitmap;
		try
		{
			bitmap = BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e)
		{
			Log.e("BitmapUtil", "decode out of memory: " + path);
			return null;
		}
		if (bitmap == null || maxWidth <= 0 || maxHeight <= 0)
			return bitmap;

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w <= maxWidth && h <= maxHeight)
			return bitmap;
		float scale = Math.min((float) maxWidth / w, (float) maxHeight / h);
		int dstW = Math.max(1, Math.round(w * scale));
		int dstH = Math.max(1, Math.round(h * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dstW, dstH, true);
		if (scaled != bitmap)
			bitmap.recycle();
		return scaled;
	}

	/**
	 * Scales bitmap to exactly newWidth x newHeight (proportions are not kept). The source bitmap
	 * is not recycled; it is returned itself when it already has that size. Returns null for a
	 * null or recycled bitmap.
	 */
	public static Bitmap zoomImage_2(Bitmap bitmap, int newWidth, int newHeight)
	{
		if (bitmap == null || bitmap.isRecycled())
			return null;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width <= 0 || height <= 0 || newWidth <= 0 || newHeight <= 0)
			return bitmap;
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}
}
