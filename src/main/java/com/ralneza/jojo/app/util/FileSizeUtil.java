package com.ralneza.jojo.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 文件工具：大小统计、删除、下载、解压、读写SD卡缓存文件
 */
public class FileSizeUtil
{
	private static final String TAG = "FileSizeUtil";

	// getFileOrFilesSize 的单位
	private static final int SIZETYPE_B = 1;
	private static final int SIZETYPE_KB = 2;
	private static final int SIZETYPE_MB = 3;
	private static final int SIZETYPE_GB = 4;

	private static final int BUFFER_SIZE = 8192;
	/** onCountSize is called at most this often (ms) while counting. */
	private static final long COUNT_REPORT_INTERVAL = 200;

	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();
	static
	{
		MIME_TYPES.put("amr", "audio/amr");
		MIME_TYPES.put("mp3", "audio/mpeg");
		MIME_TYPES.put("wav", "audio/x-wav");
		MIME_TYPES.put("aac", "audio/aac");
		MIME_TYPES.put("m4a", "audio/mp4");
		MIME_TYPES.put("ogg", "audio/ogg");
		MIME_TYPES.put("3gp", "video/3gpp");
		MIME_TYPES.put("mp4", "video/mp4");
		MIME_TYPES.put("jpg", "image/jpeg");
		MIME_TYPES.put("jpeg", "image/jpeg");
		MIME_TYPES.put("png", "image/png");
		MIME_TYPES.put("gif", "image/gif");
		MIME_TYPES.put("bmp", "image/bmp");
		MIME_TYPES.put("webp", "image/webp");
		MIME_TYPES.put("txt", "text/plain");
		MIME_TYPES.put("log", "text/plain");
		MIME_TYPES.put("json", "application/json");
		MIME_TYPES.put("xml", "text/xml");
		MIME_TYPES.put("html", "text/html");
		MIME_TYPES.put("zip", "application/zip");
	}

	/** Raised by each cancel; a count stops once it differs from the value it started with. */
	private static final AtomicInteger countGeneration = new AtomicInteger();

	private FileSizeUtil()
	{
	}

	/** Running and final totals of getAutoFileOrFilesSize, as text such as "1.25MB". */
	public interface onCountFileSizeListener
	{
		void onCountSize(String size);

		void onFinishSize(String size);
	}

	/** Progress and result of downLoadFile; both are called on the downloading thread. */
	public interface onDownLoadFileListener
	{
		void onDownLoadProgress(int downloaded, int total);

		void onDownLoadFinish(boolean success, String path);
	}

