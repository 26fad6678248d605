/*
 * Hosts the app's four main tabs as fragments and runs an update check on start. The three
 * parallel arrays are read by index, so a tab's title, fragment class and icon must share a
 * position. The title is also the tab tag used to find fragments again in onActivityResult, which
 * forwards photo results to the fourth tab and a city change to the first two. Back must be
 * pressed twice within two seconds to leave.
 */
package com.quasanix.screenlock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.fragment.ExchangeFragment;
import com.quasanix.screenlock.fragment.HomeFragment;
import com.quasanix.screenlock.fragment.InterestingShoppingFragment;
import com.quasanix.screenlock.fragment.MyFragment;
import com.quasanix.screenlock.util.CheckUpdateUtils;

public class MainActivity extends BaseActivity {

	/**
	 * Request codes for results this activity receives: the first three go to the fourth tab, and
	 * the last signals a city change.
	 */
	public static final int TAKE_CAMERA = 0;
	public static final int TAKE_ALBUM = 1;
	public static final int TAKE_CROP = 2;
	public static final int TAKE_CITY = 3;

	private Toast mExitToast;
	private String[] mTabHostTitle = { "首页", "趣换", "趣购", "我的" };
	private Class[] mTabHostFragment = { HomeFragment.class, ExchangeFragment.class, InterestingShoppingFragment.class,
			MyFragment.class };
	private int[] mTabHostIcon = { R.drawable.selector_home_tab, R.drawable.selector_exchange_tab,
			R.drawable.selector_interesting_shopping_tab, R.drawable.selector_my_tab };
	private CheckUpdateUtils mCheckUpdateUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mCheckUpdateUtils = new CheckUpdateUtils(this, serverImpl, true);
		mCheckUpdateUtils.check_update();

		initTabHost();

		mExitToast = Toast.makeText(context, "再按一次退出", Toast.LENGTH_SHORT);

	}

	private void initTabHost() {
		FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(context, getSupportFragmentManager(), R.id.fl_tabhost_content);
		// ARGB colour: white with alpha 0xee, so the tab bar is slightly translucent.
		tabHost.getTabWidget().setBackgroundColor(0xeeffffff);
		tabHost.getTabWidget().setDividerDrawable(null);
		for (int i = 0; i < mTabHostTitle.length; i++) {
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(mTabHostTitle[i]);
			TextView tvTabIndicator = (TextView) getLayoutInflater().inflate(R.layout.tab_indicator, null);
			tvTabIndicator.setText(mTabHostTitle[i]);
			tvTabIndicator.setCompoundDrawablesWithIntrinsicBounds(0, mTabHostIcon[i], 0, 0);
			tabSpec.setIndicator(tvTabIndicator);
			tabHost.addTab(tabSpec, mTabHostFragment[i], null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case TAKE_CAMERA:
		case TAKE_ALBUM:
		case TAKE_CROP:
			// Finds the fragment by its title tag and hands it the camera, album or crop result.
			MyFragment mMyFragment = (MyFragment) getSupportFragmentManager().findFragmentByTag(mTabHostTitle[3]);
			mMyFragment.onActivityResult(requestCode, resultCode, data);
			break;
		case TAKE_CITY:
			// A city change goes to both the home and the exchange tab, each only when the
			// fragment manager currently holds it.
			HomeFragment mHomeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(mTabHostTitle[0]);
			if (mHomeFragment != null) {
				mHomeFragment.changeCity();
			}
			ExchangeFragment mExchangeFragment = (ExchangeFragment) getSupportFragmentManager().findFragmentByTag(
					mTabHostTitle[1]);
			if (mExchangeFragment != null) {
				mExchangeFragment.changeCity();
			}
		default:
			break;
		}

	}

	/**
	 * Set by the first back press and cleared by mRunnable 2000 ms later; a second press while it
	 * is true exits.
	 */
	private boolean isExit = false;
	private Handler mHandler = new Handler();
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			isExit = false;
		}
	};

	@Override
	public void onBackPressed() {
		if (isExit) {
			mExitToast.cancel();
			// Cancels the hint toast so it does not linger, then finishes with RESULT_OK.
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			isExit = true;
			mExitToast.show();
			mHandler.postDelayed(mRunnable, 2000);
		}
	}
}
