/*
 * Shows one shopping-guide article: a cover banner loaded from the "coverPic" extra sits above a
 * WebView page whose URL is built from the integer "gaid" extra, and the custom action bar carries
 * a share button. WebView scrolling calls onScrollChanged, which resizes the banner. Script in the
 * page can call toDetail through the "recommendationAndroid" bridge to open a product screen. In
 * the background, GetShareTask posts the same gaid to an API and, on a "success" reply, builds the
 * ShareUtils that the share button uses. mGetShareTask is non-null only while a fetch is running,
 * so at most one fetch runs at a time.
 */
package com.quasanix.screenlock.recommended;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.share.ShareUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

import org.json.JSONObject;

public class ArticleDetailsActivity extends CustomActionBarActivity implements
		MyWebView.OnWebViewScrollChangedListener, View.OnClickListener {

	/**
	 * The %s is filled with the int gaid by String.format, so a missing extra gives "gaid=-1".
	 */
	private static final String url = "https://www.vendor.example/mqscreensec/m/shoppingGuide/recommendationAndroid.html?gaid=%s";
	private static final String SHARE_URL = "http://www.vendor.example/mqscreensec/m/shoppingGuide/recommendationShare.html?gaid=%s";

	private ImageView banner;
	private MyWebView webView;
	private DisplayMetrics mDm;
	private ViewGroup.MarginLayoutParams mmlp;
	private ProgressDialog pd;
	/**
	 * Density-independent height; it is multiplied by mDm.density to get pixels in
	 * onScrollChanged.
	 */
	private final int BANNER_HEIGHT = 200;
	private ImageLoader loader = ImageLoader.getInstance();
	private ShareUtils mShareUtils;
	private GetShareTask mGetShareTask;

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The share data fetch starts before the layout is inflated, so it overlaps the page load.
		if (mGetShareTask == null) {
			mGetShareTask = new GetShareTask();
			AsyncTaskCompat.executeParallel(mGetShareTask);
		}
		// The share view lives in the action bar's custom view, not in this activity's layout, so
		// it can be looked up before setContentView.
		TextView tv_share = (TextView) getActionBar().getCustomView()
				.findViewById(R.id.share);
		tv_share.setVisibility(View.VISIBLE);
		tv_share.setOnClickListener(this);
		// The screen metrics are kept for the pixel math in onScrollChanged.
		mDm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDm);
		setContentView(R.layout.activity_article_details);
		banner = (ImageView) findViewById(R.id.iv_banner);
		loader.displayImage(getIntent().getStringExtra("coverPic"), banner);
		webView = (MyWebView) findViewById(R.id.webView);
		webView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setAppCacheEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		// LOAD_NO_CACHE makes the page come from the network on every load, even with the app
		// cache enabled.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setLoadWithOverviewMode(true);
		settings.setDefaultTextEncodingName("utf-8");
		// Exposes this activity to page script as window.recommendationAndroid; only methods
		// marked @JavascriptInterface, here toDetail, are callable from the page.
		webView.addJavascriptInterface(this, "recommendationAndroid");
		webView.setOnWebViewScrollChanged(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished can fire more than once, for example on redirects, so the dialog
				// is dismissed only while it is still showing.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				super.onPageFinished(view, url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl(String.format(Locale.getDefault(), url, getIntent()
				.getIntExtra("gaid", -1)));
		// The dialog is created after loadUrl, but onPageFinished arrives as a later UI-thread
		// callback, so pd is already set by then.
		pd = new ProgressDialog(this);
		pd.setMessage("\u52a0\u8f7d\u4e2d...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
	}

	@Override
	protected void onDestroy() {
		// The page is blanked and its cache, history and form data are cleared before destroy;
		// then the WebView database files are deleted from app storage.
		webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
		webView.destroyDrawingCache();
		webView.destroy();
		getApplicationContext().deleteDatabase("webview.db");
		getApplicationContext().deleteDatabase("webviewCache.db");
		super.onDestroy();
	}

	// Shrinks the banner as the page scrolls; once it would fall below a
	// 2.88:1 width/height ratio it keeps that height and is shifted instead.
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The cast assumes the banner's parent gives it margin layout params; the same object is
		// changed and set back.
		mmlp = (ViewGroup.MarginLayoutParams) banner.getLayoutParams();

		// Example with density 2 and a 1080 px wide screen: the full height is 400 px and the test
		// holds once t >= 25. At t=10 the height is 390 with zero margins. At t=100 the height
		// stays 375 and topMargin is (400-100-375)/2 = -37, so the banner moves up by half the
		// extra scroll. bottomMargin is reset only in the else branch.
		if ((mDm.density * BANNER_HEIGHT - t) * 2.88 <= mDm.widthPixels) {
			mmlp.height = (int) (mDm.widthPixels / 2.88);
			mmlp.topMargin = (int) ((mDm.density * BANNER_HEIGHT - t - mDm.widthPixels / 2.88) / 2);
		} else {
			mmlp.topMargin = 0;
			mmlp.bottomMargin = 0;
			mmlp.height = (int) (mDm.density * BANNER_HEIGHT - t);
		}

		banner.setLayoutParams(mmlp);
	}

	@JavascriptInterface
	public void toDetail(int pid, String title, int price, String intro) {
		// Page script calls this on a WebView background thread, not the UI thread; it opens
		// RecommendedDetailActivity2 with the product id as the "pid" extra.
		Intent intent = new Intent(getApplicationContext(),
				RecommendedDetailActivity2.class);
		intent.putExtra("pid", pid);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:
			// mShareUtils is set only after a successful share fetch. Until then a tap shows a
			// toast and starts a retry, unless a fetch is already pending.
			if (mShareUtils != null) {
				mShareUtils.showShare();
			} else {
				Toast.makeText(getApplicationContext(),
						"\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u83b7\u53d6\u4e0d\u5230\u53ef\u5206\u4eab\u6570\u636e", Toast.LENGTH_SHORT).show();
				if (mGetShareTask == null) {
					mGetShareTask = new GetShareTask();
					AsyncTaskCompat.executeParallel(mGetShareTask);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Posts the gaid to the article-detail API off the UI thread and turns the JSON reply into
	 * share content in onPostExecute.
	 */
	private class GetShareTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			// back stays null on any exception, and onPostExecute treats null as a failure.
			String back = null;
			try {
				jsonPost.put("gaid", getIntent().getIntExtra("gaid", -1));
				back = HttpUtil
						.postJSON(
								"https://www.vendor.example/mqscreensec/api/shoppingGuide/articleDetail",
								jsonPost);
			} catch (Exception e) {
				Log.i("GetShareTask", "doInBackground");
				e.printStackTrace();
			}
			return back;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result means the request failed; clearing the handle lets the next share tap
			// retry.
			if (result == null) {
				Toast.makeText(getApplicationContext(),
						"\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u83b7\u53d6\u4e0d\u5230\u53ef\u5206\u4eab\u6570\u636e", Toast.LENGTH_SHORT)
						.show();
				mGetShareTask = null;
			} else {
				try {
					JSONObject mJSONObject = new JSONObject(result);
					String status = mJSONObject.optString("result");
					if ("success".equals(status)) {
						// One ShareUtils is kept across fetches; its share types and content are
						// set again on each success.
						if (mShareUtils == null) {
							mShareUtils = new ShareUtils(ArticleDetailsActivity.this);
						}
						mShareUtils.setShareType(new short[] { 0, 1, 2, 3, 4 });
						// optString yields an empty string for a missing field. The share link
						// comes from SHARE_URL with the same gaid, not from the reply.
						mShareUtils.setShareContent(
								mJSONObject.optString("smallPic"),
								mJSONObject.optString("title"),
								mJSONObject.optString("intro"),
								String.format(Locale.getDefault(), SHARE_URL,
										getIntent().getIntExtra("gaid", -1)));
					} else {
						Toast.makeText(
								getApplicationContext(),
								"\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u83b7\u53d6\u4e0d\u5230\u53ef\u5206\u4eab\u6570\u636e",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(
							getApplicationContext(),
							"\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u83b7\u53d6\u4e0d\u5230\u53ef\u5206\u4eab\u6570\u636e",
							Toast.LENGTH_SHORT).show();
					Log.i("GetShareTask", "onPostExecute");
					e.printStackTrace();
				}
				// The handle is cleared whatever the parse outcome, so onClick can start another
				// fetch.
				mGetShareTask = null;
			}
		}

	}

}
