/*
 * Shows one voucher's details and its comment thread, and lets the user rate, comment, reply,
 * share, favorite it and start an exchange. GetVouchersDetailTask fills the list header and a
 * shared Bundle that sharing and the exchange order read. GetCommentListTask pages comments into
 * Adapter, and FavoritesListTask sets the favorite toggle's starting state. Each AsyncTask is kept
 * in a field that is non-null while it runs, handlers check that field before starting another,
 * and onPostExecute clears it. Two header tabs switch between detail and comments by toggling
 * Adapter's enable flag, while jsonObject carries the comment being answered from a click to the
 * task that posts the reply.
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
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.me.account.MobileCheck;
import com.quasanix.screenlock.widget.xlistview.XListView;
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
 * Most listeners are this activity itself: tab changes, clicks on buttons and on each row's reply
 * button, nested reply-list item clicks, and pull-to-refresh or load-more callbacks. Each one
 * dispatches by view id or by the current state.
 */
public class CouponDetailActivity2 extends CustomActionBarActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private TextView title, emptyText;
	private GetVouchersDetailTask gvdt;
	/**
	 * Null until the detail request succeeds. It then holds title, intro, smallPic, url and vid,
	 * plus money, coin and exchangeCounts when present. It is handed whole to CouponOrderActivity
	 * and read by the share buttons.
	 */
	private Bundle bundle;
	private ImageLoader loader;
	private View tab_underLine;
	private Adapter adapter;
	private GetCommentListTask gclt;
	private ProgressDialog pd;
	private View header;
	private RadioButton rb;
	/**
	 * eid comes from the detail response and eid2 from the comment list response. Both start at 0,
	 * and a nested reply can be answered only when eid2 is non-zero and equal to eid.
	 */
	private int eid, eid2;
	/**
	 * True for pull-to-refresh and false for load-more. GetCommentListTask reads it so the
	 * no-more-comments toast appears only while paging.
	 */
	private boolean isRefresh = true;
	private EditText et1;
	private CommentTask ct;
	private XListView xListView;
	private CommentTask2 ct2;
	private EditText et2;
	/**
	 * The comment being answered. It is set from a reply button's tag or a tapped nested reply,
	 * and CommentTask2 and CommentTask3 read it on a worker thread. It is reset to null when a
	 * reply panel closes or a reply post returns.
	 */
	private JSONObject jsonObject;
	private CommentTask3 ct3;
	private EditText et3;
	private TextView store_favorites;
	private AddFavoritesTask aft;
	private DelFavoritesTask dft;
	private FavoritesListTask flt;
	/**
	 * 0 while not a favorite and 1 once favorited. The store_favorites click chooses add or delete
	 * by this value, and only a successful task response changes it.
	 */
	private short isFavorites;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = ImageLoader.getInstance();
		setContentView(R.layout.activity_exchange_detail1);

		// The header is inflated on its own and added to xListView, so title, tabs, price, detail
		// block and empty text all scroll with the comments. Its views must be found through
		// header.
		header = View.inflate(getApplicationContext(),
				R.layout.header_exchange_coupon2, null);
		title = (TextView) header.findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("title"));
		RadioGroup tabs = (RadioGroup) header
				.findViewById(R.id.exchange_detail_tab);
		tabs.setOnCheckedChangeListener(this);
		rb = (RadioButton) header.findViewById(R.id.exchange_tab_2);
		tab_underLine = header.findViewById(R.id.tab_underLine);
		ViewGroup.LayoutParams params = tab_underLine.getLayoutParams();
		int tabCount = tabs.getChildCount();
		// Sizes the underline to one tab's width, e.g. a 1080-pixel-wide screen with 2 tabs gives
		// 540 pixels. onCheckedChanged then slides it to each tab's left edge.
		params.width = getResources().getDisplayMetrics().widthPixels / tabCount;
		tab_underLine.setLayoutParams(params);

		emptyText = (TextView) header.findViewById(R.id.empty_text);
		xListView = (XListView) findViewById(R.id.xListView);
		emptyText.setText("还没有人评论噢");
		xListView.addHeaderView(header);
		xListView.setPullRefreshEnable(true);
		// Load-more stays off until the comments tab is selected, because the detail tab shows no
		// rows.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss")
				.format(new Date()));
		xListView.setAdapter(adapter = new Adapter());

		// Registers this activity as click listener for the share, close, exchange, comment, store
		// and favorite controls. onClick tells them apart by id.
		int[] ids = new int[] { R.id.share_all, R.id.btn_close,
				R.id.btn_close2, R.id.btn_close3, R.id.btn_close4,
				R.id.share_friend, R.id.share_wechat, R.id.share_weibo,
				R.id.share_qq, R.id.share_qzone, R.id.btn_apply_exchange,
				R.id.v_comment, R.id.tv_store, R.id.store_favorites };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		// Only the detail request shows a blocking progress dialog, and only its onPostExecute
		// dismisses it. The comment and favorite requests start in parallel without one.
		if (gvdt == null) {
			pd = new ProgressDialog(this);
			pd.setMessage("数据加载中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			AsyncTaskCompat.executeParallel(gvdt = new GetVouchersDetailTask());
		}
		if (gclt == null) {
			AsyncTaskCompat.executeParallel(gclt = new GetCommentListTask(1));
		}

		store_favorites = (TextView) findViewById(R.id.store_favorites);
		store_favorites.setOnClickListener(this);
		// uid is sent by the comment-list, comment, favorite and favorite-list requests.
		uid = new Settings(getApplicationContext()).getUid();
		if (flt == null) {
			AsyncTaskCompat.executeParallel(flt = new FavoritesListTask());
		}
	}

	@Override
	public void onRefresh() {
		// With the comments tab active and no list request running, page 1 is reloaded. In any
		// other case the detail is reloaded if no detail request runs; otherwise the spinner is
		// stopped at once.
		isRefresh = true;
		if (adapter.isEnable() && gclt == null) {
			AsyncTaskCompat.executeParallel(gclt = new GetCommentListTask(1));
			xListView.setPullLoadEnable(true);
		} else if (gvdt == null) {
			AsyncTaskCompat.executeParallel(gvdt = new GetVouchersDetailTask());
		} else {
			xListView.stopRefresh();
		}
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss")
				.format(new Date()));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Tab 1 shows the detail block and disables the adapter, so the list has no rows. Any
		// other tab hides the block and enables the adapter. It fetches page 1 only when nothing
		// is loaded and no list request runs, so switching back and forth keeps loaded comments.
		switch (checkedId) {
		case R.id.exchange_tab_1:
			header.findViewById(R.id.good_detail).setVisibility(View.VISIBLE);
			adapter.setEnable(false);
			xListView.setPullLoadEnable(false);
			break;
		default:
			header.findViewById(R.id.good_detail).setVisibility(View.GONE);
			adapter.setEnable(true);
			xListView.setPullLoadEnable(true);
			if (gclt == null && adapter.getCount() == 0) {
				AsyncTaskCompat
						.executeParallel(gclt = new GetCommentListTask(1));
			}
			break;
		}
		// Must run after the enable flag changes, because judgeEmpty shows the empty text only for
		// an enabled, empty adapter.
		judgeEmpty();
		int left_X = 0;
		// The underline's tag remembers the previously checked button; on the first change it is
		// null and the slide starts from x = 0. Because the animation fills after, the view keeps
		// its layout position and only appears moved. Each slide therefore starts from the old
		// button's left edge, e.g. from 0 to 540 when moving to the second of two equal tabs.
		View oldBtn = (View) tab_underLine.getTag();
		if (oldBtn != null) {
			left_X = oldBtn.getLeft();
		}
		View newBtn = group.findViewById(checkedId);
		int toXDelta = newBtn.getLeft();
		tab_underLine.setTag(newBtn);
		TranslateAnimation animation = new TranslateAnimation(left_X, toXDelta,
				0, 0);
		animation.setDuration(300);
		animation.setFillAfter(true);
		tab_underLine.startAnimation(animation);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A blank comment is still posted as an empty string together with the rating, so a rating
		// alone can be sent. If a previous CommentTask is still running, the new post is refused
		// with a failure toast. The panel closes in both cases.
		case R.id.send:
			if (ct == null) {
				String comment = et1.getText().toString().trim();
				if (TextUtils.isEmpty(comment)) {
					comment = "";
				}
				AsyncTaskCompat.executeParallel(ct = new CommentTask(), comment,
						((RatingBar) findViewById(R.id.rb)).getRating());
			} else {
				Toast.makeText(getApplicationContext(), "评论失败",
						Toast.LENGTH_SHORT).show();
			}
			hideComment();
			break;
		case R.id.btn_close2:
			hideComment();
			break;
		case R.id.btn_close3:
			jsonObject = null;
			hideComment2();
			break;
		case R.id.send2:
			// Unlike the first panel, an empty text is rejected here and the break skips
			// hideComment2, so the panel stays open for editing. A still-running CommentTask2 also
			// clears jsonObject before the panel closes. send3 below follows the same pattern.
			if (ct2 == null) {
				String comment = et2.getText().toString().trim();
				if (TextUtils.isEmpty(comment)) {
					Toast.makeText(getApplicationContext(), "评论不能为空",
							Toast.LENGTH_SHORT).show();
					break;
				}
				AsyncTaskCompat.executeParallel(ct2 = new CommentTask2(),
						comment);
			} else {
				jsonObject = null;
				Toast.makeText(getApplicationContext(), "评论失败",
						Toast.LENGTH_SHORT).show();
			}
			hideComment2();
			break;
		case R.id.btn_close4:
			jsonObject = null;
			hideComment3();
			break;
		case R.id.send3:
			if (ct3 == null) {
				String comment = et3.getText().toString().trim();
				if (TextUtils.isEmpty(comment)) {
					Toast.makeText(getApplicationContext(), "回复不能为空",
							Toast.LENGTH_SHORT).show();
					break;
				}
				AsyncTaskCompat.executeParallel(ct3 = new CommentTask3(),
						comment);
			} else {
				jsonObject = null;
				Toast.makeText(getApplicationContext(), "回复失败",
						Toast.LENGTH_SHORT).show();
			}
			hideComment3();
			break;
		// With the store extra set, opens StoreActivity3 for the eid from the detail response; eid
		// is 0 until that response arrives. Without the extra the activity simply finishes.
		case R.id.tv_store:
			if (getIntent().getBooleanExtra("store", false)) {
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
		// Integer.parseInt needs the stored mobilecheck value to be numeric text. Only 1 lets the
		// user continue; any other value, or an empty one, opens the MobileCheck dialog. The count
		// checked is the per-user exchangeTimes value that the detail task stored under
		// exchangeCounts.
		case R.id.btn_apply_exchange:
			String mobilecheck = new Settings(getApplicationContext())
					.getUserInfo("mobilecheck");
			if (!TextUtils.isEmpty(mobilecheck)) {
				switch (Integer.parseInt(mobilecheck)) {
				case 1:
					if (bundle != null) {
						if (bundle.getInt("exchangeCounts", 0) > 0) {
							Intent intent = new Intent(getApplicationContext(),
									CouponOrderActivity.class);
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
		case R.id.btn_close:
			hideShare();
			break;
		case R.id.share_all:
			showShare();
			break;
		// Opening the panel also checks the comments tab. That triggers onCheckedChanged, which
		// loads comments if none are shown.
		case R.id.v_comment:
			showComment();
			rb.setChecked(true);
			break;
		// Sharing needs the detail bundle. The small picture is loaded first and the share runs in
		// the completion callback, while hideShare runs right away without waiting for the load.
		// share_friend below repeats this with first argument 1 instead of 0.
		case R.id.share_wechat:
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
										"分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								new WXutils(CouponDetailActivity2.this).share(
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
										"分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								new WXutils(CouponDetailActivity2.this).share(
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
		// Same flow as the two buttons above, through WButils, which takes no leading int.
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
										"分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								new WButils(CouponDetailActivity2.this).share(
										loadedImage,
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
		// QQutils receives the image URL rather than a loaded bitmap, so no image is loaded here.
		// share_qq below differs only by passing 0 instead of 1.
		case R.id.share_qzone:
			if (bundle != null) {
				new QQutils(this).share(1, bundle.getString("smallPic"),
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
				new QQutils(this).share(0, bundle.getString("smallPic"),
						bundle.getString("title"), bundle.getString("intro"),
						bundle.getString("url"));
			} else {
				Toast.makeText(getApplicationContext(), "分享失败，请稍候再试",
						Toast.LENGTH_SHORT).show();
			}
			hideShare();
			break;
		// The button is made unclickable while an add or delete request runs. Each task restores
		// clickability on every path of its onPostExecute. The null task checks also block a
		// second request.
		case R.id.store_favorites:
			switch (isFavorites) {
			case 0:
				if (aft == null) {
					store_favorites.setClickable(false);
					AsyncTaskCompat.executeParallel(aft = new AddFavoritesTask());
				}
				break;
			case 1:
				if (dft == null) {
					store_favorites.setClickable(false);
					AsyncTaskCompat.executeParallel(dft = new DelFavoritesTask());
				}
				break;
			}
			break;
		// Each row's reply button carries its comment JSONObject as tag, set in Adapter.getView,
		// so the panel knows which comment to answer.
		case R.id.reply:
			jsonObject = (JSONObject) v.getTag();
			showComment2();
			break;
		}
	}

	/**
	 * The empty text is shown only when the comments tab is active and no comment is loaded, e.g.
	 * after a page-1 request returns nothing.
	 */
	private void judgeEmpty() {
		if (adapter.getCount() == 0 && adapter.isEnable()) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}

	/**
	 * Fades out b and, in the same 500 ms, fades c while sliding it down by half its own height.
	 * The same AlphaAnimation instance is used on b and inside c's set.
	 */
	private void hideShare() {
		AlphaAnimation anim = new AlphaAnimation(1f, 0f);
		anim.setDuration(500);
		anim.setFillAfter(true);
		View b = findViewById(R.id.b);
		b.startAnimation(anim);
		b.setVisibility(View.GONE);
		b.setClickable(false);

		AnimationSet ass = new AnimationSet(false);
		ass.addAnimation(anim);
		TranslateAnimation tar = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f);
		tar.setDuration(500);
		ass.addAnimation(tar);
		View c = findViewById(R.id.c);
		c.startAnimation(ass);
		c.setVisibility(View.GONE);
	}

	/**
	 * Reverse of hideShare: both views fade in, c slides up from half its height below, and b
	 * becomes clickable again.
	 */
	private void showShare() {
		AlphaAnimation anim = new AlphaAnimation(0f, 1f);
		anim.setDuration(500);
		anim.setFillAfter(true);
		View b = findViewById(R.id.b);
		b.startAnimation(anim);
		b.setVisibility(View.VISIBLE);
		b.setClickable(true);

		AnimationSet ass = new AnimationSet(false);
		ass.addAnimation(anim);
		TranslateAnimation tar = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
		tar.setDuration(500);
		ass.addAnimation(tar);
		View c = findViewById(R.id.c);
		c.startAnimation(ass);
		c.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the typed comment before sliding the panel out. et1 is assigned only in showComment,
	 * so that method must have run first.
	 */
	private void hideComment() {
		et1.setText("");
		AlphaAnimation anim = new AlphaAnimation(1f, 0f);
		anim.setDuration(500);
		anim.setFillAfter(true);
		AnimationSet ass = new AnimationSet(false);
		ass.addAnimation(anim);
		TranslateAnimation tar = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f);
		tar.setDuration(500);
		ass.addAnimation(tar);
		View d = findViewById(R.id.d);
		d.startAnimation(ass);
		d.setVisibility(View.GONE);
	}

	/**
	 * Binds et1 and the send button's listener each time the panel opens. The send and hide paths
	 * depend on this.
	 */
	private void showComment() {
		AlphaAnimation anim = new AlphaAnimation(0f, 1f);
		anim.setDuration(500);
		anim.setFillAfter(true);
		AnimationSet ass = new AnimationSet(false);
		ass.addAnimation(anim);
		TranslateAnimation tar = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
		tar.setDuration(500);
		ass.addAnimation(tar);
		View d = findViewById(R.id.d);
		d.startAnimation(ass);
		d.setVisibility(View.VISIBLE);
		et1 = (EditText) d.findViewById(R.id.content1);
		findViewById(R.id.send).setOnClickListener(this);
	}

	/**
	 * Clears et2, which is assigned only in showComment2, then slides panel e out the same way
	 * hideComment does.
	 */
	private void hideComment2() {
		et2.setText("");
		AlphaAnimation anim = new AlphaAnimation(1f, 0f);
		anim.setDuration(500);
		anim.setFillAfter(true);
		AnimationSet ass = new AnimationSet(false);
		ass.addAnimation(anim);
		TranslateAnimation tar = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f);
		tar.setDuration(500);
		ass.addAnimation(tar);
		View e = findViewById(R.id.e);
		e.startAnimation(ass);
		e.setVisibility(View.GONE);
	}

	/**
	 * Opens the reply panel for a top-level comment and binds et2 and the send2 listener. onClick
	 * has already set jsonObject.
	 */
	private void showComment2() {
		AlphaAnimation anim = new AlphaAnimation(0f, 1f);
		anim.setDuration(500);
		anim.setFillAfter(true);
		AnimationSet ass = new AnimationSet(false);
		ass.addAnimation(anim);
		TranslateAnimation tar = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
		tar.setDuration(500);
		ass.addAnimation(tar);
		View e = findViewById(R.id.e);
		e.startAnimation(ass);
		e.setVisibility(View.VISIBLE);
		et2 = (EditText) e.findViewById(R.id.content2);
		findViewById(R.id.send2).setOnClickListener(this);
	}

	/**
	 * Clears et3, which is assigned only in showComment3, then slides panel f out.
	 */
	private void hideComment3() {
		et3.setText("");
		AlphaAnimation anim = new AlphaAnimation(1f, 0f);
		anim.setDuration(500);
		anim.setFillAfter(true);
		AnimationSet ass = new AnimationSet(false);
		ass.addAnimation(anim);
		TranslateAnimation tar = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f);
		tar.setDuration(500);
		ass.addAnimation(tar);
		View f = findViewById(R.id.f);
		f.startAnimation(ass);
		f.setVisibility(View.GONE);
	}

	/**
	 * Opens the panel for answering a nested reply and binds et3 and the send3 listener.
	 */
	private void showComment3() {
		AlphaAnimation anim = new AlphaAnimation(0f, 1f);
		anim.setDuration(500);
		anim.setFillAfter(true);
		AnimationSet ass = new AnimationSet(false);
		ass.addAnimation(anim);
		TranslateAnimation tar = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
		tar.setDuration(500);
		ass.addAnimation(tar);
		View f = findViewById(R.id.f);
		f.startAnimation(ass);
		f.setVisibility(View.VISIBLE);
		et3 = (EditText) f.findViewById(R.id.content3);
		findViewById(R.id.send3).setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Fires for rows of a comment's nested reply list. A nested reply can be answered only
		// when the list's eid matches the detail's non-zero eid, and only if that reply does not
		// already answer someone; otherwise jsonObject is cleared. The hint becomes the reply
		// prefix followed by the author's username.
		if (eid2 != 0 && eid == eid2) {
			JSONObject jo = (JSONObject) parent.getAdapter().getItem(position);
			jsonObject = jo;
			String beReplyName = jo.optString("beReplyName");
			if (TextUtils.isEmpty(beReplyName)) {
				showComment3();
				et3.setHint(new StringBuilder("回复").append(jo
						.optString("username")));
			} else {
				jsonObject = null;
			}
		}
	}

	@Override
	public void onLoadMore() {
		// The next page starts right after the loaded rows, e.g. with 10 comments shown the
		// request covers start 11 to end 21. When the comments tab is off or a request is running,
		// the spinner just stops.
		isRefresh = false;
		if (gclt == null && adapter.isEnable()) {
			AsyncTaskCompat.executeParallel(gclt = new GetCommentListTask(
					adapter.getCount() + 1));
		} else {
			xListView.stopLoadMore();
		}
	}

	/**
	 * Holds the raw commentList array. getCount reports 0 whenever the adapter is disabled, so the
	 * detail tab shows only the header while loaded comments are kept for the next switch.
	 */
	private class Adapter extends BaseAdapter {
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
			return enable && array != null ? array.length() : 0;
		}

		@Override
		public JSONObject getItem(int position) {
			// No bounds check of its own: optJSONObject returns null for an index outside the
			// array.
			return array.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are reused. The reply listener and the indicator-only RatingBar are set
			// once, when the row is inflated, while the reply tag and texts are set again on every
			// bind.
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),
						R.layout.li_exchange_comment, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.createTime = (TextView) convertView
						.findViewById(R.id.time);
				holder.userName = (TextView) convertView
						.findViewById(R.id.userName);
				holder.reply = (TextView) convertView.findViewById(R.id.reply);
				holder.reply.setOnClickListener(CouponDetailActivity2.this);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder.mlv = (MyListView) convertView.findViewById(R.id.mlv);
				holder.rb = (RatingBar) convertView
						.findViewById(R.id.rating_bar);
				holder.rb.setIsIndicator(true);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject item = getItem(position);
			holder.content.setText(item.optString("content"));
			holder.createTime.setText(item.optString("createTime"));
			holder.userName.setText(item.optString("username"));
			// star is read as an int and shown as a float rating; a missing star gives 0.
			holder.rb.setRating(Float.valueOf(item.optInt("star")));
			if (TextUtils.isEmpty(item.optString("logo"))) {
				holder.iv.setImageResource(R.drawable.ic_launcher);
			} else {
				loader.displayImage(item.optString("logo"), holder.iv);
			}
			holder.reply.setTag(item);
			// The nested list gets a new ItemAdapter when the row has none, or when the new array
			// is not longer than the old count, e.g. a reused row with 3 replies bound to an item
			// with 2. Only a longer array reuses the adapter and notifies it. Any exception here
			// is swallowed, leaving the nested list as it was.
			try {
				JSONArray array2 = item.optJSONArray("secCommentList");
				if (array2 != null && array2.length() > 0) {
					ItemAdapter ia = (ItemAdapter) holder.mlv.getAdapter();
					if (ia == null || array2.length() <= ia.getCount()) {
						ItemAdapter a = new ItemAdapter();
						a.setItem(array2);
						holder.mlv.setAdapter(a);
						holder.mlv.setVisibility(View.VISIBLE);
						holder.mlv
								.setOnItemClickListener(CouponDetailActivity2.this);
					} else {
						ia.setItem(array2);
						ia.notifyDataSetChanged();
						holder.mlv.setVisibility(View.VISIBLE);
					}
				} else {
					holder.mlv.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}
			return convertView;
		}
	}

	private class ViewHolder {
		TextView content;
		TextView createTime;
		TextView userName;
		TextView reply;
		ImageView iv;
		MyListView mlv;
		RatingBar rb;
	}

	/**
	 * Posts the vid extra, or -1 when it is missing. Returns the raw body, or null when the
	 * request throws.
	 */
	private class GetVouchersDetailTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			String result = null;
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("vid", getIntent().getIntExtra("vid", -1));
				result = HttpUtil
						.postJSON(
								"https://www.coupons.example/screensec/api/vouchers/vouchersDetail",
								jsonPost);
			} catch (Exception e) {
				Log.i("GetVouchersDetailTask", "doInBackground");
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Stops the pull-refresh spinner and dismisses the startup dialog on every response,
			// so both entry points end their indicator here.
			xListView.stopRefresh();
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				gvdt = null;
			} else {
				JSONObject jsonResult;
				try {
					jsonResult = new JSONObject(result);
					// Fills both the visible header and the shared bundle. An exception further
					// down leaves the later fields unset, but the bundle already exists.
					if ("success".equals(jsonResult.optString("result"))) {
						bundle = new Bundle();
						title.setText(jsonResult.optString("title"));
						bundle.putString("title", jsonResult.optString("title"));
						bundle.putString("intro", jsonResult.optString("intro"));
						bundle.putString("smallPic",
								jsonResult.optString("smallPic"));
						bundle.putString("url", jsonResult.optString("url"));
						bundle.putInt("vid", jsonResult.optInt("vid"));
						eid = jsonResult.optInt("eid");
						// 明细
						// 图
						ImageView img = (ImageView) findViewById(R.id.img);
						loader.displayImage(jsonResult.optString("bigPic"), img);
						// 价格
						SpannableStringBuilder price = new SpannableStringBuilder();
						String money = jsonResult.optString("needMoney");
						String str;
						int index;
						// new BigDecimal throws on a non-numeric needMoney, such as an empty
						// string. That lands in the catch below with a toast and skips the rest of
						// the header. compareTo returns 1 only for amounts above zero.
						if (new BigDecimal(money).compareTo(new BigDecimal("0")) == 1) {
							price.append(getString(R.string.needMoney));
							// Pads to two decimals: 5 becomes 5.00, and 5.5 becomes 5.50 because
							// the dot at 1 plus 2 equals the length 3. 5.55 stays as it is. A
							// value without a dot keeps index -1, so index + 2 is 1 and no second
							// padding happens.
							index = new StringBuilder(money).indexOf(".");
							if (index == -1) {
								money = money + ".00";
							}
							index += 2;
							if (index == money.length()) {
								money += "0";
							}
							str = money + "元";
							SpannableString spannableString = new SpannableString(
									str);
							ForegroundColorSpan colorSpan = new ForegroundColorSpan(
									0xFFFF4E49);
							spannableString.setSpan(colorSpan, 0,
									spannableString.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							price.append(spannableString);
							bundle.putString("money", money);
						}
						int coin = jsonResult.optInt("needCoin");
						if (coin > 0) {
							// A grey separator goes between money and coin only when a money part
							// was appended first.
							if (price.length() > 0) {
								SpannableString spannableString = new SpannableString(
										"  ·  ");
								ForegroundColorSpan colorSpan = new ForegroundColorSpan(
										0xFF999999);
								spannableString.setSpan(colorSpan, 0,
										spannableString.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								price.append(spannableString);
							}
							price.append(getString(R.string.needCoin));
							SpannableString spannableString = new SpannableString(
									coin + "个");
							ForegroundColorSpan colorSpan = new ForegroundColorSpan(
									0xFFFF4E49);
							spannableString.setSpan(colorSpan, 0,
									spannableString.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							price.append(spannableString);
							bundle.putInt("coin", coin);
						}
						((TextView) header.findViewById(R.id.price))
								.setText(price);

						// 兑换量
						String format = getString(R.string.exchange_number);
						// Every '0' character in the resource text becomes %d and is filled in
						// order with exchangeCounts, then isExchange. String.format ignores
						// surplus arguments, but a resource with more than two zeros would throw
						// MissingFormatArgumentException.
						format = format.replace("0", "%d");
						format = String.format(format,
								jsonResult.optInt("exchangeCounts"),
								jsonResult.optInt("isExchange"));
						// This key holds the per-user exchangeTimes value, not exchangeCounts.
						// onClick allows ordering only when it is above 0.
						bundle.putInt("exchangeCounts", jsonResult.optInt("exchangeTimes"));
						((TextView) header.findViewById(R.id.number)).setText(format+"\n每个用户可兑换量："+jsonResult.optString("exchangeTimes"));
						// 介绍
						((TextView) header.findViewById(R.id.intro))
								.setText(jsonResult.optString("intro"));
						// 电话
						String tel = jsonResult.optString("enterpriseTel");
						StringBuilder sb = new StringBuilder(
								getString(R.string.exchange_tel));
						if (!TextUtils.isEmpty(tel)) {
							sb.append(tel);
						} else {
							sb.append('-');
						}
						TextView tv_tel = (TextView) header
								.findViewById(R.id.tel);
						// The listener captures tel; when tel is empty the label shows a dash and
						// a tap does nothing. The dialer is started from the application context,
						// which needs FLAG_ACTIVITY_NEW_TASK.
						tv_tel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (TextUtils.isEmpty(tel)) {
									return;
								}
								Intent intent = new Intent(Intent.ACTION_DIAL);
								intent.setData(Uri.parse("tel:" + tel));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								getApplicationContext().startActivity(intent);
							}
						});
						tv_tel.setText(sb);
						// 地址
						format = jsonResult.optString("enterpriseAddress");
						if (!TextUtils.isEmpty(format)) {
							format = new StringBuilder(
									getString(R.string.exchange_addr)).append(
									format).toString();
						} else {
							format = new StringBuilder(
									getString(R.string.exchange_addr))
									.append('-').toString();
						}
						((TextView) header.findViewById(R.id.addr))
								.setText(format);
					} else {
						// Any result other than success shows the generic failure toast and
						// returns after clearing gvdt, so a later refresh can try again.
						Toast.makeText(getApplicationContext(),
								R.string.http_fail, Toast.LENGTH_SHORT).show();
						gvdt = null;
						return;
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "网速不给力呀",
							Toast.LENGTH_SHORT).show();
					Log.i("GetVouchersDetailTask", "onPostExecute");
					e.printStackTrace();
				}
				// Cleared after both a successful fill and a parse error, so onRefresh may start a
				// new detail request.
				gvdt = null;
			}
		}
	}

	/**
	 * start is the 1-based position of the first comment requested. Each request asks for the
	 * range start to start + 10.
	 */
	private class GetCommentListTask extends AsyncTask<Object, Object, String> {
		int start;

		public GetCommentListTask(int start) {
			this.start = start;
		}

		@Override
		protected String doInBackground(Object... params) {
			String result = null;
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("id", getIntent().getIntExtra("vid", -1));
				jsonPost.put("type", 15);
				jsonPost.put("start", start);
				jsonPost.put("end", start + 10);
				jsonPost.put("userid", uid);
				result = HttpUtil
						.postJSON(
								"https://www.coupons.example/screensec/api/comment/commentList",
								jsonPost);
			} catch (Exception e) {
				Log.i("GetCommentListTask", "doInBackground");
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Both spinners are stopped because this task serves pull-to-refresh, load-more and
			// the tab switch.
			xListView.stopLoadMore();
			xListView.stopRefresh();
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				judgeEmpty();
				gclt = null;
			} else {
				JSONObject jsonResult;
				try {
					jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						eid2 = jsonResult.optInt("eid");
						rb.setText(new StringBuffer("网友评论(").append(
								jsonResult.optString("commentNum")).append(")"));
						JSONArray array = jsonResult
								.optJSONArray("commentList");
						if (array != null) {
							// Page 1 replaces the array, so refreshes and new posts show the list
							// from the top; later pages append. A start above 1 comes only from
							// onLoadMore with rows already loaded, so adapter.array is non-null
							// there.
							if (start == 1) {
								adapter.array = array;
							} else {
								for (int i = 0; i < array.length(); i++) {
									adapter.array.put(array.opt(i));
								}
							}
							// A page with fewer than 10 entries is treated as the last one and
							// turns load-more off.
							if (array.length() < 10) {
								xListView.setPullLoadEnable(false);
							} else {
								xListView.setPullLoadEnable(true);
							}
							adapter.notifyDataSetChanged();
						} else {
							if (!isRefresh) {
								Toast.makeText(getApplicationContext(),
										"没有更多评论了噢", Toast.LENGTH_SHORT).show();
							}
							xListView.setPullLoadEnable(false);
						}
					} else if ("noCommentList".equals(jsonResult
							.optString("result"))) {
						// noCommentList ends paging the same way an absent array does, with the
						// toast only during load-more.
						if (!isRefresh) {
							Toast.makeText(getApplicationContext(),
									"没有更多评论了噢", Toast.LENGTH_SHORT).show();
						}
						xListView.setPullLoadEnable(false);
					} else if ("failure".equals(jsonResult.optString("result"))) {
						Toast.makeText(getApplicationContext(),
								R.string.http_fail, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "网速不给力呀",
							Toast.LENGTH_SHORT).show();
					Log.i("GetCommentListTask", "onPostExecute");
					e.printStackTrace();
				}
				judgeEmpty();
				gclt = null;
			}
		}
	}

	private class CommentTask extends AsyncTask<Object, Object, String> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(CouponDetailActivity2.this);
			dialog.setMessage("提交中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			String result = null;
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("content", String.valueOf(params[0]));
				jsonPost.put("title", "");
				jsonPost.put("type", 15);
				jsonPost.put("userid", uid);
				// params[0] is the comment text and params[1] the RatingBar value as a Float. The
				// int cast truncates, e.g. 3.5 stars are sent as 3.
				jsonPost.put("star", (int) (((Float) params[1]).floatValue()));
				jsonPost.put("id", getIntent().getIntExtra("vid", -1));
				result = HttpUtil
						.postJSON(
								"https://www.coupons.example/screensec/api/comment/createComment",
								jsonPost);
			} catch (Exception e) {
				Log.i("CommentTask", "doInBackground");
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				ct = null;
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					// On success, page 1 is reloaded through a task that is not stored in gclt, so
					// it runs whether or not a list request is already in progress.
					if ("success".equals(jo.optString("result"))) {
						AsyncTaskCompat.executeParallel(new GetCommentListTask(
								1));
						Toast.makeText(getApplicationContext(), "评论成功",
								Toast.LENGTH_SHORT).show();
					} else if ("repeat".equals(jo.optString("result"))) {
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
				ct = null;
			}
		}
	}

	/**
	 * Backs the nested reply list inside one comment row. getItem returns null for an index out of
	 * range, because the exception is caught.
	 */
	private class ItemAdapter extends BaseAdapter {
		private JSONArray array;

		public void setItem(JSONArray array) {
			this.array = array;
		}

		@Override
		public int getCount() {
			return array == null ? 0 : array.length();
		}

		@Override
		public JSONObject getItem(int position) {
			JSONObject obj = null;
			try {
				obj = array.getJSONObject(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),
						R.layout.item_comment_list, null);
				holder = new ItemHolder();
				convertView.setTag(holder);
				holder.comment_content = (TextView) convertView
						.findViewById(R.id.comment_content);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			JSONObject object = getItem(position);
			String beReplyName = object.optString("beReplyName");
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			// A direct reply renders as name：content, and a reply to another reply as
			// name回复target：content, with both names in blue.
			if (TextUtils.isEmpty(beReplyName)) {
				SpannableString ss = new SpannableString(object
						.optString("username"));
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
						0xFF426BF2);
				ss.setSpan(foregroundColorSpan, 0, ss.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(ss).append("：").append(object.optString("content"));
			} else {
				SpannableString ss1 = new SpannableString(object
						.optString("username"));
				ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(
						0xFF426BF2);
				ss1.setSpan(foregroundColorSpan1, 0, ss1.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				SpannableString ss2 = new SpannableString(object
						.optString("beReplyName"));
				ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(
						0xFF426BF2);
				ss2.setSpan(foregroundColorSpan2, 0, ss2.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(ss1).append("回复").append(ss2).append("：")
						.append(object.optString("content"));
			}
			holder.comment_content.setText(ssb);
			return convertView;
		}
	}

	private class ItemHolder {
		TextView comment_content;
	}

	/**
	 * Posts a second-level reply to the comment held in jsonObject, identified by its cid.
	 * jsonObject is read on the worker thread, so it must still be set when doInBackground runs.
	 */
	private class CommentTask2 extends AsyncTask<Object, Object, String> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(CouponDetailActivity2.this);
			dialog.setMessage("提交中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			String result = null;
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("content", String.valueOf(params[0]));
				jsonPost.put("title", "");
				jsonPost.put("type", 15);
				jsonPost.put("userid", uid);
				jsonPost.put("cid", jsonObject.optInt("cid"));
				jsonPost.put("id", getIntent().getIntExtra("vid", -1));
				result = HttpUtil
						.postJSON(
								"https://www.coupons.example/screensec/api/comment/createSecondComment",
								jsonPost);
			} catch (Exception e) {
				Log.i("CommentTask2", "doInBackground");
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// jsonObject is cleared as soon as the post returns, whatever the outcome.
			jsonObject = null;
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				ct2 = null;
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					if ("success".equals(jo.optString("result"))) {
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
	 * Works like CommentTask2, but also sends the answered user's userid and username as
	 * beReplyUid and beReplyName.
	 */
	private class CommentTask3 extends AsyncTask<Object, Object, String> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(CouponDetailActivity2.this);
			dialog.setMessage("提交中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			String result = null;
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("content", String.valueOf(params[0]));
				jsonPost.put("title", "");
				jsonPost.put("type", 15);
				jsonPost.put("userid", uid);
				jsonPost.put("cid", jsonObject.optInt("cid"));
				jsonPost.put("id", getIntent().getIntExtra("vid", -1));
				jsonPost.put("beReplyUid", jsonObject.optString("userid"));
				jsonPost.put("beReplyName", jsonObject.optString("username"));
				result = HttpUtil
						.postJSON(
								"https://www.coupons.example/screensec/api/comment/createReply",
								jsonPost);
			} catch (Exception e) {
				Log.i("CommentTask3", "doInBackground");
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null && dialog.isShowing()) {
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
					JSONObject jo = new JSONObject(result);
					if ("success".equals(jo.optString("result"))) {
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
	 * On success, swaps the top compound drawable to the pressed icon and sets isFavorites to 1.
	 * Bounds are set first because setCompoundDrawables uses them.
	 */
	private class AddFavoritesTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			String result = null;
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("type", 15);
				jsonPost.put("uid", uid);
				jsonPost.put("id", getIntent().getIntExtra("vid", -1));
				result = HttpUtil
						.postJSON(
								"https://www.coupons.example/screensec/api/favorites/addFav",
								jsonPost);
			} catch (Exception e) {
				Log.i("AddFavoritesTask", "doInBackground");
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				store_favorites.setClickable(true);
				aft = null;
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					if ("success".equals(jo.optString("result"))) {
						BitmapDrawable bd = (BitmapDrawable) getResources()
								.getDrawable(R.drawable.ic_favorite_pressed);
						bd.setBounds(0, 0, bd.getMinimumWidth(),
								bd.getMinimumHeight());
						store_favorites.setCompoundDrawables(null, bd, null,
								null);
						store_favorites.setTextColor(0xFFF84E4E);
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
	 * Mirror of AddFavoritesTask: it restores the normal icon and grey text and sets isFavorites
	 * to 0. A parse error shows the delete-failure text.
	 */
	private class DelFavoritesTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			String result = null;
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("type", 15);
				jsonPost.put("uid", uid);
				jsonPost.put("id", getIntent().getIntExtra("vid", -1));
				result = HttpUtil
						.postJSON(
								"https://www.coupons.example/screensec/api/favorites/delFav",
								jsonPost);
			} catch (Exception e) {
				Log.i("DelFavoritesTask", "doInBackground");
				e.printStackTrace();
			}
			return result;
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
					JSONObject jo = new JSONObject(result);
					if ("success".equals(jo.optString("result"))) {
						BitmapDrawable bd = (BitmapDrawable) getResources()
								.getDrawable(R.drawable.ic_favorite_normal);
						bd.setBounds(0, 0, bd.getMinimumWidth(),
								bd.getMinimumHeight());
						store_favorites.setCompoundDrawables(null, bd, null,
								null);
						store_favorites.setTextColor(0xFF626670);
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
				store_favorites.setClickable(true);
				dft = null;
			}
		}
	}

	/**
	 * Fetches the user's whole favorites list and marks the button pressed when an entry's id
	 * equals this voucher's vid. It never resets isFavorites, so with no match the initial 0
	 * stays.
	 */
	private class FavoritesListTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("uid", uid);
				jsonPost.put("type", 15);
			} catch (Exception e) {
				Log.i("《StoreFavoritesListTask》", "doInBackground");
				e.printStackTrace();
			}
			return HttpUtil
					.postJSON(
							"https://www.coupons.example/screensec/api/favorites/favList",
							jsonPost);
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
						JSONArray array = jsonResult
								.optJSONArray("productList");
						if (array != null && array.length() != 0) {
							for (short i = 0; i < array.length(); i++) {
								if (getIntent().getIntExtra("vid", -1) == array
										.getJSONObject(i).optInt("id")) {
									BitmapDrawable bd = (BitmapDrawable) getResources()
											.getDrawable(
													R.drawable.ic_favorite_pressed);
									bd.setBounds(0, 0, bd.getMinimumWidth(),
											bd.getMinimumHeight());
									store_favorites.setCompoundDrawables(null,
											bd, null, null);
									store_favorites.setTextColor(0xFFF84E4E);
									isFavorites = 1;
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
				flt = null;
			}
		}
	}
}
