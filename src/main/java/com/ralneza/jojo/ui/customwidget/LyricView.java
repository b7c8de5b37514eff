package com.ralneza.jojo.ui.customwidget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the lyrics of the playing story, one entry per block (long entries wrap), with the
 * current entry highlighted in the vertical centre. updateIndex follows the play position and
 * scrolls smoothly to the new entry; it does nothing until play() is called.
 */
public class LyricView extends View {

	private static final int NORMAL_COLOR = 0xFF999999;
	private static final int CURRENT_COLOR = 0xFFFF7A00;
	private static final String EMPTY_TEXT = "暂无歌词";

	private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private List<LyricUtils.LyricLine> mLyric;
	private int mIndex;
	private boolean mPlaying;

	// Wrapped rows of each entry and the top of each entry, built for mLayoutWidth.
	private final List<String[]> mRows = new ArrayList<String[]>();
	private int[] mTops = new int[0];
	private int mLayoutWidth = -1;
	private int mRowHeight;
	private int mEntryGap;

	/** Content y drawn at the view's vertical centre. */
	private float mOffsetY;
	private ValueAnimator mAnimator;

	public LyricView(Context context) {
		this(context, null);
	}

	public LyricView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				context.getResources().getDisplayMetrics()));
		mPaint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
		mRowHeight = fm.descent - fm.ascent;
		mEntryGap = mRowHeight / 2;
	}

	/** Sets the parsed lyrics, or null when the story has none, and goes back to the first entry. */
	public void setLyric(List<LyricUtils.LyricLine> lyric) {
		stopAnimation();
		mLyric = lyric;
		mIndex = 0;
		mLayoutWidth = -1;
		invalidate();
	}

	/** Moves straight to entry index, without scrolling. */
	public void setLyricIndex(int index) {
		stopAnimation();
		mIndex = clampIndex(index);
		if (ensureLayout()) {
			mOffsetY = centreOf(mIndex);
		}
		invalidate();
	}

	/** Starts following the play position given to updateIndex. */
	public void play() {
		mPlaying = true;
		invalidate();
	}

	/** Stops following the play position and clears the lyrics. */
	public void reset() {
		mPlaying = false;
		setLyric(null);
	}

	/**
	 * Highlights the last entry starting at or before time.
	 * @param time the play position in milliseconds
	 */
	public void updateIndex(int time) {
		if (!mPlaying || isEmpty()) {
			return;
		}
		int index = 0;
		for (int i = 0; i < mLyric.size(); i++) {
			if (mLyric.get(i).time <= time) {
				index = i;
			} else {
				break;
			}
		}
		if (index == mIndex) {
			return;
		}
		mIndex = index;
		if (!ensureLayout()) {
			invalidate();
			return;
		}
		stopAnimation();
		mAnimator = ValueAnimator.ofFloat(mOffsetY, centreOf(index));
		mAnimator.setDuration(300);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mOffsetY = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mLayoutWidth = -1;
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnimation();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
		if (isEmpty() || !ensureLayout()) {
			mPaint.setColor(NORMAL_COLOR);
			canvas.drawText(EMPTY_TEXT, cx, cy - (fm.ascent + fm.descent) / 2f, mPaint);
			return;
		}
		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		float shift = cy - mOffsetY;
		for (int i = 0; i < mRows.size(); i++) {
			String[] rows = mRows.get(i);
			float top = mTops[i] + shift;
			if (top > getHeight() || top + rows.length * mRowHeight < 0) {
				continue;
			}
			mPaint.setColor(i == mIndex ? CURRENT_COLOR : NORMAL_COLOR);
			for (int r = 0; r < rows.length; r++) {
				canvas.drawText(rows[r], cx, top + r * mRowHeight - fm.ascent, mPaint);
			}
		}
		canvas.restore();
	}

	private boolean isEmpty() {
		return mLyric == null || mLyric.isEmpty();
	}

	private int clampIndex(int index) {
		if (isEmpty()) {
			return 0;
		}
		return Math.max(0, Math.min(index, mLyric.size() - 1));
	}

	private float centreOf(int index) {
		if (index >= mRows.size()) {
			return 0;
		}
		return mTops[index] + mRows.get(index).length * mRowHeight / 2f;
	}

	/**
	 * Wraps every entry to the current width. Returns false while the view has no width yet;
	 * after a rebuild the current entry is centred again.
	 */
	private boolean ensureLayout() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (width <= 0 || isEmpty()) {
			return false;
		}
		if (width == mLayoutWidth) {
			return true;
		}
		mLayoutWidth = width;
		mRows.clear();
		mTops = new int[mLyric.size()];
		int y = 0;
		for (int i = 0; i < mLyric.size(); i++) {
			String[] rows = wrap(mLyric.get(i).text, width);
			mRows.add(rows);
			mTops[i] = y;
			y += rows.length * mRowHeight + mEntryGap;
		}
		mIndex = clampIndex(mIndex);
		mOffsetY = centreOf(mIndex);
		return true;
	}

	private String[] wrap(String text, int width) {
		if (text == null || text.length() == 0) {
			return new String[] { "" };
		}
		List<String> rows = new ArrayList<String>();
		int start = 0;
		while (start < text.length()) {
			int n = mPaint.breakText(text, start, text.length(), true, width, null);
			// At least one character per row, even when a single one is wider than the view.
			n = Math.max(1, n);
			rows.add(text.substring(start, start + n));
			start += n;
		}
		return rows.toArray(new String[rows.size()]);
	}

	private void stopAnimation() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
	}
}
