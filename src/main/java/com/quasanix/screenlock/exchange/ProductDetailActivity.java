/*
 * Shows one exchangeable product, chosen by the "pid" intent extra, as a header above a
 * pull-to-refresh list whose rows are that product's comments. onCreate starts three background
 * loads in parallel: product detail, the first page of comments, and the user's favourites. Each
 * AsyncTask is stored in a field while it runs and that field is cleared in its onPostExecute, so
 * a non-null field means the load is in flight and blocks a second one. A successful detail load
 * fills the header and a Bundle, which the share and exchange buttons read later. Slide-up panels
 * for sharing, commenting, replying to a comment and replying to a reply are shown and hidden with
 * fade-and-slide animations, and each submit runs its own task that reloads comments from the
 * first item on success.
 */
package com.quasanix.screenlock.exchange;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.GalleryImpl;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.me.account.MobileCheck;
import com.quasanix.screenlock.widget.xlistview.XListView;
import com.quasanix.screenlock.widget.xlistview.XListView.IXListViewListener;
import com.quasanix.screenlock.share.QQutils;
import com.quasanix.screenlock.share.WButils;
import com.quasanix.screenlock.share.WXutils;
import com.quasanix.screenlock.store.StoreActivity3;
import com.quasanix.screenlock.widget.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own tab-change, click, sub-comment-click and pull-list listener, so every
 * registered view goes through the single onClick switch keyed by view id.
 */
