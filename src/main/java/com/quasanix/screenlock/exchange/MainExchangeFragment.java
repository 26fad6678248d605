/*
 * Runs a three-page exchange screen whose radio-button tabs and ViewPager stay in step, with an
 * underline that slides to the checked tab and a banner gallery fed from a server. A tab check
 * moves the pager, and a page selection checks the matching tab. One shared TopView is given only
 * to the page being shown. When a drag starts it is taken away and that page's scroll pair is
 * copied to the neighbouring pages, then handed to whichever page is current once scrolling is
 * idle. GetPictureTask fetches banner JSON in the background and passes it to the gallery helper,
 * which onDestroyView releases.
 */
package com.quasanix.screenlock.exchange;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.quasanix.screenlock.GalleryImpl5;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "NewApi" })
public class MainExchangeFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
	private View tab_underLine;
	private ViewPager viewpager;
	private RadioGroup tabs;
	private TopView topView;
	private Adapter adapter;
	
	private GalleryImpl5 picImpl;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new gallery helper is made on each onCreateView, and views are bound to it further
		// down.
		picImpl = new GalleryImpl5();
		View view = inflater.inflate(R.layout.fragment_main_exchange, null);
		tab_underLine = view.findViewById(R.id.tab_underLine);
		tabs = (RadioGroup) view.findViewById(R.id.main_exchange_tab);
		tabs.setOnCheckedChangeListener(this);
		topView = new TopView(view.findViewById(R.id.topView));
		//给标记初始化
		ViewGroup.LayoutParams lp = tab_underLine.getLayoutParams();
		// Each tab gets an equal share of the screen width, e.g. 1080 px over 3 tabs gives a 360
		// px underline.
		int tabCount = tabs.getChildCount();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		lp.width = dm.widthPixels / tabCount;
		tab_underLine.setLayoutParams(lp);
		//初始化ViewPager
		viewpager = (ViewPager) view.findViewById(R.id.pager);
		
		// With three pages, a limit of 3 keeps every page created beside the current one, so the
		// neighbour scroll copying in onPageScrollStateChanged reaches live fragments.
		viewpager.setOffscreenPageLimit(3);
		adapter = new Adapter(getChildFragmentManager());
		
		viewpager.addOnPageChangeListener(this);
		// getItem(0) creates and caches the first page here, before the adapter is attached;
		// instantiateItem hands over the top view again if a restored page replaces it.
		adapter.getItem(0).setTopView(topView);
		viewpager.setAdapter(adapter);
		
		picImpl.setView(view.findViewById(R.id.gallery));
		picImpl.setActivity(getActivity());
		// Passing true selects the cacheable request path in GetPictureTask.
		AsyncTaskCompat.executeParallel(new GetPictureTask(), true);
		return view;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		tab_underLine = null;
		viewpager = null;
		tabs = null;
		// Only the three view fields are cleared; topView and adapter keep their references.
		picImpl.onDestroyView();
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Simulates a drag before switching and an idle after it. The top view
		// leaves the old page, its neighbours take its scroll position, and the new page gets the
		// top view.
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
		default:
			break;
		}
		onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
		// The tag holds the previously checked button, so the first check animates from x = 0.
		View tag = (View) tab_underLine.getTag();
		int fromX = 0;
		if (tag != null) {
			fromX = tag.getLeft();
		}
		tag = group.findViewById(checkedId);
		int toX = tag.getLeft();
		tab_underLine.setTag(tag);
		// The animation moves the drawing, not the layout, so fillAfter keeps the underline at the
		// end; with tabs at 0, 360 and 720 px, going from the first to the third tab slides 0 to
		// 720.
		TranslateAnimation anim = new TranslateAnimation(fromX, toX, 0, 0);
		anim.setDuration(300);
		anim.setFillAfter(true);
		tab_underLine.startAnimation(anim);
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		switch (arg0) {
		// The page now shown takes the top view. State 2 is ignored.
		case ViewPager.SCROLL_STATE_IDLE: {
			adapter.getItem(viewpager.getCurrentItem()).setTopView(topView);
		} break;
		case ViewPager.SCROLL_STATE_DRAGGING: {
			// Removing the top view first keeps two pages from holding it during the swipe.
			adapter.getItem(viewpager.getCurrentItem()).setTopView(null);
			int curIndex = viewpager.getCurrentItem();
			int[] selectionFromTop = adapter.getItem(curIndex).getSelectionFromTop();
			int index = curIndex - 1;
			// Neighbours are updated only inside 0..getCount()-1, so page 0 updates just page 1.
			if (index >= 0) {
				ExchangeBaseFragment fragment = adapter.getItem(index);
				fragment.setSelectionFromTop(selectionFromTop[0], selectionFromTop[1]);
			}
			index = curIndex + 1;
			if (index < adapter.getCount()) {
				ExchangeBaseFragment fragment = adapter.getItem(index);
				fragment.setSelectionFromTop(selectionFromTop[0], selectionFromTop[1]);
			}
		} break;
		default: break;
		}
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageSelected(int position) {
		((RadioButton) tabs.getChildAt(position)).setChecked(true);
		// The same hand-off as the idle case, so a page chosen by a tab tap also gets the top
		// view.
		adapter.getItem(viewpager.getCurrentItem()).setTopView(topView);
	}
	private class Adapter extends FragmentPagerAdapter {
		/**
		 * The array length fixes the page count at 3 through getCount.
		 */
		ExchangeBaseFragment [] exchangeFragments = new ExchangeBaseFragment[3];
		public Adapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public ExchangeBaseFragment getItem(int position) {
			// Pages are created lazily and cached; a position outside 0..2 throws on the array
			// read before the switch.
			ExchangeBaseFragment f = exchangeFragments[position];
			if (f == null) {
				switch (position) {
				case 0: {
					f = exchangeFragments[position] = new ExchangeProductFragment();
				} break;
				case 1: {
					f = exchangeFragments[position] = new ExchangeCouponFragment();
				} break;
				case 2: {
					f = exchangeFragments[position] = new ExchangeWithdrawalFragment();
				} break;
				default: break;
				}
			}
			return f;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After recreation the FragmentManager may return a restored page instead of calling
			// getItem, so the cache is overwritten with what the pager really shows.
			ExchangeBaseFragment f = (ExchangeBaseFragment) super.instantiateItem(container, position);
			exchangeFragments[position] = f;
			if (position == viewpager.getCurrentItem()) {
				f.setTopView(topView);
			}
			return f;
		}
		@Override
		public int getCount() {
			return exchangeFragments.length;
		}
	}
	
	private class GetPictureTask extends AsyncTask<Boolean, Object, String> {
		@Override
		protected String doInBackground(Boolean... params) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("positionId", 4);
			} catch (Exception e) {
				Log.i("《GetPictureTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			// true posts through the cacheable call with a 15*60*1000 argument; false posts
			// directly.
			if (params[0]) {
				return HttpUtil.postCacheable(getActivity(), "https://www.screenlock-api.example/screensec/api/focus/getAdv", "1", jsonPost, 15*60*1000);
			} else {
				return HttpUtil.postJSON("https://www.screenlock-api.example/screensec/api/focus/getAdv", jsonPost);
			}
		}
		@Override
		protected void onPostExecute(String result) {
			// A null result with no activity falls through to the JSONObject constructor, whose
			// exception the catch below logs.
			if (result == null && getActivity() != null) {
				Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonResult = new JSONObject(result);
				if ("success".equals(jsonResult.optString("result"))) {
					JSONArray array = jsonResult.optJSONArray("advListJson");
					// A missing or empty banner array leaves the gallery unfilled and unstarted.
					if (array == null || array.length() == 0) return;
					picImpl.setData(array);
					picImpl.start();
				}
			} catch (Exception e) {
				Log.i("《GetPictureTask》", "onPostExecute");
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The page start and end calls pair up across onResume and onPause under the same page
		// name.
		MobclickAgent.onPageStart("ExchangeFragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ExchangeFragment");
	}
}
