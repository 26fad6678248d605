/*
 * Hosts three message tabs in a ViewPager and slides an underline divider beneath the tab headers
 * as the pages scroll. The order in which fragments are added fixes each page index. onClick uses
 * those indexes to jump to a tab, and onPageScrolled uses them to position the divider. The
 * divider is one tab wide: the screen width divided by the page count.
 */
package com.quasanix.screenlock.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.MyFragmentPagerAdapter;
import com.quasanix.screenlock.fragment.DealMessageFragment;
import com.quasanix.screenlock.fragment.FavorableMessageFragment;
import com.quasanix.screenlock.fragment.SystemMessageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 * 
 */

public class MessageCentreActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener {
	
	private View divider;
	private ViewPager mContentVp;
	private MyFragmentPagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_centre);
		
		mContentVp=(ViewPager) findViewById(R.id.vp_content);
		divider=findViewById(R.id.divider);
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_system).setOnClickListener(this);
		findViewById(R.id.tv_favorable).setOnClickListener(this);
		findViewById(R.id.tv_deal).setOnClickListener(this);
		
		// The order added here defines page indexes 0, 1 and 2, which the onClick cases depend on.
		// Reordering these means changing those cases to match.
		List<Fragment> fragments = new ArrayList<Fragment>();
		Fragment fragment1 = new SystemMessageFragment();
		fragments.add(fragment1);
		Fragment fragment2 = new FavorableMessageFragment();
		fragments.add(fragment2);
		Fragment fragment3 = new DealMessageFragment();
		fragments.add(fragment3);
		
		mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		mContentVp.setAdapter(mAdapter);
		mContentVp.addOnPageChangeListener(this);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) divider.getLayoutParams();
		// On a 1080-pixel-wide screen with three pages, the divider is 360 pixels wide.
		lp.width = application.getDisplayMetrics().widthPixels / fragments.size();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_system:
			mContentVp.setCurrentItem(0);
			break;
		case R.id.tv_favorable:
			mContentVp.setCurrentItem(1);
			break;
		case R.id.tv_deal:
			mContentVp.setCurrentItem(2);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
		if (positionOffset != 0){
			// The tab width is integer-divided before it is scaled by the fractional position.
			// With a width of 1080 and three pages, position 1 at offset 0.5 gives 360 × 1.5 = 540
			// pixels, halfway across the second tab.
			divider.setTranslationX(application.getDisplayMetrics().widthPixels / mAdapter.getCount() * (position + positionOffset));
		} else {
			// At rest the divider snaps to a tab boundary; page 2 gives 720 pixels.
			divider.setTranslationX(application.getDisplayMetrics().widthPixels / mAdapter.getCount() * position);
		}
	}

	@Override
	public void onPageSelected(int position) {
	}

}
