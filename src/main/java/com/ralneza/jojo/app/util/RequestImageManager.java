/*
 * Holds one process-wide Volley request queue, ImageLoader and BitmapCache, all created together
 * by init. The getters throw until init has run, and init returns early once the loader exists, so
 * every caller shares the same instances.
 */
package com.ralneza.jojo.app.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 网络图片加载：自己的Volley请求队列 + BitmapCache（内存和SD卡缓存）。
 * init must run once (JojoApplication.onCreate) before getImageLoader or getBitmapCache.
 */
public class RequestImageManager
{
	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;
	private static BitmapCache mBitmapCache;

	private RequestImageManager()
	{
	}

	public static synchronized void init(Context context)
	{
		// A second call is a no-op, so the context passed in the first call is the one used.
		if (mImageLoader != null)
			return;
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// An eighth of the heap for decoded bitmaps.
		long maxSize = Runtime.getRuntime().maxMemory() / 8;
		// A quarter of a 256 MB heap would be 64 MB; an eighth gives 32 MB, and the value is
		// clamped to int range.
		mBitmapCache = new BitmapCache(appContext, (int) Math.min(maxSize, Integer.MAX_VALUE));
		mRequestQueue = Volley.newRequestQueue(appContext);
		mImageLoader = new ImageLoader(mRequestQueue, mBitmapCache);
	}

	public static ImageLoader getImageLoader()
	{
		if (mImageLoader == null)
			throw new IllegalStateException("RequestImageManager not initialized");
		return mImageLoader;
	}

	public static BitmapCache getBitmapCache()
	{
		if (mBitmapCache == null)
			throw new IllegalStateException("RequestImageManager not initialized");
		return mBitmapCache;
	}
}
