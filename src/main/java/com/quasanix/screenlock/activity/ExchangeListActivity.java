/*
 * Hosts three exchange tabs (coupons, products and withdrawal) and swaps one fragment at a time
 * into fl_exchange_content as the radio group changes. A filter list is fetched once from the
 * server and handed to both the coupon and product fragments. A location fix from the Baidu
 * location client goes to the same two fragments. The client starts in onCreate and stops itself
 * after its first callback, and location() asks for another fix. Switching tabs or tapping the
 * radio group closes any popup the coupon or product fragment has open.
 */
package com.quasanix.screenlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.ExchangeFilterList;
import com.quasanix.screenlock.fragment.ExchangeCouponFragment;
import com.quasanix.screenlock.fragment.ExchangeProductFragment;
import com.quasanix.screenlock.fragment.ExchangeWithdrawalFragment;
import com.quasanix.screenlock.server.ServerCallbackListener;

/**
 * 兑换商品界面
 */
public class ExchangeListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,OnClickListener{
	private RadioGroup mTypeButtonRg;
	private Fragment mWithdrawalFragment;// 提现碎片对象
	private ExchangeCouponFragment mCouponFragment;// 优惠券碎片对象
	private ExchangeProductFragment mProductFragment;// 实物产品碎片对象
	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_list);
		initView();
        baiduLocation();
        initLocation();
	}

	private void initView() {
		mTypeButtonRg = (RadioGroup) findViewById(R.id.rl_type_button);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_search).setOnClickListener(this);
		mTypeButtonRg.setOnClickListener(this);
		mTypeButtonRg.setOnCheckedChangeListener(this);
		// The three fragments are created once and reused, so each replace shows the same instance
		// again.
		mCouponFragment = new ExchangeCouponFragment();
		mProductFragment = new ExchangeProductFragment();
		mWithdrawalFragment = new ExchangeWithdrawalFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The coupon tab is shown by default, before any radio button has been checked in code.
		fragmentTransaction.replace(R.id.fl_exchange_content, mCouponFragment);
		fragmentTransaction.commit();
		loadExchangeFilterList();
		// A "type" of 15 checks the left button and 16 the center one; checking fires
		// onCheckedChanged, which commits its own replace. Any other value, including the -1
		// default, keeps the coupon fragment from the transaction above.
		int type = getIntent().getIntExtra("type",-1);
		switch (type) {
		case 15:
			mTypeButtonRg.check(R.id.tv_type_left_button);
			break;
		case 16:
			mTypeButtonRg.check(R.id.tv_type_center_button);
			break;
		}
	}
	
	/**
	 * 从服务端获取兑换筛选列表
	 */
	public void loadExchangeFilterList(){
		serverImpl.getExchangeFilterList(new ServerCallbackListener<ExchangeFilterList>() {
			@Override
			public void onSuccess(ExchangeFilterList data) {
				// Both fragments get the same filter object; on failure each gets null instead, so
				// both must cope with a missing list.
				mCouponFragment.setExchangeFilterList(data);
				mProductFragment.setExchangeFilterList(data);
			}
			
			@Override
			public void onFailure(String message) {
				mCouponFragment.setExchangeFilterList(null);
				mProductFragment.setExchangeFilterList(null);
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A new transaction is begun on each change, because a committed transaction cannot be
		// reused.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			
		switch (checkedId) {
		case R.id.tv_type_left_button:
			fragmentTransaction.replace(R.id.fl_exchange_content, mCouponFragment);
			break;
		case R.id.tv_type_center_button:
			fragmentTransaction.replace(R.id.fl_exchange_content, mProductFragment);
			break;
		case R.id.tv_type_right_button:
			fragmentTransaction.replace(R.id.fl_exchange_content, mWithdrawalFragment);
			break;
		}
		// An unlisted checkedId commits an empty transaction and leaves the current fragment in
		// place.
		fragmentTransaction.commit();
		//互相切换的时候都要消失
		mCouponFragment.dismissPopupWindow();
		mProductFragment.dismissPopupWindow();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_search:
			Intent intent=new Intent(context,ExchangeHotSearchActivity.class);
			intent.putExtra("from", SearchResultActivity.FROM_EXCHANGE_SEARCH);
			startActivity(intent);
			break;
		default:
			// Only the radio group reaches this branch, as it is the only other view given this
			// listener.
			mCouponFragment.dismissPopupWindow();
			mProductFragment.dismissPopupWindow();
			break;
		}
		
		
	}
	
	
	private void baiduLocation() {
		mLocationClient = new LocationClient(context);
		mMyLocationListener = new MyLocationListener();
        //注册监听  
		mLocationClient.registerLocationListener(mMyLocationListener);
	}
	
	/**
	 * Asks for high-accuracy fixes in gcj02 coordinates every 1000 ms, with address, description
	 * and nearby POI data; the start() at the end begins the first request.
	 */
	private void initLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //设置定位模式为高精度

        option.setCoorType("gcj02");
        //设置返回经纬度坐标类型，gcj02：国测局坐标

        option.setScanSpan(1000);
        //设置发起定位请求的间隔，单位ms

        option.setIsNeedAddress(true);
        //设置需要地址信息

        option.setOpenGps(true);
        //设置使用gps

        option.setLocationNotify(true);
        //设置GPS有效时输出GPS结果

        option.setIgnoreKillProcess(false);
        //设置在stop的时候不忽略杀死定位进程

        option.setEnableSimulateGps(false);
        //设置不接收gps仿真结果

        option.setIsNeedLocationDescribe(true);
        //设置需要位置描述信息

        option.setIsNeedLocationPoiList(true);
        //设置需要周边poi列表
        mLocationClient.setLocOption(option);
        mLocationClient.start();
		}
	
	public void location(){
		 // Stopping a running client first makes start() begin a fresh cycle, since the listener
		 // stops the client after each fix.
		 if(mLocationClient.isStarted()){
			 mLocationClient.stop();
		 }
		 mLocationClient.start();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the listener and stops the client before the base class tears the screen
		// down.
		mLocationClient.unRegisterLocationListener(mMyLocationListener);
		mLocationClient.stop();
		super.onDestroy();
	}
	
	
	
	/**
	 * 百度地图定位类
	 *
	 */
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			String longitude = "";
			String latitude = "";
			// Only GPS and network fixes give coordinates; any other result type passes empty
			// strings to both fragments.
			switch (location.getLocType()) {
			case BDLocation.TypeGpsLocation:
			case BDLocation.TypeNetWorkLocation:
				longitude = String.valueOf(location.getLongitude());
				latitude = String.valueOf(location.getLatitude());
				break;
			}
			mCouponFragment.setLocation(longitude, latitude);
			mProductFragment.setLocation(longitude, latitude);
			// Stopping after the first callback turns the 1000 ms interval into a single fix per
			// start.
			mLocationClient.stop();
		}
	}
}
