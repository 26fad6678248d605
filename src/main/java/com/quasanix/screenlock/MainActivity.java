/*
 * Hosts the main screen: four tabs with a custom action bar that shows a city label, a notice icon
 * and a search control. Startup is a chain of activities started for result: a guide page on first
 * run (request 0), then a welcome page (1), then a sign-in page (3) if no uid is stored, and only
 * after these succeed does initUI build the screen. Tab fragments are created lazily, cached, and
 * hidden or shown rather than replaced. A location listener fills the city once and stops the
 * client. Exit paths set settings to null, which the listener reads as a signal to stop.
 */
package com.quasanix.screenlock;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quasanix.screenlock.exchange.MainExchangeFragment2;
import com.quasanix.screenlock.home.MainHomeFragment;
import com.quasanix.screenlock.me.MainMeFragment;
import com.quasanix.screenlock.me.account.MobileCheck;
import com.quasanix.screenlock.more.MainMoreFragment;
import com.quasanix.screenlock.notice.NoticePushActivity;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends BaseMainActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Time of the last Back press in milliseconds; it starts at 0, so the first press always shows
	 * the exit tip.
	 */
	private long exitTime;
	/**
	 * Cached tab fragments by index: 0 home, 1 exchange, 2 me, 3 more.
	 */
	private Fragment[] fragments = new Fragment[4];
	/**
	 * Fragment shown now; it is hidden on the next tab switch.
	 */
	private Fragment curFragment = null;

	public MyLocationListener mMyLocationListener;

	private LocationClient mLocationClient;

	private MainActivityPushIconImpl pushImpl;

	private Settings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 开启定位
		baiduLocation();

		settings = new Settings(getApplicationContext());
		// No UI is built here; initUI runs only from onActivityResult once the guide, welcome or
		// sign-in chain returns RESULT_OK.
		if (settings.isFirstRun()) {
			// 启动引导页
			startActivityForResult(new Intent(getApplicationContext(),
					GuiderActivity.class), 0);
		} else {
			// 启动欢迎页面
			startActivityForResult(new Intent(getApplicationContext(),
					WelcomeActivity.class), 1);
		}
	}

	/**
	 * 设置标题，并切换标题栏中消息、城市、搜索控件的显示
	 */
	@Override
	public void setTitle(int titleId) {
		// Needs the custom action bar view that initUI sets, so this works only after initUI has
		// run.
		super.setTitle(titleId);

		// 获得自定义actionbar
		View customView = getActionBar().getCustomView();
		TextView txtTitle = (TextView) customView
				.findViewById(android.R.id.title);
		txtTitle.setText(titleId);
		// The home title shows the notice button and the city label, the exchange title shows only
		// search, and any other title hides all three.
		if (titleId == R.string.app_name) {
			customView.findViewById(android.R.id.button1).setVisibility(
					View.VISIBLE);
			customView.findViewById(android.R.id.icon).setVisibility(
					View.VISIBLE);
			customView.findViewById(R.id.search).setVisibility(View.GONE);
		} else if (titleId == R.string.main_tab_exchange) {
			customView.findViewById(android.R.id.button1).setVisibility(
					View.GONE);
			customView.findViewById(android.R.id.icon).setVisibility(View.GONE);
			customView.findViewById(R.id.search).setVisibility(View.VISIBLE);
		} else {
			customView.findViewById(android.R.id.button1).setVisibility(
					View.GONE);
			customView.findViewById(android.R.id.icon).setVisibility(View.GONE);
			customView.findViewById(R.id.search).setVisibility(View.GONE);
		}
	}

	private void initUI() {
		// 检测是否首次显示引导对话框
		if (settings.isFirstGuider()) {
					
			GuiderDialog dlg=	new GuiderDialog(MainActivity.this);
					dlg.show();
			
			
		}

		// 弹出市场评论
		if (settings.getMarket()) {
			// The market dialog needs both flags to be true.
			if (settings.isMarket()) {
				new MarketDialog(MainActivity.this).show();
			}
		}
		ActionBar actionBar = getActionBar();
		// Must run before the lookups below and before the home tab is checked, because that check
		// calls setTitle, which reads this custom view.
		actionBar.setCustomView(R.layout.actionbar_home);
		CheckedTextView icon = (CheckedTextView) actionBar.getCustomView()
				.findViewById(android.R.id.button1);
		icon.setOnClickListener(this);
		this.pushImpl = new MainActivityPushIconImpl(icon);// 注册消息广播，改变消息小红点
		// initUI runs from onActivityResult, before the activity's own onResume; the reg flag
		// inside pushImpl makes the later onResume skip a second registration.
		this.pushImpl.onResume(this);

		actionBar.getCustomView().findViewById(android.R.id.icon)
				.setOnClickListener(this);// 点击顶部城市栏
		String userCity = settings.getUserInfo("userCity");

		// With no saved city, location is started and the listener fills the label later.
		if (TextUtils.isEmpty(userCity)) {
			initLocation();

		} else {
			((TextView) getActionBar().getCustomView().findViewById(
					android.R.id.icon)).setText(userCity);
		}

		// Set before the home tab is checked: that check adds the home fragment into R.id.content,
		// which must already exist.
		setContentView(R.layout.activity_main);
		RadioGroup main_tab = (RadioGroup) this.findViewById(R.id.main_tab);
		main_tab.setOnCheckedChangeListener(this);
		((RadioButton) main_tab.findViewById(R.id.main_tab_home)).setChecked(true);

		// 检测更新
		CheckUpdate cup = new CheckUpdate();

		cup.check_update(this);

		// 获取userinfo的手机验证字段
		String mobilecheck = settings.getUserInfo("mobilecheck");

		// && binds tighter than ||, so the dialog shows when the value is empty or parses to
		// anything but 1; for example "0" shows it and "1" does not.
		if (!TextUtils.isEmpty(mobilecheck)
				&& Integer.parseInt(mobilecheck) != 1 || TextUtils.isEmpty(mobilecheck)) {
			new MobileCheck(this).show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are 0 for guide, 1 for welcome, 2 for the city picker and the notice list,
		// and 3 for sign-in.
		switch (requestCode) {
		// 引导页返回
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				// 启动欢迎页面
				startActivityForResult(new Intent(getApplicationContext(),
						WelcomeActivity.class), 1);
			} else {
				finish();
			}
			break;
		// 欢迎页返回
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// No stored uid means the user must sign in first; initUI waits for that result.
				if (settings.getUid() == null) {
					startActivityForResult(new Intent(getApplicationContext(),
							EnterActivity.class), 3);
				} else {

					initUI();
				}
			} else {
				// 欢迎退出时执行
				finish();
			}
			break;
		// 选中城市返回
		case 2:
			// Both the city picker and the notice list return with code 2; only RESULT_OK rereads
			// the saved city.
			if (resultCode == Activity.RESULT_OK) {
				String userCity = settings.getUserInfo("userCity");
				if (TextUtils.isEmpty(userCity)) {
					initLocation();

				} else {
					((TextView) getActionBar().getCustomView().findViewById(
							android.R.id.icon)).setText(userCity);
				}
			}
			break;
			// 注册返回
		case 3:

			if (resultCode == Activity.RESULT_OK) {

				initUI();
			} else {
				finish();
				// A null settings tells the location listener to stop the client.
				settings=null;
			}
			break;

		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Fragment fragment = null;
		// Each tab logs an analytics event, creates its fragment once, and sets the title, which
		// also toggles the action bar controls.
		switch (checkedId) {
		case R.id.main_tab_home:
			MobclickAgent.onEvent(getApplicationContext(), "11");

			fragment = fragments[0];
			if (fragment == null) {
				fragments[0] = fragment = new MainHomeFragment();
			}
			setTitle(R.string.app_name);
			break;
		case R.id.main_tab_exchange:
			MobclickAgent.onEvent(getApplicationContext(), "12");

			fragment = fragments[1];
			if (fragment == null) {
				fragments[1] = fragment = new MainExchangeFragment2();
			}
			setTitle(R.string.main_tab_exchange);
			break;
		case R.id.main_tab_me:
			MobclickAgent.onEvent(getApplicationContext(), "13");

			fragment = fragments[2];
			if (fragment == null) {
				fragments[2] = fragment = new MainMeFragment();
			}
			setTitle(R.string.main_tab_me);
			break;
		case R.id.main_tab_more:
			MobclickAgent.onEvent(getApplicationContext(), "14");

			fragment = fragments[3];
			if (fragment == null) {
				fragments[3] = fragment = new MainMoreFragment();
			}
			setTitle(R.string.main_tab_more);
			break;
		default:
			// An unknown id leaves fragment null, so the method returns before the transaction.
			return;
		}
		FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
		// Hiding instead of replacing keeps each cached fragment's views alive between switches.
		if (curFragment != null) {
			tr.hide(curFragment);
		}
		if (fragment.isAdded()) {
			tr.show(fragment);
		} else {
			tr.add(R.id.content, fragment);
		}
		// Allowing state loss avoids an exception if the commit comes after the state is saved.
		tr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commitAllowingStateLoss();
		curFragment = fragment;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			// Two presses within 1500 ms exit: a press at 10000 shows the tip, and a press at
			// 11200 (gap 1200) finishes; a press at 12000 (gap 2000) would show the tip again.
			if ((currentTime - exitTime) > 1500) {
				Toast.makeText(this, R.string.exit_tip, Toast.LENGTH_SHORT)
						.show();
				exitTime = currentTime;
			} else {
				finish();
				settings=null;
			}
			// Back is consumed in both branches, so the default Back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String cmd = intent.getStringExtra("cmd");
		// A "logout" command delivered to this running activity closes it.
		if ("logout".equals(cmd)) {
			finish();
			settings=null;
			System.gc();
		}
	}

	/**
	 * 此处不保存状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Creates and registers the listener only; the client starts in initLocation.
	 */
	private void baiduLocation() {

		this.mLocationClient = new LocationClient(getApplicationContext());
		this.mMyLocationListener = new MyLocationListener();
		this.mLocationClient.registerLocationListener(mMyLocationListener);
	}

	/**
	 * Asks for high-accuracy, gcj02 coordinates, address and POI data at 1000 ms intervals; the
	 * listener stops the client after its first result, so repeats end there.
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 设置定位模式为高精度
		option.setCoorType("gcj02");
		// 设置返回的定位结果坐标系
		int span = 1000;
		option.setScanSpan(span);
		// 设置发起连续定位请求的间隔
		option.setIsNeedAddress(true);
		// 设置需要地址信息
		option.setOpenGps(true);
		// 设置使用gps
		option.setLocationNotify(true);
		// 设置gps有效时输出GPS结果
		option.setIgnoreKillProcess(false);
		// 设置stop的时候杀死定位进程
		option.setEnableSimulateGps(false);
		// 设置不使用gps仿真结果
		option.setIsNeedLocationDescribe(true);
		// 设置需要位置语义化结果
		option.setIsNeedLocationPoiList(true);
		// 设置需要POI结果
		mLocationClient.setLocOption(option);
		mLocationClient.start();

	}

	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// settings is null after an exit path, so the client stops without touching the UI.
			if (settings == null) {
				mLocationClient.stop();
				return;
			}
			// GPS and network results give a city; they and every other type, which falls back to
			// a fixed default city, store it under "userCity" and stop the client.
			switch (location.getLocType()) {
			// GPS定位结果
			case BDLocation.TypeGpsLocation:
				((TextView) getActionBar().getCustomView().findViewById(
						android.R.id.icon)).setText(location.getCity());
				settings.modifyUserInfo("userCity", location.getCity());
				mLocationClient.stop();
				break;
			// 网络定位结果
			case BDLocation.TypeNetWorkLocation:
				((TextView) getActionBar().getCustomView().findViewById(
						android.R.id.icon)).setText(location.getCity());
				settings.modifyUserInfo("userCity", location.getCity());
				mLocationClient.stop();
				break;

			default:
				// 定位失败时使用默认城市
				((TextView) getActionBar().getCustomView().findViewById(
						android.R.id.icon)).setText("汕头市");
				settings.modifyUserInfo("userCity", "汕头市");
				mLocationClient.stop();
				break;

			}
		}

	}

	@Override
	public void onClick(View v) {
		// The city label opens the city picker and the notice button opens the notice list; both
		// use request 2, so returning rereads the city.
		switch (v.getId()) {
		case android.R.id.icon:
			startActivityForResult(new Intent(getApplicationContext(),
					UserCitySelectActivity.class), 2);
			break;
		case android.R.id.button1:
			// 跳转列表
			startActivityForResult(new Intent(getApplicationContext(),
					NoticePushActivity.class), 2);
			break;
		}
	}

	

	

	@Override
	protected void onResume() {
		super.onResume();
		// pushImpl is null until initUI runs.
		if (this.pushImpl != null) {
			this.pushImpl.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (this.pushImpl != null) {
			this.pushImpl.onPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Listener is removed before stopping, so no late result reaches this finished activity.
		mLocationClient.unRegisterLocationListener(mMyLocationListener);
		mLocationClient.stop();
		super.onDestroy();
	}

}
