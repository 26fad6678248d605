/*
 * Shows the red-packet web pages in a WebView after finding the user's city. onCreate configures
 * the WebView and its client, then starts the location client. The first location callback stores
 * the city, calls load to open either the event page or the general page, and stops the client.
 * onPageFinished reads the loaded URL to set the title and the right-hand button, whose type picks
 * the ranking or record page on click. Pages can call shareStore through the JavaScript bridge
 * named index to open the share dialog.
 */
package com.quasanix.screenlock.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.util.share.ShareUtils;

/**
 * 抢红包页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class RobRedPacketActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Filled by String.format with the user id and then the city.
	 */
	private static final String URL = "https://www.app-server.example/mqscreenthird/m/redPackageThird/rpindexNew.html?userid=%s&city=%s";
	// 指定活动的抢红包页
	private static final String ROB_RED_PACKET_URL = "https://www.app-server.example/mqscreenthird/m/redPackageThird/index.html?userid=%s&city=%s&type=1&esid=%s&eid=%s";
	/**
	 * This and RECORD_URL take only the user id; the right-hand button opens one of them depending
	 * on mRightButtonType.
	 */
	private static final String RANKING_LIST_URL = "https://www.app-server.example/mqscreenthird/m/redPackageThird/rinkingList.html?userid=%s";
	private static final String RECORD_URL = "https://www.app-server.example/mqscreenthird/m/redPackageThird/redRecord.html?userid=%s";

	private final static int RANKING_LIST_BUTTON = 0;// 排行榜按钮
	private final static int RECORD_BUTTON = 1;// 红包记录按钮

	/**
	 * Set in onPageFinished; before any page has finished it holds 0, which is
	 * RANKING_LIST_BUTTON.
	 */
	private int mRightButtonType;

	private WebView mWebView;
	private TextView mTitleTv;
	private TextView mRightTv;//排行榜
	/**
	 * Reset when each page starts and set by onReceivedError, so onPageFinished hides the reload
	 * layout only when the page loaded without error.
	 */
	private boolean isError = false;
	private RelativeLayout mLoadFailRl;
	private ProgressDialog pd;

	/**
	 * Stays empty until a location callback reports a GPS or network fix; any other result leaves
	 * the previous value.
	 */
	private String city = "";
	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;

	private ShareUtils mShareUtils;
	private Settings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rob_red_packet);
		settings = new Settings(context);
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		mRightTv = (TextView) findViewById(R.id.tv_right);
		mWebView = (WebView) findViewById(R.id.webView);
		mLoadFailRl = (RelativeLayout) findViewById(R.id.rl_load_fail);

		findViewById(R.id.iv_back).setOnClickListener(this);
		mRightTv.setOnClickListener(this);
		mLoadFailRl.setOnClickListener(this);//重新加载按钮

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setAppCacheEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLoadsImagesAutomatically(true);
		// LOAD_NO_CACHE 不使用缓存，只从网络获取数据。
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Exposes this activity to page scripts as the object index; only methods marked with
		// JavascriptInterface, here shareStore, are callable from them.
		mWebView.addJavascriptInterface(this, "index");
		mWebView.setWebViewClient(new WebViewClient() {
			// 页面开始加载时进行操作
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				isError = false;
				if (!isFinishing()) {
					pd.show();
				}
				super.onPageStarted(view, url, favicon);
			}

			// 页面加载结束
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Matched by substring. The event page path contains /index and gets the ranking
				// button, while the general page path has rp before index, so it falls to the last
				// branch and hides the button.
				if (url.contains("/index")) {// 抢红包
					mRightTv.setVisibility(View.VISIBLE);
					mRightTv.setText("排行榜");
					mTitleTv.setText("抢红包");
					mRightButtonType = RANKING_LIST_BUTTON;
				} else if (url.contains("/rpMsg")) {// 领取概况
					mRightTv.setVisibility(View.VISIBLE);
					mRightTv.setText("红包记录");
					mTitleTv.setText("领取详情");
					mRightButtonType = RECORD_BUTTON;
				} else if (url.contains("/redRecord")) {// 红包记录
					mRightTv.setVisibility(View.GONE);
					mTitleTv.setText("红包记录");
				} else if (url.contains("/rinkingList")) {// 排行榜
					mRightTv.setVisibility(View.GONE);
					mTitleTv.setText("排行榜");
				} else {
					mRightTv.setVisibility(View.GONE);
				}
				if (!isError) {
					mLoadFailRl.setVisibility(View.GONE);//重新加载按钮
				}
				pd.dismiss();
			}

			// 加载出错时显示重新加载按钮
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				mLoadFailRl.setVisibility(View.VISIBLE);//重新加载按钮
				isError = true;
			}

		});

		// Created after the client is set but before any page loads, since load runs only from the
		// location callback.
		pd = new ProgressDialog(this);
		pd.setMessage("加载中...");
		pd.setCanceledOnTouchOutside(false);

		// Registers the listener first; initLocation then sets options and starts the client, so
		// the listener is in place before any callback.
		baiduLocation();

		initLocation();

		// 初始化分享
		mShareUtils = new ShareUtils(this);
		mShareUtils.setShareType(new short[] { 0, 1, 4, 3, 2 });
		mShareUtils.setIsWebView(true);
	}

	/**
	 * 加载网页
	 */
	private void load() {
		Intent intent = getIntent();

		// The esid extra selects the event page, which also receives eid; without it the general
		// page opens with only the user id and city.
		if(intent.getStringExtra("esid")!=null){
			mWebView.loadUrl(String.format(ROB_RED_PACKET_URL,
					new Settings(context).getUid(), city,intent.getStringExtra("esid"),intent.getStringExtra("eid")));
		}else{
			mWebView.loadUrl(String.format(URL,
					settings.getUid(), city));
		}
	}


	/**
	 * 将app的数据与js交互,分享
	 */
	@JavascriptInterface
	public void shareStore(final String title, final String intro, final String url,
						   final String logoUrl) {
		// 网页调用在 JavaBridge 线程，对话框要在主线程建
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mShareUtils.setShareContent(logoUrl, title, intro, url);
				mShareUtils.showShare();
			}
		});
	}

	// 页面点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:// 返回
				// Walks back through the WebView history first; only at its start is the WebView
				// torn down and the activity finished.
				if (mWebView.canGoBack()) {
					mWebView.goBack();// 返回前一个页面
				} else {
					// 结束掉 Activity
					mWebView.removeAllViews();
					mWebView.destroy();
					finish();
				}
				break;
			case R.id.tv_right://按钮判断
				switch (mRightButtonType) {
					case RANKING_LIST_BUTTON:
						mWebView.loadUrl(String.format(RANKING_LIST_URL, settings.getUid()));
						break;
					case RECORD_BUTTON:
						mWebView.loadUrl(String.format(RECORD_URL, settings.getUid()));
						break;
				}
				break;
			case R.id.rl_load_fail:// 加载失败
				load();
				break;
			default:
				break;
		}
	}
	// 页面被销毁
	@Override
	protected void onDestroy() {
		mLocationClient.unRegisterLocationListener(mMyLocationListener);
		mLocationClient.stop();
		// Loads an empty page and clears cache, history and form data so the pages leave nothing
		// behind after the activity ends; the two deleteDatabase calls remove WebView storage
		// files by name.
		mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.clearFormData();
		mWebView.destroyDrawingCache();
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
		super.onDestroy();
	}
	// 返回键处理
	@Override
	public void onBackPressed() {
		// Mirrors the back icon: history first, otherwise the default back behaviour.
		if (mWebView.canGoBack()) {
			mWebView.goBack();// 返回前一个页面
		} else {
			super.onBackPressed();
		}
	}
	// 初始化百度定位客户端并注册监听
	private void baiduLocation() {
		mLocationClient = new LocationClient(context);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数

	}

	// 设置相关参数并发起定位
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度
		option.setCoorType("gcj02");// 返回gcj02坐标系的定位结果
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(false);
		option.setEnableSimulateGps(false);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * 实现定位回调
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			switch (location.getLocType()) {
				case BDLocation.TypeGpsLocation:// GPS定位结果
					city = location.getCity();

					break;
				case BDLocation.TypeNetWorkLocation:// 网络定位结果
					city = location.getCity();

					break;
				default:
					break;
			}
			// Runs after every callback regardless of type, so the page still loads with an empty
			// city when no fix was obtained. Stopping the client afterwards keeps later results
			// from reloading the page.
			load();
			mLocationClient.stop();
		}

	}
}
