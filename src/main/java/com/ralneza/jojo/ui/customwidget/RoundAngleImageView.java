package com.ralneza.jojo.ui.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with rounded corners. The whole view is rounded, background included, because the
 * role pages show the chosen avatar through setBackgroundDrawable.
 */
public class RoundAngleImageView extends ImageView {

	/** Corner radius in dp. */
	private static final float RADIUS_DP = 10f;

	private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mCorners = new Path();
	private final RectF mBounds = new RectF();
	private float mRadius;

	public RoundAngleImageView(Context context) {
		this(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mRadius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
		mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	@Override
	public void draw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0) {
			super.draw(canvas);
			return;
		}
		// The view is drawn into a layer, then the four corners outside the rounded rect are erased.
		int saved = canvas.saveLayer(0, 0, w, h, null);
		super.draw(canvas);
		float r = Math.min(mRadius, Math.min(w, h) / 2f);
		mBounds.set(0, 0, w, h);
		mCorners.reset();
		mCorners.addRoundRect(mBounds, r, r, Path.Direction.CW);
		mCorners.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(mCorners, mClearPaint);
		canvas.restoreToCount(saved);
	}
}
