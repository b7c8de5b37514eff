package com.ralneza.jojo.ui.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView whose image is cut to the largest circle that fits inside the padding, for
 * avatars. The image is centre-cropped unless the layout asks for another scale type.
 */
public class CircleNetWorkImageView extends NetworkImageView {

	private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mOutside = new Path();

	public CircleNetWorkImageView(Context context) {
		this(context, null);
	}

	public CircleNetWorkImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleNetWorkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		// FIT_CENTER is ImageView's default; a non-square picture would leave gaps in the circle.
		if (getScaleType() == ScaleType.FIT_CENTER) {
			setScaleType(ScaleType.CENTER_CROP);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			super.onDraw(canvas);
			return;
		}
		// The image is drawn into a layer, then everything outside the circle is erased.
		int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		mOutside.reset();
		mOutside.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f,
				Math.min(w, h) / 2f, Path.Direction.CW);
		mOutside.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(mOutside, mClearPaint);
		canvas.restoreToCount(saved);
	}
}
