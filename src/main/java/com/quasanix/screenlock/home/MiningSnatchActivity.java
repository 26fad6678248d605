/*
 * Shows a web page whose URL carries the user's uid, and lets page scripts drive the activity
 * through methods exposed under two JavaScript names. A page call to shareStore saves the share
 * title, intro, link and logo in a Bundle and posts message 0 to a static handler, which slides a
 * share panel up over a backdrop that fades in. Tapping a share target then reads that Bundle,
 * passes the data to the WXutils, WButils or QQutils helper, and hides the panel. The backdrop and
 * panel live in static fields so the static handler can reach them.
 */
package com.quasanix.screenlock.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.DiscountMerchandiseDetailActivity;
import com.quasanix.screenlock.activity.ConsociationActivity;
import com.quasanix.screenlock.share.QQutils;
import com.quasanix.screenlock.share.WButils;
import com.quasanix.screenlock.share.WXutils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Locale;

public class MiningSnatchActivity extends CustomActionBarActivity implements View.OnClickListener {

	/**
	 * The %s is filled with the uid from Settings in onCreate, and the result is the page loaded
	 * at start.
	 */
	private String miningSnatchUrl = "https://www.lockscreen.example/screensec/m/luckyDraw/wkindex.html?uid=%s";

	private WebView mWebView;
	private ImageLoader loader;
	
	/**
	 * Set in onCreate and read by mHandler and hideShare; a later instance overwrites them, so
	 * they point at the views of the most recently created activity.
	 */
	private static View shareBackdrop, sharePanel;
	
	/**
	 * Null until the page calls shareStore; while it is null, every share button shows a failure
	 * toast instead of sharing.
	 */
	private Bundle bundle;

	/**
	 * JavascriptInterface methods run on a WebView background thread rather than the UI thread, so
	 * shareStore only posts message 0 and the views are animated here.
	 */
	private static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AlphaAnimation backAnimation = new AlphaAnimation(0, 1);
				backAnimation.setDuration(500);
				backAnimation.setFillAfter(true);
				// fillAfter keeps the backdrop fully opaque once the 500 ms fade ends.
				shareBackdrop.startAnimation(backAnimation);
				shareBackdrop.setVisibility(View.VISIBLE);
				// A clickable backdrop consumes taps, so touches on it do not reach the page
				// underneath.
				shareBackdrop.setClickable(true);
				
