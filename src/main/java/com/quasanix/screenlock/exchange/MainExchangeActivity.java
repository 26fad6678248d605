/*
 * Hosts three exchange pages in a ViewPager that can be moved by swipes or by a RadioGroup of
 * tabs. An animated underline follows the checked tab, and GetPictureTask fills a banner gallery.
 * One TopView is moved between pages: it is taken from the current page when dragging starts, and
 * given to the page that settles. While dragging, the current scroll position is copied to the
 * neighbouring pages. Adapter caches its fragments in fs, so getItem and the page-change callbacks
 * reach the same instances the pager displays.
 */
package com.quasanix.screenlock.exchange;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.GalleryImpl5;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainExchangeActivity extends CustomActionBarActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

	private RadioGroup tabs;
	private View tab_underLine;
	private ViewPager viewpager;
	private Adapter adapter;
	private TopView topView;
	private GalleryImpl5 picImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		picImpl = new GalleryImpl5();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_main_exchange);
		tab_underLine = findViewById(R.id.tab_underLine);
		tabs = (RadioGroup) findViewById(R.id.main_exchange_tab);
		tabs.setOnCheckedChangeListener(this);

		// 初始化超链接
		topView = new TopView(findViewById(R.id.topView));
		ViewGroup.LayoutParams params = tab_underLine.getLayoutParams();
		int tabCount = tabs.getChildCount();
		// The underline is one tab wide: a 1080-pixel screen with three tabs gives 360 pixels.
		params.width = this.getResources().getDisplayMetrics().widthPixels / tabCount;
		tab_underLine.setLayoutParams(params);
		// 设置下划线的宽度

		viewpager = (ViewPager) findViewById(R.id.pager);
		// With three pages, a limit of 3 keeps every page instantiated while switching.
		viewpager.setOffscreenPageLimit(3);

		adapter = new Adapter(getSupportFragmentManager());

		viewpager.addOnPageChangeListener(this);

		// Page 0 receives the TopView here because ViewPager does not call onPageSelected for the
		// initial page.
		adapter.getItem(0).setTopView(topView);

		viewpager.setAdapter(adapter);
		
		//配置标题图标
		picImpl.setView(findViewById(R.id.gallery));
		picImpl.setActivity(this);
		AsyncTaskCompat.executeParallel(new GetPictureTask(), true);
	}

	private class Adapter extends FragmentPagerAdapter {

		/**
		 * Cache of the pages, indexed by position. getCount returns its length, so adding a page
		 * means extending both the array and the switch in getItem.
		 */
		ExchangeBaseFragment[] fs = new ExchangeBaseFragment[3];

		public Adapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public ExchangeBaseFragment getItem(int position) {
			// 获取页面
			ExchangeBaseFragment f = fs[position];

			if (f == null) {

				switch (position) {

				case 0:
					f = fs[position] = new ExchangeCouponFragment();
					break;

				case 1:
					f = fs[position] = new ExchangeProductFragment();
					break;

				case 2:
					f = fs[position] = new ExchangeWithdrawalFragment();
					break;

				}
			}
			return f;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// When the FragmentManager already holds a fragment for this position (for example
			// after recreation), it returns that one instead of calling getItem. The cache is then
			// pointed at it, and it takes the TopView if it is the current page.
			ExchangeBaseFragment f = (ExchangeBaseFragment) super.instantiateItem(container, position);
			if (f != fs[position]) {
				fs[position] = f;
				if (position == viewpager.getCurrentItem()) {
					f.setTopView(topView);
				}
			}
			return f;
		}

		// 计算页面个数
		public int getCount() {
			return fs.length;
		}
	}

	// 页面切换监听器
	@Override
	public void onPageScrollStateChanged(int state) {

		switch (state) {

		// The page that settled takes the top view.
		case ViewPager.SCROLL_STATE_IDLE:

			adapter.getItem(viewpager.getCurrentItem()).setTopView(topView);
			break;

		// The top view is detached, and the current scroll position is copied
		// to both neighbours so either landing page lines up.
		case ViewPager.SCROLL_STATE_DRAGGING:

			adapter.getItem(viewpager.getCurrentItem()).setTopView(null);

			// 当前窗体的位置
			final int curIndex = viewpager.getCurrentItem();

			// 获取列表第一条可见的位置
			final int[] selection = adapter.getItem(curIndex).getSelectionFromTop();

			// 判断是否有左边
			if (curIndex - 1 >= 0) {

				ExchangeBaseFragment lastPage = adapter.getItem(curIndex - 1);
				// The two values from getSelectionFromTop are passed unchanged to the neighbour.
				// Only direct neighbours are synced: dragging from page 0 updates page 1 but not
				// page 2.
				lastPage.setSelectionFromTop(selection[0], selection[1]);

			}

			// 判断是否有右边
			if (curIndex + 1 < adapter.getCount()) {

				ExchangeBaseFragment nextPage = adapter.getItem(curIndex + 1);
				nextPage.setSelectionFromTop(selection[0], selection[1]);

			}

			break;

		}

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {

		((RadioButton) tabs.getChildAt(position)).setChecked(true);//设置按钮选中

		// 设置超链接
		ExchangeBaseFragment f = adapter.getItem(viewpager.getCurrentItem());
		f.setTopView(topView);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		//这个是做动画的核心地方
		
		onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);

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

		}

		onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);

		// 下划线的动画
		
		int fromXDelta = 0;
		
		// The tag holds the previously checked tab view. On the first change it is null, so the
		// animation starts from 0.
		View tag = (View) tab_underLine.getTag();
		
		//判断是否为空
		if(tag != null)
		{
			 fromXDelta = tag.getLeft();
		}
		
        int toXDelta = group.findViewById(checkedId).getLeft();
        
        tab_underLine.setTag(group.findViewById(checkedId));
        
		// The deltas are the tabs' left edges. With three 360-pixel tabs, moving from the first
		// tab to the third animates from 0 to 720, and moving back to the second animates from 720
		// to 360.
		TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);// 设置动画

		animation.setDuration(300); // 动画持续时间

		animation.setFillAfter(true); // 动画执行完毕后是否停在结束时的位置上
		
		tab_underLine.startAnimation(animation); // 开始动画
	}
	
	// 获取轮播图片的异步任务
	private class GetPictureTask extends AsyncTask<Boolean, Object, String> {

		/**
		 * Same banner request as in FreeCouponActivity2, but with positionId 4. onCreate passes
		 * only true, so the postCacheable branch is the one used.
		 */
		@Override
		protected String doInBackground(Boolean... params) {

			JSONObject jsonPost = new JSONObject();

			try {
				
				// 广告位标识号
				jsonPost.put("positionId", 4);

			} catch (Exception e) {

				Log.i("《GetPictureTask》", "doInBackground");
				e.printStackTrace();

				return null;

			}

			return params[0] ? HttpUtil.postCacheable(MainExchangeActivity.this, "https://www.lockapp.example/mqscreensec/api/focus/getAdv", "1", jsonPost, 1000 * 60 * 15) : HttpUtil.postJSON("https://www.lockapp.example/mqscreensec/api/focus/getAdv", jsonPost);

		}

		@Override
		protected void onPostExecute(String result) {

			if (result == null) {

				Toast.makeText(MainExchangeActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();

			} else {

				try {

					JSONObject jsonResult = new JSONObject(result);

					if ("success".equals(jsonResult.optString("result"))) {

						JSONArray array = jsonResult.optJSONArray("advListJson");

						// 判断图片是否存在
						if (array == null || array.length() == 0) {

							return;

						}

						// 显示图片
						picImpl.setData(array);
						picImpl.start();

					}

				} catch (Exception e) {

					Log.i("《GetPictureTask》", "onPostExecute");
					e.printStackTrace();

				}
			}
		}

	}

}
