/*
 * Shows one article in a WebView under a cover banner that shrinks as the page scrolls, and lets
 * the user share it or open a goods page. onCreate sets up the WebView and its client, then load()
 * fetches share data from the server and loads the article page for the gaid extra. The
 * WebViewClient callbacks drive the progress dialog, the load-failure panel and the banner image
 * through the shared isError flag. Page script calls back into toDetail, and onDestroy tears the
 * WebView down before the superclass runs.
 */
package com.quasanix.screenlock.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.share.ShareUtils;
import com.quasanix.screenlock.widget.ScrollListeningWebView;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class ArticleDetailsActivity extends BaseActivity implements ScrollListeningWebView.OnWebViewScrollChangedListener, View.OnClickListener {
	
	/**
	 * Both templates take the gaid extra through String.format: the first is loaded in the
	 * WebView, and the second becomes the link handed to the share sheet.
	 */
	private static final String url = "https://www.app-server.example/mqscreenthird/m/shoppingGuide/recommendationAndroid.html?gaid=%s";
	private static final String SHARE_URL = "http://www.app-server.example/mqscreenthird/m/shoppingGuide/recommendationShare.html?gaid=%s";
	
	private ProgressDialog pd;

	private ShareUtils mShareUtils;

	private ScrollListeningWebView webView;
	private RelativeLayout mLoadFailRl;
	private SimpleDraweeView banner; 
	private DisplayMetrics mDm;
	/**
	 * Banner height in dp; onScrollChanged multiplies it by the screen density to get pixels.
	 */
	private final int BANNER_HEIGHT = 200; 
	private ViewGroup.MarginLayoutParams mmlp;
	/**
	 * onReceivedError sets this and load() resets it; onPageFinished reads it to decide whether to
	 * hide the failure panel and show the cover picture.
	 */
	private boolean isError = false;
	private String gaid;
	private ArticleDetailListener mArticleDetailListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_details);
		gaid = getIntent().getStringExtra("gaid");
		mDm = application.getDisplayMetrics();
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_share).setOnClickListener(this);
		mLoadFailRl = (RelativeLayout) findViewById(R.id.rl_load_fail);
		banner = (SimpleDraweeView) findViewById(R.id.iv_banner);
		mLoadFailRl.setOnClickListener(this);

		webView = (ScrollListeningWebView) findViewById(R.id.webView);
		webView.setBackgroundColor(Color.TRANSPARENT);	
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); 
        
        // Exposes this activity to page scripts under the name recommendationAndroid, so the page
        // can call toDetail.
        webView.addJavascriptInterface(this, "recommendationAndroid");
		webView.setOnWebViewScrollChangedListener(this);
		webView.setWebChromeClient(new WebChromeClient());

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url,Bitmap favicon) {
				
				// Guarded so no dialog is shown once the activity is finishing.
				if(!isFinishing()) pd.show();
				
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
				if(!isError){
					mLoadFailRl.setVisibility(View.GONE);
					// The cover picture comes from the coverPic extra set by the list screen and
					// is shown only after a page load that saw no error.
					banner.setImageURI(Uri.parse(getIntent().getStringExtra("coverPic")));
				}
				pd.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				
				super.onReceivedError(view, errorCode, description, failingUrl);
				mLoadFailRl.setVisibility(View.VISIBLE);
				isError = true;
			}
		});

		// Created before load() is called below, so pd exists by the time onPageStarted fires.
		pd = new ProgressDialog(this);
		pd.setMessage("加载中...");
		pd.setCanceledOnTouchOutside(false);

		mShareUtils = new ShareUtils(this);
		mShareUtils.setShareType(new short[]{0, 1, 4, 3, 2});
		
		mArticleDetailListener = new ArticleDetailListener();
		load();

	}
	
	/**
	 * Also runs again when the failure panel is tapped; clearing isError first lets the next
	 * onPageFinished hide that panel.
	 */
	private void load(){		
		isError = false;
		// The server request only supplies share content; with an empty gaid it is skipped, but
		// the page is still loaded.
		if(!TextUtils.isEmpty(gaid))
			serverImpl.getArticleDetail(Integer.parseInt(gaid), mArticleDetailListener);
		
		webView.loadUrl(String.format(url, gaid));
	}

	@Override
	protected void onDestroy() {
		// Blanks the page, wipes cache, history and form data, and detaches the script bridge
		// before destroy(), then removes the WebView database files, all before super.onDestroy().
		webView.loadDataWithBaseURL(null,"", "text/html", "utf-8",null);
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
		webView.destroyDrawingCache();
		webView.removeJavascriptInterface("recommendationAndroid");
		webView.destroy();
		context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
		super.onDestroy();
	}

	/**
	 * Resizes the banner from the vertical scroll offset t. With density 2 and width 1080 px, the
	 * full banner is 400 px and the floor is 1080/2.88 = 375 px. At t = 0, 400*2.88 = 1152 > 1080,
	 * so the height is 400 with no margins. At t = 100, 300*2.88 = 864 <= 1080, so the height
	 * stays 375 and topMargin is (400-100-375)/2 = -37, which pulls the banner up by half the
	 * excess.
	 */
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {

		mmlp = (ViewGroup.MarginLayoutParams) banner.getLayoutParams();
		if((mDm.density * BANNER_HEIGHT - t) * 2.88 <= mDm.widthPixels ){
			mmlp.height = (int) (mDm.widthPixels / 2.88);
			mmlp.topMargin = (int) ((mDm.density * BANNER_HEIGHT - t - mDm.widthPixels / 2.88)/2);
		}else{
			mmlp.topMargin = 0;
			mmlp.bottomMargin = 0;
			mmlp.height = (int)(mDm.density * BANNER_HEIGHT - t);
		}
		banner.setLayoutParams(mmlp);
		
	}
	
	/**
	 * Called from page script; only pid is passed on, as the id extra of the goods detail screen.
	 */
	@JavascriptInterface
	public void toDetail(int pid,String title,int price,String intro){
		Intent intent = new Intent(context, GiftStreetGoodsDetailActivity.class);
		intent.putExtra("id", pid);
		startActivity(intent);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_load_fail:
			load();
			break;
		case R.id.iv_back:
			// Back steps through the WebView history before leaving, the same as onBackPressed
			// below.
			if(webView.canGoBack()){
				webView.goBack();
			}else{
				finish();
			}
			break;
		case R.id.iv_share:
			mShareUtils.showShare();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			super.onBackPressed();
		}
	}
	
	private class ArticleDetailListener implements ServerCallbackListener<JSONObject>{

		@Override
		public void onSuccess(JSONObject data) {
			try {
				// Share content is set only when the response's result field is success; onFailure
				// leaves sharing unchanged.
				if(data!=null && "success".equals(data.optString("result")))
					mShareUtils.setShareContent(
							data.optString("smallPic"), 
							data.optString("title"), 
							data.optString("intro"), 
							String.format(SHARE_URL, gaid));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String message) {
		}
		
	}

}
