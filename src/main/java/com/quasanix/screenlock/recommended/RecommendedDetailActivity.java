/*
 * Shows one recommended product on a two-page ViewPager (picture details, then comments) with a
 * sliding tab underline, a banner gallery, and share, comment, favorite and buy buttons. onCreate
 * starts two background tasks in parallel. One posts the intent's "pid" extra and fills in the
 * title, price, intro, gallery, picture page, share content, store type and item id. The other
 * fetches the user's favorites list and marks the favorite button if this product is in it. The
 * add and delete tasks flip isFavorites and the button's icon. Each task field is non-null only
 * while its task runs, which stops a second copy from starting.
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
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.trade.ItemService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.GalleryImpl5;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.util.CommentUtils;
import com.quasanix.screenlock.share.ShareUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendedDetailActivity extends CustomActionBarActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, CommentListFragment.GetCommentCountListener, CommentUtils.CommentListener{
	/**
	 * isFavorites decides whether a favorite click deletes or adds; the list and add tasks set it
	 * true, the delete task sets it false. commentTabSelected mirrors the current page so that tab
	 * clicks and onCommentDismiss only switch pages when needed.
	 */
	private boolean isFavorites,// 收藏状态(收藏/未收藏)
			commentTabSelected;// 评论TAB被选中标识

	private Adapter adapter;
	private ViewPager mViewPager;
	private ProgressDialog pd;
	/**
	 * Set when the load starts and reset to null in onPostExecute on every path.
	 */
	private RecommendedDetailTask mRecommendedDetailTask;// 数据加载Task
	private FavoritesListTask mFavoritesListTask;// 收藏夹列表加载Task
	/**
	 * aft and dft are non-null while their request is in flight; onClick starts a new one only
	 * when the field is null.
	 */
	private AddFavoritesTask aft;
	private DelFavoritesTask dft;
	private GalleryImpl5 picImpl;
	/**
	 * Its tag holds the tab view it last moved under, which underLine reads as the start position.
	 */
	private View tab_underLine;// 滚动横杠
	private TextView tv_comment_count, store_favorites, btn_apply_exchange;

	// 分享
	private ShareUtils mShareUtils;

	private String uid;
	
	/**
	 * Read from the detail response. It is null until that load succeeds, and the buy click does
	 * nothing while it is empty. It is separate from the int "pid" intent extra used in every
	 * server request.
	 */
	private String pid;// 淘宝商品id
	/**
	 * Read from the response's "size" field; values 1 and 2 set the buy button text, and the value
	 * is passed to the item detail call.
	 */
	private int gotoType;// 跳转到的电商平台(taobao 商品/天猫商品)

	private CommentUtils mCommentUtils;// 评论工具类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		picImpl = new GalleryImpl5();
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_recommend_detail_2);
		// The gallery is bound to its view here but only gets data once the detail task finishes.
		picImpl.setView(findViewById(R.id.gallery));
		picImpl.setActivity(this);

		initViews();

		// The adapter is kept in a field so that callbacks can reach the cached fragments through
		// getItem.
		mViewPager.setAdapter(adapter = new Adapter(getSupportFragmentManager()));
		mViewPager.setCurrentItem(0);
		mViewPager.addOnPageChangeListener(this);

		// 加载商品信息
		if (mRecommendedDetailTask == null) {
			// Cannot be dismissed by touching outside; RecommendedDetailTask.onPostExecute
			// dismisses it on every outcome.
			pd = new ProgressDialog(this);
			pd.setMessage("数据加载中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			// The detail task never reads uid, so it can start before uid is loaded; the favorites
			// list task reads uid and must stay after the line that sets it.
			AsyncTaskCompat.executeParallel(mRecommendedDetailTask = new RecommendedDetailTask());
		}

		// 获取uid
		uid = new Settings(getApplicationContext()).getUid();

		// 加载收藏列表
		if (mFavoritesListTask == null)
			AsyncTaskCompat.executeParallel(mFavoritesListTask = new FavoritesListTask());

	}

	private void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
		tab_underLine = (View) findViewById(R.id.tab_underLine);
		ViewGroup.LayoutParams params = tab_underLine.getLayoutParams();
		// Half the screen width, one slot per tab; a 1080px wide screen gives a 540px bar.
		params.width = getResources().getDisplayMetrics().widthPixels / 2;
		tab_underLine.setLayoutParams(params);

		findViewById(R.id.exchange_tab_1).setOnClickListener(this);
		tv_comment_count = (TextView) findViewById(R.id.exchange_tab_2);
		tv_comment_count.setOnClickListener(this);

		findViewById(R.id.tv_comment).setOnClickListener(this);
		findViewById(R.id.share_all).setOnClickListener(this);
		findViewById(R.id.btn_apply_exchange).setOnClickListener(this);
		findViewById(R.id.store_favorites).setOnClickListener(this);

		store_favorites = (TextView) findViewById(R.id.store_favorites);// 收藏
		store_favorites.setOnClickListener(this);

		btn_apply_exchange = (TextView) findViewById(R.id.btn_apply_exchange);
		btn_apply_exchange.setOnClickListener(this);

		mShareUtils = new ShareUtils(this);
		mShareUtils.setDialogTitle("分享");
		// 设置分享模式
		mShareUtils.setShareType(new short[] { 0, 1, 2, 3, 4 });
	}

	// 滚动同步菜单TAB
	@Override
	public void onPageSelected(int position) {
		// Only positions 0 and 1 exist, matching the adapter's two fragments; swipes and tab taps
		// both end here and keep the flag in sync.
		switch (position) {
		case 0:// 图文详情
			underLine(findViewById(R.id.exchange_tab_1));

			commentTabSelected = false;
			break;
		case 1:// 评论
			underLine(tv_comment_count);
			commentTabSelected = true;
			break;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tab switches pages only when the other page is showing.
		case R.id.exchange_tab_1:
			if (commentTabSelected) {
				mViewPager.setCurrentItem(0);
				commentTabSelected = false;
			}
			break;
		case R.id.exchange_tab_2:
			if (!commentTabSelected) {
				mViewPager.setCurrentItem(1);
				commentTabSelected = true;
			}
			break;
		case R.id.btn_apply_exchange:
			// pid stays empty until the detail load succeeds, so early clicks are ignored.
			if (TextUtils.isEmpty(pid)) {
				break;
			}
			Map<String, String> exParams = new HashMap<String, String>();
			exParams.put("itemDetailViewType", "taobaoNative"); 
			
			TaokeParams taokeParams = new TaokeParams();
			taokeParams.pid = "YOUR_TAOKE_PID";					
			ItemService itemService = AlibabaSDK.getService(ItemService.class);
			
			// pid must parse as a long, or Long.valueOf throws here. The callback only shows a
			// toast for failure or a placed order.
			itemService.showTaokeItemDetailByItemId(this, new TradeProcessCallback() {
				@Override
				public void onFailure(int arg0, String arg1) {
					Toast.makeText(getApplicationContext(), "购买失败", Toast.LENGTH_LONG).show();
				}
				@Override
				public void onPaySuccess(TradeResult arg0) {
					Toast.makeText(getApplicationContext(), "下单成功", Toast.LENGTH_LONG).show();
				}
			}, null, Long.valueOf(pid), gotoType, exParams, taokeParams);
			
			break;
		case R.id.share_all:// 分享
			mShareUtils.showShare();
			break;
		case R.id.store_favorites:// 收藏
			// Chooses delete or add from isFavorites. The button stays unclickable until the
			// task's onPostExecute makes it clickable again.
			if (isFavorites) {
				if (dft == null) {
					store_favorites.setClickable(false);
					AsyncTaskCompat.executeParallel(dft = new DelFavoritesTask());
				}
			} else {
				if (aft == null) {
					store_favorites.setClickable(false);
					AsyncTaskCompat.executeParallel(aft = new AddFavoritesTask());
				}
			}
			break;
		case R.id.tv_comment:// 评论
			// Created once on first use; the listener routes onCommentSuccess and onCommentDismiss
			// back to this activity.
			if (mCommentUtils == null) {
				mCommentUtils = new CommentUtils(this);
				mCommentUtils.setCommentListener(this);
			}
			mCommentUtils.comment((short) 0, 21, getIntent().getIntExtra("pid", -1), null);
			break;
		default:
			break;
		}
	}

	// 水平滚动效果
	private void underLine(View v) {
		// Animates from the previous tab's left edge to the new tab's. On the first call there is
		// no tag, so it starts at 0; with the second tab at x=540 that gives 0 to 540.
		// setFillAfter keeps the bar at the end, because the view's own layout position never
		// changes.
		View lastView = (View) tab_underLine.getTag();
		int lastLeft = lastView == null ? 0 : lastView.getLeft();
		int currentLeft = v.getLeft();
		tab_underLine.setTag(v);

		TranslateAnimation animation = new TranslateAnimation(lastLeft, currentLeft, 0f, 0f);
		animation.setDuration(300);
		animation.setFillAfter(true);
		tab_underLine.startAnimation(animation);
	}

	@Override
	public void onGetCommentCount(String count) {
		// A count of "5" shows 评论(5).
		tv_comment_count.setText(new StringBuffer("评论(").append(count).append(")"));
	}

	@Override
	public void onCommentSuccess() {
		// getItem(1) returns the cached comment fragment, so the refresh reaches the list being
		// shown.
		CommentListFragment cf = (CommentListFragment) adapter.getItem(1);
		cf.refresh();
	}

	@Override
	public void onCommentDismiss() {
		// After the comment dialog closes, moves to the comments page so the user sees the list.
		if (!commentTabSelected) {
			mViewPager.setCurrentItem(1);
			commentTabSelected = true;
		}
	}

	/**
	 * Caches the two pages in a two-slot array, so getCount is always 2.
	 */
	private class Adapter extends FragmentPagerAdapter {

		Fragment[] fragments;

		public Adapter(FragmentManager fm) {
			super(fm);
			fragments = new Fragment[2];
		}

		@Override
		public Fragment getItem(int position) {

			// Creates a fragment only when its slot is empty. The comment page is given the
			// intent's product id and this activity as its count listener.
			Fragment f = fragments[position];
			if (f == null) {
				switch (position) {
				case 0:// 图文详情
					fragments[position] = f = new PictureDetailFragment();
					break;
				case 1:// 评论
					fragments[position] = f = new CommentListFragment();
					((CommentListFragment) fragments[position]).setId(getIntent().getIntExtra("pid", -1));
					((CommentListFragment) fragments[position]).setGetCommentCountListener(RecommendedDetailActivity.this);
					break;

				}

			}
			return f;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass may return a fragment the FragmentManager restored instead of calling
			// getItem. Storing it keeps the cache pointing at the displayed instance, and
			// re-setting the id and listener reconnects a restored comment page to this activity.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			fragments[position] = f;
			if (position == 1) {
				((CommentListFragment) f).setId(getIntent().getIntExtra("pid", -1));
				((CommentListFragment) f).setGetCommentCountListener(RecommendedDetailActivity.this);
			}
			return f;
		}

		@Override
		public int getCount() {
			return fragments.length;
		}
	}

	// 商品详情task
	private class RecommendedDetailTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			// The body is {"id": intent pid}, with -1 when the extra is absent; any exception
			// leaves result null.
			JSONObject jsonPost = new JSONObject();
			String result = null;// http返回结果
			
			try {
				jsonPost.put("id", getIntent().getIntExtra("pid", -1));
				
				result = HttpUtil.postJSON("https://www.shop-server.example/mqscreensec/api/shoppingGuide/goodDetail", jsonPost);

			} catch (Exception e) {
				Log.i("RecommendedDetailTask", "doInBackground");
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
			// A null result means the request failed. The field is cleared, but only onCreate
			// starts this task.
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				mRecommendedDetailTask = null;
			} else {
				try {
					// 封装JSON结果
					final JSONObject mJSONObject = new JSONObject(result);
					// 验证结果
					if ("success".equals(mJSONObject.optString("result"))) {
						// 简介
						((TextView) findViewById(R.id.tv_intro)).setText(mJSONObject.optString("intro"));
						((TextView) findViewById(R.id.tv_price)).setText(new StringBuilder("￥").append(mJSONObject.optString("price")));// 价格
						((TextView) findViewById(R.id.tv_title)).setText(mJSONObject.optString("title"));// 标题
						// 轮播图片集
						JSONArray mJSONArray = mJSONObject.optJSONArray("bannerList");
						// Stays "" when the banner list is missing or empty; otherwise the first
						// banner's advPic becomes the share image.
						String picId = "";
						if (mJSONArray != null) {
							if (mJSONArray.length() != 0) {
								picId = mJSONArray.optJSONObject(0).optString("advPic");
								
								picImpl.setData(mJSONArray);
								picImpl.start();
							}
						}
						// 图文详情集
						JSONArray images = mJSONObject.optJSONArray("detailsPic");
						if (images != null) {
							if (images.length() != 0) {
								// getItem(0) returns the cached page or makes a new one, so the
								// images can be set before the page is attached.
								PictureDetailFragment pdf = (PictureDetailFragment) adapter.getItem(0);
								pdf.setImages(images);
							}
						}

						mShareUtils.setShareContent(picId, mJSONObject.optString("title"), mJSONObject.optString("intro"), mJSONObject.optString("url"));
						// 1淘宝商品 2天猫商品
						gotoType = mJSONObject.optInt("size");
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
						Toast.makeText(getApplicationContext(), R.string.http_fail, Toast.LENGTH_SHORT).show();
						mRecommendedDetailTask = null;
						// Returns after clearing the field itself, so it skips the reset below.
						return;
					}

				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("GetVouchersDetailTask", "onPostExecute");
					e.printStackTrace();
				}
				// Reached after a successful fill or after a parse exception.
				mRecommendedDetailTask = null;
			}

		}
	}

	// 添加收藏task
	private class AddFavoritesTask extends AsyncTask<Object, Object, String> {

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			String result = null;// http返回结果
			
			try {
				// Sends type, uid and the intent's product id; on success the button switches to
				// the pressed icon with red text.
				jsonPost.put("type", 21);
				jsonPost.put("uid", uid);
				jsonPost.put("id", getIntent().getIntExtra("pid", -1));
				
				result = HttpUtil.postJSON("https://www.shop-server.example/mqscreensec/api/favorites/addFav", jsonPost);

			} catch (Exception e) {
				Log.i("AddFavoritesTask", "doInBackground");
				e.printStackTrace();
			}
			return result;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			// 判断结果
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				// A failed request makes the button clickable again and clears aft, so another
				// click can retry.
				store_favorites.setClickable(true);
				aft = null;
			} else {
				try {
					// 验证结果
					if ("success".equals(new JSONObject(result).optString("result"))) {
						BitmapDrawable draw = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_favorite_pressed);
						draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
						store_favorites.setCompoundDrawables(null, draw, null, null);
						store_favorites.setTextColor(0xFFF84E4E);
						isFavorites = true;
					} else {
						Toast.makeText(getApplicationContext(), R.string.add_favorites_fail, Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("AddFavoritesTask", "onPostExecute");
					e.printStackTrace();
				}
				// Runs whenever a response arrived, even if the server reported failure;
				// isFavorites is then unchanged.
				store_favorites.setClickable(true);
				aft = null;
			}

		}
	}

	// 删除收藏task
	private class DelFavoritesTask extends AsyncTask<Object, Object, String> {

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			String result = null;// http返回结果
			
			try {
				jsonPost.put("type", 21);
				jsonPost.put("uid", uid);
				jsonPost.put("id", getIntent().getIntExtra("pid", -1));
				
				result = HttpUtil.postJSON("https://www.shop-server.example/mqscreensec/api/favorites/delFav", jsonPost);

			} catch (Exception e) {
				Log.i("DelFavoritesTask", "doInBackground");
				e.printStackTrace();
			}
			return result;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			// 判断结果
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				store_favorites.setClickable(true);
				dft = null;
			} else {
				try {
					// 验证结果
					if ("success".equals(new JSONObject(result).optString("result"))) {
						// On success the button goes back to the normal icon with grey text,
						// mirroring the add task.
						BitmapDrawable draw = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_favorite_normal);
						draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
						store_favorites.setCompoundDrawables(null, draw, null, null);
						store_favorites.setTextColor(0xFF626670);
						isFavorites = false;
					} else {
						Toast.makeText(getApplicationContext(), R.string.del_favorites_fail, Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.del_favorites_fail, Toast.LENGTH_SHORT).show();
					Log.i("DelFavoritesTask", "onPostExecute");
					e.printStackTrace();
				}
				store_favorites.setClickable(true);
				dft = null;
			}

		}
	}

	// 收藏列表task
	private class FavoritesListTask extends AsyncTask<Object, Object, String> {

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(Object... object) {

			// Sends the same uid and type as the add and delete tasks, but no product id.
			JSONObject jsonPost = new JSONObject();
			
			try {
				jsonPost.put("uid", uid);
				jsonPost.put("type", 21);
				
			} catch (Exception e) {
				Log.i("《StoreFavoritesListTask》", "doInBackground");
				e.printStackTrace();
			}
			return HttpUtil.postJSON("https://www.shop-server.example/mqscreensec/api/favorites/favList", jsonPost);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			// 判断结果
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				mFavoritesListTask = null;
			} else {
				try {
					final JSONObject jsonResult = new JSONObject(result);
					// 验证结果
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray array = jsonResult.optJSONArray("productList");
						if (array != null && array.length() != 0) {
							// Checks every entry in the list; an id equal to the intent's product
							// id marks the button as favorited, and no match leaves the default
							// look.
							for (short i = 0; i < array.length(); i++) {
								if (getIntent().getIntExtra("pid", -1) == array.getJSONObject(i).optInt("id")) {
									BitmapDrawable draw = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_favorite_pressed);
									draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
									store_favorites.setCompoundDrawables(null, draw, null, null);
									store_favorites.setTextColor(0xFFF84E4E);
									isFavorites = true;
								}
							}
						}

					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《FavoritesListTask》", "onPostExecute");
					e.printStackTrace();
				}
				// Cleared after any response, whether it parsed or not.
				mFavoritesListTask = null;
			}
		}

	}
}
