/*
 * Hosts a two-page pager of job details and company details, kept in step with a radio group whose
 * underline slides to the checked tab. Checking a tab moves the pager, and swiping a page checks
 * the matching radio button. When launched with a "release" extra it shows a bar whose button
 * opens CreateJobsActivity, allowed only after both info markers are stored in Settings; a
 * non-cancelled result from that editor finishes this screen with RESULT_OK.
 */
package com.quasanix.screenlock.advertising.jobs;

import android.content.Intent;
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
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

public class JobsDetailActivity extends CustomActionBarActivity implements RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener,View.OnClickListener {
	private View tab_underLine;
	private RadioGroup tabs;
	private ViewPager viewpager;
	private Adapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Settings settings = new Settings(JobsDetailActivity.this);
		settings.setPushMessage(false);
		setContentView(R.layout.activity_jobs_detail);
		
		tab_underLine = findViewById(R.id.tab_underLine);
        tabs = (RadioGroup) findViewById(R.id.main_exchange_tab);
        tabs.setOnCheckedChangeListener(this);
        
        ViewGroup.LayoutParams params = tab_underLine.getLayoutParams();
        int tabCount = tabs.getChildCount();
        // The underline is one tab wide: the screen width divided by the radio group's child
        // count, e.g. 1080 px over 2 tabs gives 540 px.
        params.width = getResources().getDisplayMetrics().widthPixels / tabCount;
        tab_underLine.setLayoutParams(params);
        
        viewpager = (ViewPager) findViewById(R.id.pager);
        adapter = new Adapter(getSupportFragmentManager());
        viewpager.addOnPageChangeListener(this);
        viewpager.setAdapter(adapter);
        
        if (!TextUtils.isEmpty(getIntent().getStringExtra("release"))) {
        	findViewById(R.id.ll).setVisibility(View.VISIBLE);
        	findViewById(R.id.tv).setOnClickListener(this);
		}
	}
	/**
	 * Creates each fragment on its first request and keeps it in fs, so later getItem calls for
	 * the same position return the same instance.
	 */
	private class Adapter extends FragmentPagerAdapter{
		Fragment[] fs = new Fragment[2];
		public Adapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = fs[position];
            if (f == null) {
                // Position 0 is the job page and position 1 the company page.
                switch (position) {
                    case 0:
                        f = fs[position] = new JobsShowFragment();
                        break;
                    case 1:
                        f = fs[position] = new EnterpriseShowFragment();
                        break;
                }
            }
            return f;
		}

		@Override
		public int getCount() {
			// Two pages, matching the size of the fragment array.
			return fs.length;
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
        }
        int fromX = 0, toX = 0;
        // The tag holds the previously checked button; on the first check it is unset, so the
        // slide starts from x 0.
        View tag = (View) tab_underLine.getTag();
        if (tag != null) {
            fromX = tag.getLeft();
        }
        tag = group.findViewById(checkedId);
        toX = tag.getLeft();
        // Stored so the next check can start its slide from this tab's position.
        tab_underLine.setTag(tag);
        TranslateAnimation anim = new TranslateAnimation(fromX, toX, 0, 0);
        anim.setDuration(300);
        // Fill-after keeps the underline drawn at the new tab, since the animation moves only the
        // drawing and the view's layout position stays at x 0, which is why both offsets are the
        // tabs' absolute left edges.
        anim.setFillAfter(true);
        tab_underLine.startAnimation(anim);
    }
	@Override
	protected void onDestroy() {
		// 预览（look）显示的是发布页的草稿，关闭预览时保留
		if (TextUtils.isEmpty(getIntent().getStringExtra("look"))) {
			new Settings(JobsDetailActivity.this).delJobsInfo();
		}
		super.onDestroy();
	}
	/**
	 * Required by the page-change listener; only onPageSelected is used.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	/**
	 * Checking the button fires onCheckedChanged, which calls setCurrentItem for the page already
	 * shown and slides the underline; this relies on each radio group child being a RadioButton in
	 * page order.
	 */
	@Override
	public void onPageSelected(int position) {
		((RadioButton) tabs.getChildAt(position)).setChecked(true);
	}
	@Override
	public void onClick(View v) {
		Settings settings = new Settings(JobsDetailActivity.this);
        // Both markers are written by the detail fragments' tasks on a successful load; until then
        // the user only gets a toast.
        if (!TextUtils.isEmpty(settings.getUserInfo("jobsInfo")) && !TextUtils.isEmpty(settings.getUserInfo("jobsEnterpriseInfo"))) {
        	Intent intent = new Intent(this, CreateJobsActivity.class);
        	intent.putExtra("release", "release");
    		// Request code 0 is the one onActivityResult reacts to.
    		startActivityForResult(intent, 0);
		}else {
			Toast.makeText(JobsDetailActivity.this, "数据未加载完", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than cancel, not only RESULT_OK, closes this screen and passes
		// RESULT_OK up to its caller.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 0:
				setResult(RESULT_OK);
				finish();
				break;

			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
