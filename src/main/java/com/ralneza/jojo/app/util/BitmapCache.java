/*
 * Two-level image cache for Volley's ImageLoader, with keys that are the MD5 of the URL. getBitmap
 * checks the in-memory LruCache first, then a file of the same name under external storage, and
 * promotes disk hits into memory. putBitmap stores the bitmap in memory at once and queues a
 * background write of it to disk.
 */
package com.ralneza.jojo.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 利用LruCache缓存图片（内存缓存），并在SD卡上缓存
 */
public class BitmapCache implements ImageLoader.ImageCache {
    private LruCache<String, Bitmap> mCache;
    private String cacheDir;

    public BitmapCache(Context context, int maxSize) {
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are counted in bytes, so maxSize is a byte budget; a 100x50 ARGB_8888
                // bitmap has 400 row bytes times 50 rows, which is 20000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
        cacheDir = Environment.getExternalStorageDirectory().getPath()
				+ "/jojostory/imagecache";
    }

    @Override
    public Bitmap getBitmap(String url) {
    	// Hashing gives a filename-safe key shared by the memory map and the disk file.
    	url = Utils.MD5(url);
		Bitmap bitmap;
		if (mCache.get(url) != null) {
			Log.d("bitmap", "map has contain bitmap " + mCache.get(url));
			bitmap = mCache.get(url);
		} else {
			bitmap = FileSizeUtil.getBitmapFromSD(cacheDir + "/" + url);
			if(bitmap!= null)
				mCache.put(url, bitmap);
		}
		return bitmap;
    }

    @Override
    public void putBitmap(String url, final Bitmap bitmap) {
    	url = Utils.MD5(url);
		mCache.put(url, bitmap);
		final String key = url;
		// The task is registered under the hash key and removes itself from the pool after the
		// file is saved.
		ImageDownLoadThreadPool.getInstance()
		.addRunnable(url, new Runnable() {

			@Override
			public void run() {
				FileSizeUtil.saveBitmapFile(bitmap, key,
						cacheDir);
				ImageDownLoadThreadPool.getInstance().removeRunnable(key);
			}
		});
    }
    
	public interface cacheImageListener{
		void onGetBitmapSuccess(Bitmap bmp);
	}
}
