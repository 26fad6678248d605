/*
 * An Animation that leaves the Transformation untouched. On each frame it interpolates the four
 * ARGB channels separately between the colors from setColor and passes the packed color, with the
 * view, to the listener. Both colors are 0 until setColor is called, so it belongs before the
 * animation starts.
 */
package com.quasanix.screenlock.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 颜色渐变动画：在动画时长内把颜色从 fromColor 逐帧过渡到 toColor，
 * 每一帧通过 OnColorGradientAnimationListener 把当前颜色交给调用者去设置。
 */
public class ColorGradientAnimation extends Animation {

	private View mView;
	private OnColorGradientAnimationListener mListener;
	private int mFromColor;
	private int mToColor;

	public ColorGradientAnimation(View view, OnColorGradientAnimationListener listener) {
		mView = view;
		mListener = listener;
	}

	/** 设置起止颜色 */
	public void setColor(int fromColor, int toColor) {
		mFromColor = fromColor;
		mToColor = toColor;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Alpha uses >>> so the top bit does not sign-extend. An alpha of 0x80 stays 128.
		int a = evaluate(interpolatedTime, mFromColor >>> 24, mToColor >>> 24);
		int r = evaluate(interpolatedTime, (mFromColor >> 16) & 0xff, (mToColor >> 16) & 0xff);
		int g = evaluate(interpolatedTime, (mFromColor >> 8) & 0xff, (mToColor >> 8) & 0xff);
		int b = evaluate(interpolatedTime, mFromColor & 0xff, mToColor & 0xff);
		if (mListener != null) {
			mListener.onColorChange(mView, (a << 24) | (r << 16) | (g << 8) | b);
		}
	}

	private static int evaluate(float fraction, int start, int end) {
		// Rounds to the nearest value: halfway from 0 to 255 gives 0 + round(127.5) = 128.
		return start + Math.round(fraction * (end - start));
	}

	public interface OnColorGradientAnimationListener {
		void onColorChange(View v, int color);
	}
}
