package com.ralneza.jojo.app.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 按key管理的后台线程池（图片缓存、文件下载等）。
 * A key counts as caching from addRunnable until its runnable has finished or removeRunnable is
 * called. While a key is caching, another addRunnable with the same key is ignored, so the same
 * file is never downloaded or written twice at once.
 */
public class ImageDownLoadThreadPool
{
	private static final int POOL_SIZE = 5;

	private static ImageDownLoadThreadPool instance;

	private final ThreadPoolExecutor executor;
	private final Map<String, KeyedTask> tasks = new HashMap<String, KeyedTask>();

	private ImageDownLoadThreadPool()
	{
		executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 60, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory()
				{
					private final AtomicInteger count = new AtomicInteger();

					@Override
					public Thread newThread(Runnable r)
					{
						Thread t = new Thread(r, "ImageDownLoad-" + count.incrementAndGet());
						t.setDaemon(true);
						t.setPriority(Thread.NORM_PRIORITY - 1);
						return t;
					}
				});
		executor.allowCoreThreadTimeOut(true);
	}

	public static synchronized ImageDownLoadThreadPool getInstance()
	{
		if (instance == null)
			instance = new ImageDownLoadThreadPool();
		return instance;
	}

	// 添加任务；同一key的任务还在排队或执行时忽略
	public void addRunnable(String key, Runnable runnable)
	{
		if (key == null || runnable == null)
			return;
		KeyedTask task;
		synchronized (tasks)
		{
			if (tasks.containsKey(key))
			{
				Log.d("ImageDownLoadThreadPool", "already caching " + key);
				return;
			}
			task = new KeyedTask(key, runnable);
			tasks.put(key, task);
		}
		executor.execute(task);
	}

	// 移除任务；还在排队的任务不再执行，正在执行的任务继续执行完
	public void removeRunnable(String key)
	{
		if (key == null)
			return;
		KeyedTask task;
		synchronized (tasks)
		{
			task = tasks.remove(key);
		}
		if (task != null)
			executor.remove(task);
	}

	public boolean isCaching(String key)
	{
		if (key == null)
			return false;
		synchronized (tasks)
		{
			return tasks.containsKey(key);
		}
	}

	/** Runs the caller's runnable, then frees its key unless a newer task holds it. */
	private class KeyedTask implements Runnable
	{
		private final String key;
		private final Runnable runnable;

		KeyedTask(String key, Runnable runnable)
		{
			this.key = key;
			this.runnable = runnable;
		}

		@Override
		public void run()
		{
			try
			{
				runnable.run();
			} catch (Exception e)
			{
				Log.e("ImageDownLoadThreadPool", "task " + key + " failed", e);
			} finally
			{
				synchronized (tasks)
				{
					if (tasks.get(key) == this)
						tasks.remove(key);
				}
			}
		}
	}
}
