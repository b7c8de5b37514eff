/*
 * Sends one multipart/form-data POST over HttpURLConnection, streaming files from disk and
 * reporting progress, status and errors to a listener. doPost first encodes all text fields into
 * one byte block and each file into a header block paired with its File. It sums every length to
 * set fixed-length streaming, then writes the text block, each file header, the file bytes and a
 * CRLF, and finally the closing boundary. Each written count goes to a Progress counter, and the
 * body that readAll decodes goes to the listener according to the status code.
 */
package com.ralneza.jojo.app.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * multipart/form-data 文件上传（阻塞调用，须在工作线程中使用）
 */
public class FileUploadHttpUtils
{
	private static final String TAG = "FileUploadHttpUtils";
	private static final String CRLF = "\r\n";
	/**
	 * Both timeouts are in milliseconds and apply to each connect or read, not to the whole
	 * upload.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 60000;

	// Error codes as in HandleResponseBaseErrorCode.
	private static final int NO_INTERNET_ERROR = -99990;
	private static final int TIME_OUT_ERROR = -99991;
	private static final int GENERIC_SERVER_ERROR = -99992;
	private static final int GENERIC_ERROR = -99994;

	private FileUploadHttpUtils()
	{
	}

	/** Results of doPost, called on the calling thread. */
	public interface FileUploadListener
	{
		void onSuccess(String content);

		/**
		 * Receives one of the negative codes above.
		 */
		void onFailure(int errorcode);

		// 上传进度 0-100
		void OnProgress(int progress);
	}

