/*
 * Builds the home screen: a two-tab strip with a sliding underline kept in step with a ViewPager
 * of money and coin pages, a rotating notice line, an advert gallery, five category pictures and
 * buttons that open other screens. Views are wired in onCreateView. Network data comes from
 * AsyncTasks that run in parallel from onViewCreated, onResume, pull-to-refresh and the change
 * button, and each writes its result into views on the main thread. Every task calls
 * onRefreshComplete, which counts down pendingRefreshes to stop the refresh spinner. The start
 * field carries the category-picture paging position across GetEFHWPictureTask runs.
 */
package com.quasanix.screenlock.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.GalleryImpl5;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.MyCoinFragment;
import com.quasanix.screenlock.MyMoneyFragment;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.FreeCouponActivity;
import com.quasanix.screenlock.exchange.MainExchangeActivity;
import com.quasanix.screenlock.notice.SystemNoticeWebActivity;
import com.quasanix.screenlock.red_envelope.RedEnvelopeActivity;
import com.quasanix.screenlock.share.ShareActivity;
import com.quasanix.screenlock.store.FindStoreActivity;
import com.obvalix.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainHomeFragment extends Fragment implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener, RadioGroup.OnCheckedChangeListener,
		ViewPager.OnPageChangeListener {
	private View tab_underLine;
	private RadioGroup tabs;
	private ViewPager viewpager;
	private Adapter adapter;
	/**
	 * Created with the fragment and handed the notice switcher view in onCreateView; GetNoticeTask
	 * fills it and starts its rotation.
	 */
	private NoticeImpl noticeImpl = new NoticeImpl();
	/**
	 * Recreated on every onCreateView so the gallery is bound to the current view hierarchy and
	 * activity.
	 */
	private GalleryImpl5 picImpl;
	ImageLoader loader = ImageLoader.getInstance();
	/**
	 * Tasks still outstanding from the last pull-to-refresh. onRefresh sets it to 5, and each task
	 * decrements it once. Tasks started outside a refresh also decrement it, so it can go below
	 * zero until the next refresh resets it.
	 */
	private short pendingRefreshes;
	/**
	 * First index of the five-item window sent to the category-picture endpoint.
	 * GetEFHWPictureTask advances it by 5 after a success and resets it to 1 on a "noefhw" reply.
	 */
	private short start = 1;

	/**
	 * View holders that GetIconTask fills by index. The list needs at least as many entries as the
	 * icon array it receives.
	 */
	private List<Bean> beans = new ArrayList<Bean>();

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		picImpl = new GalleryImpl5();

		// Inflated without a parent, so layout params come from the layout's own root attributes.
		View view = inflater.inflate(R.layout.fragment_main_home, null, false);
		tab_underLine = view.findViewById(R.id.tab_underLine);
		tabs = (RadioGroup) view.findViewById(R.id.main_exchange_tab);
		tabs.setOnCheckedChangeListener(this);

		ViewGroup.LayoutParams params = tab_underLine.getLayoutParams();
		int tabCount = tabs.getChildCount();
		// The underline is one tab wide. For example, a 1080 px screen with 2 tabs gives 540 px.
		// The radio group must have at least one child, or this divides by zero.
		params.width = getResources().getDisplayMetrics().widthPixels / tabCount;
		tab_underLine.setLayoutParams(params);

		viewpager = (ViewPager) view.findViewById(R.id.title_pager);
		adapter = new Adapter(getChildFragmentManager());
		// Page changes call onPageSelected, which checks the matching radio button and keeps the
		// tabs in step with swipes.
		viewpager.addOnPageChangeListener(this);
		viewpager.setAdapter(adapter);

		SwipeRefreshLayout swipe = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe);
		swipe.setOnRefreshListener(this);

		
		  View group = view.findViewById(R.id.main_mission_group);
		  group.findViewById(R.id.main_btn_red).setOnClickListener(this);
		  group.findViewById(R.id.main_btn_earnjqb).setOnClickListener(this);
		  group.findViewById(R.id.main_btn_checkin).setOnClickListener(this);
		  group.findViewById(R.id.main_btn_share).setOnClickListener(this);
		 
		View group2 = view.findViewById(R.id.main_mission_group_2);
		group2.findViewById(R.id.main_btn_search)
				.setOnClickListener(this);
		group2.findViewById(R.id.main_btn_heart)
				.setOnClickListener(this);
		group2.findViewById(R.id.main_btn_law).setOnClickListener(this);
		
		
		AutoTextView switcher = (AutoTextView) view.findViewById(R.id.notice);
		
		noticeImpl.setSwitcher(switcher);
		// The gallery also receives the SwipeRefreshLayout.
		picImpl.setView(view.findViewById(R.id.gallery), swipe);
		picImpl.setActivity(getActivity());

		switcher.setOnClickListener(this);
		view.findViewById(R.id.efhw_change).setOnClickListener(this);
		view.findViewById(R.id.clothes).setOnClickListener(this);
		view.findViewById(R.id.food).setOnClickListener(this);
		view.findViewById(R.id.hotels).setOnClickListener(this);
		view.findViewById(R.id.travel).setOnClickListener(this);
		view.findViewById(R.id.special).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Balances are fetched on every resume, so they are current after returning from another
		// screen.
		AsyncTaskCompat.executeParallel(new GetMoneyTask());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AsyncTaskCompat.executeParallel(new GetUserCountTask()); // 当前人数
		// A true argument lets the notice and picture tasks use the 15-minute cached responses on
		// first load.
		AsyncTaskCompat.executeParallel(new GetNoticeTask(), true); // 公告
		AsyncTaskCompat.executeParallel(new GetPictureTask(), true);// 首页广告
		AsyncTaskCompat.executeParallel(new GetEFHWPictureTask());// 衣食住行
	}

	@Override
	public void onRefresh() {
		// Must equal the number of tasks started below. If a task is added or removed without
		// changing this, the spinner stops too early or never stops.
		pendingRefreshes = 5;
		AsyncTaskCompat.executeParallel(new GetUserCountTask());
		AsyncTaskCompat.executeParallel(new GetMoneyTask());
		// Passes false, so the notice request gets a zero cache timeout instead of the 15-minute
		// one. The picture task still gets true here.
		AsyncTaskCompat.executeParallel(new GetNoticeTask(), false);
		AsyncTaskCompat.executeParallel(new GetPictureTask(), true);
		AsyncTaskCompat.executeParallel(new GetEFHWPictureTask());
	}

	@Override
	public void onDestroyView() {
		noticeImpl.onDestroyView();
		picImpl.onDestroyView();
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice:
			// Only opens the notice page when the notice currently shown has a link.
			if (!TextUtils.isEmpty(noticeImpl.getUrl())) {
				Intent intent = new Intent(getActivity(),
						SystemNoticeWebActivity.class);
				intent.putExtra("url", 2);
				intent.putExtra("jumpUrl", noticeImpl.getUrl());
				startActivity(intent);
			}
			break;
		// Fetches the next five-picture batch, using and advancing the shared start window.
		case R.id.efhw_change:
			AsyncTaskCompat.executeParallel(new GetEFHWPictureTask());
			break;
		case R.id.special:

			startActivity(new Intent(getActivity(), HomeSpecialActivity.class));
			break;
		case R.id.clothes:
			Intent clothes = new Intent(getActivity(),HomeBasicNecessitiesActivity.class);
			// HomeBasicNecessitiesActivity is chosen by type: clothes 1, food 2, hotels 3, travel
			// 4.
			clothes.putExtra("type", 1);
			startActivity(clothes);
			break;
		case R.id.food:
			Intent food = new Intent(getActivity(),HomeBasicNecessitiesActivity.class);
			food.putExtra("type", 2);
			startActivity(food);
			break;
		case R.id.travel:
			Intent travel = new Intent(getActivity(),HomeBasicNecessitiesActivity.class);
			travel.putExtra("type", 4);
			startActivity(travel);
			break;

		case R.id.main_btn_red:
			Intent intent = new Intent(getActivity(), RedEnvelopeActivity.class);
			intent.putExtra("url", 2);
			startActivity(intent);
			break;
		case R.id.main_btn_earnjqb:
			startActivity(new Intent(getActivity(), EarnCoinActivity3.class));
			break;
		case R.id.main_btn_checkin:
			startActivity(new Intent(getActivity(), CheckinActivity.class));
			break;
		case R.id.main_btn_share:
			startActivity(new Intent(getActivity(), ShareActivity.class));
			break;
		case R.id.main_btn_search:
			startActivity(new Intent(getActivity(), FindStoreActivity.class));
			break;
		case R.id.main_btn_law:
			 // Reuses the intent variable declared in the main_btn_red case. It is in scope across
			 // the whole switch block and is assigned here before use.
			 intent = new Intent(getActivity(), SystemNoticeWebActivity.class);
			intent.putExtra("url", 5);
			startActivity(intent);
			break;
		case R.id.main_btn_heart:
			startActivity(new Intent(getActivity(), FreeCouponActivity.class));
			break;
		case R.id.main_btn_exchange:
			startActivity(new Intent(getActivity(), MainExchangeActivity.class));
			break;
		case R.id.hotels:
			Intent hotels = new Intent(getActivity(),HomeBasicNecessitiesActivity.class);
			hotels.putExtra("type", 3);
			startActivity(hotels);
			
			
			break;
		// Any clicked view without a case, such as the Bean views that GetIconTask wires to this
		// listener, gets a placeholder toast.
		default:
			Toast.makeText(getActivity(), "敬请期待", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Called at the start of every task's onPostExecute, whether it succeeded or not.
	 */
	private void onRefreshComplete() {
		--pendingRefreshes; // 剩余未完成的刷新请求数，全部完成后停止刷新动画
		View view = getView();
		// Needs the view check because a task can finish after onDestroyView, when getView returns
		// null.
		if (pendingRefreshes <= 0 && view != null) {
			((SwipeRefreshLayout) view.findViewById(R.id.swipe))
					.setRefreshing(false);
		}
	}

	/**
	 * OnPageChangeListener
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Checking the button fires onCheckedChanged, which moves the underline. Re-checking an
	 * already checked button raises no event, so this does not loop with setCurrentItem.
	 */
	@Override
	public void onPageSelected(int arg0) {
		((RadioButton) tabs.getChildAt(arg0)).setChecked(true);
	}

	/**
	 * RadioGroup OnCheckedChangeListener
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Falls back to 0 on the first check, when no tab has been recorded on the underline yet.
		int startX = 0;
		switch (checkedId) {
		case R.id.exchange_tab_1:
			viewpager.setCurrentItem(0);
			break;
		case R.id.exchange_tab_2:
			viewpager.setCurrentItem(1);
			break;
		}
		// The underline's tag holds the last checked tab view. The animation runs from that tab's
		// left edge to the new one's. For example, with two 540 px tabs, switching to tab 2
		// animates from 0 to 540.
		View tag = (View) tab_underLine.getTag();
		if (tag != null) {
			startX = tag.getLeft();
		}
		tag = group.findViewById(checkedId);
		int toXDelta = tag.getLeft();
		tab_underLine.setTag(tag);

		TranslateAnimation animation = new TranslateAnimation(startX, toXDelta,
				0, 0);
		animation.setDuration(300);
		// Keeps the underline at its end position after the animation; it is not moved by layout.
		animation.setFillAfter(true);
		tab_underLine.startAnimation(animation);
	}

	/**
	 * Keeps its own array of the two page fragments so the tasks can reach their views through
	 * getItem(...).getView().
	 */
	private class Adapter extends FragmentPagerAdapter {
		public Adapter(FragmentManager fm) {
			super(fm);
		}

		Fragment[] fs = new Fragment[2];

		@Override
		public int getCount() {
			return fs.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Creates each page fragment lazily on first request and reuses it afterwards.
			Fragment f = fs[position];
			if (f == null) {
				switch (position) {
				case 0:
					f = fs[position] = new MyMoneyFragment();
					break;
				case 1:
					f = fs[position] = new MyCoinFragment();
					break;
				}
			}
			return f;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The fragment manager may return a fragment it already holds, for example after
			// recreation, rather than one from getItem. Storing that fragment keeps fs pointing at
			// the attached instance whose view the tasks update.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			fs[position] = f;
			return f;
		}
	}

	private class GetPictureTask extends AsyncTask<Boolean, Object, String> {
		@Override
		protected String doInBackground(Boolean... params) {
			JSONObject jsonPost = new JSONObject();
			String result = null;
			try {
				jsonPost.put("positionId", 1);
			} catch (Exception e) {
				Log.i("《GetPictureTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}

			// True uses the cacheable POST with a 15-minute (900000 ms) lifetime; false always
			// posts directly.
			if (params[0]) {
				result = HttpUtil.postCacheable(getActivity(),
						"https://www.lockscreen-api.example/mqscreensec/api/focus/getAdv",
						"1", jsonPost, 1000 * 60 * 15);
			} else {
				result = HttpUtil.postJSON(
						"https://www.lockscreen-api.example/mqscreensec/api/focus/getAdv",
						jsonPost);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Counts down the refresh before any early exit, so the spinner can stop even when the
			// request failed.
			onRefreshComplete();

			if (result == null && getActivity() != null) {
				Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray array = jsonResult
								.optJSONArray("advListJson");
						// An empty or missing advert list leaves the gallery as it was.
						if (array != null && array.length() != 0) {
							picImpl.setData(array);
							picImpl.start();
						}
					}
				} catch (Exception e) {
					Log.i("《GetPictureTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}

	private class GetNoticeTask extends AsyncTask<Boolean, Object, JSONObject> {
		@Override
		protected JSONObject doInBackground(Boolean... params) {
			// A true argument allows a 15-minute cached notice list; false passes a zero timeout.
			long timeout = params[0] ? 1000 * 60 * 15 : 0;
			String data = HttpUtil
					.getCacheable(
							getActivity(),
							"https://www.lockscreen-api.example/mqscreensec/api/notice/list",
							timeout);
			JSONObject object;
			try {
				object = new JSONObject(data);
			} catch (Exception e) {
				object = null;
				Log.i("GetNoticeTask", "doInBackground");
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			onRefreshComplete();
			// Returns when the fragment is detached, because the toast and notice updates need an
			// activity.
			if (getActivity() == null) {
				return;
			}
			View view = getView();
			if (result == null || (view == null && getActivity() != null)) {
				Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT)
						.show();
			} else {
				if ("success".equals(result.optString("result"))) {
					JSONArray array = result.optJSONArray("data");
					if (array != null) {
						int length = array.length();
						String[] notice = new String[length];
						String[] url = new String[length];
						// Builds parallel arrays, so notice[i] and url[i] describe the same item.
						for (int i = 0; i < length; i++) {
							notice[i] = array.optJSONObject(i).optString(
									"title");
							url[i] = array.optJSONObject(i).optString("link");
						}
						noticeImpl.setText(notice, url);
					}
					// Starts rotation on any success reply, even when the data array is missing
					// and no new text was set.
					noticeImpl.start();
				}
			}
		}
	}

	private class GetEFHWPictureTask extends AsyncTask<Boolean, Object, String> {
		@Override
		protected String doInBackground(Boolean... params) {
			JSONObject jsonPost = new JSONObject();
			try {
				// Requests a five-item window: start 1 asks for 1 to 5, then 6 to 10 after one
				// success.
				jsonPost.put("start", start);
				jsonPost.put("end", start + 4);
			} catch (Exception e) {
				Log.i("《GetEFHWPictureTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}

			return HttpUtil
					.postJSON(
							"https://www.lockscreen-api.example/mqscreensec/api/area/efhwChange",
							jsonPost);
		}

		/**
		 * Runs on the main thread, where start is also updated.
		 */
		@Override
		protected void onPostExecute(String result) {
			onRefreshComplete();
			if (getActivity() == null) {
				return;
			}
			View view = getView();
			if (result == null || (view == null && getActivity() != null)) {
				Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					// week eat clothing house walk
					if ("success".equals(jsonResult.optString("result"))) {
						View v = getView();
						if (v != null) {
							// Each image falls back to a bundled drawable while it loads.
							loader.get(
									jsonResult.optString("weekPic"),
									(ImageView) v.findViewById(R.id.weekPic),
									getResources().getDrawable(R.drawable.ms1));
							loader.get(
									jsonResult.optString("eatPic"),
									(ImageView) v.findViewById(R.id.eatPic),
									getResources().getDrawable(R.drawable.ms3));
							loader.get(
									jsonResult.optString("clothingPic"),
									(ImageView) v
											.findViewById(R.id.clothingPic),
									getResources().getDrawable(R.drawable.ms2));
							loader.get(jsonResult.optString("housePic"),
									(ImageView) v.findViewById(R.id.housePic),
									getResources().getDrawable(R.drawable.ms4));
							loader.get(
									jsonResult.optString("walkPic"),
									(ImageView) v.findViewById(R.id.walkPic),
									getResources().getDrawable(R.drawable.ms5));
							// advance to the next batch for the "change" button
							start += 5;
						}
					} else if ("noefhw".equals(jsonResult.optString("result"))) {
						// A "noefhw" reply means no more batches, so the next request starts again
						// from the first.
						start = 1;
					}
				} catch (Exception e) {
					Log.i("《GetEFHWPictureTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Loads the same five category pictures with a cacheable GET and does not touch the start
	 * window.
	 */
	private class GetYSZXPictureTask extends
			AsyncTask<Boolean, Object, JSONObject> {
		@Override
		protected JSONObject doInBackground(Boolean... params) {
			// A true argument allows a 15-minute cache; false passes zero.
			long timeout = params[0] ? 1000 * 60 * 15 : 0;
			String data = HttpUtil.getCacheable(getActivity(),
					"https://www.lockscreen-api.example/mqscreensec/api/area/efhw",
					timeout);
			JSONObject object;
			try {
				object = new JSONObject(data);
			} catch (Exception e) {
				object = null;
				Log.i("GetYSZXPictureTask", "doInBackground");
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			onRefreshComplete();
			View view = getView();
			if (result == null || (view == null && getActivity() != null)) {
				Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT)
						.show();
			} else {
				if ("success".equals(result.optString("result"))) {
					String eatPic = result.optString("eatPic");

					String clothingPic = result.optString("clothingPic");

					String housePic = result.optString("housePic");

					String walkPic = result.optString("walkPic");
					String weekPic = result.optString("weekPic");

					View v = getView();
					if (v != null) {
						loader.get(eatPic,
								(ImageView) v.findViewById(R.id.eatPic),
								getResources().getDrawable(R.drawable.ms3));
						loader.get(clothingPic,
								(ImageView) v.findViewById(R.id.clothingPic),
								getResources().getDrawable(R.drawable.ms2));
						loader.get(housePic,
								(ImageView) v.findViewById(R.id.housePic),
								getResources().getDrawable(R.drawable.ms4));
						loader.get(walkPic,
								(ImageView) v.findViewById(R.id.walkPic),
								getResources().getDrawable(R.drawable.ms5));
						loader.get(weekPic,
								(ImageView) v.findViewById(R.id.weekPic),
								getResources().getDrawable(R.drawable.ms1));
					}
				}
			}
		}
	}


	/**
	 * Fetches button icons and fills the Bean holders by position, then makes each one visible and
	 * clickable.
	 */
	private class GetIconTask extends AsyncTask<Object, Object, JSONObject> {
		@Override
		protected JSONObject doInBackground(Object... params) {
			String data;
			JSONObject object;
			try {
				data = HttpUtil
						.getJSON("https://www.lockscreen-api.example/mqscreensec/api/button/getButAndroid");
				object = new JSONObject(data);
			} catch (Exception e) {
				object = null;
				Log.i("GetVersionTask", "doInBackground");
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			onRefreshComplete();
			if (result == null && getActivity() != null) {
				Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					if ("success".equals(result.optString("result"))) {
						JSONArray array = result.optJSONArray("advListJson");
						if (array != null && array.length() != 0) {
							// Index i of the icon array maps to beans.get(i), so the holder list
							// must be at least as long.
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonProduct = array.getJSONObject(i);
								loader.get(
										jsonProduct.optString("picUrl"),
										beans.get(i).iv);
								beans.get(i).tv.setText(jsonProduct
										.optString("title"));
								beans.get(i).v.setVisibility(View.VISIBLE);
								beans.get(i).v.setOnClickListener(
										MainHomeFragment.this);
								// Records the server-provided type on the holder for later use.
								beans.get(i).type = jsonProduct.optInt("type");
							}
						}
					}
				} catch (Exception e) {
					Log.i("《GetIconTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fetches the user count and shows it on both pager pages.
	 */
	private class GetUserCountTask extends
			AsyncTask<Object, Object, JSONObject> {
		@Override
		protected JSONObject doInBackground(Object... params) {
			String data;
			JSONObject object;
			try {
				data = HttpUtil
						.getJSON("https://www.lockscreen-api.example/mqscreensec/api/system/usercount");
				object = new JSONObject(data);
			} catch (Exception e) {
				object = null;
				Log.i("GetUserCountTask", "doInBackground");
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			onRefreshComplete();
			if (getActivity() == null) {
				return;
			}
			// getItem returns the cached page fragment, and its view is null until the ViewPager
			// has created it. Both page views must exist before either one is updated.
			View viewMoney = adapter.getItem(0).getView();
			View viewCoin = adapter.getItem(1).getView();
			if (result == null || viewMoney == null
					|| (viewCoin == null && getActivity() != null)) {
				Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT)
						.show();
			} else {
				String count;
				if ("success".equals(result.optString("result"))) {
					// Falls back to the http_fail string when the success reply has no "usercont"
					// field.
					count = result.optString("usercont",
							getString(R.string.http_fail));
				} else {
					count = getString(R.string.http_fail);
				}

				TextView tv_money = (TextView) viewMoney
						.findViewById(R.id.user_count);
				TextView tv_coin = (TextView) viewCoin
						.findViewById(R.id.user_count);
				
				// Every "0" in the main_user template is replaced with the count text, so a count
				// of 1205 appears wherever the template has 0.
				tv_money.setText( getString(R.string.main_user).replace(
						"0", count));
				tv_coin.setText( getString(R.string.main_user).replace(
						"0", count));
			}
		}
	}

	/**
	 * Posts the stored user id and shows the total and today's figures for money on page 0 and for
	 * coins on page 1.
	 */
	private class GetMoneyTask extends AsyncTask<Object, Object, JSONObject> {
		@Override
		protected JSONObject doInBackground(Object... params) {
			JSONObject json = new JSONObject();
			JSONObject object;
			try {
				// The uid comes from Settings built on the activity, read on the background
				// thread.
				json.put("uid", new Settings(getActivity()).getUid());
				String data = HttpUtil.postJSON(
						"https://www.lockscreen-api.example/mqscreensec/api/user/money",
						json);
				object = new JSONObject(data);
			} catch (Exception e) {
				object = null;
				Log.i("GetMoneyTask", "doInBackground");
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			onRefreshComplete();
			if (getActivity() == null) {
				return;
			}
			View viewMoney = adapter.getItem(0).getView();
			View viewCoin = adapter.getItem(1).getView();
			if (result == null || viewMoney == null
					|| (viewCoin == null && getActivity() != null)) {
				Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT)
						.show();
			} else {
				if ("success".equals(result.optString("result"))) {
					String my_money = result.optString("money_all");
					String today_money = result.optString("money_today");
					TextView tv_money = (TextView) viewMoney
							.findViewById(R.id.my_money);
					TextView tv_today_money = (TextView) viewMoney
							.findViewById(R.id.today_money);
					tv_money.setText(my_money);
					tv_today_money.setText(today_money);

					String my_coin = result.optString("coin_all");
					String today_coin = result.optString("coin_today");
					TextView tv_coin = (TextView) viewCoin
							.findViewById(R.id.my_coin);
					TextView tv_today_coin = (TextView) viewCoin
							.findViewById(R.id.today_coin);
					tv_coin.setText(my_coin);
					tv_today_coin.setText(today_coin);
				}
			}
		}
	}

	/**
	 * Holds the views and type for one server-driven button, as filled by GetIconTask.
	 */
	private class Bean {
		ImageView iv;
		TextView tv;
		View v;
		int type;
	}
}
