/*
 * Draws its drawable through an image matrix that scales the image to cover the view and shifts it
 * horizontally by an animated fraction. While the view is attached, a reversing 0-to-1 animator
 * stores the fraction on each frame and rebuilds the matrix. Size changes and every setImage call
 * rebuild it too, so the picture is placed correctly before the first animation frame.
 */
package com.quasanix.screenlock.screenlock;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 锁屏壁纸：图片按高度铺满，比屏幕宽的部分缓慢左右来回平移。
 */
public class ScrollImageView extends ImageView {
	private ValueAnimator animator;
	private float fraction;

	public ScrollImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The MATRIX scale type is required for setImageMatrix to take effect.
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		animator = ValueAnimator.ofFloat(0f, 1f);
		// One sweep takes 30 seconds. REVERSE with INFINITE repeats sends it back and forth
		// without end.
		animator.setDuration(30000);
		animator.setRepeatMode(ValueAnimator.REVERSE);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				fraction = (Float) animation.getAnimatedValue();
				updateMatrix();
			}
		});
		animator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling stops the update callbacks once the view is off the window. A fresh animator
		// is created on the next attach.
		animator.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateMatrix();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		updateMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		updateMatrix();
	}

	private void updateMatrix() {
		Drawable d = getDrawable();
		int vw = getWidth(), vh = getHeight();
		// No drawable or no layout size yet means nothing to place. A later onSizeChanged or
		// setImage call fills the matrix in.
		if (d == null || vw == 0 || vh == 0)
			return;
		int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0)
			return;
		// The larger of the two ratios makes the image cover the view in both directions. For
		// example, a 1000x1000 image in a 500x800 view gives max(0.5, 0.8) = 0.8, so the image
		// becomes 800x800.
		float scale = Math.max((float) vw / dw, (float) vh / dh);
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		// The x offset runs from 0 at fraction 0 to vw minus the scaled width at fraction 1 (500 -
		// 800 = -300 in the example), so the image's right edge meets the view's at the end. The y
		// offset centres any extra height (here 0).
		m.postTranslate((vw - dw * scale) * fraction, (vh - dh * scale) / 2);
		setImageMatrix(m);
	}
}
