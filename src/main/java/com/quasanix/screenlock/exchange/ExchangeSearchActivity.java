/*
 * Sends a search keyword to a remote goodSearch endpoint and shows the results in two pager tabs,
 * products and coupons, with a radio group kept in step with the pager. A search click,
 * pull-to-refresh or load-more starts a SearchGoodsByContentTask only while no task is running.
 * The task field is the single in-flight guard and is cleared when the task ends. The task builds
 * a page range from isRefresh and the current list sizes, posts it, and then parses both JSON
 * arrays into the shared products and coupons lists. Those lists are then passed to both
 * fragments; a refresh replaces their contents and a load-more appends to them.
 */
package com.quasanix.screenlock.exchange;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeSearchActivity extends CustomActionBarActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener,
		ExchangeProductSearchFragment.OnRefreshLoadListener {
	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private MyFragmentPagerAdapter myFragmentPagerAdapter;
	private EditText searchEt;
	/**
	 * Stays null until the first accepted search click, so onRefresh and onLoad start nothing
	 * before that; later pulls reuse this keyword rather than rereading the text box.
	 */
	private String keyWord;
	/**
	 * Read in doInBackground to choose the start index and again in onPostExecute to decide
	 * whether the lists are cleared.
	 */
	private boolean isRefresh = true;
	
	/**
	 * Created only by search clicks; refreshes and loads run without a dialog.
	 */
	private ProgressDialog pd;
	
	//商品
	private List<GeneralGoods> products = new ArrayList<GeneralGoods>();
	
	//优惠券
	private List<GeneralGoods> coupons = new ArrayList<GeneralGoods>();
	
	/**
	 * Non-null while a request is in flight; every path that starts a task checks this first.
	 */
	private SearchGoodsByContentTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the activity has an action bar, since its result is used without a null check.
		ActionBar bar = getActionBar();
		bar.setCustomView(R.layout.actionbar_search);
		bar.getCustomView().findViewById(R.id.search).setOnClickListener(this);
		bar.getCustomView().findViewById(android.R.id.home).setOnClickListener(this);
		searchEt = (EditText) bar.getCustomView().findViewById(R.id.content);

		setContentView(R.layout.activity_exchange_search);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

		radioGroup.setOnCheckedChangeListener(this);
		
		List<Fragment> list = new ArrayList<Fragment>();
		// The list order fixes the pages: index 0 is products and index 1 is coupons.
		// onPostExecute casts getItem(0) and getItem(1) to these two types, so reordering them
		// breaks those casts.
		ExchangeProductSearchFragment fragment1 = new ExchangeProductSearchFragment();
		ExchangeCouponSearchFragment fragment2 = new ExchangeCouponSearchFragment();
		fragment1.setOnRefreshLoadListener(this);
		fragment2.setOnRefreshLoadListener(this);
		list.add(fragment1);
		list.add(fragment2);

		myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), list);
		viewPager.setAdapter(myFragmentPagerAdapter);
		viewPager.addOnPageChangeListener(this);

	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.search:
			// An empty or whitespace-only keyword shows a toast and starts nothing.
			if(TextUtils.isEmpty(searchEt.getText().toString().trim())){
				Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
				return;
			}
			// While a task runs, a click is ignored completely, including the new keyword text.
			if(task == null){
				keyWord = searchEt.getText().toString().trim();
				isRefresh = true;
				pd = new ProgressDialog(this);
				pd.setMessage("列表加载中...");
				pd.setCanceledOnTouchOutside(false);
				pd.show();
				
				task = new SearchGoodsByContentTask();
				// Runs on AsyncTask's thread-pool executor instead of the default serial one.
				AsyncTaskCompat.executeParallel(task);
			}
			break;
			
			case android.R.id.home:
				finish();
				break;
				
			default:
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup r, int checkID) {
		// Maps radio ids to pager pages; onPageSelected does the reverse mapping.
		switch (checkID) {
		case R.id.tv_product:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_coupon:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * getItem returns the same fragment instances held in the list, which is what lets
	 * onPostExecute cast them and push data into them.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> mFragments;

		public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			mFragments = fragments;
		}

		@Override
		public Fragment getItem(int arg0) {
			return mFragments.get(arg0);
		}

		@Override
		public int getCount() {
			return mFragments == null ? 0 : mFragments.size();
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		switch (arg0) {
		case 0:
			RadioButton radioButton0 = (RadioButton) radioGroup.getChildAt(0);
			radioButton0.setChecked(true);
			break;
		case 1:
			// Page 1 checks the radio group's child at index 2, not index 1.
			RadioButton radioButton2 = (RadioButton) radioGroup.getChildAt(2);
			radioButton2.setChecked(true);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onRefresh() {
		// Returning true tells the fragment a request
		// started, so it leaves its spinner running.
		boolean started = false;
		// Needs both an idle task slot and a keyword from an earlier search; if either is missing,
		// false makes the fragment stop its spinner.
		if(task == null && keyWord != null){
			isRefresh = true;
			task = new SearchGoodsByContentTask();
			AsyncTaskCompat.executeParallel(task);
			started = true;
		}
		return started;
	}

	@Override
	public boolean onLoad() {
		boolean isLoad = false;
		if(task == null && keyWord != null){
			// Clearing isRefresh makes the task request the next range and append to the lists
			// instead of clearing them.
			this.isRefresh = false;
			task = new SearchGoodsByContentTask();
			AsyncTaskCompat.executeParallel(task);
			isLoad = true;
		}
		return isLoad;
	}
	
	//加载商品
	private class SearchGoodsByContentTask extends AsyncTask<Object, Object, String>{

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				int start;
				int end;
				// A refresh asks for items 1 to 10. On a load-more, the larger list sets the
				// offset: with 23 products and 10 coupons, count is 23, so start is 24 and end is
				// 33 for both kinds.
				if(isRefresh){
					start = 1 ;
					end = start + 9;
				}else{//加载下一页
					int count;
					if(products.size()>coupons.size()){
						count = products.size();
					}else{
						count = coupons.size();
					}
					start = count + 1 ;
					end = start + 9;
				}
				jsonPost.put("start", start);
				jsonPost.put("end", end);
				jsonPost.put("content", keyWord);
			} catch (Exception e) {
				// A failure here returns null, which onPostExecute handles the same way as a
				// failed request.
				Log.i("《ProductTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://www.shop.example/mqscreensec/api/goodSearch/searchGoodsByContent",
					jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// Only a search click creates the dialog, so for refresh and load this check skips the
			// dismissal.
			if(pd != null && pd.isShowing()){
				pd.dismiss();
				pd = null;
			}
			// On a null result, the current lists are sent back with load-more disabled, which
			// also stops the product tab's refresh spinner.
			if (result == null) {
				((ExchangeProductSearchFragment) myFragmentPagerAdapter.getItem(0)).setProducts(products, false);
				((ExchangeCouponSearchFragment) myFragmentPagerAdapter.getItem(1)).setCoupons(coupons, false);
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				// Cleared here because this early return happens before the try whose finally
				// clears the task on the other paths.
				task = null;
				return;
			}
			try {
				// For each tab, load-more is enabled only when its array held at least 10 items, a
				// full page; a page of 7 products disables it for products.
				JSONObject jsonResult = new JSONObject(result);
				// Any other result value leaves both lists unchanged, as a failure does.
				if ("success".equals(jsonResult.optString("result"))) {
					// Either array may be absent; optJSONArray then gives null and that kind is
					// left as it was.
					JSONArray proJson = jsonResult.optJSONArray("proJson");
					JSONArray vouJson = jsonResult.optJSONArray("vouJson");
					// The lists are cleared only after a successful response, so a failed refresh
					// keeps the old results on screen.
					if(isRefresh){
						products.clear();
						coupons.clear();
					}
					
					int i;
					// Missing keys fall back to optString and optInt defaults. marketPrice goes
					// into the vochersName field, which the product tab shows as the market price.
					if (proJson != null && proJson.length() != 0){
						for (i = 0; i < proJson.length(); i++) {
							GeneralGoods product = new GeneralGoods();
							JSONObject jsonProduct = proJson.getJSONObject(i);
							product.setSmallPic(jsonProduct.optString("smallPic"));
							product.setTitle(jsonProduct.optString("title"));
							product.setMoney(jsonProduct.optString("needMoney"));
							product.setIntro(jsonProduct.optString("describ"));
							product.setVochersName(jsonProduct.optString("marketPrice"));
							product.setCoin(jsonProduct.optInt("needCoin"));
							product.setGid(jsonProduct.optInt("pid"));
							product.setCount(jsonProduct.optInt("exchangeCounts"));
							products.add(product);
						}
					}
					
					// Coupon fields map differently: enterpriseName becomes the title, the
					// server's title becomes the intro, and needCoin defaults to 0.
					if (vouJson != null && vouJson.length() != 0){
						for (i = 0; i < vouJson.length(); i++) {
							GeneralGoods coupon = new GeneralGoods();
							JSONObject jsonCoupon = vouJson.getJSONObject(i);
							coupon.setSmallPic(jsonCoupon.optString("smallPic"));
							coupon.setTitle(jsonCoupon.optString("enterpriseName"));
							coupon.setCoin(jsonCoupon.optInt("needCoin", 0));
							coupon.setIntro(jsonCoupon.optString("title"));
							coupon.setVochersName(jsonCoupon.optString("vochersName"));
							coupon.setGid(jsonCoupon.optInt("vid"));
							coupons.add(coupon);
						}
					}
					
					((ExchangeProductSearchFragment) myFragmentPagerAdapter.getItem(0)).setProducts(products, proJson != null && proJson.length() >= 10 ? true : false);
					((ExchangeCouponSearchFragment) myFragmentPagerAdapter.getItem(1)).setCoupons(coupons, vouJson != null && vouJson.length() >= 10 ? true : false);
				} else {
					((ExchangeProductSearchFragment) myFragmentPagerAdapter.getItem(0)).setProducts(products, false);
					((ExchangeCouponSearchFragment) myFragmentPagerAdapter.getItem(1)).setCoupons(coupons, false);
				}
			} catch (Exception e) {
				((ExchangeProductSearchFragment) myFragmentPagerAdapter.getItem(0)).setProducts(products, false);
				((ExchangeCouponSearchFragment) myFragmentPagerAdapter.getItem(1)).setCoupons(coupons, false);
				// Any JSON parse error, or an exception while updating the fragments, shows the
				// same network-error toast.
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				Log.i("《ProductTask》", "onPostExecute");
				e.printStackTrace();
			} finally{
				// Runs after success, a non-success result or an exception, so the next request
				// can start.
				task = null;
			}
		}
	}
}
