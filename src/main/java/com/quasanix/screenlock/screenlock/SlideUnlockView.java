/*
 * A custom-drawn slider. onDraw paints a rounded track, two labels at the thumb's end stops and a
 * circle at currentX, and onTouchEvent moves thumbX while dragging. The thumb travels between minX
 * and maxX, each one radius (half the view height) inside the padding. Releasing near either end
 * snaps the thumb there and reports 0 or 100 to the listener. Any other release calls reset and
 * returns the thumb to the middle.
 */
package com.quasanix.screenlock.screenlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动解锁条：滑块停在中间，拖到最左端报告0（红包），拖到最右端报告100（解锁），
 * 中途松手滑块回到中间。
 */
public class SlideUnlockView extends View {

	public interface LockListener {
		void onSlide(SlideUnlockView v, int progress);
	}

	private LockListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	/** 滑块中心的横坐标，-1表示在中间 */
	private float thumbX = -1;
	/**
	 * True from a press on the thumb until release or cancel. It gates movement and picks the
	 * thumb colour.
	 */
	private boolean dragging;

	public SlideUnlockView(Context context) {
		super(context);
	}

	public SlideUnlockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLockListener(LockListener listener) {
		this.listener = listener;
	}

	/** 滑块回到中间 */
	public void reset() {
		dragging = false;
		thumbX = -1;
		invalidate();
	}

	private float radius() {
		return getHeight() / 2f;
	}

	private float minX() {
		return getPaddingLeft() + radius();
	}

	private float maxX() {
		return getWidth() - getPaddingRight() - radius();
	}

	private float currentX() {
		// Example: a view 600 wide and 100 high with no padding gives minX 50, maxX 550 and a
		// centre of 300.
		return thumbX < 0 ? (minX() + maxX()) / 2 : thumbX;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = radius();
		// 轨道
		paint.setColor(0x55000000);
		rect.set(getPaddingLeft(), 0, getWidth() - getPaddingRight(), getHeight());
		canvas.drawRoundRect(rect, r, r, paint);
		// 两端文字
		paint.setColor(Color.WHITE);
		paint.setTextSize(r * 0.6f);
		paint.setTextAlign(Paint.Align.CENTER);
		// Moving the baseline by half of (ascent + descent) centres the text vertically on the
		// track's middle line r.
		float textY = r - (paint.descent() + paint.ascent()) / 2;
		canvas.drawText("红包", minX(), textY, paint);
		canvas.drawText("解锁", maxX(), textY, paint);
		// 滑块
		paint.setColor(dragging ? 0xFFF54545 : 0xEEFFFFFF);
		canvas.drawCircle(currentX(), r, r * 0.9f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 只有按住滑块才能拖动
			if (Math.abs(x - currentX()) > radius() * 1.5f) {
				// Returning false for ACTION_DOWN means the rest of this gesture is not delivered
				// here, so the thumb cannot be grabbed from elsewhere on the track.
				return false;
			}
			dragging = true;
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				// The position is clamped so the thumb never leaves the track.
				thumbX = Math.max(minX(), Math.min(maxX(), x));
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				float cur = currentX();
				// Counts as an end within half a radius. With radius 50 and minX 50, a release at
				// x ≤ 75 reports 0.
				float edge = radius() / 2;
				if (cur <= minX() + edge) {
					// After reporting an end, the thumb stays snapped there until reset is called.
					thumbX = minX();
					dragging = false;
					invalidate();
					if (listener != null)
						listener.onSlide(this, 0);
				} else if (cur >= maxX() - edge) {
					thumbX = maxX();
					dragging = false;
					invalidate();
					if (listener != null)
						listener.onSlide(this, 100);
				} else {
					// A release in the middle returns the thumb to centre with no callback.
					reset();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			reset();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
