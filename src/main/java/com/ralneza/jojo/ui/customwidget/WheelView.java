package com.ralneza.jojo.ui.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.ralneza.jojo.ui.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrollable picker wheel (android-wheel style). The adapter's items are drawn in a column with
 * the current one in the centre band, highlighted and followed by the label. Dragging and
 * flinging move the column; when it stops it settles on the nearest item. Changing listeners
 * hear every change of the current item, scrolling listeners the start and end of a scroll.
 */
public class WheelView extends View {

	/**
	 * Item text size in pixels. It is static, so it is shared by every wheel; 0 means the default
	 * of 20dp. It is read at each measure and draw, so it may be set after setAdapter.
	 */
	public static int TEXT_SIZE = 0;

	private static final int VISIBLE_ITEMS = 5;
	private static final int ITEM_COLOR = 0xFF888888;
	private static final int CURRENT_COLOR = 0xFF333333;
	private static final int LINE_COLOR = 0xFFDDDDDD;
	private static final int JUSTIFY_DURATION = 300;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;

	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final float density;

	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	private int lastScrollY;
	/** Pixels the column is moved down from the rest position of currentItem. */
	private int scrollingOffset;
	private boolean scrollingPerformed;
	private boolean justifying;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = context.getResources().getDisplayMetrics().density;
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(Math.max(1, density));
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context, new DecelerateInterpolator());
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** Text drawn after the current item, e.g. "年". */
	public void setLabel(String label) {
		if (label == null ? this.label == null : label.equals(this.label)) {
			return;
		}
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Selects item index without animation and tells the changing listeners. An index outside
	 * the adapter wraps round on a cyclic wheel and is ignored otherwise.
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count > 0 && (index < 0 || index >= count)) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	// ---- measuring and drawing ----

	private int textSize() {
		return TEXT_SIZE > 0 ? TEXT_SIZE : Math.round(20 * density);
	}

	private int itemHeight() {
		return Math.max(1, textSize() * 2);
	}

	private int itemsCount() {
		return adapter != null ? adapter.getItemsCount() : 0;
	}

	/** The text at index, wrapped round on a cyclic wheel; null where there is no item. */
	private String itemText(int index) {
		int count = itemsCount();
		if (count == 0) {
			return null;
		}
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return null;
		}
		return adapter.getItem(index);
	}

	private float maxItemWidth() {
		textPaint.setTextSize(textSize());
		float max = 0;
		for (int i = 0; i < itemsCount(); i++) {
			String text = adapter.getItem(i);
			if (text != null) {
				max = Math.max(max, textPaint.measureText(text));
			}
		}
		return max;
	}

	private float labelWidth() {
		return label != null && label.length() > 0 ? textPaint.measureText(label) + textSize() / 3f : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) Math.ceil(maxItemWidth() + labelWidth()) + textSize() * 2
				+ getPaddingLeft() + getPaddingRight();
		int height = VISIBLE_ITEMS * itemHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = getWidth() - getPaddingRight();
		int bottom = getHeight() - getPaddingBottom();
		int ih = itemHeight();
		float centerY = (top + bottom) / 2f;

		canvas.drawLine(left, centerY - ih / 2f, right, centerY - ih / 2f, linePaint);
		canvas.drawLine(left, centerY + ih / 2f, right, centerY + ih / 2f, linePaint);
		if (itemsCount() == 0) {
			return;
		}

		// Items are centred in a column as wide as the widest one; the label follows it.
		float itemW = maxItemWidth();
		float labelW = labelWidth();
		float columnLeft = (left + right - itemW - labelW) / 2f;
		float itemX = columnLeft + itemW / 2f;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float baselineShift = -(fm.ascent + fm.descent) / 2f;

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		int half = (bottom - top) / ih / 2 + 1;
		for (int i = -half - 1; i <= half + 1; i++) {
			String text = itemText(currentItem + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * ih + scrollingOffset;
			float distance = Math.abs(y - centerY);
			if (distance < ih / 2f) {
				textPaint.setColor(CURRENT_COLOR);
				textPaint.setFakeBoldText(true);
			} else {
				// Items fade as they get further from the centre.
				textPaint.setColor(ITEM_COLOR);
				textPaint.setFakeBoldText(false);
				float fade = 1f - distance / ((half + 1) * ih);
				textPaint.setAlpha((int) (255 * Math.max(0.15f, fade)));
			}
			canvas.drawText(text, itemX, y + baselineShift, textPaint);
		}
		canvas.restore();

		if (labelW > 0) {
			textPaint.setColor(CURRENT_COLOR);
			textPaint.setFakeBoldText(true);
			textPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, columnLeft + itemW + textSize() / 3f, centerY + baselineShift, textPaint);
			textPaint.setTextAlign(Paint.Align.CENTER);
		}
	}

	// ---- scrolling ----

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Keeps an enclosing scroll view from taking the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		boolean flung = gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if (!flung && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops a fling or a settle where it is.
			scroller.forceFinished(true);
			justifying = false;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			doScroll(Math.round(-distanceY));
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			justifying = false;
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			invalidate();
			return true;
		}
	};

	@Override
	public void computeScroll() {
		if (!scroller.computeScrollOffset()) {
			return;
		}
		int y = scroller.getCurrY();
		int delta = y - lastScrollY;
		lastScrollY = y;
		boolean hitEnd = delta != 0 && doScroll(delta);
		if (hitEnd && !justifying) {
			// A non-cyclic wheel stops flinging at either end.
			scroller.forceFinished(true);
		}
		if (scroller.isFinished()) {
			if (justifying) {
				justifying = false;
				finishScrolling();
			} else {
				justify();
			}
		} else {
			postInvalidateOnAnimation();
		}
	}

	/**
	 * Moves the column by delta pixels (positive is down, towards earlier items), changing the
	 * current item for every whole item passed. Returns true when a non-cyclic end was reached.
	 */
	private boolean doScroll(int delta) {
		int count = itemsCount();
		if (count == 0) {
			scrollingOffset = 0;
			return true;
		}
		int ih = itemHeight();
		scrollingOffset += delta;
		int steps = scrollingOffset / ih;
		int pos = currentItem - steps;
		boolean hitEnd = false;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0 || pos >= count) {
			pos = pos < 0 ? 0 : count - 1;
			steps = currentItem - pos;
			hitEnd = true;
		}
		int offset = scrollingOffset - steps * ih;
		if (!cyclic) {
			// Past either end the column may be pulled by half an item at most.
			if (pos == 0 && offset > ih / 2) {
				offset = ih / 2;
				hitEnd = true;
			} else if (pos == count - 1 && offset < -ih / 2) {
				offset = -ih / 2;
				hitEnd = true;
			}
		}
		scrollingOffset = offset;
		changeCurrentItem(pos);
		invalidate();
		return hitEnd;
	}

	/** Settles on the nearest item, or ends the scroll when already there. */
	private void justify() {
		int ih = itemHeight();
		int count = itemsCount();
		int distance = -scrollingOffset;
		if (scrollingOffset > ih / 2 && (cyclic || currentItem > 0)) {
			distance = ih - scrollingOffset;
		} else if (scrollingOffset < -ih / 2 && (cyclic || currentItem < count - 1)) {
			distance = -ih - scrollingOffset;
		}
		if (distance == 0) {
			justifying = false;
			finishScrolling();
			return;
		}
		lastScrollY = 0;
		justifying = true;
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		invalidate();
	}

	private void changeCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private void startScrolling() {
		if (!scrollingPerformed) {
			scrollingPerformed = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		scrollingOffset = 0;
		invalidate();
		if (scrollingPerformed) {
			scrollingPerformed = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
