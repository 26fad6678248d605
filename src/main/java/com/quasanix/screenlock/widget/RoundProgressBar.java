/*
 * Draws a circular progress indicator in onDraw from attributes read once in the constructor: a
 * background ring, an optional percentage label and a progress arc starting at 12 o'clock. STROKE
 * draws the arc as a ring; FILL draws a filled pie slice. Progress and the zero flag are volatile
 * and are set together with postInvalidate, so another thread can update them and the next draw on
 * the UI thread reads the new values.
 */
package com.quasanix.screenlock.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quasanix.screenlock.R;

/**
 * 圆环进度条：底环 + 从顶部顺时针画的进度弧，可在中间显示百分比。
 * 外观由布局属性 R.styleable.RoundProgressBar 设定；setProgress 可在任意线程调用。
 */
public class RoundProgressBar extends View {

	public static final int STROKE = 0;
	public static final int FILL = 1;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();

	private int mRoundColor;
	private int mRoundProgressColor;
	private float mRoundWidth;
	private int mTextColor;
	private float mTextSize;
	private int mMax;
	private boolean mTextIsDisplayable;
	private int mStyle;

	private volatile int mProgress;
	/** 为 true 时进度为 0 也显示 "0%" */
	private volatile boolean mZero;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		mRoundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		mRoundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.RED);
		mRoundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5 * density);
		mTextColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.RED);
		mTextSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15 * density);
		mMax = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		mTextIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		mStyle = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centreX = getWidth() / 2f;
		float centreY = getHeight() / 2f;
		// The radius is pulled in by half the stroke width so the ring stays inside the smaller
		// side; for example, 100x80 with width 10 gives 40 - 5 = 35.
		float radius = Math.min(centreX, centreY) - mRoundWidth / 2;
		// Read once into a local so the text and the arc use the same value even if another thread
		// changes it mid-draw.
		int progress = mProgress;

		// 底环
		mPaint.setColor(mRoundColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRoundWidth);
		canvas.drawCircle(centreX, centreY, radius, mPaint);

		// 百分比文字
		int percent = (int) (progress * 100f / mMax);
		if (mTextIsDisplayable && (percent != 0 || mZero) && mStyle == STROKE) {
			mPaint.setStrokeWidth(0);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mTextColor);
			mPaint.setTextSize(mTextSize);
			String text = percent + "%";
			float textWidth = mPaint.measureText(text);
			// The baseline sits half the text size below the centre, which roughly centres the
			// digits vertically.
			canvas.drawText(text, centreX - textWidth / 2, centreY + mTextSize / 2, mPaint);
		}

		// 进度弧，从 12 点方向顺时针
		mOval.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
		mPaint.setColor(mRoundProgressColor);
		// Sweep in degrees; for example, 25 of 100 gives 90, a quarter circle.
		float sweep = 360f * progress / mMax;
		if (mStyle == STROKE) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(mRoundWidth);
			canvas.drawArc(mOval, -90, sweep, false, mPaint);
		} else if (progress != 0) {
			mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawArc(mOval, -90, sweep, true, mPaint);
		}
	}

	/** 设置进度（0..max），可在非 UI 线程调用 */
	public void setProgress(int progress) {
		// Values are clamped to 0..mMax before they are stored.
		if (progress < 0) {
			progress = 0;
		}
		if (progress > mMax) {
			progress = mMax;
		}
		mProgress = progress;
		postInvalidate();
	}

	/** 设置进度为 0 时是否也显示 "0%" */
	public void setZero(boolean zero) {
		mZero = zero;
		postInvalidate();
	}
}
