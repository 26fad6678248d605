/*
 * Shows four favorites pages in a ViewPager under a row of radio-button tabs and keeps the two in
 * step. Checking a tab moves the pager and slides an underline beneath the tabs. Swiping the pager
 * checks the matching tab, which runs the same tab handler. The underline's tag holds the
 * previously checked tab view between calls.
 */
package com.quasanix.screenlock.me.favorites;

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

public class FavoritesActivity extends CustomActionBarActivity implements
		RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
	private RadioGroup tabs;
	private View tab_underLine;
	private ViewPager viewpager;
	private Adapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);

		tab_underLine = findViewById(R.id.tab_underLine);
		tabs = (RadioGroup) findViewById(R.id.main_exchange_tab);
		((RadioButton) findViewById(R.id.exchange_tab_1)).setChecked(true);

		tabs.setOnCheckedChangeListener(this);
		ViewGroup.LayoutParams lp = tab_underLine.getLayoutParams();
		int tabCount = tabs.getChildCount();
		// The underline spans one tab's share of the screen width, e.g. 1080 pixels over 4 tabs
		// gives 270.
		lp.width = getResources().getDisplayMetrics().widthPixels / tabCount;
		tab_underLine.setLayoutParams(lp);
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
		case R.id.exchange_tab_3:
			viewpager.setCurrentItem(2);
			break;
		case R.id.exchange_tab_4:
			viewpager.setCurrentItem(3);
			break;
		}
		// 获取底下横线之前的位置。第一次设置的时候为0。否则为tag中的位置
		View oldV = (View) tab_underLine.getTag();
		// Animates from the previous tab's left edge, or from 0 on the first change, to the new
		// tab's left edge; fill-after keeps the underline at the end position.
		int fromXDelta = 0;
		if (oldV != null) {
			fromXDelta = oldV.getLeft();
		}
		View newV = group.findViewById(checkedId);
		int toXDelta = newV.getLeft();
		tab_underLine.setTag(newV);
		TranslateAnimation ta = new TranslateAnimation(fromXDelta, toXDelta, 0,
				0);
		ta.setDuration(300);
		ta.setFillAfter(true);
		tab_underLine.startAnimation(ta);
	}

	private class Adapter extends FragmentPagerAdapter {
		public Adapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Caches one fragment per page so getItem returns the same instance for a position; its
		 * length of 4 is also the page count.
		 */
		Fragment fs[] = new Fragment[4];

		@Override
		public Fragment getItem(int position) {
			Fragment f = fs[position];
			if (f == null) {
				switch (position) {
				case 0:
					f = new FavoritesCouponFragment2();
					fs[position] = f;
					break;
				case 1:
					f = new FavoritesProductFragment2();
					fs[position] = f;
					break;
				case 2:
					f = new FavoritesStoreFragment2();
					fs[position] = f;
					break;
				case 3:
					f = new FavoritesBoutiqueFragment();
					fs[position] = f;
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
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		((RadioButton) tabs.getChildAt(position)).setChecked(true);
	}

}
