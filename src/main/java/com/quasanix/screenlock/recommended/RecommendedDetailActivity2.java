/*
 * Shows a recommended product's detail screen. On creation it starts two parallel background
 * posts: one fetches the product's text, banner images, detail pictures and purchase type, and the
 * other checks whether the item is among the user's favorites. A two-page pager holds a
 * picture-detail fragment and a comment-list fragment, and tab clicks, swipes and the comment
 * dialog all keep isCommentTab and the animated underline in step. The favorite button toggles
 * through add and delete tasks whose success flips isFavorites, and the buy button opens the item
 * through the Alibaba trade service only after the detail task has set pid. Every post reads the
 * product id from the launching intent's "pid" extra, -1 if absent.
 */
package com.quasanix.screenlock.recommended;

import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.trade.ItemService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.util.CommentUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own pager listener, click listener, comment-count listener and comment listener, so
 * every callback below writes the same fields.
 */
public class RecommendedDetailActivity2 extends CustomActionBarActivity
		implements ViewPager.OnPageChangeListener, View.OnClickListener,
		CommentListFragment.GetCommentCountListener, CommentUtils.CommentListener {

	/**
	 * Pager adapter for the two tabs, also used to reach the cached fragments when detail data or
	 * a new comment arrives.
	 */
	private Adapter adapter;
	private ViewPager mViewPager;
	private View tab_underLine;
	private TextView btn_apply_exchange, store_favorites, tv_comment_count;
	/**
	 * isFavorites changes only when a favorites list, add or delete response reports success;
	 * isCommentTab is true while page 1, the comments, is shown.
	 */
	private boolean isFavorites, isCommentTab;
	private AdViewPager mAdViewPager;
	private ImageLoader mImageLoader;
	/**
	 * Read from the detail response's "size" field; it picks the buy button label and is handed to
	 * the trade service unchanged.
	 */
	private int gotoType;
	/**
	 * pid stays null until a successful detail response, which keeps the buy button inert; uid is
	 * read from Settings in onCreate.
	 */
	private String pid, uid;
	/**
	 * Each task field is non-null only while that task runs, so onClick starts at most one delete
	 * and one add at a time.
	 */
	private DelFavoritesTask dft;
	private AddFavoritesTask aft;
	private FavoritesListTask mFavoritesListTask;
	private RecommendedDetailTask mRecommendedDetailTask;
	private ProgressDialog pd;
	private CommentUtils mCommentUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_detail_2);

		initViews();

		mViewPager.setAdapter(adapter = new Adapter(getSupportFragmentManager()));
		// Page 0 is already current, so no onPageSelected fires here; the underline has no tag
		// yet, and the first later underLine call animates from x 0.
		mViewPager.setCurrentItem(0);
		mViewPager.addOnPageChangeListener(this);

		// 加载商品详情数据
		if (mRecommendedDetailTask == null) {
			// Closed by the detail task's onPostExecute or by onDestroy, whichever comes first.
			pd = new ProgressDialog(this);
			pd.setMessage("数据加载中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			mRecommendedDetailTask = new RecommendedDetailTask();
			// executeParallel lets the detail and favorites posts run side by side instead of
			// queueing on the serial default executor.
			AsyncTaskCompat.executeParallel(mRecommendedDetailTask);
		}

		// 初始化收藏信息
		uid = new Settings(getApplicationContext()).getUid();
		// uid is set just above because this task's background post reads the field.
		if (mFavoritesListTask == null) {
			mFavoritesListTask = new FavoritesListTask();
			AsyncTaskCompat.executeParallel(mFavoritesListTask);
		}
	}

	@Override
	protected void onDestroy() {
		if (null != pd && pd.isShowing()) {
			pd.dismiss();
		}
		// With pd null, a late onPostExecute skips its own dismiss.
		pd = null;
		if (mRecommendedDetailTask != null) {
			// cancel(true) interrupts the running post, and a cancelled AsyncTask gets onCancelled
			// instead of onPostExecute, so no view is touched after destruction.
			mRecommendedDetailTask.cancel(true);
			mRecommendedDetailTask = null;
		}
		super.onDestroy();
	}

	private void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);

		tab_underLine = findViewById(R.id.tab_underLine);
		// 设置tab下划线长度为屏幕宽度的一半
		ViewGroup.LayoutParams params = tab_underLine.getLayoutParams();
		// Two tabs share the width, e.g. a 1080 px wide screen gives a 540 px underline.
		params.width = getResources().getDisplayMetrics().widthPixels / 2;
		tab_underLine.setLayoutParams(params);

		findViewById(R.id.exchange_tab_1).setOnClickListener(this);

		tv_comment_count = (TextView) findViewById(R.id.exchange_tab_2);
		tv_comment_count.setOnClickListener(this);

		findViewById(R.id.tv_comment).setOnClickListener(this);
		findViewById(R.id.btn_apply_exchange).setOnClickListener(this);
		findViewById(R.id.store_favorites).setOnClickListener(this);
		
		store_favorites = (TextView) findViewById(R.id.store_favorites);
		store_favorites.setOnClickListener(this);
		btn_apply_exchange = (TextView) findViewById(R.id.btn_apply_exchange);
		btn_apply_exchange.setOnClickListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Swipes land here, and so do tab clicks whenever setCurrentItem actually changes the
		// page.
		switch (position) {
		case 0:
			underLine(findViewById(R.id.exchange_tab_1));
			isCommentTab = false;
			break;
		case 1:
			underLine(tv_comment_count);
			isCommentTab = true;
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exchange_tab_1:
			// Clicking the tab that is already shown does nothing.
			if (isCommentTab) {
				mViewPager.setCurrentItem(0);
				// If the page change above has already moved the underline, underLine finds its
				// tag equal to v and returns without a second animation.
				underLine(v);
				isCommentTab = false;
			}
			break;
		case R.id.exchange_tab_2:
			if (!isCommentTab) {
				mViewPager.setCurrentItem(1);
				underLine(v);
				isCommentTab = true;
			}
			break;
		case R.id.btn_apply_exchange:
			// pid comes from the detail response as a string and is parsed with Long.valueOf when
			// the trade call is made.
			if (null != pid) {
				Map<String, String> exParams = new HashMap<String, String>();
				// Extra option map passed to the trade service along with the item id and
				// gotoType.
				exParams.put("itemDetailViewType", "taobaoNative");

				TaokeParams taokeParams = new TaokeParams();
				taokeParams.pid = "YOUR_TAOKE_PID";

				// 获取服务，使用封装服务进行商品相关操作
				ItemService itemService = AlibabaSDK.getService(ItemService.class);
				// 使用itemid进行商品详情展示
				itemService.showTaokeItemDetailByItemId(this, new TradeProcessCallback() {
					// Both trade outcomes only show a toast; no state in this activity changes.
					@Override
					public void onFailure(int code, String msg) {
						Toast.makeText(getApplicationContext(), "购买失败",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onPaySuccess(TradeResult tradeResult) {
						Toast.makeText(getApplicationContext(), "下单成功",
								Toast.LENGTH_LONG).show();
					}
				}, null, Long.valueOf(pid), gotoType, exParams, taokeParams);
			}
			break;
		case R.id.store_favorites:
			// The last confirmed favorite state picks the task, and the button stays unclickable
			// until that task's onPostExecute restores it.
			if (isFavorites) {
				if (dft == null) {
					store_favorites.setClickable(false);
					dft = new DelFavoritesTask();
					AsyncTaskCompat.executeParallel(dft);
				}
			} else {
				if (aft == null) {
					store_favorites.setClickable(false);
					aft = new AddFavoritesTask();
					AsyncTaskCompat.executeParallel(aft);
				}
			}
			break;
		case R.id.tv_comment:
			// Created once and reused; this activity receives its success and dismiss callbacks.
			if (null == mCommentUtils) {
				mCommentUtils = new CommentUtils(this);
				mCommentUtils.setCommentListener(this);
			}
			// 21 is the same type value the favorites posts send, and the id is the intent's pid
			// extra.
			mCommentUtils.comment((short) 0,
					21, getIntent().getIntExtra(
							"pid", -1), null);
			break;
		}
	}

	/**
	 * Animates the underline from the tab it last marked, kept in its tag, to v, and returns early
	 * when v is already marked. TranslateAnimation offsets are relative to the underline's
	 * laid-out position, so a move from a first tab at left 0 to a second at left 540 shifts it by
	 * 540 px.
	 */
	private void underLine(View v) {
		View preV = (View) tab_underLine.getTag();
		if (preV == v) {
			return;
		}
		int fromX = preV == null ? 0 : preV.getLeft();
		int toX = v.getLeft();
		tab_underLine.setTag(v);// 保存当前视图tag
		TranslateAnimation translateAnimation = new TranslateAnimation(fromX,
				toX, 0, 0);// 位移动画
		translateAnimation.setDuration(300);// 动画时间
		// Without fillAfter the underline would snap back to its layout position when the
		// animation ends.
		translateAnimation.setFillAfter(true);// 停在当前位置
		tab_underLine.startAnimation(translateAnimation);// 启动动画
	}

	/**
	 * 显示评论数
	 */
	@Override
	public void onGetCommentCount(String CommentCount) {
		// A count of "12" displays as 评论(12).
		tv_comment_count.setText(new StringBuffer("评论(")
				.append(CommentCount).append(")"));
	}

	/**
	 * getItem returns the cached comment fragment, which is told to reload its list.
	 */
	@Override
	public void onCommentSuccess() {
		((CommentListFragment) adapter.getItem(1)).refresh();
	}

	@Override
	public void onCommentDismiss() {
		// Closing the comment dialog switches to the comment page unless it is already shown.
		if (!isCommentTab) {
			mViewPager.setCurrentItem(1);
			underLine(tv_comment_count);// 下划线移动到评论
			isCommentTab = true;
		}
	}

	/**
	 * Posts the pid extra as "id" to the detail endpoint; any exception in doInBackground yields
	 * null, which onPostExecute treats like a network failure.
	 */
	private class RecommendedDetailTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			String response = null;
			try {
				jsonPost.put("id", getIntent().getIntExtra("pid", -1));
				response = HttpUtil
						.postJSON(
								"https://www.screenlock-api.example/screensec/api/shoppingGuide/goodDetail",
								jsonPost);
			} catch (Exception e) {
				Log.i("RecommendedDetailTask", "doInBackground");
				e.printStackTrace();
			}
			return response;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			if (null != pd && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
			// The dialog has already been dismissed above, so every path here leaves no spinner
			// behind.
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				mRecommendedDetailTask = null;
			} else {
				try {
					JSONObject mJSONObject = new JSONObject(result);
					// Only a "result" of "success" fills the views; any other value shows the
					// generic failure string.
					if ("success".equals(mJSONObject.optString("result"))) {
						((TextView) findViewById(R.id.tv_intro)).setText(mJSONObject.optString("intro"));
						((TextView) findViewById(R.id.tv_price)).setText(new StringBuilder("￥").append(mJSONObject.optString("price")));
						((TextView) findViewById(R.id.tv_title)).setText(mJSONObject.optString("title"));

						// 加载轮播图
						JSONArray mJSONArray = mJSONObject.optJSONArray("bannerList");
						if (mJSONArray != null && mJSONArray.length() != 0) {
							mJSONArray.optJSONObject(0).optString("advPic");
							mAdViewPager = (AdViewPager) findViewById(R.id.adviewpager);
							// Banner setup: width to height ratio 2.4, dot padding 2, dot bottom
							// margin 5, 8000 ms between auto skips and 3000 ms page animation.
							mAdViewPager.setWidthHeightRatio(2.4f);
							mAdViewPager.setDotPadding(2);
							mAdViewPager.setDotBottomMargin(5);
							mAdViewPager.setAutoSkipTime(8000);
							mAdViewPager.setAnimationDuration(3000);
							mAdViewPager.setAutoSkip(true);
							mAdViewPager.setDotImgId(R.drawable.ic_adviewpager_dot_normal,
									R.drawable.ic_adviewpager_dot_checked);

							// Set before the banner adapter is attached because its
							// instantiateItem reads mImageLoader.
							mImageLoader = ImageLoader.getInstance();
							// Copies each banner entry's "advPic" value in array order, one page
							// per entry.
							String[] img = new String[mJSONArray.length()];
							for (int i = 0; i < img.length; i++) {
								img[i] = mJSONArray.optJSONObject(i).optString("advPic");
							}
							// This local adapter exists only inside the if block; the adapter used
							// for the detail pictures below is the activity's pager adapter field.
							AdViewPagerAdapter adapter = new AdViewPagerAdapter(
									mAdViewPager.getAdImgResource(img));
							mAdViewPager.setAdapter(adapter);
						}

						// 加载图文详情
                        JSONArray images = mJSONObject.optJSONArray("detailsPic");
                        // Detail pictures go to the page-0 fragment cached by the pager adapter.
                        if (null != images && images.length() != 0) {
							((PictureDetailFragment) adapter.getItem(0)).setImages(images);
						}
						
						gotoType = mJSONObject.optInt("size");

						// Types other than 1 and 2 leave the button with its layout text.
						switch (gotoType) {
						case 1:
							btn_apply_exchange.setText("跳转到淘宝购买");
							break;
						case 2:
							btn_apply_exchange.setText("跳转到天猫购买");
							break;
						}

						pid = mJSONObject.optString("pid");
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.http_fail, Toast.LENGTH_SHORT)
								.show();
						// Returning here skips the shared clear after the try, so the reference is
						// cleared just above.
						mRecommendedDetailTask = null;
						return;
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							"网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("GetVouchersDetailTask", "onPostExecute");
					e.printStackTrace();
				}
				mRecommendedDetailTask = null;
			}
		}
	}

	/**
	 * Each page is an ImageView inflated for its position and loaded by url; the view itself
	 * serves as the page key, hence the identity check and removal by object.
	 */
	private class AdViewPagerAdapter extends PagerAdapter {

		private String[] mImg;

		public AdViewPagerAdapter(String[] img) {
			mImg = img;
		}

		@Override
		public int getCount() {
			// A null array gives an empty banner instead of a crash.
			return mImg != null ? mImg.length : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = (ImageView) View.inflate(getApplicationContext(),
					R.layout.activity_recommend_header_imageview, null);
			mImageLoader.displayImage(mImg[position], iv);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	/**
	 * Keeps the two fragments in fs so other code can reach them through getItem.
	 * FragmentPagerAdapter calls getItem only when its manager holds no fragment for a position,
	 * so instantiateItem stores whatever fragment the manager returns, such as one restored after
	 * recreation, and gives the comment fragment its id and count listener again.
	 */
	private class Adapter extends FragmentPagerAdapter {

		Fragment[] fs = new Fragment[2];

		public Adapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = fs[position];
			if (f == null) {
				switch (position) {
				case 0:
					fs[position] = f = new PictureDetailFragment();
					break;
				case 1:
					fs[position] = f = new CommentListFragment();
					((CommentListFragment) fs[position]).setId(getIntent()
							.getIntExtra("pid", -1));
					((CommentListFragment) fs[position])
							.setGetCommentCountListener(RecommendedDetailActivity2.this);
					break;
				}
			}
			return f;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment f = (Fragment) super.instantiateItem(container, position);
			fs[position] = f;
			if (position == 1) {
				((CommentListFragment) f).setId(getIntent().getIntExtra("pid", -1));
				((CommentListFragment) f).setGetCommentCountListener(RecommendedDetailActivity2.this);
			}
			return f;
		}

		@Override
		public int getCount() {
			// Always 2, the length of fs, so getItem only sees positions 0 and 1.
			return fs.length;
		}
	}

	/**
	 * Posts type 21, uid and the pid extra to the add endpoint; an exception yields null.
	 */
	private class AddFavoritesTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			String response = null;
			try {
				jsonPost.put("type", 21);
				jsonPost.put("uid", uid);
				jsonPost.put("id", getIntent().getIntExtra("pid", -1));
				response = HttpUtil.postJSON(
						"https://www.screenlock-api.example/screensec/api/favorites/addFav",
						jsonPost);
			} catch (Exception e) {
				Log.i("AddFavoritesTask", "doInBackground");
				e.printStackTrace();
			}
			return response;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				store_favorites.setClickable(true);// 不管收藏是否成功都要还原按钮
				aft = null;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {

						// 收藏成功后修改收藏按钮图标
						BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(
								R.drawable.ic_favorite_pressed);
						// setCompoundDrawables draws with the bounds as set, so they are sized to
						// the drawable's minimum size first.
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						store_favorites.setCompoundDrawables(null, drawable,
								null, null);
						// Same colour the favorites list task applies to a favorited item; the
						// delete task restores 0xff626670.
						store_favorites.setTextColor(0xfff84e4e);

						// 标记该商品已收藏
						isFavorites = true;
					} else {
						// On a non-success result isFavorites stays false, so the next click tries
						// the add again.
						Toast.makeText(getApplicationContext(),
								R.string.add_favorites_fail, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "网速不给力呀",
							Toast.LENGTH_SHORT).show();
					Log.i("AddFavoritesTask", "onPostExecute");
					e.printStackTrace();
				}
				store_favorites.setClickable(true);// 不管收藏是否成功都要还原按钮
				aft = null;
			}
		}
	}

	/**
	 * Mirrors the add task against the delete endpoint; success restores the normal icon and
	 * colour and clears isFavorites, and every path restores clickability and clears dft.
	 */
	private class DelFavoritesTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			String response = null;
			try {
				jsonPost.put("type", 21);
				jsonPost.put("uid", uid);
				jsonPost.put("id", getIntent().getIntExtra("pid", -1));
				response = HttpUtil.postJSON(
						"https://www.screenlock-api.example/screensec/api/favorites/delFav",
						jsonPost);
			} catch (Exception e) {
				Log.i("DelFavoritesTask", "doInBackground");
				e.printStackTrace();
			}
			return response;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				store_favorites.setClickable(true);// 不管取消收藏是否成功都要还原按钮
				dft = null;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {

						// 取消收藏成功后修改收藏按钮图标
						BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(
								R.drawable.ic_favorite_normal);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						store_favorites.setCompoundDrawables(null, drawable,
								null, null);
						store_favorites.setTextColor(0xff626670);

						// 标记该商品未收藏
						isFavorites = false;
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.del_favorites_fail, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					// Unlike the add task, a parse error here shows the delete failure string.
					Toast.makeText(getApplicationContext(),
							R.string.del_favorites_fail, Toast.LENGTH_SHORT)
							.show();
					Log.i("DelFavoritesTask", "onPostExecute");
					e.printStackTrace();
				}
				store_favorites.setClickable(true);// 不管取消收藏是否成功都要还原按钮
				dft = null;
			}
		}
	}

	/**
	 * Fetches the user's type-21 favorites and marks the button as favorited when an entry's "id"
	 * equals the pid extra; with no match the default look stays and isFavorites stays false.
	 */
	private class FavoritesListTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("uid", uid);
				jsonPost.put("type", 21);
			} catch (Exception e) {
				Log.i("《StoreFavoritesListTask》", "doInBackground");
				e.printStackTrace();
			}
			return HttpUtil
					.postJSON(
							"https://www.screenlock-api.example/screensec/api/favorites/favList",
							jsonPost);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				mFavoritesListTask = null;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray array = jsonResult.optJSONArray("productList");
						if (null != array && array.length() != 0) {
							// Every entry is checked; a repeated match just applies the same look
							// again.
							for (short i = 0; i < array.length(); i++) {
								if (getIntent().getIntExtra("pid", -1) == array.getJSONObject(i).optInt("id")) {
									BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_favorite_pressed);
									drawable.setBounds(0, 0, drawable.getMinimumWidth(),
											drawable.getMinimumHeight());
									store_favorites.setCompoundDrawables(null,
											drawable, null, null);
									store_favorites.setTextColor(0xfff84e4e);
									isFavorites = true;
								}
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "网速不给力呀",
							Toast.LENGTH_SHORT).show();
					Log.i("《FavoritesListTask》", "onPostExecute");
					e.printStackTrace();
				}
				// Cleared on every path that gets a response, parsed or not.
				mFavoritesListTask = null;
			}
		}
	}
}
