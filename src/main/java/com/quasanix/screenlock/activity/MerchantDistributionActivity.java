/*
 * Shows a merchant's orders in two swipeable pages, all orders and pending orders, each with a tab
 * label, plus an underline that follows the pager. onCreate sizes the underline and highlights the
 * first label. Afterwards onPageScrolled moves the underline and onPageSelected recolours the
 * labels.
 */
package com.quasanix.screenlock.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.MyFragmentPagerAdapter;
import com.quasanix.screenlock.fragment.MerchantAllOrderFragment;
import com.quasanix.screenlock.fragment.MerchantPendingOrderFragment;

import java.util.ArrayList;
import java.util.List;

public class MerchantDistributionActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private MyFragmentPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private View divider;
	private TextView mAllTv;
	private TextView mPendingTv;
	private int mOffset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_distribution);

		findViewById(R.id.iv_back).setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.vp_content);
		divider = findViewById(R.id.divider);
		mAllTv = (TextView) findViewById(R.id.tv_all);
		mPendingTv = (TextView) findViewById(R.id.tv_pending);
		mAllTv.setOnClickListener(this);
		mPendingTv.setOnClickListener(this);

		List<Fragment> fragments = new ArrayList<Fragment>();

		Fragment fragment = new MerchantAllOrderFragment();
		fragments.add(fragment);
		Fragment fragment1 = new MerchantPendingOrderFragment();
		fragments.add(fragment1);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) divider.getLayoutParams();
		// The underline is two thirds of one tab wide: on a 1080 px screen with two fragments,
		// 1080*2/(2*3) = 360 px.
		mOffset = application.getDisplayMetrics().widthPixels * 2 / (fragments.size() * 3);
		lp.width = mOffset;

		mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(this);

		// The first page starts selected, so its label is highlighted before any page change
		// fires.
		mAllTv.setTextColor(0xffff8c10);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_all:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.tv_pending:
			mViewPager.setCurrentItem(1);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		if (arg1 != 0) {
			// The offset is tab width times the fractional position, plus a margin that centres
			// the underline in its tab; the margin uses half the screen, which is the tab width
			// for two pages. With 1080 px and mOffset 360, the margin is (540-360)/2 = 90, so page
			// 0 sits at 90, page 1 at 630, and halfway between at 360.
			divider.setTranslationX((application.getDisplayMetrics().widthPixels / mAdapter.getCount()) * (arg0 + arg1)
					+ (application.getDisplayMetrics().widthPixels / 2 - mOffset) / 2);
		} else {
			divider.setTranslationX((application.getDisplayMetrics().widthPixels / mAdapter.getCount()) * arg0
					+ (application.getDisplayMetrics().widthPixels / 2 - mOffset) / 2);
		}
	}

	@Override
	public void onPageSelected(int arg0) {
		switch (arg0) {
		case 0:
			// The selected label gets fixed orange, and the other label gets the colour selector
			// back.
			mAllTv.setTextColor(0xffff8c10);
			mPendingTv.setTextColor(getResources().getColorStateList(R.color.selector_555_ff8c10));
			break;
		case 1:
			mPendingTv.setTextColor(0xffff8c10);
			mAllTv.setTextColor(getResources().getColorStateList(R.color.selector_555_ff8c10));
			break;
		}
	}
}
