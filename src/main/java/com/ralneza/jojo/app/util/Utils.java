package com.ralneza.jojo.app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.ralneza.jojo.resource.model.UserOmnibus.UserFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 通用静态工具方法
 */
public class Utils
{
	/** Downloads are refused when less than this is free on external storage. */
	private static final long MIN_FREE_STORAGE = 50L * 1024 * 1024;

	private static final Pattern NUMERIC = Pattern.compile("[0-9]+");
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9_.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	// 中国大陆手机号：1开头的11位数字
	private static final Pattern PHONE = Pattern.compile("^1[0-9]{10}$");

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** QR colours and sizes of the image that genFamilyQR saves. */
	private static final int FAMILY_QR_COLOR = 0xff81cb00;
	private static final int FAMILY_QR_WIDTH = 600;
	private static final int FAMILY_QR_SIZE = 480;

	private Utils()
	{
	}

	// 字符串是否为null或长度为0（不做trim）
	public static boolean isEmpty(String str)
	{
		return str == null || str.length() == 0;
	}

	// 是否全部为数字（非负整数，不能为空）
	public static boolean isNumeric(String str)
	{
		return str != null && NUMERIC.matcher(str).matches();
	}

	public static boolean checkEmail(String email)
	{
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	public static boolean checkPhone(String phone)
	{
		return phone != null && PHONE.matcher(phone.trim()).matches();
	}

	/**
	 * 32-character lower-case hex MD5 of the UTF-8 bytes. A null string gives "" so callers can
	 * still use the result as a map key or file name.
	 */
	public static String MD5(String str)
	{
		if (str == null)
			return "";
		try
		{
			byte[] hash = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			char[] out = new char[hash.length * 2];
			for (int i = 0; i < hash.length; i++)
			{
				out[i * 2] = HEX[(hash[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[hash[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Display width of a string: ASCII characters count 1, every other character (Chinese and
	 * so on) counts 2. A limit of 32 therefore allows 32 letters or 16 Chinese characters.
	 */
	public static int getWordCount(String str)
	{
		if (str == null)
			return 0;
		int count = 0;
		for (int i = 0; i < str.length();)
		{
			int cp = str.codePointAt(i);
			count += cp < 0x80 ? 1 : 2;
			i += Character.charCount(cp);
		}
		return count;
	}

	public static int dip2px(Context context, float dipValue)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Renders content as a QR code of exactly width x height pixels, foreground colour fg on
	 * background colour bg. A non-null logo is drawn in the middle (a fifth of the size), with the
	 * highest error correction so the code still scans. Returns null for empty content, a
	 * non-positive size or an encoding error.
	 */
	public static Bitmap Create2DCode(int fg, int bg, String content, Bitmap logo, int width, int height)
	{
		if (isEmpty(content) || width <= 0 || height <= 0)
			return null;
		try
		{
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.MARGIN, 1);
			hints.put(EncodeHintType.ERROR_CORRECTION, logo != null ? ErrorCorrectionLevel.H : ErrorCorrectionLevel.M);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++)
			{
				int offset = y * w;
				for (int x = 0; x < w; x++)
					pixels[offset + x] = matrix.get(x, y) ? fg : bg;
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0)
			{
				Canvas canvas = new Canvas(bitmap);
				int lw = w / 5;
				int lh = h / 5;
				Rect dst = new Rect((w - lw) / 2, (h - lh) / 2, (w + lw) / 2, (h + lh) / 2);
				canvas.drawBitmap(logo, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
			}
			return bitmap;
		} catch (WriterException e)
		{
			Log.e("Utils", "Create2DCode failed", e);
			return null;
		} catch (IllegalArgumentException e)
		{
			Log.e("Utils", "Create2DCode failed", e);
			return null;
		}
	}

	/**
	 * The family card that gets saved to the gallery: the family name on top, the QR code of the
	 * family id in the middle and "ID:" plus the id below, on white. Returns null when there is no
	 * id to encode.
	 */
	public static Bitmap genFamilyQR(Context context, String familyName, String familyID)
	{
		if (isEmpty(familyID))
			return null;
		Bitmap qr = Create2DCode(FAMILY_QR_COLOR, Color.WHITE, familyID, null, FAMILY_QR_SIZE, FAMILY_QR_SIZE);
		if (qr == null)
			return null;
		int width = FAMILY_QR_WIDTH;
		int top = 110;
		int height = top + FAMILY_QR_SIZE + 120;
		Bitmap card = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(card);
		canvas.drawColor(Color.WHITE);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(0xff333333);
		paint.setTextSize(40);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		String name = familyName == null ? "" : familyName;
		// Long names are cut so they fit the card.
		while (name.length() > 1 && paint.measureText(name) > width - 40)
			name = name.substring(0, name.length() - 1);
		canvas.drawText(name, width / 2f, 70, paint);

		canvas.drawBitmap(qr, (width - FAMILY_QR_SIZE) / 2f, top, null);
		qr.recycle();

		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextSize(32);
		paint.setColor(0xff666666);
		canvas.drawText("ID:" + familyID, width / 2f, top + FAMILY_QR_SIZE + 70, paint);
		return card;
	}

	/**
	 * Saves bitmap as a JPEG in the camera folder (DCIM/Camera) and asks the media scanner to add
	 * it to the gallery. fileName is the name prefix; a time stamp keeps earlier saves. Returns
	 * whether the file was written.
	 */
	public static boolean saveFamilyCamreaImgToFile(Context context, String fileName, Bitmap bitmap)
	{
		if (bitmap == null)
			return false;
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		if (!dir.exists() && !dir.mkdirs())
			return false;
		String prefix = isEmpty(fileName) ? "family" : fileName;
		File file = new File(dir, prefix + "_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e)
		{
			Log.e("Utils", "save family QR failed", e);
			file.delete();
			return false;
		} finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				} catch (IOException e)
				{
				}
			}
		}
		if (context != null)
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		return true;
	}

	/**
	 * True when external storage has at least 50 MB usable. The nearest existing folder of the
	 * storage path is measured.
	 */
	public static boolean isEnoughStorageSize()
	{
		File dir = Environment.getExternalStorageDirectory();
		while (dir != null && !dir.exists())
			dir = dir.getParentFile();
		return dir != null && dir.getUsableSpace() >= MIN_FREE_STORAGE;
	}

	// 金额保留两位小数，如 12.5 -> "12.50"
	public static String formatMoney(float money)
	{
		if (Math.abs(money) < 0.005f)
			money = 0f;
		return String.format(Locale.US, "%.2f", money);
	}

	// 积分换算为金额：100积分 = 1元
	public static float pointToMoney(int point)
	{
		return point / 100f;
	}

	/** Milliseconds as "mm:ss", or "HH:mm:ss" from one hour on. Negative shows as "00:00". */
	public static String formatTime(int ms)
	{
		return formatTimeBySecond_(ms / 1000);
	}

	/** Seconds as "mm分ss秒", e.g. 899 gives "14分59秒". Negative shows as "00分00秒". */
	public static String formatTimeBySecond(int second)
	{
		if (second < 0)
			second = 0;
		return String.format(Locale.US, "%02d分%02d秒", second / 60, second % 60);
	}

	/** Seconds as "mm:ss", or "HH:mm:ss" from one hour on, e.g. 125 gives "02:05". */
	public static String formatTimeBySecond_(int second)
	{
		if (second < 0)
			second = 0;
		int hour = second / 3600;
		int minute = second % 3600 / 60;
		int sec = second % 60;
		if (hour > 0)
			return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, sec);
		return String.format(Locale.US, "%02d:%02d", minute, sec);
	}

	/** Bytes as megabytes, e.g. "1.50M"; from 1024 MB on as gigabytes, e.g. "1.20G". */
	public static String bToString(int b)
	{
		return sizeToString(b / 1024.0 / 1024.0, 1024);
	}

	/** Kilobytes (1024) as "x.xxM" or "x.xxG". */
	public static String kbToString(int kb)
	{
		return sizeToString(kb / 1024.0, 1024);
	}

	/** Kilobytes counted in thousands (as storage makers do) as "x.xxM" or "x.xxG". */
	public static String kbToString_1000(int kb)
	{
		return sizeToString(kb / 1000.0, 1000);
	}

	private static String sizeToString(double mb, int unit)
	{
		if (mb < 0)
			mb = 0;
		if (mb >= unit)
			return String.format(Locale.US, "%.2fG", mb / unit);
		return String.format(Locale.US, "%.2fM", mb);
	}

	/**
	 * Ids that are in only one of the two lists: first those of newList missing from oldList, then
	 * those of oldList missing from newList. After creating a folder, get(0) is the new one.
	 */
	public static List<Long> getDiffrent(List<UserFolder> oldList, List<UserFolder> newList)
	{
		Set<Long> oldIds = new HashSet<Long>();
		Set<Long> newIds = new HashSet<Long>();
		if (oldList != null)
			for (UserFolder f : oldList)
				if (f != null)
					oldIds.add(f.getId());
		if (newList != null)
			for (UserFolder f : newList)
				if (f != null)
					newIds.add(f.getId());
		List<Long> diff = new ArrayList<Long>();
		if (newList != null)
			for (UserFolder f : newList)
				if (f != null && !oldIds.contains(f.getId()) && !diff.contains(f.getId()))
					diff.add(f.getId());
		if (oldList != null)
			for (UserFolder f : oldList)
				if (f != null && !newIds.contains(f.getId()) && !diff.contains(f.getId()))
					diff.add(f.getId());
		return diff;
	}
}
