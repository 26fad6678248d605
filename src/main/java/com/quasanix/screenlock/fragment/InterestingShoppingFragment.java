/*
 * Hosts an interest-based shopping web page in a WebView and switches to a countdown screen when
 * the user has no remaining attempts, with a grid of similar products below. On each resume a
 * progress dialog is shown and the server is asked for the remaining count. Its callback either
 * loads the page with the user id or switches to the countdown layout. The page calls back through
 * the JavaScript interface named interestedBuy, and those calls reach the views through the static
 * mHandler and static view fields that initView fills. One MessageDialog serves both the moon-box
 * confirmation and the not-enough-coins notice, and dialogType tells onClick which one is open.
 */
package com.quasanix.screenlock.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.activity.InterestingGoodsDetailActivity;
import com.quasanix.screenlock.activity.LocalGoodsDetailActivity;
import com.quasanix.screenlock.activity.MoonBoxActivity;
import com.quasanix.screenlock.adapter.MoreProductGridAdapter;
import com.quasanix.screenlock.bean.Goods;
import com.quasanix.screenlock.bean.SimilarProductList;
import com.quasanix.screenlock.bean.User;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.GuiderDialog;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.MessageDialog;
import com.quasanix.screenlock.widget.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@SuppressLint("SetJavaScriptEnabled")
public class InterestingShoppingFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Values stored in dialogType. Only MOON_BOX makes the positive button open MoonBoxActivity.
	 */
	private final static  int MOON_BOX = 1;
	private final static int COIN_LACK = 2;

    /**
     * Pattern whose %s is replaced by the user id in load().
     */
    private String url = "https://www.shop.example/screenthird/m/interestedBuy/interestedBuy.html?userid=%s";
    
    private static WebView mWebView;
    
    private static TextView mCountDownTv;
    private static Date date;
    private static long mCountDown;
    private static SimpleDateFormat simpleDateFormat;
    /**
     * Static handler shared by all instances. A message with what 0 switches to the countdown
     * layout, 1 is a one-second countdown tick, and 2 shows msgDialog. It reaches views only
     * through static fields, so it uses whichever views the latest initView stored.
     */
    private static Handler mHandler = new Handler() {
    	@Override
    	public void dispatchMessage(Message msg) {
    		switch (msg.what) {
			case 0:
				showZeroLayout();
				break;
			case 1:
				// Each tick subtracts one second and reschedules itself only while time remains,
				// so the chain stops once the count reaches zero or below.
				mCountDown -= 1000;
				if (mCountDown > 0) {
					date.setTime(mCountDown);
        			mCountDownTv.setText("距离下次观看还有 " + simpleDateFormat.format(date));
        			mHandler.sendEmptyMessageDelayed(1, 1000);
        		}
				break;
			case 2:
				msgDialog.show();
				break;
			}
    		super.dispatchMessage(msg);
    	}
    };
    private RelativeLayout mLoadFailRl;
    
    private static ScrollView mInterestingShoppingZeroSv;
    
    private InterestingShoppingRemainCountCallback mInterestingShoppingRemainCountCallback;
    
    private ProgressDialog pd;
    private static MessageDialog msgDialog;

    private List<Goods> mList = new ArrayList<Goods>();
    
    private MoreProductGridAdapter mMoreProductGridAdapter;
    
    /**
     * Set just before msgDialog is shown, so the positive button knows whether to open the moon
     * box or only close the notice.
     */
    private int dialogType;
    private Settings settings;
    

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (mParentView == null) {
			mParentView = inflater.inflate(R.layout.fragment_interesting_shopping, null);
			settings = new Settings(context);
			// The guide dialog appears only on the first run, and the flag is cleared right after
			// it is shown.
			if (settings.isFirstInterestingRun()) {
				GuiderDialog mGuiderDialog = new GuiderDialog(activity);
				mGuiderDialog.setGuiderType((short) 2);
				mGuiderDialog.show();
				settings.setFirstInterestingRun(false);
			}
			initView();
        } 
		return mParentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The progress dialog is skipped while the activity is finishing, to avoid showing a
		// dialog over a window that is going away.
		if (!activity.isFinishing()) {
			pd.show();
		}
		// Every resume re-queries the remaining count, so the choice between the web page and the
		// countdown is made again each time the fragment is shown.
		serverImpl.interestingShoppingRemainCount(settings.getUid(), mInterestingShoppingRemainCountCallback);
		MobclickAgent.onPageStart(getClass().getName());
	}

	@SuppressWarnings("deprecation")
	private void initView() {
        mWebView = (WebView)mParentView.findViewById(R.id.webView);
        mLoadFailRl = (RelativeLayout) mParentView.findViewById(R.id.rl_load_fail);
        mInterestingShoppingZeroSv = (ScrollView) mParentView.findViewById(R.id.sv_interesting_shopping_zero);
        mCountDownTv = (TextView) mParentView.findViewById(R.id.tv_count_down);
        MyGridView productGv = (MyGridView) mParentView.findViewById(R.id.gv_product);
        
        mMoreProductGridAdapter = new MoreProductGridAdapter(context, application.getDisplayMetrics(), mList);
        productGv.setAdapter(mMoreProductGridAdapter);
        productGv.setOnItemClickListener(this);
    
    	mLoadFailRl.setOnClickListener(this);
        mParentView.findViewById(R.id.tv_moon_box).setOnClickListener(this);
    
        mInterestingShoppingRemainCountCallback = new InterestingShoppingRemainCountCallback();
    
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Pages are loaded from the network instead of the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		if (!activity.isFinishing()) {
        			pd.show();
        		}
        		super.onPageStarted(view, url, favicon);
        	}
        	
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		super.onPageFinished(view, url);
        		// isError is set by onReceivedError and cleared only in load(), so after a failed
        		// page the retry layout stays visible even when onPageFinished runs.
        		if (!isError) {
        			mLoadFailRl.setVisibility(View.GONE);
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
    	// Exposes the annotated methods zero, detail and moonBox to the page under the name
    	// interestedBuy.
    	mWebView.addJavascriptInterface(this, "interestedBuy");
    	
    	// Similar products are requested once per view creation and appended to the grid. A
    	// failure leaves the grid empty.
    	serverImpl.getSimilarProduct(0, settings.getUid(), new ServerCallbackListener<SimilarProductList>() {
			@Override
			public void onSuccess(SimilarProductList data) {
				mList.addAll(data.getGYLListJson()); 
				mMoreProductGridAdapter.notifyDataSetChanged();
    		}
			@Override
			public void onFailure(String message) {	}
    	});
    	
    	pd = new ProgressDialog(activity);
    	pd.setMessage("加载中...");
    	pd.setCanceledOnTouchOutside(false);
    	
    	msgDialog = new MessageDialog(activity);
    	msgDialog.setNegativeButtonListener(this);
    	msgDialog.setPositiveButtonListener(this);
	}
	
	private void load() {
    	 // load() is reached from the remaining-count callback and from a tap on the retry layout,
    	 // and both paths reset the error flag first.
    	 isError = false;
    	 mWebView.loadUrl(String.format(url, settings.getUid()));
	}
	
	private boolean isError = false;
	
	/**
	 * 页面通知无剩余次数时，切换到0元购倒计时页面
	 * @param userCoin
	 */
	@JavascriptInterface
    public void zero(int userCoin){
       // The layout switch is posted to mHandler rather than touching views from the JavaScript
       // bridge thread.
       mHandler.sendEmptyMessage(0);
   }
	
	/**
	 * 显示详情页
	 * @param nowSliderId
	 */
	@JavascriptInterface
	public void detail(String nowSliderId){
		Intent intent = new Intent(context, InterestingGoodsDetailActivity.class);
		// The page passes the id as a string. A value that is not a decimal integer makes parseInt
		// throw NumberFormatException.
		int iid = Integer.parseInt(nowSliderId);
		intent.putExtra("id", iid);
		startActivity(intent);
	}
	
	/**
	 * 弹出月光宝盒确认框
	 */
	@JavascriptInterface
	public void moonBox() {					
		msgDialog.setMessage("亲，您确定要花200银元，用月光宝盒回到从前吗？");
		msgDialog.setNegativeButtonVisibility(View.VISIBLE);
		dialogType = MOON_BOX;
		// The dialog is shown through message 2 so that it runs on the handler's thread rather
		// than on the bridge thread.
		mHandler.sendEmptyMessage(2);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Loading an empty URL clears the page while the fragment is hidden. onResume loads it
		// again through the remaining-count callback.
		mWebView.loadUrl("");
		// MOON_BOX equals 1, the what of the countdown tick, so this stops the countdown chain.
		// showZeroLayout starts it again with a fresh value.
		mHandler.removeMessages(MOON_BOX);
		MobclickAgent.onPageEnd(getClass().getName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_negative:
			msgDialog.dismiss();
			break;
		case R.id.tv_positive:
			if (dialogType == MOON_BOX) {
				startActivity(new Intent(context, MoonBoxActivity.class));
			}
			msgDialog.dismiss();
			break;
		case R.id.tv_moon_box:
			// The coin balance is stored as a string and parsed here. Below 200, the notice is
			// shown with only the positive button, which just closes it.
			if (Integer.parseInt(settings.getUserInfo("coin")) < 200) {
				msgDialog.setMessage("您的银元不足");
				msgDialog.setNegativeButtonVisibility(View.GONE);
				dialogType = COIN_LACK;
			} else {
				msgDialog.setMessage("亲，您确定要花200银元，用月光宝盒回到从前吗？");
				msgDialog.setNegativeButtonVisibility(View.VISIBLE);
				dialogType = MOON_BOX;
			}
			msgDialog.show();
			break;
		case R.id.rl_load_fail:
			load();
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		// Replaces the content with an empty page, clears the cache, history and form data, and
		// then deletes the WebView databases by name.
		mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.clearFormData();
		mWebView.destroyDrawingCache();
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
		super.onDestroy();
	}
	
	/**
	 * Switches to the countdown layout and starts ticking toward the next local midnight. The Date
	 * and formatter are created on the first call and reused afterwards.
	 */
	private static void showZeroLayout() {
		mWebView.setVisibility(View.GONE);
		mInterestingShoppingZeroSv.setVisibility(View.VISIBLE);
		
		if (date == null) {
			date = new Date();
			simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
			// Formatting a duration as a GMT time prints its milliseconds as hours:minutes:seconds
			// with no time-zone offset added.
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.getTimeInMillis();
		// Time left until the next local midnight. For example, at 22:30:00 it is 5,400,000 ms,
		// which is shown as 01:30:00.
		mCountDown = calendar.getTimeInMillis() - System.currentTimeMillis();
		date.setTime(mCountDown);
		mCountDownTv.setText("距离下次观看还有 " + simpleDateFormat.format(date));
		mHandler.sendEmptyMessageDelayed(1, 1000);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Grid positions map directly to mList indexes, with no header offset.
		Intent intent = new Intent(context, LocalGoodsDetailActivity.class);
		intent.putExtra("type", mList.get(position).getType());
		intent.putExtra("id", mList.get(position).getId());
		intent.putExtra("isCanShop", true);
		startActivity(intent);		
	}
	
	/**
	 * Handles the remaining-count reply requested in onResume.
	 */
	private class InterestingShoppingRemainCountCallback implements ServerCallbackListener<User> {

		@Override
		public void onSuccess(User data) {
			// A count below 1 shows the countdown and dismisses pd here, because no page load will
			// follow to dismiss it. Otherwise the web view is shown and load() leaves the
			// dismissal to onPageFinished.
			if (data.getRemainCount() < 1) {
				showZeroLayout();
				pd.dismiss();
			} else {
				mWebView.setVisibility(View.VISIBLE);
				mInterestingShoppingZeroSv.setVisibility(View.GONE);
				load();
			}
		}

		@Override
		public void onFailure(String message) {
			pd.dismiss();
		}
	}	
}
