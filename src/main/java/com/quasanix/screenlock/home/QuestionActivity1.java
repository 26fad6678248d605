/*
 * Shows one question screen for an enterprise: it loads the enterprise header and the question's
 * item list in parallel, then adds a footer whose content depends on the returned answer state.
 * For an open question, a countdown Timer locks the four option views, and onClick submits a
 * choice only after the countdown label is hidden. The task fields (gqt, emt, aft, dft) hold the
 * request in flight and are cleared in onPostExecute, so the null checks stop duplicate requests.
 * The bottom bar toggles the favorite, opens comments, or slides up the share panel. Leaving by
 * the back key or the back view returns fav, state and eid to the caller.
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

/**
 * One onClick serves every clickable view here, told apart by id: the header back view, the bottom
 * bar, the share panel, the four answer options and nothing else.
 */
public class QuestionActivity1 extends CustomActionBarActivity implements
		View.OnClickListener {
	/**
	 * headerView is inflated on its own and added to the list as a header; footerView is built
	 * only once the question loads with answerState 0.
	 */
	private View headerView, favoriteButtonLl, footerView;

	private ImageView favoriteImg;

	private TextView favoriteTv, questionTV;

	/**
	 * The overlay and the panel are always shown and hidden together, by showShare and hideShare.
	 */
	private View shareOverlay, sharePanel;

	private ListView listview;

	private Adapter adapter;

	/**
	 * Item rows for the list, appended by GetQuestionTask when it succeeds and read by Adapter.
	 */
	private List<GeneralGoods> questions = new ArrayList<GeneralGoods>();

	/**
	 * Each task field is non-null while its request runs and is set back to null in its
	 * onPostExecute, which lets the click and create paths check for a request already in flight.
	 */
	private GetQuestionTask gqt;

	private ImageLoader loader;

	private AddFavoritesTask aft;

	private DelFavoritesTask dft;

	private EnterpriseMsgTask emt;

	private String uid;

	/**
	 * fav is 1 when favorited and 2 when not; state goes back to the caller, set to 2 while the
	 * question is open and 1 once it has been answered.
	 */
	private int fav, coin, state;

	/**
	 * Created only when the question is open (answerState 0); onClick uses its label's visibility
	 * to decide whether answer clicks count.
	 */
	private Timer timeTask;

	/**
	 * Stays null until EnterpriseMsgTask succeeds; each share case checks it and shows a toast
	 * instead when it is still null.
	 */
	private Bundle bundle;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = ImageLoader.getInstance();
		uid = new Settings(getApplicationContext()).getUid();
		// The custom header in the list replaces the action bar.
		getActionBar().hide();
		setContentView(R.layout.activity_question_details);
		// With no "state" extra the screen starts as state 1, and GetQuestionTask may change it.
		state = getIntent().getIntExtra("state", 1);
		headerView = View.inflate(this, R.layout.header_activity_store, null);
		headerView.findViewById(R.id.back).setOnClickListener(this);
		favoriteButtonLl = findViewById(R.id.ll_favorite_button);
		favoriteImg = (ImageView) findViewById(R.id.img_favorite);
		favoriteTv = (TextView) findViewById(R.id.tv_favorite);
		findViewById(R.id.ll_share_button).setOnClickListener(this);
		findViewById(R.id.ll_comment_button).setOnClickListener(this);
		shareOverlay = findViewById(R.id.b);
		sharePanel = findViewById(R.id.c);
		// Close plus the five share targets in the share panel all go to onClick.
		int[] ids = new int[] { R.id.btn_close, R.id.share_friend,
				R.id.share_wechat, R.id.share_weibo, R.id.share_qq,
				R.id.share_qzone };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		// A missing "fav" extra counts as 2 (not favorited); any value other than 1 or 2 leaves
		// fav at 0, which no case of the favorite click handles.
		switch (getIntent().getIntExtra("fav", 2)) {
		case 1:// 有收藏
			favoriteImg.setImageResource(R.drawable.ic_favorite_pressed);
			favoriteTv.setTextColor(Color.rgb(248, 78, 78));
			fav = 1;
			break;
		case 2:// 无收藏
			favoriteImg.setImageResource(R.drawable.ic_favorite_normal);
			favoriteTv.setTextColor(Color.rgb(98, 102, 112));
			fav = 2;
			break;
		default:
			break;
		}
		favoriteButtonLl.setOnClickListener(this);

		listview = (ListView) findViewById(R.id.list);
		// The header is added before setAdapter, which older ListView versions require for
		// headers.
		listview.addHeaderView(headerView);
		adapter = new Adapter();
		listview.setAdapter(adapter);
		// executeParallel uses the thread-pool executor, so the question request and the
		// enterprise request run at the same time and not one after the other.
		if (gqt == null) {
			AsyncTaskCompat.executeParallel(gqt = new GetQuestionTask());
		}
		if (emt == null) {
			AsyncTaskCompat.executeParallel(emt = new EnterpriseMsgTask());
		}
		// Image loading pauses during a fling but not during a touch scroll, which keeps fast
		// scrolling smooth.
		listview.setOnScrollListener(new PauseOnScrollListener(loader, false,
				true));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the same result extras as the back view in onClick; returning super then lets the
		// activity finish with that result.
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
		// Removes pending ticks so the countdown does not keep posting itself and touching views
		// after the screen is gone.
		if (timeTask != null) {
			timeTask.handler.removeCallbacks(timeTask);
		}
		super.onDestroy();
	}

	@SuppressLint("ViewHolder")
	public class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The list is created when the field is declared, so the null check only matters if
			// the field is reassigned.
			return questions == null ? 0 : questions.size();
		}

		@Override
		public GeneralGoods getItem(int position) {
			return questions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids; nothing here reads them.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses or builds a holder, then binds the item's image and title into it.
			ViewHolder holder = createItemView(convertView, parent);
			getItemView(getItem(position), holder);
			return holder.convertView;
		}
	}

	/**
	 * A new row is inflated only when the list offers no recycled view; its holder is stored in
	 * the tag so later reuse skips findViewById.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			View view = View.inflate(getApplicationContext(),
					R.layout.li_activity_question2, null);
			holder = new ViewHolder();
			view.setTag(holder);
			holder.convertView = view;
			holder.siv = (ImageView) view.findViewById(R.id.img);
			holder.title = (TextView) view.findViewById(R.id.title);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}

	private void getItemView(GeneralGoods question, ViewHolder holder) {
		// The image loader fetches the picture on its own threads and sets it into the ImageView
		// when ready.
		loader.displayImage(question.getSmallPic(), holder.siv);
		holder.title.setText(question.getTitle());
	}

	private class ViewHolder {
		View convertView;

		ImageView siv;

		TextView title;
	}

	/**
	 * Countdown that gates answering: each run writes the current count into the label and, while
	 * the count is above 0, posts itself again after 1000 ms and decrements. At 0 it hides the
	 * label instead.
	 */
	private class Timer implements Runnable {
		private TextView time;

		/**
		 * Built inside onPostExecute on the main thread, so posted ticks also run on the main
		 * thread and may touch views.
		 */
		private Handler handler = new Handler();

		/**
		 * Starting count. The first run happens before a label is set, so 6 is never shown: the
		 * count drops to 5, and the label shows 5, 4, … 0 a second apart before it hides.
		 */
		private int timeDelay = 6;

		public void setTime(TextView time) {
			this.time = time;
		}

		@Override
		public void run() {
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
	 * Removes this enterprise from the user's favorites by posting uid and eid, where eid is -1 if
	 * the intent lacks it.
	 */
	private class DelFavoritesTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("uid", uid);
				jsonPost.put("eid", getIntent().getIntExtra("eid", -1));
				return HttpUtil
						.postJSON(
								"https://api.screenlock.example/screensec/api/favorites/delShopFav",
								jsonPost);
			} catch (Exception e) {
				Log.i("DelFavoritesTask", "doInBackground");
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result means the request threw; dft is still cleared so the user can tap
			// again.
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				dft = null;
			} else {
				try {
					// Only a "success" result flips the icon to the unfavorited look and sets fav
					// to 2; any other reply or a parse error keeps the current state and shows a
					// failure toast.
					if ("success".equals(new JSONObject(result).optString(
							"result"))) {
						favoriteImg.setImageResource(R.drawable.ic_favorite_normal);
						favoriteTv.setTextColor(Color.rgb(98, 102, 112));
						fav = 2;
					} else {
						Toast.makeText(
								getApplicationContext(),
								R.string.del_favorites_fail,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(
							getApplicationContext(),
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
	 * Mirrors DelFavoritesTask, with the add endpoint, and sets fav to 1 on success.
	 */
	private class AddFavoritesTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("uid", uid);
				jsonPost.put("eid", getIntent().getIntExtra("eid", -1));
				return HttpUtil
						.postJSON(
								"https://api.screenlock.example/screensec/api/favorites/addShopFav",
								jsonPost);
			} catch (Exception e) {
				Log.i("AddFavoritesTask", "doInBackground");
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				aft = null;
			} else {
				try {
					if ("success".equals(new JSONObject(result).optString(
							"result"))) {
						favoriteImg.setImageResource(R.drawable.ic_favorite_pressed);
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
	 * 企业信息
	 */
	private class EnterpriseMsgTask extends
			AsyncTask<Object, Object, String> {

		/**
		 * Posts eid with an empty userId and hands back the raw reply for onPostExecute.
		 */
		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("eid", getIntent().getIntExtra("eid", -1));
				jsonPost.put("userId", "");
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "网速不给力呀，努力加载中",
						Toast.LENGTH_SHORT).show();
				Log.i("《EnterpriseMsgTask》", "doInBackground");
				e.printStackTrace();
			}
			return HttpUtil
					.postJSON(
							"https://api.screenlock.example/screensec/api/enterprise/enterpriseMsg",
							jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// With a null reply nothing is shown and emt keeps its value, so this task is cleared
			// only when a reply arrived.
			if (result != null) {
				try {
					JSONObject jsonResult = new JSONObject(result);
					// On success the header gets banner, logo and name, and the share bundle is
					// built from the same reply, with the enterprise name as share title.
					if ("success".equals(jsonResult.optString("result"))) {
						loader.displayImage(
								jsonResult.optString("banner"),
								(ImageView) headerView.findViewById(R.id.iv));
						loader.displayImage(
								jsonResult.optString("logo"),
								(CircularImageView) headerView.findViewById(R.id.civ));
						((TextView) headerView.findViewById(R.id.enterpriseName))
								.setText(jsonResult.optString("enterpriseName"));
						bundle = new Bundle();
						bundle.putString("title",
								jsonResult.optString("enterpriseName"));
						bundle.putString("intro", jsonResult.optString("intro"));
						bundle.putString("url", jsonResult.optString("url"));
						bundle.putString("logo", jsonResult.optString("logo"));
					} else if ("failure".equals(jsonResult.optString("result"))) {
						Toast.makeText(getApplicationContext(), "获取失败",
								Toast.LENGTH_SHORT).show();
					} else {
						// A result that is neither "success" nor "failure" is shown to the user as
						// the raw reply text.
						Toast.makeText(getApplicationContext(), result,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "网速不给力呀",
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
	 * 获取问题
	 */
	private class GetQuestionTask extends AsyncTask<Object, Object, String> {
		/**
		 * Blocks the screen with a loading message from onPreExecute until onPostExecute, on the
		 * main thread.
		 */
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(QuestionActivity1.this);
			pd.setMessage("数据加载中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			try {
				// qid -1 is sent if the intent carries no question id.
				jsonPost.put("qid", getIntent().getIntExtra("qid", -1));
				jsonPost.put("uid", uid);
				return HttpUtil
						.postJSON(
								"https://api.screenlock.example/screensec/api/entQue/deepAnswer",
								jsonPost);
			} catch (Exception e) {
				Log.i("GetQuestionTask", "doInBackground");
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String data) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
			if (data == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				gqt = null;
			} else {
				try {
					JSONObject json = new JSONObject(data);
					String result = json.optString("result");
					// "noQuestion" and any unknown result close the screen; a parse error only
					// shows a toast and keeps it open.
					if ("noQuestion".equals(result)) {
						Toast.makeText(getApplicationContext(), "题目不存在！",
								Toast.LENGTH_SHORT).show();
						gqt = null;
						finish();
					} else if ("success".equals(result)) {
						// Each entry's "text" and "pic" become a row's title and image; a missing
						// or empty array leaves the list with only the header.
						JSONArray productList = json
								.optJSONArray("ptListJson");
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
						// This plain text footer is inflated in every case, since answerState 1
						// and 2 use it, and so does AnswerDialog after a correct answer.
						questionTV = (TextView) View.inflate(getApplicationContext(),
								R.layout.question_textview, null);
						// optInt returns 0 for a missing field, so a reply without answerState is
						// treated as an open question; values other than 0–2 add no footer.
						switch (json.optInt("answerState")) {
						case 0:
							// State 2 tells the caller the question is still unanswered while this
							// screen is open.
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
									QuestionActivity1.this);
							footerView.findViewById(R.id.b).setOnClickListener(
									QuestionActivity1.this);
							footerView.findViewById(R.id.c).setOnClickListener(
									QuestionActivity1.this);
							footerView.findViewById(R.id.d).setOnClickListener(
									QuestionActivity1.this);
							// Running the timer once right away, before any label is set, drops
							// the count from 6 to 5 and schedules the next tick one second later.
							timeTask = new Timer();
							timeTask.run();
							TextView time = (TextView) footerView
									.findViewById(R.id.time);
							// The first run just above has set the count to 5, so this check
							// always shows the label and hands it to the timer.
							if (timeTask.timeDelay > 0) {
								time.setVisibility(View.VISIBLE);
								timeTask.setTime(time);
							} else {
								time.setVisibility(View.GONE);
							}
							listview.addFooterView(footerView);
							break;
						case 1:
							state = 1;
							questionTV.setText("您已经回答过题目了嗷");
							listview.addFooterView(questionTV);
							break;
						// The answer state is not changed here, so the caller gets back whatever
						// state came in.
						case 2:
							questionTV.setText("题目被抢光了嗷");
							listview.addFooterView(questionTV);
							break;
						}
					} else {
						Toast.makeText(getApplicationContext(), "题目加载错误！",
								Toast.LENGTH_SHORT).show();
						gqt = null;
						finish();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "网速不给力呀",
							Toast.LENGTH_SHORT).show();
					Log.i("GetQuestionTask", "onPostExecute");
					e.printStackTrace();
				}
				// Cleared after every parsed reply, including the branches that also call finish.
				gqt = null;
			}
		}
	}

	/**
	 * 提交答案
	 */
	private class AnswerTask extends AsyncTask<Object, Object, String> {
		/**
		 * The chosen option letter, "A" to "D", as sent by onClick.
		 */
		private String choose;

		public AnswerTask(String choose) {
			this.choose = choose;
		}

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("choose", choose);
				jsonPost.put("qid", getIntent().getIntExtra("qid", -1));
				jsonPost.put("uid", uid);
			} catch (Exception e) {
				Log.i("《AnswerTask》", "doInBackground");
				e.printStackTrace();
				// If building the body fails, null is returned and onPostExecute shows the network
				// toast.
				return null;
			}
			return HttpUtil
					.postJSON(
							"https://api.screenlock.example/screensec/api/entQue/answerQuestion",
							jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(QuestionActivity1.this, "网速不给力呀", Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					AnswerDialog ad = null;
					if ("success".equals(jsonResult.optString("result"))) {
						// coin has to be set before the dialog is built, because AnswerDialog
						// reads it into its message.
						coin = jsonResult.optInt("coin");
						ad = new AnswerDialog(R.layout.question_good);
					} else if ("wrongAnswer".equals(jsonResult
							.optString("result"))) {
						// Results other than "success" and "wrongAnswer" show nothing.
						ad = new AnswerDialog(R.layout.question_bad);
					}
					if (ad != null) {
						ad.show();
					}
				} catch (Exception e) {
					Toast.makeText(QuestionActivity1.this, "网速不给力呀",
							Toast.LENGTH_SHORT).show();
					Log.i("《AnswerTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Answer views count only when the timer exists and its label is GONE, that is after the
		// countdown reached 0. Before that, or when the question was not open, taps on the options
		// do nothing.
		if (timeTask != null && timeTask.time.getVisibility() == View.GONE) {
			switch (v.getId()) {
			case R.id.a:
				AnswerTask at = new AnswerTask("A");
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
			default:
				break;
			}
		}
		// Option ids have no case in this second switch, so after submitting they do nothing more
		// here.
		switch (v.getId()) {
		case R.id.back:
			// Sets the same result extras as onKeyDown before finishing.
			gqt = null;
			Intent intent = new Intent();
			intent.putExtra("fav", fav);
			intent.putExtra("state", state);
			intent.putExtra("eid", getIntent().getIntExtra("eid", -1));
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.ll_comment_button:
			intent = new Intent(getApplicationContext(), CommentActivity.class);
			intent.putExtra("id", getIntent().getIntExtra("qid", -1));
			// The comment screen gets the question id and type 19.
			intent.putExtra("type", 19);
			startActivity(intent);
			break;
		case R.id.ll_share_button:
			showShare();
			break;
		case R.id.ll_favorite_button:
			// The current fav chooses remove or add; the task field check ignores taps while a
			// request of that kind is still running.
			switch (fav) {
			case 1:
				if (dft == null) {
					AsyncTaskCompat.executeParallel(dft = new DelFavoritesTask());
				}
				break;
			case 2:
				if (aft == null) {
					AsyncTaskCompat.executeParallel(aft = new AddFavoritesTask());
				}
				break;
			}
			break;
		case R.id.share_qq:
			// First argument 0 here and 1 for the next case pick the share target in the helper;
			// the panel closes whether or not sharing started.
			if (bundle != null) {
				new QQutils(this).share(0, bundle.getString("logo"),
						bundle.getString("title"), bundle.getString("intro"),
						bundle.getString("url"));
			} else {
				Toast.makeText(getApplicationContext(), "分享失败，请稍候再试",
						Toast.LENGTH_SHORT).show();
			}
			hideShare();
			break;
		case R.id.share_qzone:
			if (bundle != null) {
				new QQutils(this).share(1, bundle.getString("logo"),
						bundle.getString("title"), bundle.getString("intro"),
						bundle.getString("url"));
			} else {
				Toast.makeText(getApplicationContext(), "分享失败，请稍候再试",
						Toast.LENGTH_SHORT).show();
			}
			hideShare();
			break;
		case R.id.share_weibo:
			if (bundle != null) {
				// This helper takes a bitmap, so the logo is loaded first, and the share happens
				// in onLoadingComplete, after hideShare below has already closed the panel.
				loader.loadImage(bundle.getString("logo"),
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
								new WButils(QuestionActivity1.this).share(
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
		case R.id.share_wechat:
			if (bundle != null) {
				loader.loadImage(bundle.getString("logo"),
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
								// The first argument is 0 here and 1 in the share_friend case,
								// which picks the target within the same helper.
								new WXutils(QuestionActivity1.this).share(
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
				loader.loadImage(bundle.getString("logo"),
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
								new WXutils(QuestionActivity1.this).share(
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
		// Close only hides the panel, with no share.
		case R.id.btn_close:
			hideShare();
			break;
		}
	}

	private void showShare() {
		// The overlay fades in over 500 ms; setFillAfter keeps it at full alpha when the animation
		// ends.
		AlphaAnimation aa = new AlphaAnimation(0, 1);
		aa.setDuration(500);
		aa.setFillAfter(true);
		shareOverlay.startAnimation(aa);
		shareOverlay.setVisibility(View.VISIBLE);
		shareOverlay.setClickable(true);
		AnimationSet as = new AnimationSet(false);
		as.addAnimation(aa);
		// The panel fades in while sliding from half its own height below its place up to its
		// place.
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		ta.setDuration(500);
		as.addAnimation(ta);
		sharePanel.startAnimation(as);
		sharePanel.setVisibility(View.VISIBLE);
	}

	private void hideShare() {
		// Reverse of showShare: fade out and slide down by half the panel height, while the views
		// are set GONE at once, with the animation already started.
		AlphaAnimation aa = new AlphaAnimation(1, 0);
		aa.setDuration(500);
		aa.setFillAfter(true);
		shareOverlay.startAnimation(aa);
		shareOverlay.setVisibility(View.GONE);
		shareOverlay.setClickable(false);
		AnimationSet as = new AnimationSet(false);
		as.addAnimation(aa);
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		ta.setDuration(500);
		as.addAnimation(ta);
		sharePanel.startAnimation(as);
		sharePanel.setVisibility(View.GONE);
	}

	/**
	 * Result popup for a submitted answer; the layout id passed in picks its content, and an
	 * unknown id leaves the dialog with no content set.
	 */
	private class AnswerDialog extends Dialog implements View.OnClickListener {
		public AnswerDialog(int layout) {
			super(QuestionActivity1.this, android.R.style.Theme_Dialog);

			View contentView = null;
			switch (layout) {
			case R.layout.question_good:
				contentView = View.inflate(QuestionActivity1.this,
						R.layout.question_good, null);
				((TextView) contentView.findViewById(R.id.updateMsg))
						.setText("答对了嗷，+" + coin + "银元");
				contentView.findViewById(R.id.question_complete)
						.setOnClickListener(this);
				break;
			case R.layout.question_bad:
				contentView = View.inflate(QuestionActivity1.this,
						R.layout.question_bad, null);
				contentView.findViewById(R.id.btn_exchange_yes)
						.setOnClickListener(this);
				contentView.findViewById(R.id.btn_exchange_next)
						.setOnClickListener(this);
				break;
			}

			if (contentView != null) {
				setContentView(contentView);
				// Transparent window background and a width from a dimension resource, so only the
				// inflated layout shows, at a fixed width.
				getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.width = QuestionActivity1.this.getResources()
						.getDimensionPixelSize(R.dimen.tips_width);
				getWindow().setAttributes(params);
				setCanceledOnTouchOutside(false);
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.question_complete:
				// After a correct answer the option footer is replaced by the "already answered"
				// text and state becomes 1 for the caller.
				listview.removeFooterView(footerView);
				questionTV.setText("您已经回答过题目了嗷");
				listview.addFooterView(questionTV);
				state = 1;
				break;
			case R.id.btn_exchange_yes:
				// Retry after a wrong answer: the count is set to 5, so the visible branch is
				// always taken, and run shows 5 at once, then counts down to 0, keeping the
				// options locked for about five seconds.
				timeTask.timeDelay = 5;
				if (timeTask.timeDelay > 0) {
					timeTask.time.setVisibility(View.VISIBLE);
					timeTask.setTime(timeTask.time);
				} else {
					timeTask.time.setVisibility(View.GONE);
				}
				timeTask.run();
				break;
				case R.id.btn_exchange_next:
					// Gives up the question: returns the same result extras as the back view and
					// closes the activity.
					gqt = null;
					Intent intent = new Intent();
					intent.putExtra("fav", fav);
					intent.putExtra("state", state);
					intent.putExtra("eid", getIntent().getIntExtra("eid", -1));
					setResult(RESULT_OK, intent);
					QuestionActivity1.this.finish();
				break;
			}
			// Every button, and any other click, closes the dialog.
			dismiss();
		}
	}
}
