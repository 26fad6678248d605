/*
 * Extends WebView only to pass each onScrollChanged call, with the new and old scroll positions,
 * to one optional listener after the base class has handled it.
 */
package com.quasanix.screenlock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可监听滚动位置变化的 WebView。
 */
public class ScrollListeningWebView extends WebView {

	private OnWebViewScrollChangedListener mOnWebViewScrollChangedListener;

	public ScrollListeningWebView(Context context) {
		super(context);
	}

	public ScrollListeningWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollListeningWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnWebViewScrollChangedListener(OnWebViewScrollChangedListener listener) {
		// Replaces any earlier listener; null stops the callbacks.
		mOnWebViewScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The base class runs first, so the listener sees the view already in its new scroll
		// state.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnWebViewScrollChangedListener != null) {
			mOnWebViewScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	public interface OnWebViewScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}
}
