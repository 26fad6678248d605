/*
 * Hosts two history pages in a ViewPager under a two-button RadioGroup and keeps the two in step.
 * Checking a button moves the pager. Selecting a page checks its button, which runs
 * onCheckedChanged again. Each check slides an underline view from the previously checked button
 * to the new one. onCreate also turns off the push-message flag in Settings before building the
 * layout.
 */
package com.quasanix.screenlock.me.redpackage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

public class RedPackageHistoryActivity extends CustomActionBarActivity implements
		RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

	private RadioGroup tabs;
	private Adapter adapter;
	private View tab_underLine;
	private ViewPager viewpager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new Settings(getApplicationContext()).setPushMessage(false);

		setContentView(R.layout.activity_red_package_history);

		tab_underLine = findViewById(R.id.tab_underLine);

		tabs = (RadioGroup) findViewById(R.id.main_exchange_tab);
		((RadioButton) findViewById(R.id.exchange_tab_1)).setChecked(true);
		// The listener is attached only after the first tab is checked, so no animation runs at
		// start and the underline's tag stays null.
		tabs.setOnCheckedChangeListener(this);
		ViewGroup.LayoutParams params = tab_underLine.getLayoutParams();
		int tabCount = tabs.getChildCount();
		// Each tab gets an equal share of the screen width; for example, 1080 px over 2 tabs gives
		// an underline 540 px wide.
		params.width = getResources().getDisplayMetrics().widthPixels / tabCount;
		tab_underLine.setLayoutParams(params);

		viewpager = (ViewPager) findViewById(R.id.pager);
		adapter = new Adapter(getSupportFragmentManager());
		viewpager.addOnPageChangeListener(this);
		viewpager.setAdapter(adapter);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.exchange_tab_1:
			viewpager.setCurrentItem(0);
			break;
		case R.id.exchange_tab_2:
			viewpager.setCurrentItem(1);
			break;
		}

		int fromXDelta = 0;
		// The tag holds the last checked button; until one exists, the slide starts from offset 0.
		View tag = (View) tab_underLine.getTag();
		if (tag != null) {
			fromXDelta = tag.getLeft();
		}
		tag = group.findViewById(checkedId);
		int toXDelta = tag.getLeft();
		tab_underLine.setTag(tag);

		// Translation deltas are offsets from the underline's laid-out position, which fillAfter
		// never changes, so each button's left edge is used directly as the offset.
		TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
		animation.setDuration(300);
		animation.setFillAfter(true);
		tab_underLine.startAnimation(animation);
	}

	private class Adapter extends FragmentPagerAdapter {

		/**
		 * Fragments are created on first request and kept here. The array length, 2, is the page
		 * count, and positions match the button order used in onCheckedChanged.
		 */
		Fragment[] fs = new Fragment[2];

		public Adapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = fs[position];
			if (f == null) {
				switch (position) {
				case 0:
					f = fs[position] = new PersonHistoryFragment2();
					break;
				case 1:
					f = fs[position] = new SubordinateHistoryFragment2();
					break;
				}
			}
			return f;
		}

		@Override
		public int getCount() {
			return fs.length;
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Indexes RadioGroup children by page position, so the buttons must be the group's children in
	 * page order.
	 */
	@Override
	public void onPageSelected(int position) {
		((RadioButton) tabs.getChildAt(position)).setChecked(true);
	}

}
