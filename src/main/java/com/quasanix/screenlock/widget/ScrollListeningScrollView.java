/*
 * Extends ScrollView only to pass each onScrollChanged call, with the new and old scroll
 * positions, to one optional listener after the base class has handled it.
 */
package com.quasanix.screenlock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置变化的 ScrollView。
 */
public class ScrollListeningScrollView extends ScrollView {

	private OnScrollChangedListener mOnScrollChangedListener;

	public ScrollListeningScrollView(Context context) {
		super(context);
	}

	public ScrollListeningScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollListeningScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		// Replaces any earlier listener; null stops the callbacks.
		mOnScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The base class runs first, so the listener sees the view already in its new scroll
		// state.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedListener != null) {
			mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}
}
