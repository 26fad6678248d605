/*
 * Opens the donation web page for the current user in a WebView, with JavaScript on and caching
 * off. A progress dialog is shown while the first load is under 100 percent and is dropped for
 * good once the load reaches 100. When the activity is destroyed, the WebView is blanked, its
 * cache, history and form data are cleared, WebView database files are deleted, and the view is
 * destroyed.
 */
package com.quasanix.screenlock.me;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

import java.util.Locale;

public class CharitableWebActivity extends CustomActionBarActivity{
	private static final String HOST = "https://www.screenlock.example/mqscreensec/m/donateSystem/";
	/**
	 * The %s is filled with the user id from Settings when the page is loaded in onCreate.
	 */
	private static final String CHARITABLE = HOST + "donateSystem.html?userid=%s";

	private WebView wv;
	private ProgressDialog pd;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The layout is set first only so that findViewById can find the WebView; the WebView is
		// later made the content view itself.
		setContentView(R.layout.activity_system_notice);
		
		pd = new ProgressDialog(this);
		pd.setMessage("页面加载中...");
		pd.setCanceledOnTouchOutside(false);
			
		wv = (WebView)findViewById(R.id.wv);
		WebSettings mWebSettings = wv.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setLoadsImagesAutomatically(true);
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//禁用缓存
		mWebSettings.setDefaultTextEncodingName("utf-8");
		mWebSettings.setLoadWithOverviewMode(true); 
		
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		wv.setWebViewClient(new WebViewClient());
		wv.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) { 
				if(pd != null){
					if(newProgress < 100){
						if(!pd.isShowing()){
							pd.show();
						}
					}else{
						if(pd.isShowing()){
							pd.dismiss();
						}
						// Clearing pd after the first full load means later page loads inside the
						// WebView show no dialog, because every branch checks for null first.
						pd = null;
					}
				}
				super.onProgressChanged(view, newProgress); 
			}
		});
			
		wv.loadUrl(String.format(Locale.getDefault(), CHARITABLE, getUid()));
		setContentView(wv);
	}
	
	@Override
	protected void onDestroy() {
		// An empty page is loaded before clearing and destroying the WebView, so the donation page
		// is no longer shown or running when it is torn down.
		wv.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		wv.clearCache(true);
		wv.clearHistory();
		wv.clearFormData();
		wv.destroyDrawingCache();
		// These files are deleted through the application context, so they are removed from the
		// app's own storage, not per activity.
		getApplicationContext().deleteDatabase("webview.db");
		getApplicationContext().deleteDatabase("webviewCache.db");
		wv.destroy();
		super.onDestroy();
	}
	
	private String getUid() {
		return new Settings(this).getUid();
	}
}
