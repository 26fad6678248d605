/*
 * Keeps a three-page ViewPager and a RadioGroup of tabs in step. Checking a tab moves the pager,
 * and a page reached by swiping checks the radio button at the same child index. Pages are created
 * on demand by the inner FragmentPagerAdapter. Opening the screen clears the unread-push flag in
 * Settings.
 */
package com.quasanix.screenlock.notice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

/**
 * 消息列表（首页右上角消息按钮进入）：系统消息、商家优惠、交易消息三页，可点标签或左右滑动切换。
 * 打开后消息已读，首页的小红点在返回时熄灭。
 */
public class NoticePushActivity extends CustomActionBarActivity implements RadioGroup.OnCheckedChangeListener,
		ViewPager.OnPageChangeListener {

	private RadioGroup radioGroup;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("消息");
		setContentView(R.layout.activity_notice_push);

		// The flag is cleared on open, before any page shows, so it is already off when the user
		// goes back.
		new Settings(this).setPushMessage(false);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		viewPager = (ViewPager) findViewById(R.id.pager);
		radioGroup.setOnCheckedChangeListener(this);
		viewPager.setAdapter(new Adapter(getSupportFragmentManager()));
		viewPager.addOnPageChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Tab ids map to page indices 0, 1 and 2, in the same order that getItem builds the
		// fragments.
		switch (checkedId) {
		case R.id.notice_tab_system:
			viewPager.setCurrentItem(0);
			break;
		case R.id.notice_tab_discount:
			viewPager.setCurrentItem(1);
			break;
		case R.id.notice_tab_order:
			viewPager.setCurrentItem(2);
			break;
		}
	}

	/**
	 * Checking the button fires onCheckedChanged, which sets the page that is already current, so
	 * the loop stops there. The RadioGroup's children must be exactly the three buttons in page
	 * order, or this cast or index fails.
	 */
	@Override
	public void onPageSelected(int position) {
		((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
	}

	/**
	 * Scroll progress and state changes are not used.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class Adapter extends FragmentPagerAdapter {

		public Adapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 or 1 gives the order fragment. getCount limits positions
			// to 0..2.
			switch (position) {
			case 0:
				return new SystemNoticeFragment2();
			case 1:
				return new StoreDiscountFragment2();
			default:
				return new OrderHistoryFragment2();
			}
		}

		@Override
		public int getCount() {
			return 3;
		}
	}
}
