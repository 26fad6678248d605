/*
 * A thin subclass over ScrollListeningWebView. Its three constructors pass straight through, and
 * setOnWebViewScrollChanged forwards to the parent's listener setter.
 */
package com.quasanix.screenlock.recommended;

import android.content.Context;
import android.util.AttributeSet;

import com.quasanix.screenlock.widget.ScrollListeningWebView;

/**
 * 可监听滚动位置变化的 WebView（旧版文章页用）。
 * activity_article_details 新旧两版共用，所以它就是新版的 ScrollListeningWebView，
 * 只多了旧版调用的 setOnWebViewScrollChanged。
 */
public class MyWebView extends ScrollListeningWebView {

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnWebViewScrollChanged(OnWebViewScrollChangedListener listener) {
		setOnWebViewScrollChangedListener(listener);
	}

	/**
	 * Adds no methods to the parent interface. Callers can keep naming
	 * MyWebView.OnWebViewScrollChangedListener, and any implementation is also accepted by the
	 * parent setter.
	 */
	public interface OnWebViewScrollChangedListener extends ScrollListeningWebView.OnWebViewScrollChangedListener {
	}
}
