/*
 * Shows a web page in a WebView, with the title and address chosen by the int "goto" extra. That
 * is either one of four fixed pages, one of which adds the user id as a userid query parameter, or
 * an address from the "link", "msg" or "adv" extra. A progress dialog covers each page load. A
 * failure layout appears on load errors, and tapping it loads the page again. Back steps through
 * the WebView history before closing, and onDestroy clears the view's content, cache, history,
 * form data and WebView databases before destroying it.
 */
package com.quasanix.screenlock.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.util.Settings;

/**
 * 加载网页的Activity
 */
@SuppressLint("SetJavaScriptEnabled")
public class StaticWebActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Values of the "goto" extra handled in onCreate. Any other value, including the default 0,
	 * keeps the generic title and leaves url null.
	 */
	public static final int COMMON_PROBLEM = 1;
	/** 爱心系统*/
	public static final int LOVE_SYSTEM = 2;
	/** 法律援助*/
	public static final int LEGAL_AID = 3;
	/** 红包说明*/
	public static final int RED_PACKET_EXPLAIN = 4;
	/** 系统消息*/
	public static final int SYSTEM_MESSAGE = 5;
	/** 扫描网址*/
	public static final int QR_CODE = 6;
	/** 商铺广告*/
	public static final int AD_URL = 7;

	private WebView mWebView;
	private RelativeLayout mLoadFailRl;
	private ProgressDialog pd;
	private String url;

	/**
	 * Set by onReceivedError and cleared by load(), so the failure layout stays visible after the
	 * failed load's onPageFinished.
	 */
	private boolean isError = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_static_web);

		mWebView = (WebView) findViewById(R.id.webView);
		mLoadFailRl = (RelativeLayout) findViewById(R.id.rl_load_fail);

		String name = "其他";
		switch (getIntent().getIntExtra("goto", 0)) {
		case COMMON_PROBLEM:
			name = "常见问题";
			url = "https://www.company.example/app/m/commonQuestion/commonProblemAndroid.html";
			break;
		case LOVE_SYSTEM:
			name = "爱心系统";
			// The user id from Settings is appended as the userid query parameter.
			url = "https://www.company.example/app/m/donateSystem/donateSystem.html" + "?userid=" + new Settings(context).getUid();
			break;
		case LEGAL_AID:
			name = "法律援助";
			url = "https://www.company.example/app/m/legalAid/legalAid.html";
			break;
		case RED_PACKET_EXPLAIN:
			name = "红包说明";
			url = "https://www.company.example/app/agreement/announce/redP.htm";
			break;
		case SYSTEM_MESSAGE:
			name = "消息详情";
			url = getIntent().getStringExtra("link");
			break;
		case QR_CODE:
			name = "扫一扫";
			url = getIntent().getStringExtra("msg");
			break;
		case AD_URL:
			name = "商铺广告";
			url = getIntent().getStringExtra("adv");
			break;
		}

		((TextView) findViewById(R.id.tv_title)).setText(name);

		findViewById(R.id.iv_back).setOnClickListener(this);
		mLoadFailRl.setOnClickListener(this);

		// 获取settings,简单设置下
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(false);
		settings.setAllowContentAccess(false);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setAppCacheEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The dialog is not shown while the activity is finishing.
				if (!isFinishing()) pd.show();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The failure layout is hidden only when this load raised no error.
				if (!isError) mLoadFailRl.setVisibility(View.GONE);
				pd.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				mLoadFailRl.setVisibility(View.VISIBLE);
				isError = true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean b;
				// Mail and phone links are handed to another app through ACTION_VIEW, and true is
				// returned so the WebView does not load them. Other links get the default
				// handling.
				if (url.startsWith("mailto:") || url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					b = true;
				} else {
					b = super.shouldOverrideUrlLoading(view, url);
				}

				return b;
			}
		});

		// Created before load(), since onPageStarted and onPageFinished use pd as soon as the
		// first page starts.
		pd = new ProgressDialog(this);
		pd.setMessage("加载中...");
		pd.setCanceledOnTouchOutside(false);

		load();
	}

	/**
	 * Called once from onCreate and again on each tap of the failure layout.
	 */
	private void load() {
		// 重新加载前清除上次的错误状态
		isError = false;
		mWebView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_load_fail:
			load();
			break;

		case R.id.iv_back:
			// The back icon follows the same rule as the back key: go back in the page history
			// first and close only when there is none.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// A blank page is loaded before the caches, history, form data and WebView databases are
		// cleared. The WebView itself is destroyed before super.onDestroy().
		mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		mWebView.clearCache(true);
		mWebView.clearHistory(); // 这个是清除浏览历史记录
		mWebView.clearFormData(); // 这个是清除自动填写的表单数据
		mWebView.destroyDrawingCache();
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
