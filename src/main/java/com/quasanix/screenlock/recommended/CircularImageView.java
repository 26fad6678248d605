/*
 * Draws its drawable clipped to a rounded rectangle, or to an oval when no radius is set. On each
 * onDraw, handleDrawable makes a new ARGB bitmap the size of the view and paints the mask into it.
 * It then draws the drawable's bitmap, scaled to the view, with SRC_IN so only the masked pixels
 * stay. onDraw copies that bitmap to the canvas and recycles the one from the previous frame; both
 * bitmaps are recycled on detach.
 */
package com.quasanix.screenlock.recommended;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircularImageView extends ImageView {

	private RectF rectF;
	private Canvas tempCanvas;
	private Bitmap mTargetBitmap;
	private Bitmap mOldBitmap;
	private float mRadius;

	private Paint paint;
	private Matrix matrix;

	private PorterDuffXfermode porterDuffXfermodeSrcIn;
	private PorterDuffXfermode porterDuffXfermodeAdd;

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImageView(Context context) {
		super(context);
	}

	/**
	 * Set in pixels; 0 (the default) selects the oval mask in handleDrawable.
	 */
	public void setRadius(float radius) {
		mRadius = radius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		handleDrawable();
		if (mTargetBitmap != null) {
			canvas.drawBitmap(mTargetBitmap, 0, 0, null);
			// The previous frame's bitmap is recycled only when it differs from the bitmap just
			// drawn.
			if (mOldBitmap != null && mOldBitmap != mTargetBitmap && !mOldBitmap.isRecycled()) {
				mOldBitmap.recycle();
				mOldBitmap = null;
			}
			mOldBitmap = mTargetBitmap;
		}
	}

	private void handleDrawable() {
		int width = getWidth();
		int height = getHeight();
		// The cast needs a BitmapDrawable; any other drawable type throws ClassCastException here.
		BitmapDrawable mDrawable = (BitmapDrawable) getDrawable();
		if (width > 0 && height > 0 && mDrawable != null) {
			// Paint, matrix and xfermodes are made once, on the first draw that has a size and a
			// drawable.
			if (tempCanvas == null) {
				tempCanvas = new Canvas();
				paint = new Paint();
				paint.setAntiAlias(true);
				matrix = new Matrix();
				rectF = new RectF();
				porterDuffXfermodeSrcIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
				porterDuffXfermodeAdd = new PorterDuffXfermode(PorterDuff.Mode.ADD);
			}
			mTargetBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			tempCanvas.setBitmap(mTargetBitmap);
			rectF.top = 0;
			rectF.left = 0;
			rectF.right = width;
			rectF.bottom = height;
			paint.setXfermode(porterDuffXfermodeAdd);
			// with no radius set, the mask is a full oval
			if (mRadius == 0) {
				// Corner radii of half the width and height give an oval; for a 200x100 view they
				// are 100 and 50 (integer division).
				tempCanvas.drawRoundRect(rectF, width / 2, height / 2,
						paint);
			} else {
				tempCanvas.drawRoundRect(rectF, mRadius, mRadius, paint);
			}
			paint.setXfermode(porterDuffXfermodeSrcIn);
			// The scale is non-uniform: a 400x200 bitmap in a 200x200 view scales x by 0.5 and y
			// by 1, so the image is stretched, not cropped, whatever the scaleType.
			matrix.setScale((float) width / (float) mDrawable.getIntrinsicWidth()
					, (float) height / (float) mDrawable.getIntrinsicHeight());
			tempCanvas.drawBitmap(mDrawable.getBitmap(), matrix, paint);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Both bitmaps are freed here, since onDraw recycles only the older frame.
		if (mOldBitmap != null && !mOldBitmap.isRecycled()) {
			mOldBitmap.recycle();
			mOldBitmap = null;
		}
		if (mTargetBitmap != null && !mTargetBitmap.isRecycled()) {
			mTargetBitmap.recycle();
			mTargetBitmap = null;
		}
	}

}
