/*
 * Shows one coupon's details and its paged comment thread, and lets the user comment, add a second
 * comment, reply, share, bookmark and go on to order. onCreate builds a list whose header holds
 * the details and whose rows are comments, then starts two background requests.
 * GetVouchersDetailTask fills the header and the shared bundle that ordering and sharing read;
 * GetCommentListTask loads comment pages into Adapter. Each task field is null when no task of
 * that kind is running and is set back to null in onPostExecute, so a non-null field blocks a
 * second start. The jsonObject field carries the tapped comment from the tap handlers to
 * CommentTask2 or CommentTask3.
 */
package com.quasanix.screenlock.exchange;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.quasanix.screenlock.share.QQutils;
import com.quasanix.screenlock.share.WButils;
import com.quasanix.screenlock.share.WXutils;
import com.quasanix.screenlock.widget.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single activity instance serves as the listener for the tab group, pull-to-refresh, every
 * button, list scrolling and taps on nested second-level comment rows.
 */
public class CouponDetailActivity extends CustomActionBarActivity implements
		//
		RadioGroup.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		//
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private ImageLoader loader;
	/**
	 * Non-null only while a detail request is running; onCreate and onRefresh start one only when
	 * this is null.
	 */
	private GetVouchersDetailTask gvdt;
	private SwipeRefreshLayout swip;
	private View header, tab_underLine;
	private GetCommentListTask gclt;
	/**
	 * eid comes from the detail response and eid2 from the comment-list response; onItemClick
	 * allows replies only when eid2 is non-zero and differs from eid.
	 */
	private int eid, eid2;
	private CommentTask ct;
	private EditText et;
	private Adapter adapter;
	/**
	 * Read once in onCreate and sent as userid with the favorites setup and every comment request.
	 */
	private String uid;
	/**
	 * Null until a detail request succeeds; ordering and all share buttons check it first and show
	 * an error toast while it is still null.
	 */
	private Bundle bundle;
	private CommentTask2 ct2;
	private EditText et2;
	/**
	 * The comment the user is answering, taken from a row's reply-button tag or from a nested row
	 * tap; CommentTask2 and CommentTask3 read cid and user fields from it, and closing a panel or
	 * finishing either task sets it back to null.
	 */
	private JSONObject jsonObject;
	private CommentTask3 ct3;
	private EditText et3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom action bar view is fetched only when the launching intent carries store set
		// to true.
		if (getIntent().getBooleanExtra("store", false)) {
			getActionBar().getCustomView();
		}
		loader = ImageLoader.getInstance();
		setContentView(R.layout.activity_exchange_detail);
		swip = (SwipeRefreshLayout) findViewById(R.id.swipe);
		swip.setOnRefreshListener(this);
		// Inflated apart from the activity layout and added as the list header, so the detail
		// block scrolls together with the comment rows.
		header = View.inflate(getApplicationContext(),
				R.layout.header_exchange_coupon2, null);

		// 标题
		((TextView) header.findViewById(R.id.title))
				.setText(getIntent().getStringExtra("title"));

		RadioGroup tabs = (RadioGroup) header
				.findViewById(R.id.exchange_detail_tab);
		tabs.setOnCheckedChangeListener(this);
		tab_underLine = header.findViewById(R.id.tab_underLine);
		ViewGroup.LayoutParams params = tab_underLine.getLayoutParams();
		int tabCount = tabs.getChildCount();
		// Each tab gets an equal share of the screen width for the underline, e.g. a 1080 px
		// screen with two tabs gives a 540 px underline.
		params.width = getResources().getDisplayMetrics().widthPixels
				/ tabCount;
		tab_underLine.setLayoutParams(params);
		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setDivider(null);
		// The header is added before setAdapter so it sits at list position 0, ahead of every
		// comment row.
		lv.addHeaderView(header);
		lv.setOnScrollListener(this);
		lv.setAdapter(adapter = new Adapter());
		// findViewById listener
		int[] ids = { R.id.share_all, R.id.btn_close, R.id.btn_close2,
				R.id.btn_close3, R.id.btn_close4, //
				R.id.share_friend, R.id.share_wechat, R.id.share_weibo,
				R.id.share_qq, R.id.share_qzone,//
				R.id.btn_apply_exchange, R.id.v_comment };
		// Each of these ids must exist in activity_exchange_detail, because findViewById returning
		// null here would throw before the tasks start.
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		// Both first loads run in parallel; the detail request and the first comment page (start
		// 1) do not wait for each other.
		if (gvdt == null) {
			AsyncTaskCompat.executeParallel(gvdt = new GetVouchersDetailTask());
		}
		if (gclt == null) {
			AsyncTaskCompat.executeParallel(gclt = new GetCommentListTask(1));
		}
		uid = new Settings(getApplicationContext()).getUid();
		// Type code 15 is the same value sent as type in every comment request below, and the
		// intent's vid is the item id, falling back to -1 when absent.
		FavoritesImpl favoritesImpl = new FavoritesImpl();
		favoritesImpl.setView((CompoundButton) findViewById(R.id.ic_star));
		favoritesImpl
				.setData(
						15,
						uid,
						getIntent().getIntExtra("vid",
								-1));
	}

	@Override
	public void onRefresh() {
		// On the comment tab with no list request running, the list reloads from page one; in
		// every other case, including a list request already running, the details reload instead
		// if no detail request is running.
		if (adapter.isEnable() && gclt == null) {
			AsyncTaskCompat.executeParallel(gclt = new GetCommentListTask(1));
		} else if (gvdt == null) {
			AsyncTaskCompat.executeParallel(gvdt = new GetVouchersDetailTask());
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The first tab shows the detail block and hides the rows by disabling the adapter so
		// getCount returns 0; any other tab hides the details and shows the comments.
		switch (checkedId) {
		case R.id.exchange_tab_1:
			header.findViewById(R.id.good_detail).setVisibility(View.VISIBLE);
			adapter.setEnable(false);
			adapter.notifyDataSetChanged();
			break;
		default:
			header.findViewById(R.id.good_detail).setVisibility(View.GONE);
			adapter.setEnable(true);
			adapter.notifyDataSetChanged();
			break;
		}
		int fromXDelta = 0;
		// The tag holds the previously checked tab view, so the underline slides from that tab's
		// left edge; on the first change the tag is null and the slide starts at x 0.
		View oldView = (View) tab_underLine.getTag();
		if (oldView != null) {
			fromXDelta = oldView.getLeft();
		}
		View view = group.findViewById(checkedId);
		int toXDelta = view.getLeft();
		tab_underLine.setTag(view);
		TranslateAnimation ta = new TranslateAnimation(fromXDelta, toXDelta, 0,
				0);
		ta.setDuration(300);
		// fillAfter keeps the underline drawn at the new tab after the 300 ms slide, because the
		// translation does not move the view's layout position.
		ta.setFillAfter(true);
		tab_underLine.startAnimation(ta);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send: {
			// The send button only reaches here after showComment registered it and assigned et.
			if (ct == null) {
				String text = et.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					text = "";
				}
				// The star rating is passed as a Float; CommentTask truncates it with intValue, so
				// 3.5 stars are sent as 3.
				float rating = ((RatingBar) findViewById(R.id.rb)).getRating();

				AsyncTaskCompat.executeParallel(ct = new CommentTask(), text,
						rating);
			} else {
				Toast.makeText(getApplicationContext(), "评论失败",
						Toast.LENGTH_SHORT).show();
			}
			// The panel closes whether the request was started or refused, and hideComment also
			// clears the typed text.
			hideComment();
		}
			break;
		case R.id.btn_close2:
			hideComment();
			break;
		case R.id.btn_close3: {
			// Closing the second-comment panel drops the selected comment so a later reply cannot
			// reuse it.
			jsonObject = null;
			hideComment2();
		}
			break;
		case R.id.send2: {
			// An empty reply only shows a toast and starts no request, but the panel is still
			// closed by hideComment2 below.
			if (ct2 == null) {
				String text = et2.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					Toast.makeText(getApplicationContext(), "评论不能为空",
							Toast.LENGTH_SHORT).show();
				} else {

					AsyncTaskCompat.executeParallel(ct2 = new CommentTask2(),
							text);
				}
			} else {
				Toast.makeText(getApplicationContext(), "评论失败",
						Toast.LENGTH_SHORT).show();
				// When a previous second-comment request is still running the new one is refused
				// and the selected comment is dropped.
				jsonObject = null;
			}
			hideComment2();
		}
			break;
		case R.id.btn_close4: {
			jsonObject = null;
			hideComment3();
		}
			break;
		case R.id.send3: {
			if (ct3 == null) {
				String text = et3.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					Toast.makeText(getApplicationContext(), "回复不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					AsyncTaskCompat.executeParallel(ct3 = new CommentTask3(),
							text);
				}
			} else {
				Toast.makeText(getApplicationContext(), "回复失败",
						Toast.LENGTH_SHORT).show();
				jsonObject = null;
			}
			hideComment3();
		}
			break;
		// Ordering requires the user info value mobilecheck: empty opens the MobileCheck dialog,
		// and after parsing to an integer only 1 proceeds.
		case R.id.btn_apply_exchange: {
			final String mobilecheck = new Settings(this)
					.getUserInfo("mobilecheck");
			if (TextUtils.isEmpty(mobilecheck)) {
				new MobileCheck(this).show();
			} else {
				switch (Integer.parseInt("" + mobilecheck)) {
				case 1: {
					// The bundle only exists after a successful detail load, and
					// CouponOrderActivity receives all of its fields as extras (title, intro,
					// smallPic, url, vid, exchangeCounts, plus money and coin when they are
					// positive).
					if (bundle == null) {
						Toast.makeText(getApplicationContext(), "数据加载出错，请重新打开",
								Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent = new Intent(getApplicationContext(),
							CouponOrderActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
					break;

				default: {
					// 这里提示写手机号码
					new MobileCheck(this).show();
				}
					break;
				}
			}
		}
			break;
		case R.id.btn_close:
			hideShare();
			break;
		case R.id.share_all: {
			showShare();
		}
			break;
		case R.id.v_comment: {
			// Besides opening the comment panel, checking the second tab fires onCheckedChanged,
			// which hides the details and shows the comment rows behind the panel.
			showComment();
			((RadioButton) header.findViewById(R.id.exchange_tab_2))
					.setChecked(true);
		}
			break;
		case R.id.share_wechat: {
			// The WeChat share needs a Bitmap, so the small picture is loaded first and the share
			// happens in onLoadingComplete; a failed load only shows a toast.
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
								// This button passes 0 as the first argument to WXutils.share and
								// the share_friend button passes 1; the remaining arguments are
								// the same bundle fields.
								new WXutils(CouponDetailActivity.this).share(0,
										loadedImage,
										//
										bundle.getString("title"), //
										bundle.getString("intro"),//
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
			// The share panel starts hiding right away, before the asynchronous image load
			// finishes.
			hideShare();
		}
			break;
		case R.id.share_friend: {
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
								new WXutils(CouponDetailActivity.this).share(1,
										loadedImage,//
										bundle.getString("title"), //
										bundle.getString("intro"),//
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
		}
			break;
		case R.id.share_weibo: {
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
								new WButils(CouponDetailActivity.this).share(
										// bmp, title, description, url
										loadedImage,
										bundle.getString("title"), //
										bundle.getString("intro"),//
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
		}
			break;
		case R.id.share_qzone: {
			if (bundle != null) {
				// The QQ shares pass the picture URL instead of a loaded Bitmap, with 1 for this
				// button and 0 for share_qq.
				new QQutils(this).share(
						1, //
						bundle.getString("smallPic"), //
						bundle.getString("title"), //
						bundle.getString("intro"), //
						bundle.getString("url"));
			} else {
				Toast.makeText(getApplicationContext(), "分享失败，请稍候再试",
						Toast.LENGTH_SHORT).show();
			}
			hideShare();
		}
			break;
		case R.id.share_qq: {
			if (bundle != null) {
				new QQutils(this).share(
						//
						0, //
						bundle.getString("smallPic"), //
						bundle.getString("title"),//
						bundle.getString("intro"),//
						bundle.getString("url"));
			} else {
				Toast.makeText(getApplicationContext(), "分享失败，请稍候再试",
						Toast.LENGTH_SHORT).show();
			}
			hideShare();
		}
			break;
		case R.id.reply: {
			// Adapter.getView tags each reply button with that row's comment JSON, so the tag here
			// is the comment being answered.
			jsonObject = (JSONObject) v.getTag();

			showComment2();
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A new page loads only when no list request is running, the comment tab is showing, and
		// the last list position, whose count includes the header, is visible when scrolling
		// stops.
		if (null == gclt && adapter.isEnable()
		// 拉到最后面的时候绑定数据
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			// The next page starts one past the loaded row count, e.g. with 10 comments loaded the
			// request asks for start 11 and end 21.
			AsyncTaskCompat.executeParallel(gclt = new GetCommentListTask(
					adapter.getCount() + 1));
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * The first view fades out over 500 ms; the second fades while sliding down by half its own
	 * height.
	 */
	private void hideShare() {
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
		aa.setDuration(500);
		aa.setFillAfter(true);
		final View b = findViewById(R.id.b);
		b.startAnimation(aa);
		// Visibility changes at once while the animation still plays on the view, and making the
		// first view unclickable stops it from taking touches once hidden.
		b.setVisibility(View.GONE);
		b.setClickable(false);
		AnimationSet as = new AnimationSet(false);
		as.addAnimation(aa);
		// The last pair of arguments moves the Y position from 0 to half the view's own height.
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, //
				Animation.RELATIVE_TO_SELF, 0f, //
				Animation.RELATIVE_TO_SELF, 0f, //
				Animation.RELATIVE_TO_SELF, 0.5f//
				);
		ta.setDuration(500);
		as.addAnimation(ta);
		final View c = findViewById(R.id.c);
		c.startAnimation(as);
		c.setVisibility(View.GONE);
	}

	private void showShare() {
		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		aa.setDuration(500);
		aa.setFillAfter(true);
		final View b = findViewById(R.id.b);
		b.startAnimation(aa);
		b.setVisibility(View.VISIBLE);
		b.setClickable(true);
		AnimationSet as = new AnimationSet(false);
		as.addAnimation(aa);
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,//
				Animation.RELATIVE_TO_SELF, 0f,//
				Animation.RELATIVE_TO_SELF, 0.5f,//
				Animation.RELATIVE_TO_SELF, 0f);//
		ta.setDuration(500);
		as.addAnimation(ta);
		final View c = findViewById(R.id.c);
		c.startAnimation(as);
		c.setVisibility(View.VISIBLE);
	}

	private void hideComment() {
		// et is only assigned in showComment, so this method must not run before the comment panel
		// has been opened once.
		et.setText("");
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
		aa.setDuration(500);
		aa.setFillAfter(true);
		AnimationSet as = new AnimationSet(false);
		as.addAnimation(aa);
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, //
				Animation.RELATIVE_TO_SELF, 0f, //
				Animation.RELATIVE_TO_SELF, 0f, //
				Animation.RELATIVE_TO_SELF, 0.5f//
				);
		ta.setDuration(500);
		as.addAnimation(ta);
		final View d = findViewById(R.id.d);
		d.startAnimation(as);
		d.setVisibility(View.GONE);
	}

	private void showComment() {
		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		aa.setDuration(500);
		aa.setFillAfter(true);
		AnimationSet as = new AnimationSet(false);
		as.addAnimation(aa);
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,//
				Animation.RELATIVE_TO_SELF, 0f,//
				Animation.RELATIVE_TO_SELF, 0.5f,//
				Animation.RELATIVE_TO_SELF, 0f);//
		ta.setDuration(500);
		as.addAnimation(ta);
		final View d = findViewById(R.id.d);
		d.startAnimation(as);
		d.setVisibility(View.VISIBLE);
		// The input field and the send listener are bound each time the panel opens, and both the
		// send and close paths read et afterwards.
		et = (EditText) d.findViewById(R.id.content);
		findViewById(R.id.send).setOnClickListener(this);
	}

	/**
	 * As with hideComment, et2 is assigned only in showComment2, which must run first.
	 */
	private void hideComment2() {
		et2.setText("");
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
		aa.setDuration(500);
		aa.setFillAfter(true);
		AnimationSet as = new AnimationSet(false);
		as.addAnimation(aa);
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, //
				Animation.RELATIVE_TO_SELF, 0f, //
				Animation.RELATIVE_TO_SELF, 0f, //
				Animation.RELATIVE_TO_SELF, 0.5f//
				);
		ta.setDuration(500);
		as.addAnimation(ta);
		final View e = findViewById(R.id.e);
		e.startAnimation(as);
		e.setVisibility(View.GONE);
	}

	private void showComment2() {
		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		aa.setDuration(500);
		aa.setFillAfter(true);
		AnimationSet as = new AnimationSet(false);
		as.addAnimation(aa);
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,//
				Animation.RELATIVE_TO_SELF, 0f,//
				Animation.RELATIVE_TO_SELF, 0.5f,//
				Animation.RELATIVE_TO_SELF, 0f);//
		ta.setDuration(500);
		as.addAnimation(ta);
		final View e = findViewById(R.id.e);
		e.startAnimation(as);
		e.setVisibility(View.VISIBLE);
		// send2 is wired here instead of in onCreate, so sending a second comment is only possible
		// after a reply button has opened this panel.
		et2 = (EditText) e.findViewById(R.id.content2);
		findViewById(R.id.send2).setOnClickListener(this);
	}

	private void hideComment3() {
		et3.setText("");
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
		aa.setDuration(500);
		aa.setFillAfter(true);
		AnimationSet as = new AnimationSet(false);
		as.addAnimation(aa);
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, //
				Animation.RELATIVE_TO_SELF, 0f, //
				Animation.RELATIVE_TO_SELF, 0f, //
				Animation.RELATIVE_TO_SELF, 0.5f//
				);
		ta.setDuration(500);
		as.addAnimation(ta);
		final View f = findViewById(R.id.f);
		f.startAnimation(as);
		f.setVisibility(View.GONE);
	}

	private void showComment3() {
		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		aa.setDuration(500);
		aa.setFillAfter(true);
		AnimationSet as = new AnimationSet(false);
		as.addAnimation(aa);
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,//
				Animation.RELATIVE_TO_SELF, 0f,//
				Animation.RELATIVE_TO_SELF, 0.5f,//
				Animation.RELATIVE_TO_SELF, 0f);//
		ta.setDuration(500);
		as.addAnimation(ta);
		final View f = findViewById(R.id.f);
		f.startAnimation(as);
		f.setVisibility(View.VISIBLE);
		// Like the other panels, send3 gets its listener only when the reply panel opens from
		// onItemClick.
		et3 = (EditText) f.findViewById(R.id.content3);
		findViewById(R.id.send3).setOnClickListener(this);
	}

	/** 获取兑换券信息 */
	private class GetVouchersDetailTask extends AsyncTask<Object, Object, String> {

		/**
		 * Posts the intent's vid as JSON and returns the raw response text, or null when building
		 * the request or the HTTP call throws.
		 */
		@Override
		protected String doInBackground(Object... params) {
			JSONObject jo = new JSONObject();
			String result = null;
			try {
				jo.put("vid",
						getIntent().getIntExtra("vid",
								-1));
				result = HttpUtil
						.postJSON(
								"https://www.lockapp.example"
										+ "/mqscreensec/api/vouchers/vouchersDetail",
								jo);

			} catch (Exception e) {
				Log.i("GetVouchersDetailTask", "doInBackground");
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Both the detail task and the list task end the pull-to-refresh spinner when they
			// finish.
			swip.setRefreshing(false);
			if (null == result) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT)
						.show();
				gvdt = null;
				return;
			}
			try {
				JSONObject jo = new JSONObject(result);
				if ("success".equals(jo.optString("result"))) {
					// A fresh bundle replaces the old one on each successful load, so values such
					// as money and coin from an earlier load do not carry over.
					bundle = new Bundle();
					((TextView) header.findViewById(R.id.title)).setText(jo
							.optString("title"));
					bundle.putString("title", jo.optString("title"));
					bundle.putString("intro", jo.optString("intro"));
					bundle.putString("smallPic", jo.optString("smallPic"));
					bundle.putString("url", jo.optString("url"));
					bundle.putInt("vid", jo.optInt("vid"));
					// Kept for onItemClick, which compares it with eid2 from the comment list.
					eid = jo.optInt("eid");
					// 找到imageview
					ImageView img = (ImageView) findViewById(R.id.img);
					loader.displayImage(jo.optString("bigPic"), img);

					SpannableStringBuilder ssb = new SpannableStringBuilder();
					String money = jo.optString("needMoney");
					// The money part is shown only when needMoney is above zero; a missing or
					// non-numeric value makes the BigDecimal constructor throw, so the catch block
					// shows the network toast and the rest of the header stays unfilled.
					if (new BigDecimal(money).compareTo(new BigDecimal("0")) == 1) {
						ssb.append(getString(R.string.needMoney));
						// 是否存在小数点
						int indexOf = new StringBuilder(money).indexOf(".");
						if (indexOf == -1) {
							money += ".00";
						}
						indexOf += 2;
						if (indexOf == money.length()) {
							money += "0";
						}

						SpannableString span = new SpannableString(money + "元");
						span.setSpan(new ForegroundColorSpan(0xffff4e49), 0,
								span.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ssb.append(span);
						bundle.putString("money", money);
					}
					int coin = jo.optInt("needCoin");
					if (coin > 0) {
						// The grey separator is added only when a money part came before, so a
						// coin-only price starts directly with the coin label.
						if (ssb.length() > 0) {
							// 如果包含RMB积分
							SpannableString span = new SpannableString("  ·  ");
							span.setSpan(new ForegroundColorSpan(0xff999999),
									0, span.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							ssb.append(span);
						}
						ssb.append(getString(R.string.needCoin));
						SpannableString span = new SpannableString(coin + "个");
						span.setSpan(new ForegroundColorSpan(0xffff4e49), 0,
								span.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ssb.append(span);
						bundle.putInt("coin", coin);
					}
					((TextView) header.findViewById(R.id.price)).setText(ssb);

					String exchange = getString(R.string.exchange_number);
					// Every "0" in the exchange_number string becomes a %d slot, and the slots are
					// filled in order by exchangeCounts and then isExchange, so the resource must
					// contain as many 0 characters as there are values.
					exchange = exchange.replace("0", "%d");
					exchange = String.format(
							exchange,
							jo.optInt("exchangeCounts"), //
							jo.optInt("isExchange") //
							);
					bundle.putInt("exchangeCounts", jo.optInt("exchangeCounts"));
					((TextView) header.findViewById(R.id.number))
							.setText(exchange);
					((TextView) header.findViewById(R.id.intro))
							.setText(jo.optString("intro"));
					// Captured as final for the click listener; an empty number shows "-" after
					// the label and makes the click a no-op.
					final String tel = jo.optString("enterpriseTel");
					StringBuilder tels = new StringBuilder(
							getString(R.string.exchange_tel));
					if (!TextUtils.isEmpty(tel)) {
						tels.append(tel);
					} else {
						tels.append('-');
					}
					TextView tv_tel = (TextView) header.findViewById(R.id.tel);
					tv_tel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (TextUtils.isEmpty(tel)) {
								return;
							}
							Intent intent = new Intent(
									Intent.ACTION_DIAL, //
									Uri.parse("tel:" + tel));
							// NEW_TASK is needed because the dial screen is started from the
							// application context rather than from the activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getApplicationContext().startActivity(intent);
						}
					});
					tv_tel.setText(tels);

					String addr = jo.optString("enterpriseAddress");
					if (!TextUtils.isEmpty(addr)) {
						addr = getString(R.string.exchange_addr) + addr;
					} else {
						addr = getString(R.string.exchange_addr) + '-';
					}
					((TextView) header.findViewById(R.id.addr)).setText(addr);
				} else {
					Toast.makeText(getApplicationContext(), R.string.http_fail,
							Toast.LENGTH_SHORT).show();
					gvdt = null;
					return;
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT)
						.show();
				Log.i("GetVouchersDetailTask", "onPostExecute");
				e.printStackTrace();
			}
			// Cleared on the success and exception paths as well, so a later refresh can start a
			// new detail request.
			gvdt = null;
		}
	}

	/** 提交评论 */
	private class CommentTask extends AsyncTask<Object, Object, String> {
		/**
		 * Kept so onDestroy can dismiss the dialog when the activity closes while the request is
		 * still running.
		 */
		ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(CouponDetailActivity.this);
			progress.setMessage("提交中...");
			progress.setCanceledOnTouchOutside(false);
			progress.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jo = new JSONObject();
			String result = null;
			try {
				jo.put("content", String.valueOf(params[0]));
				jo.put("title", "");
				jo.put("type", 15);
				jo.put("userid", uid);
				// params[1] must be a Float, as onClick passes the RatingBar value; any other type
				// throws ClassCastException inside the try and the task returns null.
				jo.put("star", ((Float) (params[1])).intValue());
				jo.put("id", getIntent().getIntExtra(
						"vid", -1));
				result = HttpUtil
						.postJSON("https://www.lockapp.example"
								+ "/mqscreensec/api/comment/createComment", jo);
			} catch (Exception e) {
				Log.i("CommentTask", "doInBackground");
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (progress != null) {
				progress.dismiss();
				progress = null;
			}
			if (null == result) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT)
						.show();
				ct = null;
				return;
			}
			try {
				JSONObject jo = new JSONObject(result);
				String string = jo.optString("result");
				if ("success".equals(string)) {
					// A successful post reloads page one, replacing the adapter's rows; this task
					// is not stored in gclt, so it can run next to a paging request.
					AsyncTaskCompat.executeParallel(new GetCommentListTask(1));
					Toast.makeText(getApplicationContext(), "评论成功",
							Toast.LENGTH_SHORT).show();
				} else if ("repeat".equals(string)) {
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

	/** 已经评论了i，再补充评论 */
	private class CommentTask2 extends AsyncTask<Object, Object, String> {
		ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(CouponDetailActivity.this);
			progress.setMessage("提交中...");
			progress.setCanceledOnTouchOutside(false);
			progress.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jo = new JSONObject();
			String result = null;
			try {
				jo.put("content", String.valueOf(params[0]));
				jo.put("title", "");
				jo.put("type", 15);
				jo.put("userid", uid);
				// jsonObject is read on the background thread, so it must stay set until this
				// runs; it is cleared in onPostExecute.
				jo.put("cid", jsonObject.optInt("cid"));
				jo.put("id", getIntent().getIntExtra(
						"vid", -1));
				result = HttpUtil
						.postJSON(
								"https://www.lockapp.example"
										+ "/mqscreensec/api/comment/createSecondComment",
								jo);
			} catch (Exception e) {
				Log.i("CommentTask2", "doInBackground");
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (progress != null) {
				progress.dismiss();
				progress = null;
			}
			// The selected comment is dropped on every outcome, so the next reply needs a new tap.
			jsonObject = null;
			if (null == result) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT)
						.show();
				ct2 = null;
				return;
			}
			try {
				JSONObject jo = new JSONObject(result);
				String string = jo.optString("result");
				if ("success".equals(string)) {
					AsyncTaskCompat.executeParallel(new GetCommentListTask(1));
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

	/** 回复第X个用户的评论 */
	private class CommentTask3 extends AsyncTask<Object, Object, String> {
		ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(CouponDetailActivity.this);
			progress.setMessage("提交中...");
			progress.setCanceledOnTouchOutside(false);
			progress.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jo = new JSONObject();
			String result = null;
			try {
				jo.put("content", String.valueOf(params[0]));
				jo.put("title", "");
				jo.put("type", 15);
				jo.put("userid", uid);
				jo.put("cid", jsonObject.optInt("cid"));
				jo.put("id", getIntent().getIntExtra(
						"vid", -1));
				// A reply to a nested comment also sends that comment's author id and name so the
				// server can record who was answered.
				jo.put("beReplyUid", jsonObject.optString("userid"));
				jo.put("beReplyName", jsonObject.optString("username"));
				result = HttpUtil
						.postJSON("https://www.lockapp.example"
								+ "/mqscreensec/api/comment/createReply", jo);
			} catch (Exception e) {
				Log.i("CommentTask3", "doInBackground");
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (progress != null) {
				progress.dismiss();
				progress = null;
			}
			jsonObject = null;

			if (null == result) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT)
						.show();
				ct3 = null;
				return;
			}
			try {
				JSONObject jo = new JSONObject(result);
				String string = jo.optString("result");
				if ("success".equals(string)) {
					AsyncTaskCompat.executeParallel(new GetCommentListTask(1));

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

	private class Adapter extends BaseAdapter {
		JSONArray array;
		/**
		 * False until a non-first tab is checked; while false the list shows only the header.
		 */
		boolean enable = false;

		public boolean isEnable() {
			return enable;
		}

		public void setEnable(boolean enable) {
			this.enable = enable;
		}

		@Override
		public int getCount() {
			// Returns 0 before the first page arrives or while the detail tab is showing.
			if (enable && array != null) {
				return array.length();
			}
			return 0;
		}

		@Override
		public JSONObject getItem(int position) {
			// Positions passed in here exclude the header, since ListView wraps this adapter when
			// a header is added.
			return array.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (null == convertView) {
				convertView = View.inflate(parent.getContext(),
						R.layout.li_exchange_comment, null);
				vh = new ViewHolder();
				// The holder saves the child lookups on recycled rows; the reply listener is set
				// once here, and only the tag changes per bind.
				convertView.setTag(vh);
				vh.content = (TextView) convertView.findViewById(R.id.content);
				vh.createTime = (TextView) convertView.findViewById(R.id.time);
				vh.userName = (TextView) convertView.findViewById(R.id.userName);
				vh.reply = (TextView) convertView.findViewById(R.id.reply);
				vh.reply.setOnClickListener(CouponDetailActivity.this);
				vh.iv = (ImageView) convertView.findViewById(R.id.iv);
				vh.mlv = (MyListView) convertView.findViewById(R.id.mlv);
				vh.rb = (RatingBar) convertView.findViewById(R.id.rating_bar);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			JSONObject jo = getItem(position);
			vh.content.setText(jo.optString("content"));
			vh.createTime.setText(jo.optString("createTime"));
			vh.userName.setText(jo.optString("username"));
			vh.rb.setRating(Float.valueOf(jo.optInt("star")));
			if (TextUtils.isEmpty(jo.optString("logo"))) {
				vh.iv.setImageResource(R.drawable.ic_launcher);
			} else {
				loader.displayImage(jo.optString("logo"), vh.iv);
			}
			// The tag is rebound on each call so a recycled row's reply button always points at
			// the comment it currently shows.
			vh.reply.setTag(jo);
			try {
				JSONArray ja = jo.optJSONArray("secCommentList");
				// Second-level comments appear in a nested list with their own ItemAdapter; rows
				// without any are hidden so a recycled row does not keep an old list.
				if (ja != null && ja.length() > 0) {
					vh.mlv.setVisibility(View.VISIBLE);
					vh.mlv.setAdapter(new ItemAdapter(ja));
					vh.mlv.setOnItemClickListener(CouponDetailActivity.this);
				} else {
					vh.mlv.setVisibility(View.GONE);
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

	/** 获取评论列表 */
	private class GetCommentListTask extends AsyncTask<Object, Object, String> {
		/**
		 * The first position requested from the server; the value 1 means a full reload rather
		 * than an append.
		 */
		int start;

		public GetCommentListTask(int start) {
			this.start = start;
		}

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jo = new JSONObject();
			String result = null;
			try {
				jo.put("id", getIntent().getIntExtra(
						"vid", -1));
				jo.put("type", 15);
				jo.put("start", start);
				// Each request asks for a window of start to start + 10, e.g. 1 to 11 for the
				// first page.
				jo.put("end", start + 10);
				jo.put("userid", uid);
				result = HttpUtil.postJSON("https://www.lockapp.example"
						+ "/mqscreensec/api/comment/commentList", jo);
			} catch (Exception e) {
				Log.i("GetCommentListTask", "doInBackground");
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			swip.setRefreshing(false);
			if (null == result) {
				Toast.makeText(CouponDetailActivity.this, "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				gclt = null;
				return;
			}
			try {
				JSONObject jo = new JSONObject(result);
				String resultValue = jo.optString("result");
				if ("success".equals(resultValue)) {
					// Kept for onItemClick, which compares it with eid from the detail response.
					eid2 = jo.optInt("eid");
					JSONArray jsonArray = jo.optJSONArray("commentList");
					if (jsonArray != null) {
						// Page one replaces the array, so a reload after posting drops the extra
						// pages; later pages are appended one item at a time because JSONArray has
						// no bulk add.
						if (start == 1) {
							adapter.array = jsonArray;
						} else {
							JSONArray currentArray = adapter.array;
							for (int i = 0; i < jsonArray.length(); i++) {
								currentArray.put(jsonArray.opt(i));
							}
						}
						adapter.notifyDataSetChanged();
					}
				} else if ("noCommentList".equals(resultValue)) {

				} else if ("failure".equals(resultValue)) {
					Toast.makeText(getApplicationContext(), R.string.http_fail,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				Log.i("GetCommentListTask", "onPostExecute");
				e.printStackTrace();
			}
			// Cleared on every path that reaches the end, including noCommentList, so scrolling
			// can request again.
			gclt = null;
		}
	}

	private class ItemAdapter extends BaseAdapter {
		private JSONArray array;

		public ItemAdapter(JSONArray array) {
			this.array = array;
		}

		@Override
		public int getCount() {
			return array.length();
		}

		@Override
		public JSONObject getItem(int position) {
			JSONObject jo = null;
			try {
				jo = array.getJSONObject(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jo;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder ih;
			if (null == convertView) {
				convertView = View.inflate(parent.getContext(),
						R.layout.item_comment_list, null);
				ih = new ItemHolder();
				convertView.setTag(ih);
				ih.comment_content = (TextView) convertView
						.findViewById(R.id.comment_content);
			} else {
				ih = (ItemHolder) convertView.getTag();
			}
			JSONObject jo = getItem(position);

			// A top-level second comment renders as name：text; a reply renders as
			// name回复target：text, with both names in the highlight color.
			String beReplyName = jo.optString("beReplyName");
			SpannableStringBuilder builder = new SpannableStringBuilder();
			if (TextUtils.isEmpty(beReplyName)) {
				SpannableString span = new SpannableString(
						jo.optString("username"));
				span.setSpan(new ForegroundColorSpan(0xff426bf2), 0,
						span.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.append(span).append("：").append(jo.optString("content"));
			} else {
				SpannableString span = new SpannableString(
						jo.optString("username"));
				span.setSpan(new ForegroundColorSpan(0xff426bf2), 0,
						span.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.append(span).append("回复");
				span = new SpannableString(jo.optString("beReplyName"));
				span.setSpan(new ForegroundColorSpan(0xff426bf2), 0,
						span.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.append(span).append("：");
				builder.append(jo.optString("content"));
			}
			ih.comment_content.setText(builder);
			return convertView;
		}
	}

	private class ItemHolder {
		TextView comment_content;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Replies are refused while eid2 is 0 or equal to eid, and the tap does nothing.
		if (eid2 == 0 || eid == eid2) {
			// 不能评论
		} else {
			jsonObject = (JSONObject) parent.getAdapter().getItem(position);
			String beReplyName = jsonObject.optString("beReplyName");
			// Only entries that are not themselves replies open the reply panel with the author's
			// name as the hint; tapping a reply just clears the selection.
			if (TextUtils.isEmpty(beReplyName)) {
				showComment3();
				et3.setHint(new StringBuilder("回复").append(jsonObject
						.optString("username")));
			} else {
				jsonObject = null;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The comment tasks are cancelled and their progress dialogs dismissed here, so no dialog
		// stays attached to the destroyed window.
		if (ct != null) {
			ct.cancel(true);
			if (ct.progress != null) {
				ct.progress.dismiss();
			}
			ct = null;
		}
		if (ct2 != null) {
			ct2.cancel(true);
			if (ct2.progress != null) {
				ct2.progress.dismiss();
			}
			ct2 = null;
		}
		if (ct3 != null) {
			ct3.cancel(true);
			if (ct3.progress != null) {
				ct3.progress.dismiss();
			}
			ct3 = null;
		}
		super.onDestroy();
	}

}