public class ProductDetailActivity extends CustomActionBarActivity implements
		OnCheckedChangeListener, OnClickListener, OnItemClickListener,
		IXListViewListener {

	private ImageLoader loader;
	/**
	 * Running product-detail load; null when idle, and every onPostExecute branch sets it back to
	 * null so a pull refresh can start another.
	 */
	private ProductDetailTask pdt;
	private GalleryImpl impl;
	/**
	 * Loading dialog shown only for the first detail load in onCreate; ProductDetailTask dismisses
	 * it and sets it to null, so later refreshes run without it.
	 */
	private ProgressDialog pd;
	private XListView xListView;
	private View header;
	/**
	 * Created only after a successful detail load; the share and exchange handlers treat null as
	 * "not loaded yet" and show a toast instead.
	 */
	private Bundle bundle;
	private Adapter adapter;
	/**
	 * Running comment-page load; onRefresh and onLoadMore start a new one only while this is null.
	 */
	private GetCommentListTask gclt;
	/**
	 * Comments tab button: its label is rewritten with the comment count, and it is checked
	 * whenever the comment panel opens.
	 */
	private RadioButton rb;
	/**
	 * Its tag holds the last checked tab button, which onCheckedChanged uses as the start of the
	 * next slide.
	 */
	private View tab_underLine;
	/**
	 * Bound by showComment, showComment2 and showComment3, so the hide methods and the send cases
	 * rely on the matching panel having been shown first.
	 */
	private EditText et1, et2, et3;
	private CommentTask ct;
	private CommentTask2 ct2;
	private CommentTask3 ct3;
	private TextView emptyText;
	/**
	 * True for pull refresh and false for load-more; it only decides whether an empty next page
	 * shows the "no more comments" toast.
	 */
	private boolean isRefresh = true;
	/**
	 * 商品所属店的eid
	 */
	private int eid;
	/**
	 * 评论列表的店的eid
	 */
	private int eid2;
	/**
	 * 当前被评论的其中一条评论
	 */
	private JSONObject jsonObject;
	private TextView title;

	private FavoritesListTask flt;
	private AddFavoritesTask aft;
	private DelFavoritesTask dft;
	private TextView store_favorites;
	/**
	 * Current user id from Settings, sent by the comment and favourite tasks.
	 */
	private String uid;

	/**
	 * 0 means not favourited and 1 means favourited; the favourites button adds on 0 and deletes
	 * on 1, and any other value does nothing.
	 */
	private short isFavorites;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = ImageLoader.getInstance();
		setContentView(R.layout.activity_exchange_detail1);
		// The header is inflated detached and added to the list, so header views are looked up
		// through header, while panels and bottom buttons are looked up on the activity.
		header = View.inflate(getApplicationContext(),
				R.layout.header_exchange_product, null);

		title = (TextView) header.findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("title"));

		impl = new GalleryImpl();
		impl.setView(header.findViewById(R.id.gallery));
		impl.setActivity(this);
		RadioGroup rg = (RadioGroup) header
				.findViewById(R.id.exchange_detail_tab);
		rg.setOnCheckedChangeListener(this);
		rb = (RadioButton) header.findViewById(R.id.exchange_tab_2);

		tab_underLine = header.findViewById(R.id.tab_underLine);
		ViewGroup.LayoutParams layoutParams = tab_underLine.getLayoutParams();
		int childCount = rg.getChildCount();
		// The underline spans one tab: for example a 1080-pixel-wide screen with 2 tabs gives a
		// 540-pixel underline.
		layoutParams.width = getResources().getDisplayMetrics().widthPixels
				/ childCount;
		tab_underLine.setLayoutParams(layoutParams);
		emptyText = (TextView) header.findViewById(R.id.empty_text);
		xListView = (XListView) findViewById(R.id.xListView);
		emptyText.setText("还没有人评论噢");
		// The header is added before setAdapter, which older ListView versions require.
		xListView.addHeaderView(header);
		xListView.setPullRefreshEnable(true);
		// Load-more starts off; GetCommentListTask turns it on only when a full page of 10
		// comments arrives.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss")
				.format(new Date()));
		// The adapter starts disabled, so the list shows only the header until a tab other than
		// the first is checked.
		xListView.setAdapter(adapter = new Adapter());

		int[] ids = new int[] { R.id.share_all, R.id.btn_close, R.id.btn_close2,
				R.id.btn_close3, R.id.btn_close4, R.id.share_friend,
				R.id.share_wechat, R.id.share_weibo, R.id.share_qq,
				R.id.share_qzone, R.id.btn_apply_exchange, R.id.v_comment,
				R.id.tv_store, R.id.store_favorites };
		// Each id is looked up on the activity's content view, so every one of them must exist in
		// that layout.
		for (int item : ids) {
			findViewById(item).setOnClickListener(this);
		}

		// Both guards are null on a fresh create, so the detail and first comment page always
		// start loading here.
		if (pdt == null) {
			pd = new ProgressDialog(this);
			pd.setMessage("数据加载中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			AsyncTaskCompat.executeParallel(pdt = new ProductDetailTask());
		}
		if (gclt == null) {
			AsyncTaskCompat.executeParallel(gclt = new GetCommentListTask(1));
		}

		// store_favorites is already in the id list above; the reference is kept so the favourite
		// tasks can restyle it.
		store_favorites = (TextView) findViewById(R.id.store_favorites);
		store_favorites.setOnClickListener(this);

		Settings settings = new Settings(getApplicationContext());
		// uid is read before FavoritesListTask starts, because that task puts it in its request.
		uid = settings.getUid();

		if (flt == null) {
			AsyncTaskCompat.executeParallel(flt = new FavoritesListTask());
		}
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		if (adapter.isEnable() && gclt == null) {
			AsyncTaskCompat.executeParallel(gclt = new GetCommentListTask(1));
		} else if (pdt == null) {
			AsyncTaskCompat.executeParallel(pdt = new ProductDetailTask());
		} else {
			xListView.stopRefresh();
		}
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss")
				.format(new Date()));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The underline slides from the last checked tab's left edge to the new tab's; on the
		// first change the tag is null, so it starts at 0.
		int fromXDelta = 0;
		switch (checkedId) {
		// The first tab shows the detail block and hides the comment rows by disabling the
		// adapter; every other tab does the reverse.
		case R.id.exchange_tab_1:
			header.findViewById(R.id.good_detail).setVisibility(View.VISIBLE);
			adapter.setEnable(false);
			break;

		default:
			header.findViewById(R.id.good_detail).setVisibility(View.GONE);
			adapter.setEnable(true);
			break;
		}
		// judgeEmpty runs after setEnable so the empty hint matches the newly selected tab.
		judgeEmpty();
		adapter.notifyDataSetChanged();
		View tag = (View) tab_underLine.getTag();
		if (tag != null) {
			fromXDelta = tag.getLeft();
		}
		tag = (View) group.findViewById(checkedId);
		int toXDelta = tag.getLeft();
		tab_underLine.setTag(tag);
		TranslateAnimation animation = new TranslateAnimation(fromXDelta,
				toXDelta, 0, 0);
		animation.setDuration(300);
		// fillAfter keeps the underline at the target offset after the animation, because its
		// layout position never changes; the next slide starts from the tagged left edge, which
		// matches that offset.
		animation.setFillAfter(true);
		tab_underLine.startAnimation(animation);
	}

	@Override
	public void onClick(View v) {
		String content;
		switch (v.getId()) {
		case R.id.share_all:
			showShare();
			break;
		// Opening the comment panel also switches to the comments tab, so the new comment appears
		// where the user is looking.
		case R.id.v_comment:
			showComment();
			rb.setChecked(true);
			break;
		case R.id.send:
			// While a submission is still running, a second tap only reports failure and closes
			// the panel.
			if (ct == null) {
				content = et1.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					content = "";
				}
				// CommentTask reads params[0] as the text and casts params[1] to Float, so the
				// RatingBar value must be passed second.
				AsyncTaskCompat.executeParallel(ct = new CommentTask(),
						content, ((RatingBar) findViewById(R.id.rb))
								.getRating());
			} else {
				Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT)
						.show();
			}
			hideComment();
			break;
		case R.id.send2:
			// Unlike a top-level comment, a reply needs text; jsonObject, taken from the tapped
			// reply button's tag, stays set for CommentTask2 to read.
			if (ct2 == null) {
				content = et2.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(getApplicationContext(), "评论不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					AsyncTaskCompat.executeParallel(ct2 = new CommentTask2(),
							content);
				}
			} else {
				Toast.makeText(getApplicationContext(), "评论失败",
						Toast.LENGTH_SHORT).show();
				// A blocked submission drops the targeted comment so a later reply can't go to a
				// stale target.
				jsonObject = null;
			}
			hideComment2();
			break;
		case R.id.send3:
			if (ct3 == null) {
				content = et3.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(getApplicationContext(), "回复不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					AsyncTaskCompat.executeParallel(ct3 = new CommentTask3(),
							content);
				}
			} else {
				Toast.makeText(getApplicationContext(), "回复失败",
						Toast.LENGTH_SHORT).show();
				jsonObject = null;
			}
			hideComment3();
			break;
		case R.id.share_wechat:
			// The small picture is loaded first, and the share helper is called with the bitmap
			// plus title, intro and url only when loading completes; this case passes mode 0, and
			// share_friend passes 1.
			if (bundle != null) {
				loader.loadImage(bundle.getString("smallPic"),
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								Toast.makeText(getApplicationContext(),
										"分享失败，请稍候再试", Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// bundle is read again inside the callback; it was non-null when
								// the load started, and a later successful load replaces it rather
								// than clearing it.
								new WXutils(ProductDetailActivity.this).share(
										0, loadedImage,
										bundle.getString("title"),
										bundle.getString("intro"),
										bundle.getString("url"));
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			} else {
				Toast.makeText(getApplicationContext(), "分享失败，请稍候再试",
						Toast.LENGTH_SHORT).show();
			}
			// The share panel closes at once, before the image load finishes.
			hideShare();
			break;
		case R.id.share_friend:
			if (bundle != null) {
				loader.loadImage(bundle.getString("smallPic"),
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								Toast.makeText(getApplicationContext(),
										"分享失败，请稍候再试", Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								new WXutils(ProductDetailActivity.this).share(
										1, loadedImage,
										bundle.getString("title"),
										bundle.getString("intro"),
										bundle.getString("url"));
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			} else {
				Toast.makeText(getApplicationContext(), "分享失败，请稍候再试",
						Toast.LENGTH_SHORT).show();
			}
			hideShare();
			break;
		case R.id.share_weibo:
			if (bundle != null) {
				loader.loadImage(bundle.getString("smallPic"),
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								Toast.makeText(getApplicationContext(),
										"分享失败，请稍候再试", Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								new WButils(ProductDetailActivity.this).share(
										loadedImage, bundle.getString("title"),
										bundle.getString("intro"),
										bundle.getString("url"));
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			} else {
				Toast.makeText(getApplicationContext(), "分享失败，请稍候再试",
						Toast.LENGTH_SHORT).show();
			}
			hideShare();
			break;
		case R.id.share_qzone:
			// This helper gets the picture URL instead of a loaded bitmap; the qzone case passes
			// mode 1 and the qq case passes 0.
			if (bundle != null) {
				QQutils qutils = new QQutils(this);
				qutils.share(1, bundle.getString("smallPic"),
						bundle.getString("title"), bundle.getString("intro"),
						bundle.getString("url"));
			} else {
				Toast.makeText(getApplicationContext(), "分享失败，请稍候再试",
						Toast.LENGTH_SHORT).show();
			}
			hideShare();
			break;
		case R.id.share_qq:
			if (bundle != null) {
				QQutils qutils = new QQutils(this);
				qutils.share(0, bundle.getString("smallPic"),
						bundle.getString("title"), bundle.getString("intro"),
						bundle.getString("url"));
			} else {
				Toast.makeText(getApplicationContext(), "分享失败，请稍候再试",
						Toast.LENGTH_SHORT).show();
			}
			hideShare();
			break;
		case R.id.btn_close:
			hideShare();
			break;
		case R.id.btn_close2:
			hideComment();
			break;
		case R.id.btn_close3:
			// Closing a reply panel drops the targeted comment as well.
			jsonObject = null;
			hideComment2();
			break;
		case R.id.btn_close4:
			jsonObject = null;
			hideComment3();
			break;
		case R.id.btn_apply_exchange:
			// Ordering needs the stored "mobilecheck" value to parse to 1; an empty value or any
			// other number opens the MobileCheck dialog instead.
			String mobileCheck = new Settings(getApplicationContext())
					.getUserInfo("mobilecheck");
			if (!TextUtils.isEmpty(mobileCheck)) {
				switch (Integer.parseInt(mobileCheck)) {
				case 1:
					if (bundle != null) {
						// The bundle's "exchangeCounts" holds the server's exchangeTimes value; 0
						// or missing blocks ordering, otherwise the whole bundle goes to
						// ProductOrderActivity as extras.
						if (bundle.getInt("exchangeCounts", 0) > 0) {
							Intent intent = new Intent(getApplicationContext(),
									ProductOrderActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							Toast.makeText(getApplicationContext(), "已超过可兑换数量",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "数据加载出错，请重新打开",
								Toast.LENGTH_SHORT).show();
					}
					break;

				default:
					new MobileCheck(this).show();
					break;
				}
			} else {
				new MobileCheck(this).show();
			}
			break;
		case R.id.tv_store:
			// With the "store" extra true, the store opens by eid once the detail has loaded (eid
			// non-zero); without it this screen just finishes.
			boolean openStore = getIntent().getBooleanExtra("store", false);
			if (openStore) {
				if (eid != 0) {
					Intent intent = new Intent(getApplicationContext(),
							StoreActivity3.class);
					intent.putExtra("eid", eid);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "数据还在加载中噢",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				finish();
			}
			break;
		case R.id.store_favorites:
			// The button is made unclickable until the task's onPostExecute re-enables it, and the
			// null guards allow only one add or delete at a time.
			switch (isFavorites) {
			case 0:
				if (aft == null) {
					store_favorites.setClickable(false);
					AsyncTaskCompat
							.executeParallel(aft = new AddFavoritesTask());
				}
				break;
			case 1:
				if (dft == null) {
					store_favorites.setClickable(false);
					AsyncTaskCompat
							.executeParallel(dft = new DelFavoritesTask());
				}
				break;
			default:
				break;
			}
			break;
		case R.id.reply:
			// Each reply button carries its row's comment JSON as its tag, set in Adapter.getView.
			jsonObject = (JSONObject) v.getTag();
			showComment2();
			break;
		}
	}

	/**
	 * 判断数据是否为空
	 */
	private void judgeEmpty() {
		// getCount already returns 0 while disabled, so the isEnable check keeps the "no comments"
		// hint off the detail tab; the hint shows only on the comments tab when it has zero rows.
		if (adapter.getCount() == 0 && adapter.isEnable()) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}

	/**
	 * Fades view b out and, over 500 ms, fades view c while sliding it down by half its own
	 * height; both are set GONE right after their animations start.
	 */
	private void hideShare() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(500);
		alphaAnimation.setFillAfter(true);
		View v = findViewById(R.id.b);
		v.startAnimation(alphaAnimation);
		v.setVisibility(View.GONE);
		// View b is made unclickable here and clickable again in showShare, so it only takes taps
		// while the panel is open.
		v.setClickable(false);
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(alphaAnimation);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f);
		translateAnimation.setDuration(500);
		animationSet.addAnimation(translateAnimation);
		v = findViewById(R.id.c);
		v.startAnimation(animationSet);
		v.setVisibility(View.GONE);
	}

	/**
	 * Mirror of hideShare: view b fades in and view c slides up from half its height, both over
	 * 500 ms.
	 */
	private void showShare() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(500);
		alphaAnimation.setFillAfter(true);
		View v = findViewById(R.id.b);
		v.startAnimation(alphaAnimation);
		v.setVisibility(View.VISIBLE);
		v.setClickable(true);
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(alphaAnimation);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(500);
		animationSet.addAnimation(translateAnimation);
		v = findViewById(R.id.c);
		v.startAnimation(animationSet);
		v.setVisibility(View.VISIBLE);
	}

	/**
	 * The text is cleared first so the next opening starts empty; et1 must already be bound by
	 * showComment.
	 */
	private void hideComment() {
		et1.setText("");
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(500);
		alphaAnimation.setFillAfter(true);
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(alphaAnimation);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f);
		translateAnimation.setDuration(500);
		animationSet.addAnimation(translateAnimation);
		View v = findViewById(R.id.d);
		v.startAnimation(animationSet);
		v.setVisibility(View.GONE);
	}

	/**
	 * Fades in and slides up view d over 500 ms, then binds et1 and the send button.
	 */
	private void showComment() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(500);
		alphaAnimation.setFillAfter(true);
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(alphaAnimation);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(500);
		animationSet.addAnimation(translateAnimation);
		View v = findViewById(R.id.d);
		v.startAnimation(animationSet);
		v.setVisibility(View.VISIBLE);
		// The EditText and send listener are bound on every show; this is what sets et1 before any
		// hide or send uses it.
		et1 = (EditText) v.findViewById(R.id.content1);
		findViewById(R.id.send).setOnClickListener(this);
	}

	/**
	 * Same as hideComment for the reply panel (view e), clearing et2.
	 */
	private void hideComment2() {
		et2.setText("");
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(500);
		alphaAnimation.setFillAfter(true);
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(alphaAnimation);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f);
		translateAnimation.setDuration(500);
		animationSet.addAnimation(translateAnimation);
		View v = findViewById(R.id.e);
		v.startAnimation(animationSet);
		v.setVisibility(View.GONE);
	}

	/**
	 * Shows the reply panel (view e) and binds et2 and the send2 button.
	 */
	private void showComment2() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(500);
		alphaAnimation.setFillAfter(true);
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(alphaAnimation);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(500);
		animationSet.addAnimation(translateAnimation);
		View v = findViewById(R.id.e);
		v.startAnimation(animationSet);
		v.setVisibility(View.VISIBLE);
		et2 = (EditText) v.findViewById(R.id.content2);
		findViewById(R.id.send2).setOnClickListener(this);
	}

	/**
	 * Same as hideComment for the reply-to-reply panel (view f), clearing et3.
	 */
	private void hideComment3() {
		et3.setText("");
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(500);
		alphaAnimation.setFillAfter(true);
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(alphaAnimation);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f);
		translateAnimation.setDuration(500);
		animationSet.addAnimation(translateAnimation);
		View v = findViewById(R.id.f);
		v.startAnimation(animationSet);
		v.setVisibility(View.GONE);
	}

	/**
	 * Shows the reply-to-reply panel (view f) and binds et3 and the send3 button; onItemClick
	 * calls it before setting the hint.
	 */
	private void showComment3() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(500);
		alphaAnimation.setFillAfter(true);
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(alphaAnimation);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(500);
		animationSet.addAnimation(translateAnimation);
		View v = findViewById(R.id.f);
		v.startAnimation(animationSet);
		v.setVisibility(View.VISIBLE);
		et3 = (EditText) v.findViewById(R.id.content3);
		findViewById(R.id.send3).setOnClickListener(this);
	}

	/**
	 * Rows for top-level comments from the server's commentList; rows exist only while enabled,
	 * that is, while a tab other than the first is checked.
	 */
	private class Adapter extends BaseAdapter {

		/**
		 * Replaced by a page-1 load and appended to by later pages in GetCommentListTask.
		 */
		JSONArray array;
		boolean enable = false;

		public boolean isEnable() {
			return enable;
		}

		public void setEnable(boolean enable) {
			this.enable = enable;
		}

		@Override
		public int getCount() {
			// For example, enabled with 23 loaded comments gives 23 rows; disabled gives 0
			// whatever is loaded.
			return enable && array != null ? array.length() : 0;
		}

		@Override
		public JSONObject getItem(int position) {
			return array.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder v;
			// Holder pattern: the reply click listener is attached once per inflated view, and
			// per-row data reaches onClick through the button's tag.
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),
						R.layout.li_exchange_comment, null);
				v = new ViewHolder();
				convertView.setTag(v);
				v.content = (TextView) convertView.findViewById(R.id.content);
				v.createTime = (TextView) convertView.findViewById(R.id.time);
				v.userName = (TextView) convertView.findViewById(R.id.userName);
				v.reply = (TextView) convertView.findViewById(R.id.reply);
				v.reply.setOnClickListener(ProductDetailActivity.this);
				v.iv = (ImageView) convertView.findViewById(R.id.iv);
				v.mlv = (MyListView) convertView.findViewById(R.id.mlv);
				v.rb = (RatingBar) convertView.findViewById(R.id.rating_bar);
				v.rb.setIsIndicator(true);
			} else {
				v = (ViewHolder) convertView.getTag();
			}
			JSONObject item = getItem(position);
			v.content.setText(item.optString("content"));
			v.createTime.setText(item.optString("createTime"));
			v.userName.setText(item.optString("username"));
			// The integer star value becomes the indicator rating, for example 4 becomes 4.0.
			v.rb.setRating(Float.valueOf(item.optInt("star")));
			// An empty logo sets the launcher icon explicitly, so a recycled row doesn't keep the
			// previous row's picture.
			if (TextUtils.isEmpty(item.optString("logo"))) {
				v.iv.setImageResource(R.drawable.ic_launcher);
			} else {
				loader.displayImage(item.optString("logo"), v.iv);
			}
			v.reply.setTag(item);

			try {
				JSONArray jsonArray = item.optJSONArray("secCommentList");
				if (jsonArray != null && jsonArray.length() > 0) {
					// A new ItemAdapter is built when the nested list has none or the new reply
					// list is not longer than the old count; only a longer list reuses the old
					// adapter and notifies it. For example, old 3 and new 5 reuses; old 3 and new
					// 3 builds a new one.
					ItemAdapter old = (ItemAdapter) v.mlv.getAdapter();
					if (old == null || jsonArray.length() <= old.getCount()) {
						old = new ItemAdapter();
						old.setItem(jsonArray);
						v.mlv.setAdapter(old);
						v.mlv.setVisibility(View.VISIBLE);
						v.mlv.setOnItemClickListener(ProductDetailActivity.this);
					} else {
						old.setItem(jsonArray);
						old.notifyDataSetChanged();
						v.mlv.setVisibility(View.VISIBLE);
					}
				} else {
					// A comment without replies hides the nested list, which matters for recycled
					// rows that showed replies before.
					v.mlv.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}

			return convertView;
		}

	}

	/**
	 * Holds one comment row's views so getView avoids repeated findViewById calls.
	 */
	private class ViewHolder {
		TextView reply;
		TextView createTime;
		TextView userName;
		TextView content;
		ImageView iv;
		MyListView mlv;
		RatingBar rb;
	}

	/**
	 * 获取商品相关信息
	 * 
	 */
	private class ProductDetailTask extends
			AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			String json = null;
			JSONObject jsonPost = new JSONObject();
			try {
				// -1 is sent when the intent has no pid extra.
				jsonPost.put("pid", getIntent().getIntExtra("pid", -1));
				// Any exception leaves json null, which onPostExecute reports as a network
				// failure.
				json = HttpUtil.postJSON(
						"https://www.screenlock-shop.example/mqscreensec/api/product/productDetail",
						jsonPost);
			} catch (Exception e) {
				Log.i("ProductDetailTask", "doInBackground");
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			// Stops the spinner for both the initial load and a pull refresh.
			xListView.stopRefresh();
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
			// A null result clears pdt so a pull refresh can retry.
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				pdt = null;
			} else {
				try {
					JSONObject jsonObj = new JSONObject(result);
					// Only a "success" result fills the screen; any other result shows a failure
					// toast, clears pdt and returns.
					if ("success".equals(jsonObj.optString("result"))) {
						// The Bundle is rebuilt on each success, so keys from an earlier load
						// don't linger.
						bundle = new Bundle();
						// The gallery gets the picList URLs and starts showing them.
						impl.setPicUrl(jsonObj.optJSONArray("picList"));
						impl.start();

						title.setText(jsonObj.optString("title"));
						bundle.putString("title", jsonObj.optString("title"));
						bundle.putString("intro", jsonObj.optString("intro"));
						bundle.putString("smallPic",
								jsonObj.optString("smallPic"));
						bundle.putString("url", jsonObj.optString("url"));
						bundle.putInt("pid", jsonObj.optInt("pid"));
						// eid is the product's shop; it opens the store and is compared with eid2
						// in onItemClick.
						eid = jsonObj.optInt("eid");

						SpannableStringBuilder ssb = new SpannableStringBuilder();
						String needMoney = jsonObj.optString("needMoney");
						// Only a positive needMoney is shown and saved as "money", padded to two
						// decimals: "12" has no dot, becomes "12.00", and dotIndex -1 + 2 = 1 is
						// not its length 5, so it stays; "12.5" has dot at 2, 2 + 2 = 4 equals the
						// length 4, so it becomes "12.50".
						if (new BigDecimal(needMoney).compareTo(new BigDecimal(
								"0")) == 1) {
							ssb.append("平台兑换金额：");
							int dotIndex = new StringBuilder(needMoney).indexOf(".");
							if (dotIndex == -1) {
								needMoney = new StringBuilder(needMoney)
										.append(".00").toString();
							}
							dotIndex += 2;
							if (dotIndex == needMoney.length())
								needMoney = new StringBuilder(needMoney)
										.append("0").toString();
							SpannableString foreSpan_0 = new SpannableString(
									needMoney);
							foreSpan_0.setSpan(new ForegroundColorSpan(
									0xffff4e49), 0, foreSpan_0.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							ssb.append(foreSpan_0);
							bundle.putString("money", needMoney);
						}
						int needCoin = jsonObj.optInt("needCoin");
						// The coin part appears only when positive, and it is joined to the money
						// part by a grey separator only if money was already added; for example
						// money 12.00 and 300 coins gives money, separator, coins.
						if (needCoin > 0) {
							if (ssb.length() > 0) {
								SpannableString span1 = new SpannableString(
										"  ·  ");
								span1.setSpan(
										new ForegroundColorSpan(0xff999999), 0,
										span1.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								ssb.append(span1);
							}
							ssb.append("平台兑换银元：");
							SpannableString foreSpan = new SpannableString(
									new StringBuilder().append(needCoin)
											.toString());
							foreSpan.setSpan(new ForegroundColorSpan(0xffff3333),
									0, foreSpan.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							ssb.append(foreSpan);
							bundle.putInt("coin", needCoin);
						}
						String marketPrice = jsonObj.optString("marketPrice");
						// The market-price label is always added on a new line; the number follows
						// only when positive, padded the same way as needMoney.
						ssb.append("\n市场价：");
						if (new BigDecimal(marketPrice).compareTo(new BigDecimal(
								"0")) == 1) {
							int dotIndex = new StringBuilder(marketPrice).indexOf(".");
							if (dotIndex == -1) {
								marketPrice = new StringBuilder(marketPrice)
										.append(".00").toString();
							}
							dotIndex += 2;
							if (dotIndex == marketPrice.length())
								marketPrice = new StringBuilder(marketPrice)
										.append("0").toString();
							SpannableString foreSpan_1 = new SpannableString(
									marketPrice);
							foreSpan_1.setSpan(new ForegroundColorSpan(
									0xffff4e49), 0, foreSpan_1.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							ssb.append(foreSpan_1);
						}
						TextView price = (TextView) header
								.findViewById(R.id.price);
						price.setText(ssb);

						// Each "0" in the exchange_number resource becomes a %d placeholder,
						// filled in order by exchangeCounts and then isExchange.
						String string = getString(R.string.exchange_number);
						string = string.replace("0", "%d");
						int exchangeCounts = jsonObj.optInt("exchangeCounts");
						int isExchange = jsonObj.optInt("isExchange");
						string = String.format(string, exchangeCounts,
								isExchange);
						// The per-user limit exchangeTimes is stored under "exchangeCounts", which
						// is the key the exchange button checks.
						bundle.putInt("exchangeCounts",
								jsonObj.optInt("exchangeTimes"));
						price = (TextView) header.findViewById(R.id.number);
						price.setText(new StringBuilder(string)
								.append("\n每个用户可兑换量：")
								.append(jsonObj.optString("exchangeTimes"))
								.append("\n").append(jsonObj.optString("describ")));

						price = (TextView) header.findViewById(R.id.intro);
						price.setText(jsonObj.optString("intro"));

						// With no phone number the row shows "-"; tapping uses ACTION_DIAL, which
						// opens the dialer with the number instead of calling.
						String tel = jsonObj.optString("enterpriseTel");
						final StringBuilder sb = new StringBuilder(
								getString(R.string.exchange_tel));
						if (!TextUtils.isEmpty(tel)) {
							sb.append(tel);
						} else {
							sb.append('-');
						}
						TextView tvTel = (TextView) header
								.findViewById(R.id.tel);
						tvTel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(Intent.ACTION_DIAL);
								intent.setData(Uri.parse("tel:" + tel));
								// NEW_TASK is added because the activity is started from the
								// clicked view's context.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								v.getContext().startActivity(intent);
							}
						});
						tvTel.setText(sb);

						// The address row uses the same "-" fallback as the phone row.
						String address = jsonObj.optString("enterpriseAddress");
						if (!TextUtils.isEmpty(address)) {
							address = new StringBuilder(
									getString(R.string.exchange_addr))
									.append(address).toString();
						} else {
							address = new StringBuilder(
									getString(R.string.exchange_addr)).append(
									'-').toString();
						}
						price = (TextView) header.findViewById(R.id.addr);
						price.setText(address);

						// mailingForm goes into the bundle, which the exchange button passes whole
						// to ProductOrderActivity.
						bundle.putInt("mailingForm",
								jsonObj.optInt("mailingForm"));
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.http_fail, Toast.LENGTH_SHORT).show();
						pdt = null;
						return;
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "网速不给力呀",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductDetailTask", "onPostExecute");
					e.printStackTrace();
				}
				// pdt is cleared after a success or a parsing exception; the non-success branch
				// has already cleared it before returning.
				pdt = null;
			}
		}
	}

	/**
	 * 获取商品评论列表
	 */
	private class GetCommentListTask extends
			AsyncTask<Object, Object, String> {

		/**
		 * 开始item，第一条为1
		 */
		int start;

		/**
		 * start is 1-based: page 1 is start 1, and onLoadMore passes the loaded row count plus 1.
		 */
		public GetCommentListTask(int start) {
			this.start = start;
		}

		@Override
		protected String doInBackground(Object... params) {
			String json = null;
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("id", getIntent().getIntExtra("pid", -1));
				// Type 16 goes with the item id in every request this activity makes.
				jsonPost.put("type", 16);
				jsonPost.put("start", start);
				// The range asks for start to start + 10, for example 11 to 21 after 10 rows are
				// loaded; a page is treated as full at 10 items.
				jsonPost.put("end", start + 10);
				json = HttpUtil.postJSON(
						"https://www.screenlock-shop.example/mqscreensec/api/comment/commentList",
						jsonPost);
			} catch (Exception e) {
				Log.i("GetCommentListTask", "doInBackground");
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			// Both spinners stop because either a refresh or a load-more may have started this
			// task.
			xListView.stopLoadMore();
			xListView.stopRefresh();
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				judgeEmpty();
				gclt = null;
			} else {
				try {
					JSONObject jsonObj = new JSONObject(result);
					if ("success".equals(jsonObj.optString("result"))) {
						// eid2 is the shop that owns the comment list; onItemClick allows a reply
						// to a reply only when it is non-zero and equals eid.
						eid2 = jsonObj.optInt("eid");
						// The comments tab label is rewritten with commentNum in parentheses.
						rb.setText(new StringBuffer("网友评论(").append(
								jsonObj.optString("commentNum")).append(")"));
						JSONArray jsonArray = jsonObj.optJSONArray("commentList");
						if (jsonArray != null) {
							// Page 1 replaces the array and later pages append to it; a load-more
							// with no array loaded gets start 1 from onLoadMore, so it replaces
							// rather than appends.
							if (start == 1) {
								adapter.array = jsonArray;
							} else {
								for (int i = 0; i < jsonArray.length(); i++) {
									adapter.array.put(jsonArray.opt(i));
								}
							}
							// Fewer than 10 items marks the last page and turns load-more off;
							// exactly 10 keeps it on, and an empty next page then turns it off.
							if (jsonArray.length() < 10) {
								xListView.setPullLoadEnable(false);
							} else {
								xListView.setPullLoadEnable(true);
							}
							adapter.notifyDataSetChanged();
						} else {
							// A missing commentList shows the "no more" toast only for load-more;
							// a refresh stays silent.
							if (!isRefresh) {
								Toast.makeText(getApplicationContext(), "没有更多评论了噢",
										Toast.LENGTH_SHORT).show();
							}
							xListView.setPullLoadEnable(false);
						}
					} else if ("noCommentList".equals(jsonObj
							.optString("result"))) {
						xListView.setPullLoadEnable(false);
					} else if ("failure".equals(jsonObj.optString("result"))) {
						Toast.makeText(getApplicationContext(),
								R.string.http_fail, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "网速不给力呀",
							Toast.LENGTH_SHORT).show();
					Log.i("GetCommentListTask", "onPostExecute");
					e.printStackTrace();
				}
				// judgeEmpty runs after every non-null result, whichever branch was taken.
				judgeEmpty();
				gclt = null;
			}
		}
	}

	/**
	 * 发表评论
	 */
	private class CommentTask extends
			AsyncTask<Object, Object, String> {

		/**
		 * The dialog belongs to this task: it is shown in onPreExecute on the UI thread and
		 * dismissed in onPostExecute.
		 */
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ProductDetailActivity.this);
			dialog.setMessage("提交中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			String json = null;
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("content", String.valueOf(params[0]));
				jsonPost.put("title", "");
				jsonPost.put("type", 16);
				jsonPost.put("userid", uid);
				// The rating is truncated to an integer, so 3.5 stars is sent as 3.
				jsonPost.put("star", ((Float) params[1]).intValue());
				jsonPost.put("id", getIntent().getIntExtra("pid", -1));
				json = HttpUtil.postJSON(
						"https://www.screenlock-shop.example/mqscreensec/api/comment/createComment",
						jsonPost);
			} catch (Exception e) {
				Log.i("CommentTask", "doInBackground");
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				ct = null;
			} else {
				try {
					JSONObject jsonObj = new JSONObject(result);
					if ("success".equals(jsonObj.optString("result"))) {
						// On success comments reload from item 1 in a task that isn't stored in
						// gclt, so it runs even while another comment load is in progress.
						AsyncTaskCompat.executeParallel(new GetCommentListTask(
								1));
						Toast.makeText(getApplicationContext(), "评论成功",
								Toast.LENGTH_SHORT).show();
					} else if ("repeat".equals(jsonObj.optString("result"))) {
						Toast.makeText(getApplicationContext(), "不可重复评论",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "评论失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.i("CommentTask", "onPostExecute");
					e.printStackTrace();
				}
				// Clearing ct lets the next send through; a parse error also reaches here, with
				// only a log entry.
				ct = null;
			}
		}
	}

	/**
	 * 回复主评论
	 */
	private class CommentTask2 extends AsyncTask<Object, Object, String> {

		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ProductDetailActivity.this);
			dialog.setMessage("提交中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			String json = null;
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("content", String.valueOf(params[0]));
				jsonPost.put("title", "");
				jsonPost.put("type", 16);
				jsonPost.put("userid", uid);
				// The cid comes from jsonObject, the comment whose reply button was tapped; if
				// jsonObject is null, the exception is caught and the task reports a network
				// failure.
				jsonPost.put("cid", jsonObject.optInt("cid"));
				jsonPost.put("id", getIntent().getIntExtra("pid", -1));
				json = HttpUtil.postJSON(
						"https://www.screenlock-shop.example/mqscreensec/api/comment/createSecondComment",
						jsonPost);
			} catch (Exception e) {
				Log.i("CommentTask2", "doInBackground");
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// The reply target is cleared whatever the outcome, so every reply needs a fresh tap
			// on a reply button.
			jsonObject = null;
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				ct2 = null;
			} else {
				try {
					JSONObject jsonObj = new JSONObject(result);
					if ("success".equals(jsonObj.optString("result"))) {
						AsyncTaskCompat.executeParallel(new GetCommentListTask(
								1));
						Toast.makeText(getApplicationContext(), "评论成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "评论失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.i("CommentTask2", "onPostExecute");
					e.printStackTrace();
				}
				ct2 = null;
			}
		}
	}

	/**
	 * 回复子评论
	 */
	private class CommentTask3 extends AsyncTask<Object, Object, String> {

		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ProductDetailActivity.this);
			dialog.setMessage("提交中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			String json = null;
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("content", String.valueOf(params[0]));
				jsonPost.put("title", "");
				jsonPost.put("type", 16);
				jsonPost.put("userid", uid);
				// jsonObject here is a sub-comment chosen in onItemClick, so cid is its parent's
				// id as that sub-comment reports it.
				jsonPost.put("cid", jsonObject.optInt("cid"));
				jsonPost.put("id", getIntent().getIntExtra("pid", -1));
				// The replied-to user's id and name are also sent; ItemAdapter later shows that
				// name as the second name in the row.
				jsonPost.put("beReplyUid", jsonObject.optString("userid"));
				jsonPost.put("beReplyName", jsonObject.optString("username"));
				json = HttpUtil.postJSON(
						"https://www.screenlock-shop.example/mqscreensec/api/comment/createReply",
						jsonPost);
			} catch (Exception e) {
				Log.i("CommentTask3", "doInBackground");
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			jsonObject = null;
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				ct3 = null;
			} else {
				try {
					JSONObject jsonObj = new JSONObject(result);
					if ("success".equals(jsonObj.optString("result"))) {
						AsyncTaskCompat.executeParallel(new GetCommentListTask(
								1));
						Toast.makeText(getApplicationContext(), "评论成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "评论失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.i("CommentTask3", "onPostExecute");
					e.printStackTrace();
				}
				ct3 = null;
			}
		}
	}

	/**
	 * 显示item各子列表
	 *
	 */
	private class ItemAdapter extends BaseAdapter {
		/**
		 * The secCommentList array of one top-level comment; Adapter.getView always calls setItem
		 * before handing this adapter to a list.
		 */
		private JSONArray array;

		public void setItem(JSONArray array) {
			this.array = array;
		}

		@Override
		public int getCount() {
			return array.length();
		}

		@Override
		public JSONObject getItem(int position) {
			JSONObject j = null;
			try {
				// getJSONObject throws for a missing or non-object entry; the exception is printed
				// and null is returned.
				j = array.getJSONObject(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return j;
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, unlike the outer Adapter, which returns 0 for every row.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder v;
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),
						R.layout.item_comment_list, null);
				v = new ItemHolder();
				convertView.setTag(v);
				v.comment_content = (TextView) convertView
						.findViewById(R.id.comment_content);
			} else {
				v = (ItemHolder) convertView.getTag();
			}
			JSONObject object = getItem(position);
			String beReplyName = object.optString("beReplyName");
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			// Without beReplyName the row reads "user：content"; with it, "user 回复 other：content".
			// Both names use the same highlight colour.
			if (TextUtils.isEmpty(beReplyName)) {
				SpannableString sp = new SpannableString(
						object.optString("username"));
				sp.setSpan(new ForegroundColorSpan(0xff426bf2), 0,
						sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(sp)
						.append("：")
						.append(object.optString("content"));
			} else {
				SpannableString sp1 = new SpannableString(
						object.optString("username"));
				sp1.setSpan(new ForegroundColorSpan(0xff426bf2), 0,
						sp1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				SpannableString sp2 = new SpannableString(
						object.optString("beReplyName"));
				sp2.setSpan(new ForegroundColorSpan(0xff426bf2), 0,
						sp2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(sp1)
						.append("回复")
						.append(sp2)
						.append("：")
						.append(object.optString("content"));
			}

			v.comment_content.setText(ssb);
			return convertView;
		}
	}

	private class ItemHolder {
		TextView comment_content;
	}

	/**
	 * Handles taps on sub-comments; the tapped item comes from that nested list's ItemAdapter.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A reply to a reply opens only when eid2 is non-zero and equals eid, and only for a
		// sub-comment that isn't itself a reply. For example, eid 5 and eid2 5 with a tapped item
		// lacking beReplyName opens the panel; any other case sets nothing.
		if (eid2 != 0) {
			if (eid == eid2) {
				jsonObject = (JSONObject) parent.getAdapter().getItem(
						position);
				String beReplyName = jsonObject.optString("beReplyName");
				if (TextUtils.isEmpty(beReplyName)) {
					// showComment3 must run before setHint because it is what binds et3.
					showComment3();
					et3.setHint(new StringBuilder("回复").append(jsonObject
							.optString("username")));
				} else {
					jsonObject = null;
					return;
				}
			}
		}
	}

	/**
	 * 拉取商品收藏列表，判断是否已收藏
	 */
	private class FavoritesListTask extends
			AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... object) {
			JSONObject json = new JSONObject();
			try {
				json.put("uid", uid);
				json.put("type", 16);
			} catch (Exception e) {
				Log.i("《StoreFavoritesListTask》", "doInBackground");
				e.printStackTrace();
			}
			// The raw response is returned directly for onPostExecute to parse.
			return HttpUtil
					.postJSON(
							"https://www.screenlock-shop.example/mqscreensec/api/favorites/favList",
							json);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				flt = null;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray jsonArray = jsonResult
								.optJSONArray("productList");
						// Every entry is scanned and the item is marked favourite when an id
						// equals the pid extra; there is no early exit, so a duplicate match only
						// repeats the same styling.
						if (jsonArray != null && jsonArray.length() != 0) {
							short count = 0;
							while (count < jsonArray.length()) {
								if (getIntent().getIntExtra("pid", -1) == jsonArray
										.getJSONObject(count).optInt("id")) {
									BitmapDrawable d_favorite_press = (BitmapDrawable) getResources()
											.getDrawable(
													R.drawable.ic_favorite_pressed);
									// setCompoundDrawables draws nothing without bounds, so the
									// bounds are set to the drawable's minimum size first.
									d_favorite_press.setBounds(0, 0,
											d_favorite_press.getMinimumWidth(),
											d_favorite_press
													.getMinimumHeight());
									store_favorites.setCompoundDrawables(null,
											d_favorite_press, null, null);
									store_favorites
											.setTextColor(0xfff84e4e);
									// This task only ever sets 1; with no match isFavorites keeps
									// its default 0.
									isFavorites = 1;
								}
								count++;
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "网速不给力呀",
							Toast.LENGTH_SHORT).show();
					Log.i("《FavoritesListTask》", "onPostExecute");
					e.printStackTrace();
				}
				flt = null;
			}
		}
	}

	/**
	 * 收藏商品
	 */
	private class AddFavoritesTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			String json = null;
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("type", 16);
				jsonPost.put("uid", uid);
				jsonPost.put("id", getIntent().getIntExtra("pid", -1));
				json = HttpUtil.postJSON(
						"https://www.screenlock-shop.example/mqscreensec/api/favorites/addFav",
						jsonPost);
			} catch (Exception e) {
				Log.i("AddFavoritesTask", "doInBackground");
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				// The button is made clickable again on every path, because onClick disabled it
				// before starting this task.
				store_favorites.setClickable(true);
				aft = null;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if ("success".equals(jsonObject.optString("result"))) {
						BitmapDrawable d_favorite_press = (BitmapDrawable) getResources()
								.getDrawable(R.drawable.ic_favorite_pressed);
						d_favorite_press.setBounds(0, 0,
								d_favorite_press.getMinimumWidth(),
								d_favorite_press.getMinimumHeight());
						store_favorites.setCompoundDrawables(null,
								d_favorite_press, null, null);
						store_favorites
								.setTextColor(0xfff84e4e);
						// The button's state changes only after server success; a failure keeps
						// the old icon and value.
						isFavorites = 1;
					} else {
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
				store_favorites.setClickable(true);
				aft = null;
			}
		}
	}

	/**
	 * 删除收藏
	 */
	private class DelFavoritesTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			String json = null;
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("type", 16);
				jsonPost.put("uid", uid);
				jsonPost.put("id", getIntent().getIntExtra("pid", -1));
				json = HttpUtil.postJSON(
						"https://www.screenlock-shop.example/mqscreensec/api/favorites/delFav",
						jsonPost);
			} catch (Exception e) {
				Log.i("DelFavoritesTask", "doInBackground");
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				store_favorites.setClickable(true);
				dft = null;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if ("success".equals(jsonObject.optString("result"))) {
						BitmapDrawable d_favorite_normal = (BitmapDrawable) getResources()
								.getDrawable(R.drawable.ic_favorite_normal);
						d_favorite_normal.setBounds(0, 0,
								d_favorite_normal.getMinimumWidth(),
								d_favorite_normal.getMinimumHeight());
						store_favorites.setCompoundDrawables(null,
								d_favorite_normal, null, null);
						store_favorites
								.setTextColor(0xff626670);
						// Success restores the normal icon and text colour and sets the state back
						// to 0, so the next tap adds again.
						isFavorites = 0;
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.del_favorites_fail, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							R.string.del_favorites_fail, Toast.LENGTH_SHORT)
							.show();
					Log.i("DelFavoritesTask", "onPostExecute");
					e.printStackTrace();
				}
				// Re-enabled after success, failure or a parse error alike.
				store_favorites.setClickable(true);
				dft = null;
			}
		}
	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		if (gclt == null && adapter.isEnable()) {
			AsyncTaskCompat.executeParallel(gclt = new GetCommentListTask(
					adapter.getCount() + 1));
		} else {
			xListView.stopLoadMore();
		}
	}
}
