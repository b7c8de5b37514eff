package com.ralneza.jojotoy.localimage.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the whole picture with the crop area marked: the largest rectangle of the set aspect
 * ratio, centred on the picture (the whole picture when the ratio is not fixed). Outside it the
 * picture is dimmed. getCroppedImage cuts that area out at the picture's own resolution.
 */
public class CropImageView extends ImageView
{
	private boolean mFixAspectRatio = false;
	private int mAspectRatioX = 1;
	private int mAspectRatioY = 1;

	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mSurroundingAreaPaint = new Paint();
	private final RectF mDrawRect = new RectF();

	public CropImageView(Context context)
	{
		this(context, null);
	}

	// Used when inflated from a layout
	public CropImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The crop area is worked out on the whole picture, so all of it must show.
		setScaleType(ScaleType.FIT_CENTER);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(0xAAFFFFFF);
		mBorderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		mSurroundingAreaPaint.setColor(0xB0000000);
	}

	public void setFixedAspectRatio(boolean fixAspectRatio)
	{
		mFixAspectRatio = fixAspectRatio;
		invalidate();
	}

	/**
	 * Width to height, e.g. (10, 10) for a square; applies while the ratio is fixed. Values below
	 * 1 are ignored.
	 */
	public void setAspectRatio(int aspectRatioX, int aspectRatioY)
	{
		if (aspectRatioX <= 0 || aspectRatioY <= 0)
			return;
		mAspectRatioX = aspectRatioX;
		mAspectRatioY = aspectRatioY;
		invalidate();
	}

	/**
	 * The crop area of the shown picture as a new bitmap; null when nothing (or a recycled
	 * bitmap) is shown.
	 */
	public Bitmap getCroppedImage()
	{
		Bitmap source = getShownBitmap();
		if (source == null)
			return null;
		Rect crop = getCropRect(source.getWidth(), source.getHeight());
		return Bitmap.createBitmap(source, crop.left, crop.top, crop.width(), crop.height());
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
			return;

		// Picture area and crop area in view coordinates.
		RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		Rect crop = getCropRect(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mDrawRect.set(crop);
		getImageMatrix().mapRect(image);
		getImageMatrix().mapRect(mDrawRect);
		image.offset(getPaddingLeft(), getPaddingTop());
		mDrawRect.offset(getPaddingLeft(), getPaddingTop());

		canvas.drawRect(image.left, image.top, image.right, mDrawRect.top, mSurroundingAreaPaint);
		canvas.drawRect(image.left, mDrawRect.bottom, image.right, image.bottom, mSurroundingAreaPaint);
		canvas.drawRect(image.left, mDrawRect.top, mDrawRect.left, mDrawRect.bottom, mSurroundingAreaPaint);
		canvas.drawRect(mDrawRect.right, mDrawRect.top, image.right, mDrawRect.bottom, mSurroundingAreaPaint);
		canvas.drawRect(mDrawRect, mBorderPaint);
	}

	// The centred crop area in picture pixels (at least 1x1)
	private Rect getCropRect(int width, int height)
	{
		int cropWidth = width;
		int cropHeight = height;
		if (mFixAspectRatio)
		{
			// Compared as products to stay exact: wider than the ratio keeps the full height.
			if ((long) width * mAspectRatioY > (long) height * mAspectRatioX)
				cropWidth = (int) ((long) height * mAspectRatioX / mAspectRatioY);
			else
				cropHeight = (int) ((long) width * mAspectRatioY / mAspectRatioX);
		}
		cropWidth = Math.max(1, Math.min(width, cropWidth));
		cropHeight = Math.max(1, Math.min(height, cropHeight));
		int left = (width - cropWidth) / 2;
		int top = (height - cropHeight) / 2;
		return new Rect(left, top, left + cropWidth, top + cropHeight);
	}

	// The shown picture as a bitmap; a drawable other than a bitmap is drawn into one
	private Bitmap getShownBitmap()
	{
		Drawable drawable = getDrawable();
		if (drawable == null)
			return null;
		if (drawable instanceof BitmapDrawable)
		{
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			return bitmap == null || bitmap.isRecycled() ? null : bitmap;
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (width <= 0 || height <= 0)
			return null;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Rect old = new Rect(drawable.getBounds());
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		drawable.setBounds(old);
		return bitmap;
	}
}
