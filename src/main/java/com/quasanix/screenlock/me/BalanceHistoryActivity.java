/*
 * Shows two history pages in a ViewPager that is driven by a RadioGroup tab strip, with an
 * underline view that slides under the checked tab. Checking a tab moves the pager, and selecting
 * a page checks the matching radio button, which brings onCheckedChanged back round to animate the
 * underline. The underline's tag remembers the last checked button, so each animation starts where
 * the previous one ended.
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

public class BalanceHistoryActivity extends CustomActionBarActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener{
	private Adapter adapter;
	private ViewPager viewpager;
	private View tab_underLine;
	private RadioGroup tabs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);
		
		tab_underLine=(View)findViewById(R.id.tab_underLine);
		tabs=(RadioGroup)findViewById(R.id.main_exchange_tab);
		tabs.setOnCheckedChangeListener(this);
		ViewGroup.LayoutParams params=tab_underLine.getLayoutParams();
		int tabCount=tabs.getChildCount();
		// Each tab gets an equal share of the screen width, so the underline spans one tab; for
		// example, 1080 pixels with two tabs gives 540.
		params.width=getResources().getDisplayMetrics().widthPixels/tabCount;
		tab_underLine.setLayoutParams(params);
		
		viewpager=(ViewPager)findViewById(R.id.pager);
		adapter = new Adapter(getSupportFragmentManager());
		viewpager.addOnPageChangeListener(this);
		viewpager.setAdapter(adapter);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId){
		case R.id.exchange_tab_1:
			viewpager.setCurrentItem(0);
			break;
		case R.id.exchange_tab_2:
			viewpager.setCurrentItem(1);
			break;
		}
		
		int fx,tx;
		// The tag holds the previously checked button, so the slide starts from its left edge;
		// before the first change there is no tag, so it starts from 0.
		View tagView=(View) tab_underLine.getTag();
		fx=tagView!=null?tagView.getLeft():0;
		// The newly checked button is stored in the tag so the next change can slide from here.
		tab_underLine.setTag(tagView=group.findViewById(checkedId));
		tx=tagView.getLeft();
		TranslateAnimation animation= new TranslateAnimation(fx,tx,0,0);
		animation.setDuration(300);
		// A TranslateAnimation only moves the drawing, so fill-after is what keeps the underline
		// under the new tab once the animation finishes.
		animation.setFillAfter(true);
		tab_underLine.startAnimation(animation);
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0,float arg1,int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		((RadioButton)tabs.getChildAt(arg0)).setChecked(true);
	}
	
	private class Adapter extends FragmentPagerAdapter{
		/**
		 * Built fragments are kept here so later getItem calls for a position return the same
		 * instance; the array length also fixes the page count at two.
		 */
		Fragment[] fs=new Fragment[2];
		public Adapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position){
			Fragment f=fs[position];
			if(f==null){
				switch(position){
					case 0:
						fs[position]=f=new MoneyHistoryFragment2();
						break;
					case 1:
						fs[position]=f=new CoinHistoryFragment2();
						break;
				}
			}
			return f;
		}
		@Override
		public int getCount(){
			return fs.length;
		}
	}
}
