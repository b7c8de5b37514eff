package com.ralneza.jojotoy.localimage.scan;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.ralneza.jojo.app.util.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 本地图片加载：decodes image files on worker threads and keeps the results in a memory cache.
 * A call returns the cached bitmap at once, or null and later hands the decoded bitmap to its
 * callback on the main thread.
 */
public class LocalImageLoader
{
	/**
	 * Appended to a file path to ask loadBigImage for the large copy, which is cached apart from
	 * the thumbnail of the same file.
	 */
	public static final String BIG_SUFFIX = "xbig";

	public interface NativeImageCallBack
	{
		/** bitmap is the decoded image, path the key it was asked for with. */
		void onImageLoader(Bitmap bitmap, String path);
	}

	private static final LocalImageLoader mInstance = new LocalImageLoader();

	private final LruCache<String, Bitmap> mMemoryCache;
	private final ExecutorService mImageThreadPool;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// Keys being decoded, with the callbacks waiting for each
	private final Map<String, List<NativeImageCallBack>> mPending = new HashMap<String, List<NativeImageCallBack>>();

	private LocalImageLoader()
	{
		// An eighth of the heap, counted in bytes.
		int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		mMemoryCache = new LruCache<String, Bitmap>(maxSize)
		{
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		mImageThreadPool = Executors.newFixedThreadPool(2, new ThreadFactory()
		{
			@Override
			public Thread newThread(Runnable r)
			{
				Thread t = new Thread(r, "LocalImageLoader");
				t.setDaemon(true);
				t.setPriority(Thread.NORM_PRIORITY - 1);
				return t;
			}
		});
	}

	public static LocalImageLoader getInstance()
	{
		return mInstance;
	}

	/**
	 * A thumbnail of the file at path that fits inside size (x by y); list and grid items.
	 */
	public Bitmap loadNativeImage(String path, Point size, NativeImageCallBack callBack)
	{
		return load(path, path, size, callBack);
	}

	/**
	 * The large copy: path is the file path followed by BIG_SUFFIX (without it the path is read
	 * as it is), size the box it must fit, usually the screen.
	 */
	public Bitmap loadBigImage(String path, Point size, NativeImageCallBack callBack)
	{
		String file = path;
		if (path != null && path.endsWith(BIG_SUFFIX))
			file = path.substring(0, path.length() - BIG_SUFFIX.length());
		return load(path, file, size, callBack);
	}

	/**
	 * Returns the cached bitmap, or null and decodes it in the background. The callback is not
	 * called when the file cannot be decoded.
	 */
	private Bitmap load(final String key, final String file, Point size, NativeImageCallBack callBack)
	{
		if (key == null)
			return null;
		final String cacheKey = key + "#" + (size == null ? 0 : size.x) + "x" + (size == null ? 0 : size.y);
		Bitmap bitmap = getBitmapFromMemCache(cacheKey);
		if (bitmap != null)
			return bitmap;

		synchronized (mPending)
		{
			List<NativeImageCallBack> waiting = mPending.get(cacheKey);
			if (waiting != null)
			{
				// Already being decoded: this caller is told too.
				if (callBack != null)
					waiting.add(callBack);
				return null;
			}
			waiting = new ArrayList<NativeImageCallBack>();
			if (callBack != null)
				waiting.add(callBack);
			mPending.put(cacheKey, waiting);
		}

		final int width = size == null ? 0 : size.x;
		final int height = size == null ? 0 : size.y;
		mImageThreadPool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				final Bitmap decoded = BitmapUtil.getBitmapFromFile(new File(file), width, height);
				if (decoded != null)
					mMemoryCache.put(cacheKey, decoded);
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						List<NativeImageCallBack> waiting;
						synchronized (mPending)
						{
							waiting = mPending.remove(cacheKey);
						}
						if (decoded == null || waiting == null)
							return;
						for (NativeImageCallBack cb : waiting)
							cb.onImageLoader(decoded, key);
					}
				});
			}
		});
		return null;
	}

	/**
	 * A bitmap a screen has recycled meanwhile is dropped, so it is decoded again.
	 */
	private Bitmap getBitmapFromMemCache(String key)
	{
		Bitmap bitmap = mMemoryCache.get(key);
		if (bitmap != null && bitmap.isRecycled())
		{
			mMemoryCache.remove(key);
			return null;
		}
		return bitmap;
	}
}
