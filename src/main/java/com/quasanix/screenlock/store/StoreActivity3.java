/*
 * Shows one shop's page, picked by the "eid" intent extra, with its header details, a favorite
 * toggle, a share panel, a comment link and three tabbed product grids. onCreate starts the
 * favorites-list request and the shop-info request in parallel, then checks the first tab, which
 * runs onCheckedChanged and starts the product request for that tab. The selected tab id in
 * checkedId is shared by the tab handler, the product task, the grid adapter and the item-click
 * handler. Each tab keeps its own product list, and a list is fetched only while it is empty. Task
 * fields are set when a request starts and cleared in onPostExecute; the favorite button checks
 * them so a second request is not sent while one is pending.
 */
package com.quasanix.screenlock.store;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.CouponDetailActivity2;
import com.quasanix.screenlock.exchange.ProductDetailActivity;
import com.quasanix.screenlock.recommended.CircularImageView;
import com.quasanix.screenlock.share.QQutils;
import com.quasanix.screenlock.share.WButils;
import com.quasanix.screenlock.share.WXutils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreActivity3 extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * One adapter serves all three tabs. It picks its list from checkedId on each call, so
	 * switching tabs only needs notifyDataSetChanged.
	 */
	private MyGridAdapter myGridAdapter = new MyGridAdapter();
	private EnterpriseMsgTask enterpriseMsgTask;
	private StoreFavoritesListTask storeFavoritesListTask;
	private IndexTask indexTask;
	private AddFavoritesTask addFavoritesTask;
	private DelFavoritesTask delFavoritesTask;
	private RadioGroup tabs;
	private View tab_underLine;
	private View headerView, introTitle, intro, content;
	private TextView title_product;
	private GridView gridview;
	/**
	 * Share data (title, intro, url, logo) built by EnterpriseMsgTask. It stays null until the
	 * shop info arrives, and every share button shows a failure toast while it is null.
	 */
	private Bundle bundle;
	private ImageLoader loader;

	/**
	 * Shop id from the intent, or -1 when the extra is absent; it is sent as is in every request.
	 */
	private int eid;
	private String uid;
	/**
	 * Id of the selected tab button. It starts at the first tab, so the adapter and item clicks
	 * read beans1 before any tab change.
	 */
	private int checkedId = R.id.exchange_tab_1;
	private View favoriteButtonLl;
	private ImageView favoriteImg;
	private TextView favoriteTv;
	private View shareBackground, sharePanel;
	/**
	 * Set to 1 when the shop is found in the user's favorites list or an add succeeds, and to 0
	 * after a delete succeeds; onClick picks add or delete from it.
	 */
	private short favoriteState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_store3);
		loader = ImageLoader.getInstance();
		uid = new Settings(getApplicationContext()).getUid();
		Intent intent = getIntent();
		eid = intent.getIntExtra("eid", -1);
		findViewById(R.id.back).setOnClickListener(this);
		introTitle = findViewById(R.id.tv);
		intro = findViewById(R.id.intro);
		content = findViewById(R.id.content);
		title_product = (TextView) findViewById(R.id.title_product);
		headerView = findViewById(R.id.v0);
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(myGridAdapter);
		gridview.setOnItemClickListener(this);
		View nav = findViewById(R.id.topView);
		tabs = (RadioGroup) nav.findViewById(R.id.main_exchange_tab);
		tab_underLine = findViewById(R.id.tab_underLine);
		// Stretches the underline to the screen width divided by the tab count: a 1080 px screen
		// with three tabs gives a 360 px underline.
		ViewGroup.LayoutParams params = tab_underLine.getLayoutParams();
		int u_count = tabs.getChildCount();
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		params.width = screenWidth / u_count;
		tab_underLine.setLayoutParams(params);
		// The listener is attached before the first tab is checked, so setChecked fires
		// onCheckedChanged, which loads the first tab's products and places the underline.
		tabs.setOnCheckedChangeListener(this);
		RadioButton rb = (RadioButton) tabs.findViewById(R.id.exchange_tab_1);
		rb.setChecked(true);
		favoriteButtonLl = findViewById(R.id.ll_favorite_button);
		View shareButtonLl = findViewById(R.id.ll_share_button);
		View commentButtonLl = findViewById(R.id.ll_comment_button);
		favoriteImg = (ImageView) findViewById(R.id.img_favorite);
		favoriteTv = (TextView) findViewById(R.id.tv_favorite);
		shareBackground = findViewById(R.id.b);
		sharePanel = findViewById(R.id.c);
		favoriteButtonLl.setOnClickListener(this);
		shareButtonLl.setOnClickListener(this);
		commentButtonLl.setOnClickListener(this);
		// The close button and the five share targets all route to onClick, which tells them apart
		// by view id.
		int[] shareIds = new int[] { R.id.btn_close, R.id.share_friend, R.id.share_wechat, R.id.share_weibo,
				R.id.share_qq, R.id.share_qzone };
		for (int id : shareIds) {
			findViewById(id).setOnClickListener(this);
		}
		// 一次性加载简介页的数据
		if (storeFavoritesListTask == null) {
			// The null checks stop a second copy of either request from starting while its field
			// still holds a task.
			storeFavoritesListTask = new StoreFavoritesListTask();
			AsyncTaskCompat.executeParallel(storeFavoritesListTask);
		}
		if (enterpriseMsgTask == null) {
			enterpriseMsgTask = new EnterpriseMsgTask();
			AsyncTaskCompat.executeParallel(enterpriseMsgTask);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each pending task is cancelled before its field is dropped. A cancelled AsyncTask gets
		// onCancelled instead of onPostExecute, so no result handler runs for a task cancelled
		// here.
		if (enterpriseMsgTask != null) enterpriseMsgTask.cancel(true);
		enterpriseMsgTask = null;
		if (storeFavoritesListTask != null) storeFavoritesListTask.cancel(true);
		storeFavoritesListTask = null;
		if (indexTask != null) indexTask.cancel(true);
		indexTask = null;
		if (addFavoritesTask != null) addFavoritesTask.cancel(true);
		addFavoritesTask = null;
		if (delFavoritesTask != null) delFavoritesTask.cancel(true);
		delFavoritesTask = null;
		// A list is cleared and released only when it holds items; an empty list stays assigned.
		if (beans1 != null && beans1.size() > 0) {
			beans1.clear();
			beans1 = null;
		}
		if (beans2 != null && beans2.size() > 0) {
			beans2.clear();
			beans2 = null;
		}
		if (beans3 != null && beans3.size() > 0) {
			beans3.clear();
			beans3 = null;
		}
		uid = null;
		loader = null;
		headerView = null;
		introTitle = null;
		intro = null;
		content = null;
		// Detaching the listeners means later tab changes and favorite clicks no longer call into
		// this activity.
		tabs.setOnCheckedChangeListener(null);
		tabs = null;
		favoriteButtonLl.setOnClickListener(null);
		favoriteButtonLl = null;
		title_product = null;
		tab_underLine = null;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Stored first because the adapter, IndexTask and onItemClick all read checkedId rather
		// than the argument.
		this.checkedId = checkedId;
		// 取消上一个任务
		if (indexTask != null) {
			indexTask.cancel(true);
		}
		/** 加载内容 **/
		switch (this.checkedId) {
		// The first tab shows the shop header, intro and contact sections; the other two tabs hide
		// them.
		case R.id.exchange_tab_1:
			headerView.setVisibility(View.VISIBLE);
			introTitle.setVisibility(View.VISIBLE);
			intro.setVisibility(View.VISIBLE);
			content.setVisibility(View.VISIBLE);
			title_product.setText("推荐商品");
			// A tab whose list already holds items is only redrawn. An empty list starts a fetch,
			// so a tab whose response was empty is requested again the next time it is selected.
			if (beans1.size() > 0) {
				myGridAdapter.notifyDataSetChanged();
			} else {
				indexTask = new IndexTask();
				AsyncTaskCompat.executeParallel(indexTask);
			}
			break;
		case R.id.exchange_tab_2:
			headerView.setVisibility(View.GONE);
			introTitle.setVisibility(View.GONE);
			intro.setVisibility(View.GONE);
			content.setVisibility(View.GONE);
			title_product.setText("兑换商品");
			if (beans2.size() > 0) {
				myGridAdapter.notifyDataSetChanged();
			} else {
				indexTask = new IndexTask();
				AsyncTaskCompat.executeParallel(indexTask);
			}
			break;
		case R.id.exchange_tab_3:
			headerView.setVisibility(View.GONE);
			introTitle.setVisibility(View.GONE);
			intro.setVisibility(View.GONE);
			content.setVisibility(View.GONE);
			title_product.setText("更新");
			if (beans3.size() > 0) {
				myGridAdapter.notifyDataSetChanged();
			} else {
				indexTask = new IndexTask();
				AsyncTaskCompat.executeParallel(indexTask);
			}
			break;
		default:
			break;
		}
		/** 横线动画 **/
		int fromXDelta = 0;
		// The underline's tag holds the button selected last time. On the first call the tag is
		// null and the slide starts from x = 0.
		View view = (View) tab_underLine.getTag();
		if (view != null) {
			fromXDelta = view.getLeft();
		}
		view = tabs.findViewById(this.checkedId);
		// Both deltas are left edges of tab buttons. Moving from the first to the third of three
		// 360 px buttons slides the underline from 0 to 720. fillAfter keeps it at the end
		// position, because the view's layout position itself never changes.
		int toXDelta = view.getLeft();
		tab_underLine.setTag(view);
		TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
		animation.setDuration(300);
		animation.setFillAfter(true);
		tab_underLine.startAnimation(animation);
	}

	@Override
	public void onClick(View v) {
		// The share, favorite, comment and back buttons all land here and are told apart by view
		// id.
		switch (v.getId()) {
		case R.id.btn_close:
			hideShare();
			break;
		case R.id.share_wechat:
			// Sharing needs the bundle from EnterpriseMsgTask. The logo is first loaded as a
			// bitmap, and the share runs only in onLoadingComplete; a failed load shows an error
			// toast.
			if (bundle != null) {
				loader.loadImage(bundle.getString("logo"), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						Toast.makeText(getApplicationContext(), "分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						WXutils WX = new WXutils(StoreActivity3.this);
						WX.share(0, loadedImage, bundle.getString("title"), bundle.getString("intro"),
								bundle.getString("url"));
					}
				});
			} else {
				Toast.makeText(getApplicationContext(), "分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
			}
			// The panel is hidden right away, without waiting for the image load or the share to
			// finish.
			hideShare();
			break;
		case R.id.share_friend:
			// Same flow as the WeChat button; the only difference is the first argument passed to
			// WXutils.share (1 here, 0 there).
			if (bundle != null) {
				loader.loadImage(bundle.getString("logo"), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						Toast.makeText(getApplicationContext(), "分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						WXutils WX = new WXutils(StoreActivity3.this);
						WX.share(1, loadedImage, bundle.getString("title"), bundle.getString("intro"),
								bundle.getString("url"));
					}
				});
			} else {
				Toast.makeText(getApplicationContext(), "分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
			}
			hideShare();
			break;
		case R.id.share_weibo:
			// Weibo sharing also needs the logo bitmap, loaded the same way before WButils.share
			// runs.
			if (bundle != null) {
				loader.loadImage(bundle.getString("logo"), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						Toast.makeText(getApplicationContext(), "分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						WButils WB = new WButils(StoreActivity3.this);
						WB.share(loadedImage, bundle.getString("title"), bundle.getString("intro"), bundle.getString("url"));
					}
				});
			} else {
				Toast.makeText(getApplicationContext(), "分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
			}
			hideShare();
			break;
		case R.id.share_qzone:
			// QQ sharing passes the logo URL string rather than a loaded bitmap, so no image load
			// happens here. The qzone and qq buttons differ only in the first argument (1 and 0).
			if (bundle != null) {
				QQutils QQ = new QQutils(StoreActivity3.this);
				QQ.share(1, bundle.getString("logo"), bundle.getString("title"), bundle.getString("intro"),
						bundle.getString("url"));
			} else {
				Toast.makeText(getApplicationContext(), "分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
			}
			hideShare();
			break;
		case R.id.share_qq:
			if (bundle != null) {
				QQutils QQ = new QQutils(StoreActivity3.this);
				QQ.share(0, bundle.getString("logo"), bundle.getString("title"), bundle.getString("intro"),
						bundle.getString("url"));
			} else {
				Toast.makeText(getApplicationContext(), "分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
			}
			hideShare();
			break;
		case R.id.ll_share_button:
			showShare();
			break;
		case R.id.ll_favorite_button:
			// Each tap toggles: state 0 sends an add and state 1 sends a delete. A tap is ignored
			// while the matching task field is still set, so quick repeated taps send one request.
			switch (favoriteState) {
			case 0:
				if (addFavoritesTask == null) {
					addFavoritesTask = new AddFavoritesTask();
					AsyncTaskCompat.executeParallel(addFavoritesTask);
				}
				break;
			case 1:
				if (delFavoritesTask == null) {
					delFavoritesTask = new DelFavoritesTask();
					AsyncTaskCompat.executeParallel(delFavoritesTask);
				}
				break;
			}
			break;
		case R.id.ll_comment_button:
			// Opens comments for this shop, passing the shop id as "id" and a fixed type of 20.
			Intent intent = new Intent(getApplicationContext(), CommentActivity.class);
			intent.putExtra("id", eid);
			intent.putExtra("type", 20);
			startActivity(intent);
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	/**
	 * 调用动画显示分享区域
	 */
	private void showShare() {
		// 背景透明度加深
		AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
		// fillAfter keeps the background at full opacity once the 500 ms fade ends; the view is
		// made visible right after the animation starts.
		alphaAnim.setDuration(500);
		alphaAnim.setFillAfter(true);
		shareBackground.startAnimation(alphaAnim);
		shareBackground.setVisibility(View.VISIBLE);
		shareBackground.setClickable(true);
		// 分享区域向上滑入
		AnimationSet animSet = new AnimationSet(false);
		animSet.addAnimation(alphaAnim);
		// The panel starts half its own height below its place and slides up over 500 ms, fading
		// in with the same alpha animation as the background.
		TranslateAnimation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
		translateAnim.setDuration(500);
		animSet.addAnimation(translateAnim);
		sharePanel.startAnimation(animSet);
		sharePanel.setVisibility(View.VISIBLE);
	}

	/**
	 * 调用动画隐藏分享区域
	 */
	private void hideShare() {
		// 背景透明度变浅
		AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
		alphaAnim.setDuration(500);
		alphaAnim.setFillAfter(true);
		shareBackground.startAnimation(alphaAnim);
		// Visibility and clickability are switched at once, as the animations start, not when they
		// end.
		shareBackground.setVisibility(View.GONE);
		shareBackground.setClickable(false);
		// 分享区域向下滑出
		AnimationSet animSet = new AnimationSet(false);
		animSet.addAnimation(alphaAnim);
		// Mirror of showShare: the panel slides down by half its height while fading out.
		TranslateAnimation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f);
		translateAnim.setDuration(500);
		animSet.addAnimation(translateAnim);
		sharePanel.startAnimation(animSet);
		sharePanel.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = null;
		ArrayList<ProductBean> beans;
		// The list is picked from checkedId the same way the adapter picks it, so position points
		// at the item the grid shows.
		switch (checkedId) {
		case R.id.exchange_tab_1:
			beans = beans1;
			break;
		case R.id.exchange_tab_2:
			beans = beans2;
			break;
		case R.id.exchange_tab_3:
			beans = beans3;
			break;
		default:
			beans = beans1;
			break;
		}
		int type = beans.get(position).type;
		// Type 15 opens the coupon detail with the bean id as "vid", and type 16 opens the product
		// detail with it as "pid". Any other type returns before intent is used, so the null
		// intent is never dereferenced.
		switch (type) {
		case 15:
			intent = new Intent(getApplicationContext(), CouponDetailActivity2.class);
			intent.putExtra("vid", beans.get(position).id);
			break;
		case 16:
			intent = new Intent(getApplicationContext(), ProductDetailActivity.class);
			intent.putExtra("pid", beans.get(position).id);
			break;
		default:
			return;
		}
		intent.putExtra("title", beans.get(position).name);
		startActivity(intent);
	}

	/** 圈子收藏列表 **/
	private class StoreFavoritesListTask extends AsyncTask<Object, Object, String> {
		/**
		 * Posts the user id and returns the raw response string. A null string reaches
		 * onPostExecute as the network-error case.
		 */
		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("uid", uid);
			} catch (Exception e) {
				Log.i("《StoreFavoritesListTask》", "doInBackground");
				e.printStackTrace();
			}
			return HttpUtil.postJSON("https://www.shop-service.example/mqscreensec/api/favorites/FavShopList", jsonPost);
		}

		@Override
		protected void onPostExecute(String JSONResult) {
			if (JSONResult == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				storeFavoritesListTask = null;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(JSONResult);
					// Only a "success" result is scanned. Any other result, or an empty or absent
					// shopList, leaves the button unfavorited and shows no message.
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray array = jsonResult.optJSONArray("shopList");
						if (null == array || array.length() == 0) {
						} else {
							for (short i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								// The whole list is scanned, and any entry whose eid equals this
								// shop's marks it favorited: the icon changes, the label turns red
								// and favoriteState becomes 1.
								if (eid == item.optInt("eid")) {
									favoriteImg.setImageResource(R.drawable.ic_favorite_pressed);
									favoriteTv.setTextColor(Color.rgb(248, 78, 78));
									favoriteState = 1;
								}
							}
						}
					}
				} catch (Exception e) {
					// A malformed response, or a shopList entry that is not an object
					// (getJSONObject throws), lands here.
					Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《StoreFavoritesListTask》", "onPostExecute");
					e.printStackTrace();
				}
				storeFavoritesListTask = null;
			}
		}
	}

	/** 添加收藏 **/
	private class AddFavoritesTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			// Any exception while building or posting the request is logged and null is returned,
			// which onPostExecute treats like a network failure.
			String JSONResult = null;
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("uid", uid);
				jsonPost.put("eid", eid);
				JSONResult = HttpUtil.postJSON("https://www.shop-service.example/mqscreensec/api/favorites/addShopFav", jsonPost);
			} catch (Exception e) {
				Log.i("AddFavoritesTask", "doInBackground");
				e.printStackTrace();
			}
			return JSONResult;
		}

		@Override
		protected void onPostExecute(String result) {
			favoriteButtonLl.setVisibility(View.VISIBLE);
			if (null == result) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				addFavoritesTask = null;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Only a "success" result switches the button to favorited. Any other result,
					// or a body that cannot be parsed, shows the add-failed message and leaves
					// favoriteState at 0.
					if ("success".equals(jsonObject.optString("result"))) {
						favoriteImg.setImageResource(R.drawable.ic_favorite_pressed);
						favoriteTv.setTextColor(Color.rgb(248, 78, 78));
						favoriteState = 1;
					} else {
						Toast.makeText(getApplicationContext(), R.string.add_favorites_fail, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.add_favorites_fail, Toast.LENGTH_SHORT).show();
					Log.i("AddFavoritesTask", "onPostExecute");
					e.printStackTrace();
				}
				// Clearing the field lets the next tap start a request; the field is cleared on
				// the null path above as well.
				addFavoritesTask = null;
			}
		}
	}

	/** 删除收藏 **/
	private class DelFavoritesTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			String JSONResult = null;
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("uid", uid);
				jsonPost.put("eid", eid);
				JSONResult = HttpUtil.postJSON("https://www.shop-service.example/mqscreensec/api/favorites/delShopFav", jsonPost);
			} catch (Exception e) {
				Log.i("DelFavoritesTask", "doInBackground");
				e.printStackTrace();
			}
			return JSONResult;
		}

		@Override
		protected void onPostExecute(String result) {
			favoriteButtonLl.setVisibility(View.VISIBLE);
			if (null == result) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				delFavoritesTask = null;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Mirrors AddFavoritesTask: success restores the normal icon, the grey label
					// color and favoriteState 0; otherwise the delete-failed message shows and the
					// state stays 1.
					if ("success".equals(jsonObject.optString("result"))) {
						favoriteImg.setImageResource(R.drawable.ic_favorite_normal);
						favoriteTv.setTextColor(Color.rgb(98, 102, 112));
						favoriteState = 0;
					} else {
						Toast.makeText(getApplicationContext(), R.string.del_favorites_fail, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.del_favorites_fail, Toast.LENGTH_SHORT).show();
					Log.i("DelFavoritesTask", "onPostExecute");
					e.printStackTrace();
				}
				delFavoritesTask = null;
			}
		}
	}

	/** 商家信息 **/
	private class EnterpriseMsgTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			JSONObject postjson = new JSONObject();
			try {
				// Sends the shop id and the user id, here under the key "userid" while the
				// favorite requests use "uid". A JSON error returns null before any request is
				// made.
				postjson.put("eid", eid);
				postjson.put("userid", uid);
			} catch (Exception e) {
				Log.i("《EnterpriseMsgTask》", "JSONException");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://www.shop-service.example/mqscreensec/api/enterprise/enterpriseMsg", postjson);
		}

		@Override
		protected void onPostExecute(String JSONResult) {
			// A null response shows no message and leaves enterpriseMsgTask set, because the
			// finally block below is reached only for a non-null response.
			if (JSONResult != null) {
				try {
					JSONObject jsonResult = new JSONObject(JSONResult);
					// On "success" the header is filled: the name, a contact text of phone and
					// address separated by a blank line, and the intro. optString gives "" for any
					// missing key.
					if ("success".equals(jsonResult.optString("result"))) {
						((TextView) findViewById(R.id.enterpriseName)).setText(jsonResult.optString("enterpriseName"));
						((TextView) findViewById(R.id.content)).setText("联系电话：" + jsonResult.optString("tel") + "\n\n"
								+ "商家地址：" + jsonResult.optString("address"));
						((TextView) findViewById(R.id.intro)).setText(jsonResult.optString("intro"));
						// 传给分享
						bundle = new Bundle();
						// The name and intro, plus url and logo, are kept for the share buttons.
						// The logo is also shown in R.id.civ and the banner in R.id.iv.
						bundle.putString("title", jsonResult.optString("enterpriseName"));
						bundle.putString("intro", jsonResult.optString("intro"));
						bundle.putString("url", jsonResult.optString("url"));
						bundle.putString("logo", jsonResult.optString("logo"));
						loader.displayImage(jsonResult.optString("logo"), (CircularImageView) findViewById(R.id.civ));
						loader.displayImage(jsonResult.optString("banner"), (ImageView) findViewById(R.id.iv));
					} else if ("failure".equals(jsonResult.optString("result"))) {
						Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), JSONResult, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《EnterpriseMsgTask》", "Exception");
					e.printStackTrace();
				} finally {
					enterpriseMsgTask = null;
				}
			}
		}
	}

	/** 商家商品列表 **/
	private class IndexTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			String JSONResult = null;
			JSONObject postjson = new JSONObject();
			try {
				postjson.put("eid", eid);
			} catch (Exception e) {
				Log.i("《IndexTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			// checkedId is read here on the background thread. A value matching none of the three
			// tabs leaves JSONResult null, which onPostExecute reports as a network failure.
			switch (checkedId) {
			case R.id.exchange_tab_1:// 首页商品
				JSONResult = HttpUtil.postJSON("https://www.shop-service.example/mqscreensec/api/enterprise/index", postjson);
				break;
			case R.id.exchange_tab_2:// 全部可兑换商品
				JSONResult = HttpUtil.postJSON("https://www.shop-service.example/mqscreensec/api/enterprise/allProduct", postjson);
				break;
			case R.id.exchange_tab_3:// 最新活动
				JSONResult = HttpUtil.postJSON("https://www.shop-service.example/mqscreensec/api/enterprise/newActivity", postjson);
				break;
			}
			return JSONResult;
		}

		@Override
		protected void onPostExecute(String JSONResult) {
			if (JSONResult == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				indexTask = null;
			} else if (JSONResult != null) {
				try {
					JSONObject jsonResult = new JSONObject(JSONResult);
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray productList = jsonResult.optJSONArray("productList");
						// Items are appended and never replace the list's contents. This relies on
						// onCheckedChanged fetching only when the tab's list is empty.
						if (productList != null && productList.length() > 0) {
							for (short i = 0; i < productList.length(); i++) {
								ProductBean bean = new ProductBean();
								JSONObject item = productList.optJSONObject(i);
								// optInt gives 0 for a missing number, so an absent needCoin shows
								// as "0" and an absent type is 0, which onItemClick ignores;
								// missing strings become "".
								bean.id = item.optInt("id");
								bean.type = item.optInt("type");
								bean.name = item.optString("title");
								bean.money = item.optString("needMoney");
								bean.coin = String.valueOf(item.optInt("needCoin"));
								bean.pic = item.optString("smallPic");
								bean.quadranglePic = item.optString("quadranglePic");
								// 添加到对应的列表
								switch (checkedId) {
								case R.id.exchange_tab_1:// 首页商品
									beans1.add(bean);
									break;
								case R.id.exchange_tab_2:// 全部可兑换商品
									beans2.add(bean);
									break;
								case R.id.exchange_tab_3:// 最新活动
									beans3.add(bean);
									break;
								}
								// The adapter is notified after each appended item, not once after
								// the loop.
								myGridAdapter.notifyDataSetChanged();
							}
						}
					} else if ("failure".equals(jsonResult.optString("result"))) {
						Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), JSONResult, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《IndexTask》", "onPostExecute");
					e.printStackTrace();
				} finally {
					// The field is cleared on success and on every error path. onCheckedChanged
					// reads it only to cancel a pending fetch.
					indexTask = null;
				}
			}
		}
	}

	/**
	 * One list per tab, filled by IndexTask and kept for the life of the activity, so returning to
	 * a tab needs no new request.
	 */
	ArrayList<ProductBean> beans1 = new ArrayList<ProductBean>();
	ArrayList<ProductBean> beans2 = new ArrayList<ProductBean>();
	ArrayList<ProductBean> beans3 = new ArrayList<ProductBean>();

	/**
	 * One grid item parsed from productList. type decides which detail screen opens, and money and
	 * coin are display strings. The grid loads quadranglePic; pic is only checked for being empty.
	 */
	public class ProductBean {
		public int id;
		public int type;
		public String name;
		public String money;
		public String coin;
		public String pic;
		public String quadranglePic;
	}

	/**
	 * Every method picks beans1, beans2 or beans3 from checkedId and falls back to beans1, so the
	 * grid shows the list of whichever tab is checked.
	 */
	public class MyGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			switch (checkedId) {
			case R.id.exchange_tab_1:// 首页商品
				return beans1.size();
			case R.id.exchange_tab_2:// 全部可兑换商品
				return beans2.size();
			case R.id.exchange_tab_3:// 最新活动
				return beans3.size();
			}
			return beans1.size();
		}

		@Override
		public Object getItem(int position) {
			Object item = null;
			switch (checkedId) {
			case R.id.exchange_tab_1:// 首页商品
				item = beans1.get(position);
				break;
			case R.id.exchange_tab_2:// 全部可兑换商品
				item = beans2.get(position);
				break;
			case R.id.exchange_tab_3:// 最新活动
				item = beans3.get(position);
				break;
			default:
				item = beans1.get(position);
				break;
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder h = null;
			/** 初始化 **/
			if (convertView == null) {
				// New cells get a square image half the grid's width: a 720 px grid gives 360 ×
				// 360 px images. Recycled cells keep the size set when they were first made.
				convertView = LayoutInflater.from(StoreActivity3.this).inflate(R.layout.li_activity_question, null);
				h = new ViewHolder(convertView);
				int width = gridview.getWidth() / 2;
				// RelativeLayout.LayoutParams(宽，高)
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, width);
				h.img.setLayoutParams(param);
				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}
			/** 赋值 **/
			ProductBean entity = null;
			switch (checkedId) {
			case R.id.exchange_tab_1:// 首页商品
				entity = beans1.get(position);
				break;
			case R.id.exchange_tab_2:// 全部可兑换商品
				entity = beans2.get(position);
				break;
			case R.id.exchange_tab_3:// 最新活动
				entity = beans3.get(position);
				break;
			default:
				entity = beans1.get(position);
				break;
			}
			// If either image field is empty, the pending load for this recycled view is cancelled
			// and its bitmap cleared before the placeholder background is set, so an image from an
			// earlier row cannot appear. Otherwise the placeholder is removed before quadranglePic
			// loads.
			if (TextUtils.isEmpty(entity.pic) || TextUtils.isEmpty(entity.quadranglePic)) {
				loader.cancelDisplayTask(h.img);
				h.img.setImageDrawable(null);
				h.img.setBackgroundResource(R.drawable.others);
			} else {
				h.img.setBackgroundResource(0);
				loader.displayImage(entity.quadranglePic, h.img);
			}
			h.title.setText(entity.name);
			// The price text has two lines, and only the value and unit on each are colored. For
			// money "9.9" the three-character prefix puts start at 3, and the span covers indices
			// 3 to 7 ("9.9" plus the unit). The second line repeats this for coin after the
			// newline.
			SpannableStringBuilder sb = new SpannableStringBuilder();
			sb.append("金额：");
			int start = sb.length();
			sb.append(entity.money).append("元");
			int end = sb.length();
			int colorHint = 0xfff84e4e;
			sb.setSpan(new ForegroundColorSpan(colorHint), start, end, 0);
			sb.append("\n银元：");
			start = sb.length();
			sb.append(entity.coin).append("个");
			end = sb.length();
			sb.setSpan(new ForegroundColorSpan(colorHint), start, end, 0);
			h.price.setText(sb);
			return convertView;
		}

		/**
		 * Holds a cell's three child views so recycled cells skip findViewById; it is stored as
		 * the cell's tag.
		 */
		public class ViewHolder {
			private ImageView img;
			private TextView title;
			private TextView price;

			public ViewHolder(View v) {
				img = (ImageView) v.findViewById(R.id.img);
				title = (TextView) v.findViewById(R.id.title);
				price = (TextView) v.findViewById(R.id.price);
			}
		}
	}
}
