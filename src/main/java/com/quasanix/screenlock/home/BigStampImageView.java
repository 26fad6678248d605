/*
 * Draws an ImageView's content with half-circle notches cut out along its left and right edges,
 * like a stamp border. onDraw renders the image into an offscreen layer. drawPoints then paints
 * filled arcs with a CLEAR transfer mode, so those pixels become transparent before the layer is
 * composited back.
 */
package com.quasanix.screenlock.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BigStampImageView extends ImageView {

	/**
	 * Each notch is a circle of radius dot, so with distance 10 the vertical pitch is 2*11+10 = 32
	 * px.
	 */
	private float dot = 11;// 半径
	private float distance = 10;// 圆点间距

	public BigStampImageView(Context context) {
		super(context);
	}

	public BigStampImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BigStampImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	public BigStampImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	private void drawPoints(Canvas canvas, Paint paint, int w, int h) {
		float per = dot * 2 + distance;
		// Float division rounded up, so a partial notch still covers the bottom: a 100 px tall
		// view gives ceil(100/32) = 4 rows.
		int count = (int) Math.ceil(h / per);

		RectF rectf = new RectF();
		float pixel = dot * 0.2f;// 误差，否则会出现漏的效果
		// 左
		for (int i = 0; i < count; i++) {
			// Left circles are centred at x = -pixel, so only their right halves (start -90, sweep
			// 180) fall inside the view, cutting dot - pixel = 8.8 px deep.
			float left = -dot - pixel;
			float top = (i * per) + distance;
			float right = dot - pixel;
			float bottom = top + 2 * dot;
			rectf.set(left, top, right, bottom);
			canvas.drawArc(rectf, -90f, 180f, false, paint);
		}
		// 右
		for (int i = 0; i < count; i++) {
			float left = w - dot + pixel;
			float top = (i * per) + distance;
			float right = w + dot + pixel;
			float bottom = top + 2 * dot;
			rectf.set(left, top, right, bottom);
			canvas.drawArc(rectf, 90f, 180f, false, paint);
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();

		// 新建图层
		int flags = Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG | Canvas.MATRIX_SAVE_FLAG;
		// The layer keeps CLEAR from erasing whatever lies beneath the view, so only this view's
		// own pixels become transparent.
		int saveCount = canvas.saveLayer(0, 0, w, h, null, flags);

		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		drawPoints(canvas, paint, w, h);

		canvas.restoreToCount(saveCount);
	}

}
