/*
 * Shows two swipeable history pages, money and coin, under two tab labels, with a divider that
 * slides beneath the active label. The divider is two thirds of a tab wide and is shifted by a
 * fixed margin so that it sits centered in its tab. mOffset is computed once in onCreate. It
 * serves both as the divider width and as the input to that margin in onPageScrolled, while
 * onPageSelected recolors the labels by page index.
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
import com.quasanix.screenlock.fragment.CoinHistoryFragemt;
import com.quasanix.screenlock.fragment.MoneyHistoryFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付明细
 */
public class PaymentDetailsActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private ViewPager mViewPager;
	private View divider;
	/**
	 * The divider width in pixels, set in onCreate and read on every scroll callback.
	 */
	private int mOffset;

	private TextView mMoneyTv, mCoinTv;
	private MyFragmentPagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_details);

		findViewById(R.id.iv_back).setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.vp_content);
		divider = findViewById(R.id.divider);
		mMoneyTv = (TextView) findViewById(R.id.tv_money);
		mCoinTv = (TextView) findViewById(R.id.tv_coin);
		mMoneyTv.setOnClickListener(this);
		mCoinTv.setOnClickListener(this);

		List<Fragment> fragments = new ArrayList<Fragment>();
		Fragment moneyFragment = new MoneyHistoryFragment();
		fragments.add(moneyFragment);
		Fragment coinFragment = new CoinHistoryFragemt();
		fragments.add(coinFragment);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) divider.getLayoutParams();
		// 2/3 , 1/3 for ends
		mOffset = application.getDisplayMetrics().widthPixels * 2 / (fragments.size() * 3);
		lp.width = mOffset;

		mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(PaymentDetailsActivity.this);
		mMoneyTv.setTextColor(0xffff8c10);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_money:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.tv_coin:
			mViewPager.setCurrentItem(1);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (positionOffset != 0) {// 滑动或抬起手指
			// The second term centers the divider in its tab: (1080 / 2 − 360) / 2 = 90. On page 0
			// the divider spans 90 to 450, and on page 1 it starts at 540 + 90 = 630. The fixed
			// halving of the width holds only for exactly two pages.
			divider.setTranslationX(application.getDisplayMetrics().widthPixels / mAdapter.getCount() * (position + positionOffset)
					+ (application.getDisplayMetrics().widthPixels / 2 - mOffset) / 2);
		} else {
			divider.setTranslationX(application.getDisplayMetrics().widthPixels / mAdapter.getCount() * position
					+ (application.getDisplayMetrics().widthPixels / 2 - mOffset) / 2);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Index 0 is the money label and 1 is the coin label, matching the tab clicks in onClick.
		switch (position) {
		case 0:
			mMoneyTv.setTextColor(0xffff8c10);
			mCoinTv.setTextColor(getResources().getColorStateList(R.color.selector_555_ff8c10));
			break;
		case 1:
			mCoinTv.setTextColor(0xffff8c10);
			mMoneyTv.setTextColor(getResources().getColorStateList(R.color.selector_555_ff8c10));
			break;

		default:
			break;
		}
	}

}
