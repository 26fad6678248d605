/*
 * Shows two order-list fragments in a ViewPager and keeps them in step with a two-button
 * RadioGroup and a sliding underline. Swiping checks the matching button through onPageSelected,
 * which runs onCheckedChanged. When a tab is selected, any order numbers the other fragment
 * recorded are passed to this tab's fragment through its refresh methods and then cleared, so each
 * one is passed only once. The page then switches and the underline moves. The Adapter caches its
 * fragments so these casts reach the instances the pager actually shows.
 */
package com.quasanix.screenlock.advertising.exchange;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

public class ProductDeliveryActivity extends CustomActionBarActivity implements
		RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

	private RadioGroup tabs;
	private View tab_underLine;
	private Adapter adapter;
	private ViewPager viewpager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Settings settings = new Settings(this);
		// Clears the push-message setting each time this screen is created.
		settings.setPushMessage(false);
		
		setContentView(R.layout.activity_product_delivery);
		tab_underLine = findViewById(R.id.tab_underLine);
		tabs = (RadioGroup) findViewById(R.id.main_exchange_tab);
		tabs.setOnCheckedChangeListener(this);
		ViewGroup.LayoutParams params = tab_underLine
				.getLayoutParams();
		int tabCount = tabs.getChildCount();
		// The underline is one tab wide: screen width divided by the number of buttons. With 2
		// buttons on a screen 1080 pixels wide, it is 540.
		params.width = getResources().getDisplayMetrics().widthPixels
				/ tabCount;
		tab_underLine.setLayoutParams(params);
		viewpager = (ViewPager) findViewById(R.id.pager);

		adapter = new Adapter(getSupportFragmentManager());

		viewpager.addOnPageChangeListener(this);
		viewpager.setAdapter(adapter);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		// The first tab takes both pending order numbers from the second tab's fragment and then
		// clears them there.
		case R.id.exchange_tab_1:
			String orderNumber1 = ((UnshippedProductOrderFragment2) adapter
					.getItem(1)).orderNumber;
			if (!TextUtils.isEmpty(orderNumber1)) {
				((AllProductOrderFragment2) adapter.getItem(0))
						.refreshAdapter(orderNumber1);
				((UnshippedProductOrderFragment2) adapter.getItem(1)).orderNumber = null;
			}

			String orderNumber4 = ((UnshippedProductOrderFragment2) adapter
					.getItem(1)).orderNumber2;
			if (!TextUtils.isEmpty(orderNumber4)) {
				((AllProductOrderFragment2) adapter.getItem(0))
						.refreshAdapter2(orderNumber4);
				((UnshippedProductOrderFragment2) adapter.getItem(1)).orderNumber2 = null;
			}

			viewpager.setCurrentItem(0);
			break;
		// The second tab takes pending numbers from the first tab's fragment and passes both of
		// them through refreshAdapter.
		case R.id.exchange_tab_2:
			String orderNumber2 = ((AllProductOrderFragment2) adapter
					.getItem(0)).orderNumber;
			if (!TextUtils.isEmpty(orderNumber2)) {
				((UnshippedProductOrderFragment2) adapter.getItem(1))
						.refreshAdapter(orderNumber2);
				((AllProductOrderFragment2) adapter.getItem(0)).orderNumber = null;
			}

			String orderNumber3 = ((AllProductOrderFragment2) adapter
					.getItem(0)).orderNumber2;
			if (!TextUtils.isEmpty(orderNumber3)) {
				((UnshippedProductOrderFragment2) adapter.getItem(1))
						.refreshAdapter(orderNumber3);
				((AllProductOrderFragment2) adapter.getItem(0)).orderNumber2 = null;
			}

			viewpager.setCurrentItem(1);
			break;
		default:
			break;
		}
		// The underline's tag holds the last checked button. The animation runs from that button's
		// left edge to the new one's, or from 0 the first time. setFillAfter keeps the underline
		// at its end position after the animation.
		View v = (View) tab_underLine.getTag();
		int from = v != null ? v.getLeft() : 0;
		v = group.findViewById(checkedId);
		int to = v.getLeft();
		tab_underLine.setTag(v);
		TranslateAnimation ta = new TranslateAnimation(from, to, 0, 0);
		ta.setDuration(300);
		ta.setFillAfter(true);
		tab_underLine.startAnimation(ta);
	}

	private class Adapter extends FragmentPagerAdapter {

		/**
		 * The array length of 2 is also the page count returned by getCount.
		 */
		Fragment[] fragments = new Fragment[2];

		public Adapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Creates each fragment the first time it is asked for, so later casts get the same
			// instance.
			Fragment f = fragments[position];
			if (f == null) {
				switch (position) {
				case 0:
					f = fragments[position] = new AllProductOrderFragment2();
					break;
				case 1:
					f = fragments[position] = new UnshippedProductOrderFragment2();
					break;
				default:
					break;
				}
			}
			return f;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a restore, the FragmentManager can hand back an existing fragment without
			// calling getItem. Storing it here keeps the array pointing at the fragments that are
			// attached.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			fragments[position] = f;
			return f;
		}

		@Override
		public int getCount() {
			return fragments.length;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		((RadioButton) tabs.getChildAt(arg0)).setChecked(true);
	}

}
