/*
 * Shows one quiz question screen: a header with enterprise details, a list of items from the
 * question response, and, when the server reports the question unanswered, a footer with four
 * choices that unlock after a countdown. onCreate starts two parallel AsyncTasks, one loading the
 * question and list, the other loading the header data that also fills the share bundle. Every
 * click arrives in the single onClick, which routes answer taps to AnswerTask, share taps to the
 * share helpers, and the favorite button to an add or delete task chosen by fav. fav, state and
 * the eid extra go back to the caller through setResult on leaving.
 */
package com.quasanix.screenlock.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.GeneralGoods;
import com.quasanix.screenlock.recommended.CircularImageView;
import com.quasanix.screenlock.share.QQutils;
import com.quasanix.screenlock.share.WButils;
import com.quasanix.screenlock.share.WXutils;
import com.quasanix.screenlock.store.CommentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionActivity3 extends CustomActionBarActivity implements
		View.OnClickListener {

	private ListView listview;
	/**
	 * Coin count from the last correct answer; AnswerTask stores it before building the
	 * good-answer dialog, which reads it in its constructor.
	 */
	private int coin;
	/**
	 * 1 means favorited and 2 means not, matching the intent extra; any other extra value leaves
	 * it 0, so no icon is set and the favorite button does nothing.
	 */
	private int fav;
	/**
	 * Value returned to the caller: 1 from the intent default, from answerState 1 or after a
	 * completed answer; 2 when answerState is 0 and the choice footer is shown.
	 */
	private int state;
	/**
	 * Countdown that gates answer taps; null until a question with answerState 0 arrives, so no
	 * AnswerTask can start before then.
	 */
	private Timer timeTask;
	private View headerView;
	private View footerView;
	private ImageView favoriteImg;
	private TextView favoriteTv;
	private View favoriteButtonLl;

	private ImageLoader loader;
	/**
	 * Each task field doubles as an in-flight guard: a non-null value stops a second copy from
	 * starting, and the task clears it when it finishes.
	 */
	private GetQuestionTask gqt;
	private DelFavoritesTask dft;
	private AddFavoritesTask aft;
	private EnterpriseMsgTask emt;
	private List<GeneralGoods> questions = new ArrayList<GeneralGoods>();
	private Adapter adapter;
	/**
	 * Share data filled by EnterpriseMsgTask; until it is set, every share button only shows a
	 * failure toast.
	 */
	private Bundle bundle;
	/**
	 * Dimming layer and share panel, animated together by showShare and hideShare.
	 */
	private View shareMask;
	private View sharePanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = ImageLoader.getInstance();
		getActionBar().hide();
		setContentView(R.layout.activity_question_details);
		// Defaults to 1 when the caller sends no state.
		state = getIntent().getIntExtra("state", 1);
		// Inflated without a parent and added to the list below; EnterpriseMsgTask later fills its
		// banner, logo and name.
		headerView = View.inflate(this, R.layout.header_activity_store, null);
		headerView.findViewById(R.id.back).setOnClickListener(this);

		favoriteButtonLl = findViewById(R.id.ll_favorite_button);
		favoriteImg = (ImageView) findViewById(R.id.img_favorite);
		favoriteTv = (TextView) findViewById(R.id.tv_favorite);
		findViewById(R.id.ll_share_button).setOnClickListener(this);
		findViewById(R.id.ll_comment_button).setOnClickListener(this);
		shareMask = findViewById(R.id.b);
		sharePanel = findViewById(R.id.c);
		int[] ids = new int[] { R.id.btn_close, R.id.share_friend,
				R.id.share_wechat, R.id.share_weibo, R.id.share_qq,
				R.id.share_qzone };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}

		// Initial favorite look comes from the caller; the default 2 shows the unfavorited icon.
		switch (getIntent().getIntExtra("fav", 2)) {
		case 1:
			favoriteImg.setImageResource(R.drawable.ic_favorite_pressed);
			favoriteTv.setTextColor(Color.rgb(248, 78, 78));
			fav = 1;
			break;
		case 2:
			favoriteImg.setImageResource(R.drawable.ic_favorite_normal);
			favoriteTv.setTextColor(Color.rgb(98, 102, 112));
			fav = 2;
			break;
		}
		favoriteButtonLl.setOnClickListener(this);

		listview = (ListView) findViewById(R.id.list);
		// Added before setAdapter, since older ListView versions reject addHeaderView once an
		// adapter is set.
		listview.addHeaderView(headerView);
		adapter = new Adapter();
		listview.setAdapter(adapter);
		// On a fresh activity both fields are null, so both tasks start, and executeParallel runs
		// them side by side instead of one after the other on the serial executor.
		if (gqt == null) {
			gqt = new GetQuestionTask();
			AsyncTaskCompat.executeParallel(gqt);
		}
		if (emt == null) {
			emt = new EnterpriseMsgTask();
			AsyncTaskCompat.executeParallel(emt);
		}
		// Pauses image loading during flings but not during slow scrolling.
		listview.setOnScrollListener(new PauseOnScrollListener(loader, false, true));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the result before super handles back, so the caller receives fav, state and eid
		// just as through the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("fav", fav);
			intent.putExtra("state", state);
			intent.putExtra("eid", getIntent().getIntExtra("eid", -1));
			setResult(RESULT_OK, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Drops pending countdown ticks so the Timer stops updating views after the activity is
		// gone.
		if (timeTask != null) {
			timeTask.handler.removeCallbacks(timeTask);
		}
		super.onDestroy();
	}

	/**
	 * Reuses the holder tagged on convertView when given; otherwise inflates the row layout and
	 * tags it with a new holder. parent is not used, and rows are inflated without a root.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = null;
		if (convertView == null) {
			view = View.inflate(this, R.layout.li_activity_question2, null);
			view.setTag(holder = new ViewHolder());
			holder.convertView = view;
			holder.siv = (ImageView) view.findViewById(R.id.img);
			holder.title = (TextView) view.findViewById(R.id.title);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}

	/**
	 * Binds one item: the image URL through the shared ImageLoader, and the title text.
	 */
	private void getItemView(GeneralGoods g, ViewHolder holder) {
		loader.displayImage(g.getSmallPic(), holder.siv);
		holder.title.setText(g.getTitle());
	}

	@Override
	public void onClick(View v) {
		// Answer taps count only after the countdown has hidden the time label; before the footer
		// exists timeTask is null and the check fails. Each accepted tap starts its own
		// AnswerTask.
		if (timeTask != null && timeTask.time.getVisibility() == View.GONE) {
			AnswerTask at;
			switch (v.getId()) {
			case R.id.a:
				at = new AnswerTask("A");
				AsyncTaskCompat.executeParallel(at);
				break;
			case R.id.b:
				at = new AnswerTask("B");
				AsyncTaskCompat.executeParallel(at);
				break;
			case R.id.c:
				at = new AnswerTask("C");
				AsyncTaskCompat.executeParallel(at);
				break;
			case R.id.d:
				at = new AnswerTask("D");
				AsyncTaskCompat.executeParallel(at);
				break;
			}
		}

		// All other buttons are handled here whatever the countdown state.
		switch (v.getId()) {
		case R.id.btn_close:
			hideShare();
			break;
		case R.id.share_wechat:
			// The logo is loaded as a bitmap first and shared only once it arrives; the panel is
			// hidden straight away without waiting for the load.
			if (bundle != null) {
				loader.loadImage(bundle.getString("logo"),
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
								Toast.makeText(getApplicationContext(),
										"分享失败，请稍候再试", Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {
								// Same helper as share_friend, differing only in the first
								// argument, 0 here and 1 there.
								new WXutils(QuestionActivity3.this).share(
										0, arg2,
										bundle.getString("title"),
										bundle.getString("intro"),
										bundle.getString("url"));
							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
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
				loader.loadImage(bundle.getString("logo"),
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
								Toast.makeText(getApplicationContext(),
										"分享失败，请稍候再试", Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {
								new WXutils(QuestionActivity3.this).share(
										1, arg2,
										bundle.getString("title"),
										bundle.getString("intro"),
										bundle.getString("url"));
							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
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
				loader.loadImage(bundle.getString("logo"),
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
								Toast.makeText(getApplicationContext(),
										"分享失败，请稍候再试", Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {
								new WButils(QuestionActivity3.this).share(arg2,
										bundle.getString("title"),
										bundle.getString("intro"),
										bundle.getString("url"));
							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
							}
						});
			} else {
				Toast.makeText(getApplicationContext(), "分享失败，请稍候再试",
						Toast.LENGTH_SHORT).show();
			}
			hideShare();
			break;
		case R.id.share_qzone:
			if (bundle != null) {
				// Passes the logo URL directly rather than a loaded bitmap; the first argument is
				// 1 here and 0 for share_qq.
				new QQutils(this).share(1,
						bundle.getString("logo"), bundle.getString("title"),
						bundle.getString("intro"), bundle.getString("url"));
			} else {
				Toast.makeText(getApplicationContext(), "分享失败，请稍候再试",
						Toast.LENGTH_SHORT).show();
			}
			hideShare();
			break;
		case R.id.share_qq:
			if (bundle != null) {
				new QQutils(this).share(0,
						bundle.getString("logo"), bundle.getString("title"),
						bundle.getString("intro"), bundle.getString("url"));
			} else {
				Toast.makeText(getApplicationContext(), "分享失败，请稍候再试",
						Toast.LENGTH_SHORT).show();
			}
			hideShare();
			break;
		case R.id.ll_share_button:
			showShare();
			break;
		case R.id.ll_favorite_button:
			// Picks the request from the current fav: 1 removes, 2 adds; the task changes icon and
			// fav only when the server reports success.
			switch (fav) {
			case 1:
				if (dft == null) {
					dft = new DelFavoritesTask();
					AsyncTaskCompat.executeParallel(dft);
				}
				break;
			case 2:
				if (aft == null) {
					aft = new AddFavoritesTask();
					AsyncTaskCompat.executeParallel(aft);
				}
				break;
			}
			break;
		case R.id.ll_comment_button:
			Intent intent = new Intent(getApplicationContext(),
					CommentActivity.class);
			// The comment screen gets the question id and type 19.
			intent.putExtra("id", getIntent().getIntExtra("qid", -1));
			intent.putExtra("type", 19);
			startActivity(intent);
			break;
		case R.id.back:
			// Clearing gqt resets the guard only; it does not cancel a running question load.
			gqt = null;
			Intent intent1 = new Intent();
			intent1.putExtra("fav", fav);
			intent1.putExtra("state", state);
			intent1.putExtra("eid", getIntent().getIntExtra("eid", -1));
			setResult(RESULT_OK, intent1);
			finish();
			break;
		}
	}

	private void showShare() {
		// The mask fades in over 500 ms and keeps its final alpha through fillAfter; the panel
		// runs the same fade together with a slide up from half its own height below its place.
		AlphaAnimation alphaAnim = new AlphaAnimation(0F, 1F);
		alphaAnim.setDuration(500);
		alphaAnim.setFillAfter(true);
		shareMask.startAnimation(alphaAnim);
		shareMask.setVisibility(View.VISIBLE);
		shareMask.setClickable(true);
		AnimationSet as = new AnimationSet(false);
		as.addAnimation(alphaAnim);
		TranslateAnimation tranAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0);
		tranAnim.setDuration(500);
		as.addAnimation(tranAnim);
		sharePanel.startAnimation(as);
		sharePanel.setVisibility(View.VISIBLE);
	}

	/**
	 * Reverse of showShare: fade out and slide down by half the panel height. Visibility is set to
	 * GONE right after the animations start, and clickable is cleared so the mask stops catching
	 * touches.
	 */
	private void hideShare() {
		AlphaAnimation alphaAnim = new AlphaAnimation(1F, 0F);
		alphaAnim.setDuration(500);
		alphaAnim.setFillAfter(true);
		shareMask.startAnimation(alphaAnim);
		shareMask.setVisibility(View.GONE);
		shareMask.setClickable(false);
		AnimationSet as = new AnimationSet(false);
		as.addAnimation(alphaAnim);
		TranslateAnimation tranAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5F);
		tranAnim.setDuration(500);
		as.addAnimation(tranAnim);
		sharePanel.startAnimation(as);
		sharePanel.setVisibility(View.GONE);
	}

	/**
	 * Loads the question by qid and uid, fills the list, and builds the answer footer when the
	 * question is unanswered.
	 */
	private class GetQuestionTask extends AsyncTask<Object, Object, String> {

		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(QuestionActivity3.this);
			pd.setMessage("数据加载中...");
			// Outside touches do not dismiss it; it stays until onPostExecute dismisses it.
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			// Any failure while building or posting the request leaves data null, which
			// onPostExecute reports as a network problem.
			String data = null;
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("qid", getIntent().getIntExtra("qid", -1));
				jsonPost.put("uid", new Settings(getApplicationContext())
						.getUid());
				data = HttpUtil.postJSON("https://www.server.example/lockscreen/api/entQue/deepAnswer", jsonPost);
			} catch (Exception e) {
				Log.i("GetQuestionTask", "doInBackground");
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			if (data == null) {
				Toast.makeText(QuestionActivity3.this, "网速不给力呀",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject json = new JSONObject(data);
					String result = json.optString("result");
					// noQuestion and any unrecognized result both close the screen; only success
					// fills the view.
					if ("noQuestion".equals(result)) {
						Toast.makeText(QuestionActivity3.this, "题目不存在！",
								Toast.LENGTH_SHORT).show();
						finish();
					} else if ("success".equals(result)) {
						JSONArray productList = json.optJSONArray("ptListJson");
						// Each entry yields a GeneralGoods with text as title and pic as image
						// URL; a missing or empty array leaves the list empty but the footer is
						// still handled.
						if (productList != null && productList.length() > 0) {
							for (int i = 0; i < productList.length(); i++) {
								GeneralGoods bean = new GeneralGoods();
								JSONObject item = productList.optJSONObject(i);
								bean.setTitle(item.optString("text"));
								bean.setSmallPic(item.optString("pic"));
								questions.add(bean);
							}
						}
						adapter.notifyDataSetChanged();
						footerView = View.inflate(getApplicationContext(),
								R.layout.footer_activity_question, null);
						// answerState 1 marks the question answered and adds no footer; 0 fills
						// the four choices and starts the countdown; other values leave state
						// untouched.
						switch (json.optInt("answerState")) {
						case 1:
							state = 1;
							break;
						case 0:
							state = 2;
							((TextView) footerView.findViewById(R.id.title))
									.setText(json.optString("title"));
							((TextView) footerView.findViewById(R.id.a))
									.setText(json.optString("AStr"));
							((TextView) footerView.findViewById(R.id.b))
									.setText(json.optString("BStr"));
							((TextView) footerView.findViewById(R.id.c))
									.setText(json.optString("CStr"));
							((TextView) footerView.findViewById(R.id.d))
									.setText(json.optString("DStr"));
							footerView.findViewById(R.id.a).setOnClickListener(
									QuestionActivity3.this);
							footerView.findViewById(R.id.b).setOnClickListener(
									QuestionActivity3.this);
							footerView.findViewById(R.id.c).setOnClickListener(
									QuestionActivity3.this);
							footerView.findViewById(R.id.d).setOnClickListener(
									QuestionActivity3.this);
							// Trace: timeDelay starts at 6; this first run has no label yet, so it
							// only posts the next tick in 1 s and drops timeDelay to 5. The label
							// then attaches, shows 5, 4, 3, 2, 1 on later ticks, and at 0 is
							// hidden, which unlocks answer taps in onClick.
							timeTask = new Timer();
							timeTask.run();
							TextView time = (TextView) footerView
									.findViewById(R.id.time);
							// After the first run timeDelay is 5, so the label is made visible and
							// attached here.
							if (timeTask.timeDelay > 0) {
								time.setVisibility(View.VISIBLE);
								timeTask.setTime(time);
							} else {
								time.setVisibility(View.GONE);
							}
							// Adding a footer after setAdapter needs a wrapped adapter on older
							// ListView versions; the header added before setAdapter provides that
							// wrapping.
							listview.addFooterView(footerView);
							break;
						default:
							break;
						}
					} else {
						Toast.makeText(QuestionActivity3.this, "题目加载错误！",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (Exception e) {
					Toast.makeText(QuestionActivity3.this, "网速不给力呀",
							Toast.LENGTH_SHORT).show();
					Log.i("GetQuestionTask", "onPostExecute");
					e.printStackTrace();
				}
				// Reset only when a response arrived; after a null response gqt stays set.
				gqt = null;
			}
		}

	}

	/**
	 * Sends the chosen letter, A to D, with the current qid and uid, and shows the dialog matching
	 * the server's verdict.
	 */
	private class AnswerTask extends AsyncTask<Object, Object, String> {

		private String choose;

		public AnswerTask(String choose) {
			this.choose = choose;
		}

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("choose", choose);
				jsonPost.put("qid", getIntent().getIntExtra("qid", -1));
				jsonPost.put("uid", new Settings(QuestionActivity3.this)
						.getUid());
			} catch (Exception e) {
				Log.i("《AnswerTask》", "doInBackground");
				e.printStackTrace();
				// Returning null routes to the null branch in onPostExecute and its network toast.
				return null;
			}
			return HttpUtil.postJSON("https://www.server.example/lockscreen/api/entQue/answerQuestion", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(QuestionActivity3.this, "网速不给力呀",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					AnswerDialog ad = null;
					if ("success".equals(jsonResult.optString("result"))) {
						// Stored before the dialog is built because the good-answer dialog reads
						// it in its constructor; for example coin 20 puts 20 after the plus sign
						// in its message.
						coin = jsonResult.optInt("coin");
						ad = new AnswerDialog(R.layout.question_good);
					} else if ("wrongAnswer".equals(jsonResult
							.optString("result"))) {
						ad = new AnswerDialog(R.layout.question_bad);
					}
					if (ad != null) {
						ad.show();
					}
				} catch (Exception e) {
					Toast.makeText(QuestionActivity3.this, "网速不给力呀",
							Toast.LENGTH_SHORT).show();
					Log.i("《AnswerTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Loads header data for the eid extra and, on success, builds the share bundle.
	 */
	private class EnterpriseMsgTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("eid", getIntent().getIntExtra("eid", -1));
				// userId is always sent empty.
				jsonPost.put("userId", "");
			} catch (Exception e) {
				Toast.makeText(QuestionActivity3.this, "网速不给力呀，努力加载中",
						Toast.LENGTH_SHORT).show();
				Log.i("《EnterpriseMsgTask》", "doInBackground");
				e.printStackTrace();
			}
			return HttpUtil.postJSON("https://www.server.example/lockscreen/api/enterprise/enterpriseMsg", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null response shows nothing and leaves emt set; for any non-null response emt is
			// cleared in finally.
			if (result != null) {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						loader.displayImage(jsonResult.optString("banner"),
								(ImageView) headerView.findViewById(R.id.iv));
						loader.displayImage(jsonResult.optString("logo"),
								(CircularImageView) headerView
										.findViewById(R.id.civ));
						((TextView) headerView
								.findViewById(R.id.enterpriseName))
								.setText(jsonResult.optString("enterpriseName"));
						// The enterprise name becomes the share title, and the logo URL doubles as
						// the share image source.
						bundle = new Bundle();
						bundle.putString("title",
								jsonResult.optString("enterpriseName"));
						bundle.putString("intro", jsonResult.optString("intro"));
						bundle.putString("url", jsonResult.optString("url"));
						bundle.putString("logo", jsonResult.optString("logo"));
					} else if ("failure".equals(jsonResult.optString("result"))) {
						Toast.makeText(QuestionActivity3.this, "获取失败",
								Toast.LENGTH_SHORT).show();
					} else {
						// Unrecognized result values show the raw response text.
						Toast.makeText(QuestionActivity3.this, result,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(QuestionActivity3.this, "网速不给力呀",
							Toast.LENGTH_SHORT).show();
					Log.i("《EnterpriseMsgTask》", "onPostExecute");
					e.printStackTrace();
				} finally {
					emt = null;
				}
			}
		}

	}

	/**
	 * Adds the eid enterprise to the user's favorites; on success switches the button to the
	 * favorited look and fav to 1.
	 */
	private class AddFavoritesTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			String data = null;
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("uid", new Settings(getApplicationContext())
						.getUid());
				jsonPost.put("eid", getIntent().getIntExtra("eid", -1));
				data = HttpUtil.postJSON("https://www.server.example/lockscreen/api/favorites/addShopFav", jsonPost);
			} catch (Exception e) {
				Log.i("AddFavoritesTask", "doInBackground");
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {
			if (data == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				// Cleared in both branches so the button can start a new request after any
				// outcome.
				aft = null;
			} else {
				try {
					JSONObject data_obj = new JSONObject(data);
					if ("success".equals(data_obj.optString("result"))) {
						favoriteImg
								.setImageResource(R.drawable.ic_favorite_pressed);
						favoriteTv.setTextColor(Color.rgb(248, 78, 78));
						fav = 1;
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.add_favorites_fail, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							R.string.add_favorites_fail, Toast.LENGTH_SHORT)
							.show();
					Log.i("AddFavoritesTask", "onPostExecute");
					e.printStackTrace();
				}
				aft = null;
			}
		}

	}

	/**
	 * Mirror of AddFavoritesTask: on success restores the normal look and sets fav to 2; on
	 * failure fav keeps its value.
	 */
	private class DelFavoritesTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			String data = null;
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("uid", new Settings(getApplicationContext())
						.getUid());
				jsonPost.put("eid", getIntent().getIntExtra("eid", -1));
				data = HttpUtil.postJSON("https://www.server.example/lockscreen/api/favorites/delShopFav", jsonPost);
			} catch (Exception e) {
				Log.i("DelFavoritesTask", "doInBackground");
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {
			if (data == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				dft = null;
			} else {
				try {
					JSONObject data_obj = new JSONObject(data);
					if ("success".equals(data_obj.optString("result"))) {
						favoriteImg
								.setImageResource(R.drawable.ic_favorite_normal);
						favoriteTv.setTextColor(Color.rgb(98, 102, 112));
						fav = 2;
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
				dft = null;
			}
		}

	}

	/**
	 * Result dialog built from one of two layouts, with its buttons routed back to this dialog's
	 * onClick.
	 */
	private class AnswerDialog extends Dialog implements View.OnClickListener {

		public AnswerDialog(int resource) {
			super(QuestionActivity3.this, android.R.style.Theme_Dialog);
			View view = null;
			// Switching on layout ids works because resource ids are compile-time constants in an
			// app module; any other id leaves view null and the dialog without content.
			switch (resource) {
			case R.layout.question_bad:
				view = View.inflate(QuestionActivity3.this, R.layout.question_bad, null);
				view.findViewById(R.id.btn_exchange_yes).setOnClickListener(this);
				view.findViewById(R.id.btn_exchange_next).setOnClickListener(this);
				break;
			case R.layout.question_good:
				view = View.inflate(QuestionActivity3.this, R.layout.question_good, null);
				((TextView)view.findViewById(R.id.updateMsg)).setText("答对了噢，+" + coin + "银元");
				view.findViewById(R.id.question_complete).setOnClickListener(this);
				break;
			}
			if (view != null) {
				setContentView(view);
				getWindow()
						.setBackgroundDrawableResource(android.R.color.transparent);
				// Width comes from the tips_width dimension; the transparent window background
				// leaves only the layout's own shape visible.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.width = getResources().getDimensionPixelSize(
						R.dimen.tips_width);
				getWindow().setAttributes(lp);
				setCanceledOnTouchOutside(false);
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_exchange_next:
				// Leaves the screen with the same result extras as the back button.
				gqt = null;
				Intent intent1 = new Intent();
				intent1.putExtra("fav", fav);
				intent1.putExtra("state", state);
				intent1.putExtra("eid", getIntent().getIntExtra("eid", -1));
				setResult(RESULT_OK, intent1);
				finish();
				break;
			case R.id.btn_exchange_yes:
				// Retry restarts the countdown at 5, so the label shows 5 down to 1 and hides at
				// 0, about 5 s before answers count again. No earlier tick is pending, since
				// answer taps are only accepted after the previous countdown ended.
				timeTask.timeDelay = 5;
				if (timeTask.timeDelay > 0) {
					timeTask.time.setVisibility(View.VISIBLE);
					timeTask.setTime(timeTask.time);
				} else {
					timeTask.time.setVisibility(View.GONE);
				}
				timeTask.run();
				break;
			case R.id.question_complete:
				// Removes the choice footer and marks the question answered, so state 1 goes back
				// to the caller.
				listview.removeFooterView(footerView);
				state = 1;
				break;
			}
			// Every button closes the dialog after its action.
			dismiss();
		}
	}

	/**
	 * Self-rescheduling countdown: each run shows the remaining seconds, then either posts itself
	 * again after 1 s and decrements, or hides the label once it reaches 0.
	 */
	private class Timer implements Runnable {
		private int timeDelay = 6;

		private TextView time;
		/**
		 * Created on the main thread in onPostExecute, so ticks run on the UI thread and may touch
		 * views.
		 */
		private Handler handler = new Handler();

		public void setTime(TextView time) {
			this.time = time;
		}

		@Override
		public void run() {
			// time is null on the very first run from GetQuestionTask, so that run only schedules.
			if (time != null) {
				time.setText(timeDelay + "秒后开始答题");
			}
			if (timeDelay > 0) {
				handler.postDelayed(this, 1000);
				timeDelay--;
			} else if (time != null) {
				time.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Backs the list with questions; ListView wraps it with the header and footer, so positions
	 * here index questions directly.
	 */
	@SuppressLint("ViewHolder")
	public class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return questions == null ? 0 : questions.size();
		}

		@Override
		public GeneralGoods getItem(int position) {
			return questions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are not used; every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = createItemView(convertView, parent);
			getItemView(getItem(position), holder);
			return holder.convertView;
		}
	}

	/**
	 * A row's views, stored as the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView siv;
		TextView title;
		View convertView;
	}

}
