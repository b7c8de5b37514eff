package com.ralneza.jojo.device.helper;

import java.io.IOException;
import java.io.InputStream;

import primitive.collection.ByteList;

/**
 * Buffered line reader over a request body (used by RequestParser for multipart uploads).
 * Lines are handed out as raw bytes, line end included, so file content passes through
 * unchanged. At most length bytes are taken from the stream; a negative length reads to the end.
 */
public class InputStreamBuffer
{
	private static final int BUFFER_SIZE = 8192;

	private final int length;
	private final byte[] buffer = new byte[BUFFER_SIZE];
	private InputStream in;
	private int pos;
	private int count;
	private int consumed;

	public InputStreamBuffer(int length)
	{
		this.length = length;
	}

	// 绑定输入流，重新开始读取
	public void bind(InputStream is)
	{
		in = is;
		pos = 0;
		count = 0;
		consumed = 0;
	}

	/**
	 * Appends the next line, up to and including its '\n' (so a "\r\n" end is kept too), to out.
	 * The last line may have no line end. Returns the number of bytes appended, or -1 when the
	 * stream (or the length given) is used up.
	 */
	public int readLine(ByteList out) throws IOException
	{
		int read = 0;
		while (true)
		{
			if (pos >= count && !fill())
				return read > 0 ? read : -1;
			byte b = buffer[pos++];
			out.add(b);
			read++;
			if (b == '\n')
				return read;
		}
	}

	private boolean fill() throws IOException
	{
		if (in == null)
			return false;
		int want = buffer.length;
		if (length >= 0)
		{
			int left = length - consumed;
			if (left <= 0)
				return false;
			want = Math.min(want, left);
		}
		int n = in.read(buffer, 0, want);
		if (n <= 0)
			return false;
		consumed += n;
		pos = 0;
		count = n;
		return true;
	}
}