	/**
	 * Posts params as text fields and files as file fields in one multipart/form-data request and
	 * waits for the answer. Either map may be null. A 2xx answer goes to onSuccess with the body
	 * as UTF-8 text; another status gives onFailure(-99992). A missing file gives
	 * onFailure(-99994), a timeout -99991 and other I/O errors -99990; in these cases the
	 * exception is also thrown after the listener has been told.
	 */
	public static void doPost(String url, Map<String, String> params, Map<String, FileItem> files,
			FileUploadListener listener) throws IOException
	{
		// Time and random bits in hex make the boundary unlikely to occur inside any field value
		// or file.
		String boundary = "----JojoFormBoundary" + Long.toHexString(System.currentTimeMillis())
				+ Long.toHexString(Double.doubleToLongBits(Math.random()));

		// Every part header and text field is built first, so the exact length is known and the
		// body can be streamed with progress.
		List<byte[]> heads = new ArrayList<byte[]>();
		List<File> bodies = new ArrayList<File>();
		StringBuilder text = new StringBuilder();
		if (params != null)
		{
			for (Map.Entry<String, String> e : params.entrySet())
			{
				// Entries with a null key are dropped, and a null value is sent as an empty field.
				if (e.getKey() == null)
					continue;
				text.append("--").append(boundary).append(CRLF);
				text.append("Content-Disposition: form-data; name=\"").append(quote(e.getKey())).append("\"").append(CRLF);
				text.append("Content-Type: text/plain; charset=UTF-8").append(CRLF);
				text.append(CRLF);
				text.append(e.getValue() == null ? "" : e.getValue()).append(CRLF);
			}
		}
		// Byte length, not char count, enters the total: a two-character Chinese value adds 6
		// bytes.
		byte[] textPart = text.toString().getBytes("UTF-8");
		if (files != null)
		{
			for (Map.Entry<String, FileItem> e : files.entrySet())
			{
				FileItem item = e.getValue();
				if (e.getKey() == null || item == null)
					continue;
				File file = item.getFile();
				// Every file is checked before connecting, so nothing is sent when any one of them
				// is missing.
				if (file == null || !file.isFile() || !file.canRead())
				{
					if (listener != null)
						listener.onFailure(GENERIC_ERROR);
					throw new FileNotFoundException("upload file missing: " + file);
				}
				StringBuilder head = new StringBuilder();
				head.append("--").append(boundary).append(CRLF);
				head.append("Content-Disposition: form-data; name=\"").append(quote(e.getKey()))
						.append("\"; filename=\"").append(quote(item.getFileName())).append("\"").append(CRLF);
				head.append("Content-Type: ").append(item.getMimeType()).append(CRLF);
				head.append(CRLF);
				heads.add(head.toString().getBytes("UTF-8"));
				bodies.add(file);
			}
		}
		byte[] crlf = CRLF.getBytes("UTF-8");
		byte[] end = ("--" + boundary + "--" + CRLF).getBytes("UTF-8");

		// The total must match the written bytes exactly: text 100, end 40, one head 90 with a
		// 1000-byte file and crlf 2 gives 1232.
		long total = textPart.length + end.length;
		for (int i = 0; i < heads.size(); i++)
			total += heads.get(i).length + bodies.get(i).length() + crlf.length;

		HttpURLConnection conn = null;
		int code;
		String content;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Fixed length makes the connection send bytes as they are written rather than
			// buffering the whole body, so progress follows the network.
			conn.setFixedLengthStreamingMode(total);

			Progress progress = new Progress(total, listener);
			OutputStream out = conn.getOutputStream();
			try
			{
				out.write(textPart);
				progress.add(textPart.length);
				byte[] buf = new byte[8192];
				for (int i = 0; i < heads.size(); i++)
				{
					out.write(heads.get(i));
					progress.add(heads.get(i).length);
					// Each file is opened only when its turn comes and is closed in the finally
					// even when a write fails.
					InputStream in = new BufferedInputStream(new FileInputStream(bodies.get(i)));
					try
					{
						int len;
						while ((len = in.read(buf)) != -1)
						{
							out.write(buf, 0, len);
							progress.add(len);
						}
					} finally
					{
						in.close();
					}
					// This CRLF ends the file part before the next boundary line and is counted
					// once per file in total.
					out.write(crlf);
					progress.add(crlf.length);
				}
				out.write(end);
				progress.add(end.length);
				out.flush();
			} finally
			{
				out.close();
			}

			code = conn.getResponseCode();
			// Status 400 and above is read from the error stream, which can be null, giving "".
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			content = in == null ? "" : readAll(in);
		} catch (IOException e)
		{
			Log.e(TAG, "upload failed: " + url, e);
			if (listener != null)
				listener.onFailure(e instanceof SocketTimeoutException ? TIME_OUT_ERROR : NO_INTERNET_ERROR);
			throw e;
		} finally
		{
			// Runs on success and on failure alike.
			if (conn != null)
				conn.disconnect();
		}

		Log.i(TAG, url + " ==> " + code + " " + content);
		// With no listener, the result is only logged.
		if (listener == null)
			return;
		if (code >= 200 && code < 300)
			listener.onSuccess(content);
		else
			listener.onFailure(GENERIC_SERVER_ERROR);
	}

	// 表单字段名/文件名中的引号和换行不能原样写入
	private static String quote(String value)
	{
		// A null value gives "", and a"b becomes a%22b.
		return value == null ? "" : value.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
	}

	private static String readAll(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1)
				bos.write(buf, 0, len);
			// The whole body is decoded as UTF-8, whatever charset the server names.
			return new String(bos.toByteArray(), "UTF-8");
		} finally
		{
			in.close();
		}
	}

	/** Reports OnProgress only when the whole percentage changes. */
	private static class Progress
	{
		private final long total;
		private final FileUploadListener listener;
		private long sent;
		/**
		 * Starting at -1 lets the first add report even 0%.
		 */
		private int last = -1;

		Progress(long total, FileUploadListener listener)
		{
			this.total = total;
			this.listener = listener;
		}

		void add(long n)
		{
			sent += n;
			// total of 0 would divide by zero, so progress is skipped.
			if (listener == null || total <= 0)
				return;
			// With a total of 1232 and 616 sent, this gives 50, and the same percent is never
			// reported twice in a row.
			int percent = (int) (sent * 100 / total);
			if (percent != last)
			{
				last = percent;
				listener.OnProgress(percent);
			}
		}
	}
}