	/**
	 * MIME type from the file extension, e.g. "a.amr" gives "audio/amr". Unknown extensions give
	 * "application/octet-stream".
	 */
	public static String getFileMimeType(String filePath)
	{
		String type = null;
		if (filePath != null)
		{
			String name = new File(filePath).getName();
			int dot = name.lastIndexOf('.');
			if (dot >= 0 && dot < name.length() - 1)
				type = MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ENGLISH));
			if (type == null)
				type = URLConnection.guessContentTypeFromName(name);
		}
		return type != null ? type : "application/octet-stream";
	}

	/**
	 * Deletes a file, or everything inside a folder (the folder itself stays, empty, so code that
	 * writes into it keeps working). Returns false if something could not be deleted.
	 */
	public static boolean deleteFileOrFiles(String filePath)
	{
		if (filePath == null)
			return false;
		File file = new File(filePath);
		if (!file.exists())
			return true;
		if (file.isFile())
			return file.delete();
		boolean ok = true;
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
				ok &= deleteRecursively(child);
		}
		return ok;
	}

	private static boolean deleteRecursively(File file)
	{
		boolean ok = true;
		if (file.isDirectory())
		{
			File[] children = file.listFiles();
			if (children != null)
			{
				for (File child : children)
					ok &= deleteRecursively(child);
			}
		}
		return file.delete() && ok;
	}

	/**
	 * Counts the size of a file or folder on a background thread. onCountSize gets the running
	 * total now and then, onFinishSize the total at the end; both as text such as "1.25MB", and
	 * both off the UI thread. setIsCancelCount(true) stops the count, and then onFinishSize is not
	 * called. A cancel stops only the counts already running.
	 */
	public static void getAutoFileOrFilesSize(final String filePath, final onCountFileSizeListener listener)
	{
		final int gen = countGeneration.get();
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				long[] state = new long[] { 0L, System.currentTimeMillis(), gen };
				if (filePath != null)
				{
					File file = new File(filePath);
					if (file.exists())
						countSize(file, state, listener);
				}
				if (state[2] != countGeneration.get())
				{
					Log.d(TAG, "count cancelled: " + filePath);
					return;
				}
				if (listener != null)
				{
					String size = formatFileSize(state[0]);
					listener.onCountSize(size);
					listener.onFinishSize(size);
				}
			}
		}, "FileSizeCount");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * state[0] is the running total in bytes, state[1] the time of the last report, state[2] the
	 * cancel generation the count started with.
	 */
	private static void countSize(File file, long[] state, onCountFileSizeListener listener)
	{
		if (state[2] != countGeneration.get())
			return;
		if (file.isDirectory())
		{
			File[] children = file.listFiles();
			if (children == null)
				return;
			for (File child : children)
			{
				if (state[2] != countGeneration.get())
					return;
				countSize(child, state, listener);
			}
		} else
		{
			state[0] += file.length();
			long now = System.currentTimeMillis();
			if (listener != null && now - state[1] >= COUNT_REPORT_INTERVAL)
			{
				state[1] = now;
				listener.onCountSize(formatFileSize(state[0]));
			}
		}
	}

	public static void setIsCancelCount(boolean isCancel)
	{
		if (isCancel)
			countGeneration.incrementAndGet();
	}

	/**
	 * Size of a file or folder (counted through subfolders) in the unit sizeType: 1 B, 2 KB, 3 MB,
	 * 4 GB, rounded to two decimals. A missing path gives 0.
	 */
	public static double getFileOrFilesSize(String filePath, int sizeType)
	{
		long size = 0;
		if (filePath != null)
		{
			File file = new File(filePath);
			if (file.exists())
				size = getSize(file);
		}
		return formatFileSize(size, sizeType);
	}

	private static long getSize(File file)
	{
		if (!file.isDirectory())
			return file.length();
		long size = 0;
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
				size += getSize(child);
		}
		return size;
	}

	private static double formatFileSize(long size, int sizeType)
	{
		double value;
		switch (sizeType)
		{
		case SIZETYPE_B:
			value = size;
			break;
		case SIZETYPE_KB:
			value = size / 1024.0;
			break;
		case SIZETYPE_MB:
			value = size / 1048576.0;
			break;
		case SIZETYPE_GB:
			value = size / 1073741824.0;
			break;
		default:
			value = size;
			break;
		}
		return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	// 自动选择单位：B、KB、MB、GB
	private static String formatFileSize(long size)
	{
		if (size < 1024)
			return size + "B";
		if (size < 1048576)
			return String.format(Locale.US, "%.2fKB", size / 1024.0);
		if (size < 1073741824)
			return String.format(Locale.US, "%.2fMB", size / 1048576.0);
		return String.format(Locale.US, "%.2fGB", size / 1073741824.0);
	}

	/**
	 * Downloads url to path and blocks until done. The data goes to path + ".tmp" first and is
	 * renamed when complete, so path never holds a partial file. listener may be null. Returns
	 * whether the file was saved.
	 */
	public static boolean downLoadFile(String url, String path, onDownLoadFileListener listener)
	{
		if (url == null || url.length() == 0 || path == null)
		{
			if (listener != null)
				listener.onDownLoadFinish(false, path);
			return false;
		}
		File file = new File(path);
		File tmp = new File(path + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		boolean success = false;
		try
		{
			File parent = file.getParentFile();
			if (parent != null && !parent.exists())
				parent.mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300)
				throw new IOException("HTTP " + code + " for " + url);
			int total = conn.getContentLength();
			in = new BufferedInputStream(conn.getInputStream());
			out = new BufferedOutputStream(new FileOutputStream(tmp));
			byte[] buf = new byte[BUFFER_SIZE];
			int len;
			int done = 0;
			while ((len = in.read(buf)) != -1)
			{
				out.write(buf, 0, len);
				done += len;
				if (listener != null)
					listener.onDownLoadProgress(done, total);
			}
			out.flush();
			out.close();
			out = null;
			if (total >= 0 && done != total)
				throw new IOException("incomplete download " + done + "/" + total + " for " + url);
			if (file.exists())
				file.delete();
			if (!tmp.renameTo(file))
				throw new IOException("cannot rename " + tmp + " to " + file);
			success = true;
		} catch (IOException e)
		{
			Log.e(TAG, "download failed: " + url, e);
		} finally
		{
			closeQuietly(out);
			closeQuietly(in);
			if (conn != null)
				conn.disconnect();
			if (!success)
				tmp.delete();
		}
		if (listener != null)
			listener.onDownLoadFinish(success, path);
		return success;
	}

	/** Decodes the image file at path; null when it is missing or not an image. */
	public static Bitmap getBitmapFromSD(String path)
	{
		if (path == null)
			return null;
		File file = new File(path);
		if (!file.isFile())
			return null;
		try
		{
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e)
		{
			Log.e(TAG, "decode out of memory: " + path);
			return null;
		}
	}

	/**
	 * Writes bitmap to dir/fileName (no extension added): PNG when it has transparency, else
	 * JPEG. The folder is created if needed. Returns whether the file was written.
	 */
	public static boolean saveBitmapFile(Bitmap bitmap, String fileName, String dir)
	{
		if (bitmap == null || bitmap.isRecycled() || fileName == null || dir == null)
			return false;
		File folder = new File(dir);
		if (!folder.exists() && !folder.mkdirs())
			return false;
		File file = new File(folder, fileName);
		File tmp = new File(folder, fileName + ".tmp");
		OutputStream out = null;
		boolean ok = false;
		try
		{
			out = new BufferedOutputStream(new FileOutputStream(tmp));
			if (bitmap.hasAlpha())
				ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			else
				ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			out = null;
			if (ok)
			{
				if (file.exists())
					file.delete();
				ok = tmp.renameTo(file);
			}
		} catch (IOException e)
		{
			Log.e(TAG, "save bitmap failed: " + file, e);
			ok = false;
		} catch (IllegalStateException e)
		{
			// The bitmap was recycled while being written.
			Log.e(TAG, "save bitmap failed: " + file, e);
			ok = false;
		} finally
		{
			closeQuietly(out);
			if (!ok)
				tmp.delete();
		}
		return ok;
	}

	/**
	 * Unzips zipPath into the folder destDir/name, where name is the zip file name cut at its
	 * first dot ("abc.zip" gives destDir/abc). When every entry sits in one top folder, that
	 * folder is left out, so the content always lands directly in destDir/name. An existing
	 * destDir/name is replaced. With isDeleteZip the zip is deleted after success. Returns the
	 * absolute path of destDir/name, or "" when extraction failed.
	 */
	public static String unzip(String zipPath, String destDir, boolean isDeleteZip)
	{
		if (zipPath == null || destDir == null)
			return "";
		File zipFile = new File(zipPath);
		if (!zipFile.isFile())
			return "";
		String name = zipFile.getName();
		int dot = name.indexOf('.');
		if (dot > 0)
			name = name.substring(0, dot);
		File target = new File(destDir, name);
		File work = new File(destDir, name + ".unzipping");
		ZipFile zf = null;
		try
		{
			zf = openZip(zipFile);
			String prefix = commonTopFolder(zf);
			deleteRecursively(work);
			if (!work.mkdirs())
				throw new IOException("cannot create " + work);
			String workRoot = work.getCanonicalPath() + File.separator;
			byte[] buf = new byte[BUFFER_SIZE];
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements())
			{
				ZipEntry entry = entries.nextElement();
				String entryName = entry.getName().replace('\\', '/');
				if (isIgnoredEntry(entryName))
					continue;
				if (prefix != null)
					entryName = entryName.substring(prefix.length());
				if (entryName.length() == 0)
					continue;
				File out = new File(work, entryName);
				// Refuse entries such as "../x" that would land outside the folder.
				if (!out.getCanonicalPath().startsWith(workRoot))
					throw new IOException("bad zip entry " + entry.getName());
				if (entry.isDirectory())
				{
					out.mkdirs();
					continue;
				}
				File parent = out.getParentFile();
				if (parent != null && !parent.exists())
					parent.mkdirs();
				InputStream in = null;
				OutputStream os = null;
				try
				{
					in = zf.getInputStream(entry);
					os = new BufferedOutputStream(new FileOutputStream(out));
					int len;
					while ((len = in.read(buf)) != -1)
						os.write(buf, 0, len);
					os.flush();
				} finally
				{
					closeQuietly(os);
					closeQuietly(in);
				}
			}
			closeQuietly(zf);
			zf = null;
			deleteRecursively(target);
			if (!work.renameTo(target))
				throw new IOException("cannot rename " + work + " to " + target);
			if (isDeleteZip && zipFile.isFile())
				zipFile.delete();
			return target.getAbsolutePath();
		} catch (IOException e)
		{
			Log.e(TAG, "unzip failed: " + zipPath, e);
		} catch (RuntimeException e)
		{
			// ZipFile reports bad entry names with IllegalArgumentException.
			Log.e(TAG, "unzip failed: " + zipPath, e);
		} finally
		{
			closeQuietly(zf);
		}
		deleteRecursively(work);
		return "";
	}

	/**
	 * Opens zipFile with UTF-8 entry names, or GBK (zips made on Chinese Windows) when the names
	 * are not valid UTF-8; depending on the platform that shows at opening or at reading names.
	 */
	private static ZipFile openZip(File zipFile) throws IOException
	{
		ZipFile zf = null;
		try
		{
			zf = new ZipFile(zipFile);
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements())
				entries.nextElement().getName();
			return zf;
		} catch (ZipException e)
		{
			closeQuietly(zf);
		} catch (IllegalArgumentException e)
		{
			closeQuietly(zf);
		}
		return new ZipFile(zipFile, Charset.forName("GBK"));
	}

	private static boolean isIgnoredEntry(String entryName)
	{
		return entryName.startsWith("__MACOSX/") || entryName.endsWith("/.DS_Store") || entryName.equals(".DS_Store");
	}

	/** "top/" when every entry is inside the one folder "top", else null. */
	private static String commonTopFolder(ZipFile zf)
	{
		String top = null;
		Enumeration<? extends ZipEntry> entries = zf.entries();
		while (entries.hasMoreElements())
		{
			String entryName = entries.nextElement().getName().replace('\\', '/');
			if (isIgnoredEntry(entryName))
				continue;
			int slash = entryName.indexOf('/');
			if (slash <= 0)
				return null;
			String first = entryName.substring(0, slash + 1);
			if (top == null)
				top = first;
			else if (!top.equals(first))
				return null;
		}
		return top;
	}

	/** The whole file as UTF-8 text; null when it is missing or unreadable. */
	public static String readFile(String filePath)
	{
		if (filePath == null)
			return null;
		File file = new File(filePath);
		if (!file.isFile())
			return null;
		InputStream in = null;
		try
		{
			in = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream((int) Math.min(file.length(), Integer.MAX_VALUE - 8));
			byte[] buf = new byte[BUFFER_SIZE];
			int len;
			while ((len = in.read(buf)) != -1)
				bos.write(buf, 0, len);
			return new String(bos.toByteArray(), "UTF-8");
		} catch (IOException e)
		{
			Log.e(TAG, "read failed: " + filePath, e);
			return null;
		} finally
		{
			closeQuietly(in);
		}
	}

	/**
	 * Writes text as UTF-8 to dir/fileName, creating dir if needed. The text goes to a temporary
	 * file that then replaces the old one, so readers never see half a file. Returns success.
	 */
	public static boolean saveStringToSD(String dir, String text, String fileName)
	{
		if (dir == null || fileName == null)
			return false;
		File folder = new File(dir);
		if (!folder.exists() && !folder.mkdirs())
			return false;
		File file = new File(folder, fileName);
		File tmp = new File(folder, fileName + "." + Thread.currentThread().getId() + ".tmp");
		OutputStream out = null;
		boolean ok = false;
		try
		{
			out = new FileOutputStream(tmp);
			out.write((text == null ? "" : text).getBytes("UTF-8"));
			out.flush();
			out.close();
			out = null;
			if (file.exists())
				file.delete();
			ok = tmp.renameTo(file);
		} catch (IOException e)
		{
			Log.e(TAG, "write failed: " + file, e);
		} finally
		{
			closeQuietly(out);
			if (!ok)
				tmp.delete();
		}
		return ok;
	}

	public static void closeQuietly(Closeable c)
	{
		if (c == null)
			return;
		try
		{
			c.close();
		} catch (IOException e)
		{
		}
	}
}
