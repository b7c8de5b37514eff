package com.ralneza.jojo.ui.customwidget;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses LRC lyrics for LyricView. Each "[mm:ss.xx]text" line becomes one entry; a line with
 * several time tags gives one entry per tag, and "[offset:ms]" shifts every time.
 */
public class LyricUtils {

	/** One timed lyric line. */
	public static class LyricLine {
		/** Start time in milliseconds. */
		public final int time;
		public final String text;

		public LyricLine(int time, String text) {
			this.time = time;
			this.text = text;
		}
	}

	/** [mm:ss], [mm:ss.x], [mm:ss.xx] or [mm:ss.xxx]; ':' is accepted before the fraction too. */
	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
	private static final Pattern OFFSET_TAG = Pattern.compile("\\[offset:\\s*([+-]?\\d+)\\s*\\]", Pattern.CASE_INSENSITIVE);

	private LyricUtils() {
	}

	/**
	 * @param lrc the LRC text, which is what the story's audio file carries in "tracks", or the
	 *            path of a local .lrc file
	 * @param charset the encoding used when lrc names a file; UTF-8 when unknown
	 * @return the entries sorted by time, empty when nothing is timed; null only for null input
	 */
	public static List<LyricLine> parseLyric(String lrc, String charset) {
		if (lrc == null) {
			return null;
		}
		String text = lrc;
		File file = asFile(lrc);
		if (file != null) {
			try {
				text = readFile(file, charset);
			} catch (IOException e) {
				return new ArrayList<LyricLine>();
			}
		}
		if (text.startsWith("\uFEFF")) {
			text = text.substring(1);
		}

		int offset = 0;
		Matcher om = OFFSET_TAG.matcher(text);
		if (om.find()) {
			try {
				offset = Integer.parseInt(om.group(1).replace("+", ""));
			} catch (NumberFormatException ignored) {
			}
		}

		List<LyricLine> lines = new ArrayList<LyricLine>();
		for (String raw : text.split("\r\n|\r|\n")) {
			String line = raw.trim();
			Matcher m = TIME_TAG.matcher(line);
			List<Integer> times = new ArrayList<Integer>();
			int end = 0;
			// Only the tags at the start of the line count; the rest is the text.
			while (m.find() && m.start() == end) {
				times.add(toMillis(m));
				end = m.end();
			}
			String content = line.substring(end).trim();
			for (int t : times) {
				// A positive offset shows the lyrics sooner.
				lines.add(new LyricLine(Math.max(0, t - offset), content));
			}
		}
		// The sort is stable, so lines with the same time keep the file's order.
		Collections.sort(lines, new Comparator<LyricLine>() {
			@Override
			public int compare(LyricLine a, LyricLine b) {
				return a.time < b.time ? -1 : (a.time == b.time ? 0 : 1);
			}
		});
		return lines;
	}

	private static int toMillis(Matcher m) {
		int min = Integer.parseInt(m.group(1));
		int sec = Integer.parseInt(m.group(2));
		int ms = 0;
		String frac = m.group(3);
		if (frac != null) {
			// "5" is tenths, "50" hundredths and "500" milliseconds.
			ms = Integer.parseInt(frac);
			for (int i = frac.length(); i < 3; i++) {
				ms *= 10;
			}
		}
		return (min * 60 + sec) * 1000 + ms;
	}

	/** The file lrc names, or null when lrc is lyric text rather than an existing file path. */
	private static File asFile(String lrc) {
		if (lrc.length() > 1024 || lrc.indexOf('\n') >= 0 || lrc.indexOf('[') >= 0) {
			return null;
		}
		File file = new File(lrc.trim());
		return file.isFile() ? file : null;
	}

	private static String readFile(File file, String charset) throws IOException {
		Charset cs;
		try {
			cs = Charset.forName(charset != null ? charset : "UTF-8");
		} catch (RuntimeException e) {
			cs = Charset.forName("UTF-8");
		}
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), cs);
		} finally {
			in.close();
		}
	}
}
