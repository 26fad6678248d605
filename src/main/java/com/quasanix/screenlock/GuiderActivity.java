/*
 * Shows a three-page first-run guide in a ViewPager: two pages are plain images and the last is an
 * inflated view that finishes the activity when tapped. Each page selection checks the matching
 * child of points. Back is swallowed, so tapping the last page is the only exit this code offers.
 */
package com.quasanix.screenlock;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;

public class GuiderActivity extends Activity implements ViewPager.OnPageChangeListener {
	private ViewGroup points;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guider);
		this.points = ((ViewGroup) findViewById(R.id.points));

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.addOnPageChangeListener(this);
		// The result is set at creation, so the caller gets RESULT_OK whenever the activity
		// finishes.
		setResult(Activity.RESULT_OK);
	}

	public void onPageScrollStateChanged(int state) {
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageSelected(int currentPage) {
		// Only the child at currentPage is checked; if points has fewer children than pages, later
		// pages check none.
		int pointCount = this.points.getChildCount();

		for (int i = 0;; i++) {
			if (i >= pointCount)
				return;
			((Checkable) this.points.getChildAt(i)).setChecked(currentPage == i);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	private class ImagePagerAdapter extends PagerAdapter implements View.OnClickListener {
		int[] img = { R.drawable.guider_1, R.drawable.guider_2 };
		/**
		 * Views are cached per position, so each page is built once and simply re-added when the
		 * pager asks again.
		 */
		private View[] view = new View[3];

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}

		@Override
		public int getCount() {
			// Fixed at three to match the cache; positions 0 and 1 use img and position 2 is the
			// closing page.
			return 3;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = view[position];
			if (v != null) {
				container.addView(v);
			} else {
				if (position == 2) {
					v = View.inflate(container.getContext(), R.layout.view_guider, null);
					v.setOnClickListener(this);
				} else {
					ImageView iv = new ImageView(container.getContext());
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					iv.setImageResource(img[position]);
					v = iv;
				}
				container.addView(v);
				view[position] = v;
			}
			return v;
		}

		@Override
		public void onClick(View v) {
			finish();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is detached but stays cached for reuse.
			container.removeView(view[position]);
		}
	}
}
