/*
 * Shows two favorites lists as pages of a ViewPager, with a RadioGroup of tabs above them and an
 * underline that slides under the checked tab. Checking a tab moves the pager, and swiping the
 * pager checks the matching tab, so both stay on the same index. The underline keeps the last
 * checked tab in its view tag so each slide starts where the previous one ended.
 */
package com.quasanix.screenlock.me;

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

public class FavoritesActivity extends CustomActionBarActivity
		implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

	private View tab_underLine;
	private RadioGroup tabs;
	private ViewPager viewpager;
	private Adapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);

		tab_underLine = findViewById(R.id.tab_underLine);
		tabs = (RadioGroup) findViewById(R.id.main_exchange_tab);
		tabs.setOnCheckedChangeListener(this);
		ViewGroup.LayoutParams layoutParams = tab_underLine
				.getLayoutParams();
		int count = tabs.getChildCount();
		// Each tab gets an equal share of the screen width: on a 1080 px screen with two tabs the
		// underline is 540 px wide.
		layoutParams.width = (getResources().getDisplayMetrics().widthPixels - 0)
				/ count;
		tab_underLine.setLayoutParams(layoutParams);
		viewpager = (ViewPager) findViewById(R.id.pager);
		adapter = new Adapter(getSupportFragmentManager());
		viewpager.addOnPageChangeListener(this);
		viewpager.setAdapter(adapter);
	}

	private class Adapter extends FragmentPagerAdapter {
		/**
		 * Fragments are cached here by page index once built, and the array length fixes the page
		 * count at two.
		 */
		Fragment[] fs = new Fragment[2];

		public Adapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fs.length;
		}

		@Override
		public Fragment getItem(int index) {
			// A page's fragment is created only on its first request; an index other than 0 or 1
			// would return null.
			Fragment f = fs[index];
			if (f == null) {
				switch (index) {
				case 0:
					// 优惠券
					f = fs[index] = new FavoritesCouponFragment();
					break;
				case 1:
					// 商品

					f = fs[index] = new FavoritesProductFragment();
					break;
				default:
					break;
				}
			}
			return f;
		}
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

		default:
			break;
		}

		// The slide starts at the left edge of the previously checked tab, taken from the tag, or
		// at 0 before any tab was stored; moving from a tab at 0 to one at 540 animates from 0 to
		// 540.
		int fromXDelta;
		View view2 = (View) tab_underLine.getTag();
		if (view2 != null) {
			fromXDelta = view2.getLeft();
		} else {
			fromXDelta = 0;
		}

		view2 = group.findViewById(checkedId);
		int toXDelta = view2.getLeft();

		tab_underLine.setTag(view2);

		TranslateAnimation localTranslateAnimation = new TranslateAnimation(
				fromXDelta, toXDelta, 0.0F, 0.0F);
		localTranslateAnimation.setDuration(300L);
		// The animation does not move the view's layout position, so fill-after is what keeps the
		// underline drawn at the new offset.
		localTranslateAnimation.setFillAfter(true);
		tab_underLine.startAnimation(localTranslateAnimation);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// This relies on the group's children being radio buttons in page order.
		RadioButton child = (RadioButton) tabs.getChildAt(position);
		child.setChecked(true);
	}
}