				AnimationSet animationSet = new AnimationSet(false);
				animationSet.addAnimation(backAnimation);
				// Moves the panel from half its own height below its place up to its resting
				// position, together with the fade, so it slides up as it appears.
				TranslateAnimation panelAnimation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
						TranslateAnimation.RELATIVE_TO_SELF, 0);
				panelAnimation.setDuration(500);
				animationSet.addAnimation(panelAnimation);
				sharePanel.startAnimation(animationSet);
				sharePanel.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		};

	};

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_package);
		mWebView = (WebView) findViewById(R.id.wv);
		
		int[] resids = new int[] { R.id.btn_close, R.id.share_friend,
				R.id.share_wechat, R.id.share_weibo, R.id.share_qq, R.id.share_qzone,
				R.id.tv1, R.id.tv2, R.id.tv3 };
		for (int i = 0; i < resids.length; i++) {
			findViewById(resids[i]).setOnClickListener(this);
		}
		
		shareBackdrop = findViewById(R.id.b);
		sharePanel = findViewById(R.id.c);
		loader = ImageLoader.getInstance();
		
		setTitle("挖矿夺宝");
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setAppCacheEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setLoadWithOverviewMode(true);
		settings.setDefaultTextEncodingName("utf-8");
		// The custom action bar's home view also goes to onClick, where it steps back through web
		// history before it closes the activity.
		getActionBar().getCustomView().findViewById(android.R.id.home).setOnClickListener(this);
		// The same object is exposed under two names, so page scripts can call toChange,
		// shareStore and tofeedback through either one.
		mWebView.addJavascriptInterface(this, "wkindex");
		mWebView.addJavascriptInterface(this, "wkshare");
		mWebView.loadUrl(String.format(Locale.getDefault(), miningSnatchUrl, new Settings(this).getUid()));
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
	}

	@Override
	protected void onDestroy() {
		// A blank page is loaded first so the current page stops running before the cache, history
		// and form data are cleared and the view is destroyed.
		mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.clearFormData();
		mWebView.destroyDrawingCache();
		// Removes the WebView's cache databases from app storage.
		getApplicationContext().deleteDatabase("webview.db");
		getApplicationContext().deleteDatabase("webviewCache.db");
		// Clears the static views only while they still point at this instance's panel; if a newer
		// instance has replaced them, leaving them in place keeps that instance's share panel
		// working.
		if (sharePanel == findViewById(R.id.c)) {
			mHandler.removeMessages(0);
			shareBackdrop = null;
			sharePanel = null;
		}
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Goes back in page history when possible; otherwise the activity closes.
		case android.R.id.home:
			if (mWebView.canGoBack()){
				mWebView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.btn_close:
			hideShare();
			break;
		case R.id.share_wechat:
			if (bundle != null) {
				// The logo is fetched as a Bitmap first, and the share runs in onLoadingComplete,
				// after hideShare below has already started. It reads the bundle field at that
				// moment, so a shareStore call in between changes what is shared.
				loader.loadImage(bundle.getString("logo"), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) { }

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						Toast.makeText(getApplicationContext(),
								"分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// The first argument is 0 for this button and 1 for share_friend; the same
						// helper handles both.
						new WXutils(getApplicationContext()).share(
								0,
								loadedImage, bundle.getString("title"),
								bundle.getString("intro"),
								bundle.getString("url"));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) { }
				});
			} else {
				Toast.makeText(getApplicationContext(), "分享失败，请稍候再试",
						Toast.LENGTH_SHORT).show();
			}
			hideShare();
			break;
		case R.id.share_friend:
			if (bundle != null) {
				// Same flow as share_wechat, but it passes 1 as the first argument to WXutils.
				loader.loadImage(bundle.getString("logo"), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) { }

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						Toast.makeText(getApplicationContext(),
								"分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						new WXutils(getApplicationContext()).share(
								1,
								loadedImage, bundle.getString("title"),
								bundle.getString("intro"),
								bundle.getString("url"));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) { }
				});
			} else {
				Toast.makeText(getApplicationContext(), "分享失败，请稍候再试",
						Toast.LENGTH_SHORT).show();
			}
			hideShare();
			break;
		case R.id.share_weibo:
			if (bundle != null) {
				loader.loadImage(bundle.getString("logo"), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) { }

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						Toast.makeText(getApplicationContext(),
								"分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Unlike the other share paths, this helper receives the activity rather
						// than the application context.
						new WButils(MiningSnatchActivity.this).share(
								loadedImage, bundle.getString("title"),
								bundle.getString("intro"),
								bundle.getString("url"));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) { }
				});
			} else {
				Toast.makeText(getApplicationContext(), "分享失败，请稍候再试",
						Toast.LENGTH_SHORT).show();
			}
			hideShare();
			break;
		case R.id.share_qzone:
			if (bundle != null) {
				// QQutils gets the logo URL string itself, with no bitmap load; this button passes
				// 1 and share_qq passes 0.
				new QQutils(this).share(1,
						bundle.getString("logo"),
						bundle.getString("title"),
						bundle.getString("intro"), bundle.getString("url"));
			} else {
				Toast.makeText(getApplicationContext(), "分享失败，请稍候再试",
						Toast.LENGTH_SHORT).show();
			}
			hideShare();
			break;
		case R.id.share_qq:
			if (bundle != null) {
				new QQutils(this).share(
						0,
						bundle.getString("logo"),
						bundle.getString("title"),
						bundle.getString("intro"), bundle.getString("url"));
			} else {
				Toast.makeText(getApplicationContext(), "分享失败，请稍候再试",
						Toast.LENGTH_SHORT).show();
			}
			hideShare();
			break;
		}
	}

	@JavascriptInterface
	public void toChange(int id, int gtype) {
		Intent i = new Intent(getApplicationContext(),
				DiscountMerchandiseDetailActivity.class);
		i.putExtra("id", id);
		i.putExtra("type", gtype);
		startActivity(i);
	}
	
	@JavascriptInterface
	public void shareStore(String title, String intro, String url, String logo) {
		// Each call replaces the previous Bundle, so a share button always uses the last data the
		// page sent.
		bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("intro", intro);
		bundle.putString("url", url);
		bundle.putString("logo", logo);
		// Message 0 is the only case mHandler acts on; it shows the backdrop and the panel.
		mHandler.sendEmptyMessage(0);
	}
	
	@JavascriptInterface
	public void tofeedback() {
		// Opens ConsociationActivity with no extras.
		this.startActivity(new Intent(getApplicationContext(), ConsociationActivity.class));
	}
	
	/**
	 * Reverses the show animation: the backdrop fades out over 500 ms and stops taking taps, while
	 * the panel slides down by half its height. It runs after the close button and after every
	 * share button.
	 */
	private void hideShare() {
		AlphaAnimation backAnimation = new AlphaAnimation(1, 0);
		backAnimation.setDuration(500);
		backAnimation.setFillAfter(true);
		shareBackdrop.startAnimation(backAnimation);
		shareBackdrop.setVisibility(View.GONE);
		shareBackdrop.setClickable(false);

		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(backAnimation);
		TranslateAnimation panelAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
		panelAnimation.setDuration(500);
		animationSet.addAnimation(panelAnimation);
		sharePanel.startAnimation(animationSet);
		sharePanel.setVisibility(View.GONE);
	}
	
}
