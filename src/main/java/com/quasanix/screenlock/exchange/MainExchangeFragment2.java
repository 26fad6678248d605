/*
 * Runs a second exchange screen with product, coupon and withdrawal pages behind radio-button
 * tabs, where the underline follows the pager's scroll offset. On first creation it starts a
 * location client and a background fetch of filter options. Both results are pushed into the
 * product and coupon pages through the adapter's cached fragments array. Those pages call back
 * through listener interfaces to restart location or to refetch filters, and the root view is
 * cached so setup runs once per fragment instance. The action bar's search button opens
 * ExchangeSearchActivity.
 */
package com.quasanix.screenlock.exchange;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainExchangeFragment2 extends Fragment implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener, View.OnClickListener, ExchangeCouponFragment2.CouponReLocationListener, ExchangeProductFragment2.ProductReLocationListener, ExchangeProductFragment2.OnReloadListener {
	private RadioGroup radioGroup;
	private View tabUnderLine;
	private ViewPager viewpager;
	private View parentView;
	private Context context;
	private Adapter adapter;
	
	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	
	/**
	 * Filled in onCreateView and used for both the underline width and its translation.
	 */
	private DisplayMetrics dm = new DisplayMetrics();
	private GetGoodsSearch ggs;
	/**
	 * These lists are only appended to by GetGoodsSearch; nothing in this class clears them, and
	 * the same list objects are handed to both pages.
	 */
	private List<FilterVicinity> filterVicinityList = new ArrayList<FilterVicinity>();
	private List<FilterType> filterTypeList = new ArrayList<FilterType>();
	private List<FilterPrice> filterPriceList = new ArrayList<FilterPrice>();
	
	public MainExchangeFragment2() {
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A cached parentView is returned as is, so the location client, listeners and filter
		// fetch are set up only on the first call.
		if (parentView == null) {
			context = getActivity().getApplicationContext();
			baiduLocation();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			parentView = inflater.inflate(R.layout.fragment_main_exchange2, null);
			
			// The search button belongs to the activity's action bar custom view, so this fragment
			// registers itself as its click handler.
			getActivity().getActionBar().getCustomView().findViewById(R.id.search).setOnClickListener(this);
			tabUnderLine = parentView.findViewById(R.id.tab_underLine);
			viewpager = (ViewPager) parentView.findViewById(R.id.pager);
			radioGroup = (RadioGroup) parentView.findViewById(R.id.main_exchange_tab);
			radioGroup.setOnCheckedChangeListener(this);
			// A third of the screen width matches the three tabs; the width is set on the existing
			// params object without calling setLayoutParams.
			tabUnderLine.getLayoutParams().width = dm.widthPixels / 3;
			
			adapter = new Adapter(getChildFragmentManager());
			viewpager.setAdapter(adapter);
			viewpager.addOnPageChangeListener(this);
			// A non-null ggs marks a fetch in progress; onPostExecute resets it, so onReload
			// starts a new fetch only when none is running.
			if (ggs == null) {
				AsyncTaskCompat.executeParallel(ggs = new GetGoodsSearch());
			}
		}
		return parentView;
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		if (arg1 != 0) {
			// The offset is a third of the width times position plus fraction; widthPixels/3 is
			// integer division first, e.g. 1080 px, position 0, offset 0.5 gives 360 * 0.5 = 180
			// px.
			tabUnderLine.setTranslationX(dm.widthPixels/3*(arg0+arg1));
		} else {
			tabUnderLine.setTranslationX(dm.widthPixels/3*arg0);
		}
	}
	@Override
	public void onPageSelected(int arg0) {
		((RadioButton)radioGroup.getChildAt(arg0)).setChecked(true);
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Unknown ids move no page, but in every case both filter popups are dismissed afterwards,
		// casting pages 0 and 1 to their concrete types.
		switch (checkedId) {
		case R.id.exchange_tab_1: {
			viewpager.setCurrentItem(0);
		} break;
		case R.id.exchange_tab_2: {
			viewpager.setCurrentItem(1);
		} break;
		case R.id.exchange_tab_3: {
			viewpager.setCurrentItem(2);
		} break;
		}
		((ExchangeProductFragment2)adapter.getItem(0)).dismissPopupWindow();
		((ExchangeCouponFragment2)adapter.getItem(1)).dismissPopupWindow();
	}
	private class Adapter extends FragmentPagerAdapter {
		/**
		 * Fragments are cached by position and read directly as adapter.fragments by the fetch
		 * task and the location listener.
		 */
		private Fragment [] fragments = new Fragment[3];
		public Adapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			Fragment f = fragments[position];
			if (f == null) {
				switch (position) {
				case 0: {
					// The product and coupon pages are wired to this fragment when created;
					// instantiateItem repeats the wiring for restored instances.
					f = fragments[position] = new ExchangeProductFragment2();
					((ExchangeProductFragment2)fragments[position]).setProductReLocationListener(
							MainExchangeFragment2.this);
					((ExchangeProductFragment2)fragments[position]).setOnReloadListener(MainExchangeFragment2.this);
				} break;
				case 1: {
					f = fragments[position] = new ExchangeCouponFragment2();
					((ExchangeCouponFragment2)fragments[position]).setCouponReLocationListener(
							MainExchangeFragment2.this);
					((ExchangeCouponFragment2)fragments[position]).setOnReloadListener(MainExchangeFragment2.this);
				} break;
				case 2: {
					f = fragments[position] = new ExchangeWithdrawalFragment2();
				} break;
				}
			}
			return f;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After recreation the pager shows restored pages, so the cached array must point at them.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			fragments[position] = f;
			// A restored page did not pass through getItem, so the listener setup done there is
			// repeated here.
			if (f instanceof ExchangeProductFragment2) {
				((ExchangeProductFragment2)f).setProductReLocationListener(MainExchangeFragment2.this);
				((ExchangeProductFragment2)f).setOnReloadListener(MainExchangeFragment2.this);
			} else if (f instanceof ExchangeCouponFragment2) {
				((ExchangeCouponFragment2)f).setCouponReLocationListener(MainExchangeFragment2.this);
				((ExchangeCouponFragment2)f).setOnReloadListener(MainExchangeFragment2.this);
			}
			return f;
		}
		@Override
		public int getCount() {
			return fragments.length;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ExchangeFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ExchangeFragment"); 
	}
	private void baiduLocation() {
		// The client is built on the application context stored in onCreateView, so it does not
		// hold the activity.
		mLocationClient = new LocationClient(context);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		initLocation();
	}
	private void initLocation() {
		// Although a 1000 ms interval is set, MyLocationListener stops the client on its first
		// callback, so each start() runs until one location arrives.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("gcj02"); // 返回的定位结果坐标类型为gcj02
		option.setScanSpan(1000); // 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		option.setOpenGps(true); // 打开gps
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(false);
		option.setEnableSimulateGps(false);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		mLocationClient.setLocOption(option); // 设置定位参数
		mLocationClient.start(); // 调用此方法开始定位
	}
	/**
	 * 顶部搜索按钮，打开搜索页
	 */
	@Override
	public void onClick(View v) {
		// Opens the search page from the application context held in the context field.
		Intent intent = new Intent(context, ExchangeSearchActivity.class);
		startActivity(intent);
	}
	/**
	 * CouponReLocationListener接口的实现
	 */
	@Override
	public void onCouponReLocation() {
		// Restarting reuses the options from initLocation; the next callback pushes a new location
		// and stops the client again.
		mLocationClient.start();
	}
	/**
	 * ProductReLocationListener接口的实现
	 */
	@Override
	public void onProductReLocation() {
		mLocationClient.start();
	}
	/**
	 * OnReloadListener的实现
	 */
	@Override
	public void onReload() {
		if (ggs == null) {
			AsyncTaskCompat.executeParallel(ggs = new GetGoodsSearch());
		}
	}
	/**
	 * 获取筛选条件：附近、所有分类、所有价格
	 */
	private class GetGoodsSearch extends AsyncTask<Object, Object, JSONObject> {
		@Override
		protected JSONObject doInBackground(Object... params) {
			try {
				// Any failure, including an unparsable body, is caught and turns into a null
				// result.
				String result = HttpUtil.getJSON("https://www.screenlock-api.example/screensec/api/goodSearch/getGoodsSearch");
				return new JSONObject(result);
			} catch (Exception e) {
				Log.i("GetGoodsSearch", "doInBackground");
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			// On failure the pages still get the current lists, which may be empty, and ggs is
			// cleared so onReload can retry.
			if (result == null) {
				((ExchangeProductFragment2)adapter.fragments[0]).setFilterList(
						filterVicinityList, filterTypeList, filterPriceList);
				((ExchangeCouponFragment2)adapter.fragments[1]).setFilterList(
						filterVicinityList, filterTypeList, filterPriceList);
				ggs = null;
				return;
			}
			try {
				if ("success".equals(result.optString("result"))) {
					// Areas, types and prices come from three named arrays; if one is missing,
					// length() throws, the catch logs it, and lists filled earlier keep their
					// entries.
					JSONArray filterVicinityArray1 = result.optJSONArray("atListJson");
					JSONArray filterTypeArray = result.optJSONArray("inListJson");
					JSONArray filterPriceArray = result.optJSONArray("citListJson");
					
					for (int i = 0; i < filterVicinityArray1.length(); i++) {
						FilterVicinity filterVicinity = new FilterVicinity();
						filterVicinity.name = filterVicinityArray1.optJSONObject(i).optString("areaName");
						filterVicinity.filterVicinity2List = new ArrayList<FilterVicinity2>();
						JSONArray filterVicinityArray2 = filterVicinityArray1.optJSONObject(i).optJSONArray("secondMenu");
						// Only the first area gets an extra "全部范围" entry at index 0, with empty
						// coordinates and scope.
						if (i==0) {
							FilterVicinity2 filterVicinity2 = new FilterVicinity2();
							filterVicinity2.name = "全部范围";
							filterVicinity2.latitude = "";
							filterVicinity2.longitude = "";
							filterVicinity2.scope = "";
							filterVicinity.filterVicinity2List.add(0,filterVicinity2);
						}
						for (int j = 0; j < filterVicinityArray2.length(); j++) {
							FilterVicinity2 filterVicinity2 = new FilterVicinity2();
							filterVicinity2.name = filterVicinityArray2.optJSONObject(j).optString("areaName");
							filterVicinity2.latitude = filterVicinityArray2.optJSONObject(j).optString("latitude");
							filterVicinity2.longitude = filterVicinityArray2.optJSONObject(j).optString("longitude");
							filterVicinity2.scope = filterVicinityArray2.optJSONObject(j).optString("scope");
							
							filterVicinity.filterVicinity2List.add(filterVicinity2);
						}
						filterVicinityList.add(filterVicinity);
					}
					
					for (int i = 0; i < filterTypeArray.length(); i++) {
						FilterType filterType = new FilterType();
						filterType.iid = filterTypeArray.optJSONObject(i).optInt("iid");
						filterType.name = filterTypeArray.optJSONObject(i).optString("industryName");
						filterTypeList.add(filterType);
					}
					// The "所有分类" entry with iid -1 is inserted at the front after the loop, e.g.
					// server types [A, B] become [all, A, B].
					FilterType filterType = new FilterType();
					filterType.iid = -1;
					filterType.name = "所有分类";
					filterTypeList.add(0,filterType);
					for (int i = 0; i < filterPriceArray.length(); i++) {
						FilterPrice filterPrice = new FilterPrice();
						filterPrice.min = filterPriceArray.optJSONObject(i).optInt("min");
						filterPrice.max = filterPriceArray.optJSONObject(i).optInt("max");
						filterPrice.name = filterPriceArray.optJSONObject(i).optString("text");
						filterPriceList.add(filterPrice);
					}
					// The "所有价格" entry uses -1 for both min and max and is likewise placed first.
					FilterPrice filterPrice = new FilterPrice();
					filterPrice.max = -1;
					filterPrice.min = -1;
					filterPrice.name = "所有价格";
					filterPriceList.add(0,filterPrice);
					
					((ExchangeProductFragment2)adapter.fragments[0]).setFilterList(
							filterVicinityList, filterTypeList, filterPriceList);
					((ExchangeCouponFragment2)adapter.fragments[1]).setFilterList(
							filterVicinityList, filterTypeList, filterPriceList);
				} else {
					// When the result is not "success", a toast is shown and the pages are not
					// updated.
					Toast.makeText(context, "筛选列表获取失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Log.i("《GetGoodsSearch》", "onPostExecute");
				e.printStackTrace();
			}
			// Cleared after success, failure or exception, so a later onReload can fetch again.
			ggs = null;
		}
	}
	/**
	 * The filter beans are inner classes of this fragment, so each instance keeps a reference to
	 * it; the name field they all set is inherited from the FilterList bean.
	 */
	public class Filter extends com.quasanix.screenlock.bean.FilterList {
	}
	public class FilterVicinity extends Filter {
		/**
		 * Second-level areas listed under one first-level area.
		 */
		List<FilterVicinity2> filterVicinity2List;
	}
	public class FilterVicinity2 extends Filter {
		String latitude;
		String longitude;
		String scope;
	}
	public class FilterType extends Filter {
		int iid;
	}
	public class FilterPrice extends Filter {
		int max;
		int min;
	}
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// GPS and network fixes both send latitude and longitude as decimal strings; any other
			// location type sends empty strings to both pages.
			switch (location.getLocType()) {
			case BDLocation.TypeGpsLocation: {
				String latitude = String.valueOf(location.getLatitude());
				String longitude = String.valueOf(location.getLongitude());
				((ExchangeProductFragment2)adapter.fragments[0]).setLocation(latitude, longitude);
				((ExchangeCouponFragment2)adapter.fragments[1]).setLocation(latitude, longitude);
			} break;
			case BDLocation.TypeNetWorkLocation: {
				String latitude = String.valueOf(location.getLatitude());
				String longitude = String.valueOf(location.getLongitude());
				((ExchangeProductFragment2)adapter.fragments[0]).setLocation(latitude, longitude);
				((ExchangeCouponFragment2)adapter.fragments[1]).setLocation(latitude, longitude);
			} break;
			default: {
				((ExchangeProductFragment2)adapter.fragments[0]).setLocation("", "");
				((ExchangeCouponFragment2)adapter.fragments[1]).setLocation("", "");
			} break;
			}
			// Stopping after every callback makes the client deliver one result per start().
			mLocationClient.stop();
		}
	}
}
