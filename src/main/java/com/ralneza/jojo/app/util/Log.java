/*
 * Static logging front for android.util.Log in which each method writes only while the private
 * DEBUG flag is true. Each message is prefixed with the calling class, method and line, as found
 * by buildMessage. Overloads without a tag use the fixed tag MyApplication, and the others pass
 * the given tag through.
 */
package com.ralneza.jojo.app.util;

public class Log
{

	protected  static final String	 TAG	= "MyApplication";
	/**
	 * Defaults to false. While it is false, every call returns before buildMessage runs, so no
	 * stack trace is captured and nothing is written.
	 */
	private static boolean DEBUG;

	public Log()
	{
	}

	public static void v(String msg)
	{
		if (DEBUG)
			android.util.Log.v("MyApplication", buildMessage(msg));
	}

	public static void v(String msg, Throwable th)
	{
		if (DEBUG)
			android.util.Log.v("MyApplication", buildMessage(msg), th);
	}

	public static void d(String msg)
	{
		if (DEBUG)
			android.util.Log.d("MyApplication", buildMessage(msg));
	}

	public static void d(String msg, Throwable th)
	{
		if (DEBUG)
			android.util.Log.d("MyApplication", buildMessage(msg), th);
	}

	public static void i(String msg)
	{
		if (DEBUG)
			android.util.Log.i("MyApplication", buildMessage(msg));
	}
	public static void i(String tag, String msg)
	{
		if (DEBUG)
			android.util.Log.i(tag, buildMessage(msg));
	}
	

	public static void i(String msg, Throwable th)
	{
		if (DEBUG)
			android.util.Log.i("MyApplication", buildMessage(msg), th);
	}
	public static void i(String tag,String msg, Throwable th)
	{
		if (DEBUG)
			android.util.Log.i(tag, buildMessage(msg), th);
	}

	public static void e(String msg)
	{
		if (DEBUG)
			android.util.Log.e("MyApplication", buildMessage(msg));
	}
	public static void e(String tag, String msg)
	{
		if (DEBUG)
			android.util.Log.e(tag, buildMessage(msg));
	}
	public static void e(String tag, String msg,Exception ex)
	{
		if (DEBUG)
			android.util.Log.e(tag, buildMessage(msg),ex);
	}
	public static void w(String msg)
	{
		if (DEBUG)
			android.util.Log.w("MyApplication", buildMessage(msg));
	}

	public static void w(String msg, Throwable th)
	{
		if (DEBUG)
			android.util.Log.w("MyApplication", buildMessage(msg), th);
	}
	public static void w(String tag, String msg)
	{
		if (DEBUG)
			android.util.Log.w(tag, buildMessage(msg));
	}
	

	/**
	 * Logs only the caller prefix followed by an empty message, plus the throwable.
	 */
	public static void w(Throwable th)
	{
		if (DEBUG)
			android.util.Log.w("MyApplication", buildMessage(""), th);
	}

	public static void e(String msg, Throwable th)
	{
		if (DEBUG)
			android.util.Log.e("MyApplication", buildMessage(msg), th);
	}
	public static void d(String tag, String msg)
	{
		if (DEBUG)
			android.util.Log.d(tag, buildMessage(msg));
		
	}

	// 在消息前加上调用者的类名、方法名和行号
	protected static String buildMessage(String msg)
	{
		// Frame 0 is buildMessage, frame 1 the Log method that called it, and frame 2 that
		// method's caller. Calling buildMessage from any other depth names the wrong frame.
		Throwable stack = (new Throwable()).fillInStackTrace();
		StackTraceElement stacks[] = stack.getStackTrace();
		StackTraceElement caller = stacks[2];
		String callerClassName = caller.getClassName();
		String method = caller.getMethodName();
		int line = caller.getLineNumber();
		return (new StringBuilder(String.valueOf(callerClassName))).append(".").append(method).append("():").append(line)
				.append("==>").append(msg).toString();
	}

}
