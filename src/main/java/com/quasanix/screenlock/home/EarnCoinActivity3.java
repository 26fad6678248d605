/*
 * Shows a pull-to-refresh list of questions fetched from the server in pages of ten, with an ad
 * gallery header, per-row favorite toggles and a skip countdown that reveals a share overlay.
 * onCreate starts the countdown runnable, the picture tasks and the first QuestionListTask. The
 * task field is non-null while a list request is running, and isRefresh tells that request whether
 * to replace or append. Row taps open QuestionActivity1 with the row index as request code, and
 * onActivityResult plus both favorite tasks write results back into the shared questions list by
 * eid before notifying the adapter.
 */
package com.quasanix.screenlock.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.AsyncTaskCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.GalleryImpl5;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.GeneralGoods;
import com.quasanix.screenlock.widget.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 赚金币
 */
public class EarnCoinActivity3 extends CustomActionBarActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener, View.OnClickListener, Runnable {
	/**
	 * Backing data for the adapter, shared with every task. A refresh clears it and a load-more
	 * appends to it, and list position p maps to index p - 2.
	 */
	private List<GeneralGoods> questions = new ArrayList<GeneralGoods>();

	private ImageLoader loader;

	private XListView list;
	/**
	 * Non-null only while a list request is in flight; every path of onPostExecute resets it,
	 * which lets onRefresh and onLoadMore start a new one.
	 */
	private QuestionListTask task;
	private Adapter adapter;
	private TextView emptyText;

	private GalleryImpl5 picImpl;

	private String uid;

	private Handler handler;// 控制点击跳过的runnable

	private TextView countdown;

	private final int TIME_DELAY = 2;// 跳过倒计时的秒数
	/**
	 * Counts down once per run() call; isRefresh must be set before a QuestionListTask starts
	 * because doInBackground reads it to choose the page start.
	 */
	private int timeLeft = TIME_DELAY;
	private boolean isRefresh = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = ImageLoader.getInstance();

		if (handler == null) {
			handler = new Handler();
		}
		// post only queues run() on the main looper, so it executes after onCreate returns and
		// countdown has been looked up.
		handler.post(this);

		uid = new Settings(getApplicationContext()).getUid();

		getActionBar().hide();
		setContentView(R.layout.activity_earnjob2);

		AsyncTaskCompat.executeParallel(new AdvPicTask(this, (ImageView) findViewById(R.id.iv)));

		findViewById(R.id.ntmy).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);

		countdown = (TextView) findViewById(R.id.countdown);

		emptyText = (TextView) findViewById(R.id.empty_text);
		emptyText.setText("暂无数据");

		list = (XListView) findViewById(android.R.id.list);
		// Header rows shift item positions, which is why onItemClick subtracts 2 before indexing
		// questions.
		list.addHeaderView(View.inflate(this, R.layout.view_gallery, null));
		list.setPullRefreshEnable(true);
		list.setPullLoadEnable(true);
		list.setXListViewListener(this);
		list.setOnItemClickListener(this);
		list.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
		adapter = new Adapter();
		list.setAdapter(adapter);

		picImpl = new GalleryImpl5();
		picImpl.setView(findViewById(R.id.gallery));
		picImpl.setActivity(this);
		// Passing true makes GetPictureTask use the cacheable request rather than a plain post.
		AsyncTaskCompat.executeParallel(new GetPictureTask(), true);

		if (task == null) {// 防止产生两条异步线程
			AsyncTaskCompat.executeParallel(task = new QuestionListTask());
		}
	}

	/**
	 * Reuses a recycled row through the ViewHolder stored in its tag, inflating and wiring a new
	 * one only when convertView is null.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getApplicationContext(), R.layout.li_activity_earnjqb_2, null);

			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.convertView = convertView;
			holder.siv = (ImageView) convertView.findViewById(R.id.siv);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.btn_ask = (TextView) convertView.findViewById(R.id.btn_ask);
			holder.store_favorites = (TextView) convertView.findViewById(R.id.store_favorites);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		return holder;
	}

	private class ViewHolder {
		View convertView;
		ImageView siv;
		TextView store_favorites;
		TextView title;
		TextView btn_ask;
	}

	/**
	 * State and count values other than 1 or 2 match no case, so the recycled row keeps whatever
	 * text and background it last showed. The item is stored in the star's tag so onClick and the
	 * favorite tasks can read its eid.
	 */
	private void getItemView(GeneralGoods question, ViewHolder holder) {
		loader.displayImage(question.getSmallPic(), holder.siv);
		holder.title.setText(question.getQuestionName());
		switch (question.getState()) {
			case 1:// 已完成
				holder.btn_ask.setText("已完成");
				holder.btn_ask.setCompoundDrawables(null, null, null, null);
				break;
			case 2:// 没完成
				BitmapDrawable draw = (BitmapDrawable) getResources().getDrawable(R.drawable.question);
				// setCompoundDrawables draws with the drawable's current bounds, so without
				// setBounds the icon would have zero size and not show.
				draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());

				holder.btn_ask.setCompoundDrawables(draw, null, null, null);
				holder.btn_ask.setText("+" + question.getCoin() + "银元");
				break;
		}

		switch (question.getCount()) {
			case 1:// 已收藏
				holder.store_favorites.setBackgroundResource(R.drawable.store_favorites);
				break;
			case 2:// 未收藏
				holder.store_favorites.setBackgroundResource(R.drawable.store_favorites2);
				break;
		}
		holder.store_favorites.setTag(question);
		holder.store_favorites.setOnClickListener(this);
	}

	private void judgeEmpty() {
		if (questions.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 拿到当前选择的题目来传递内容
		if (position >= 2) {
			// Positions 0 and 1 are headers and are ignored; tapping position 5 opens questions[3]
			// and uses 3 as the request code.
			Intent intent = new Intent(getApplicationContext(), QuestionActivity1.class);
			intent.putExtra("qid", questions.get(position - 2).getGid());// 2个header
			intent.putExtra("eid", questions.get(position - 2).getEid());
			intent.putExtra("fav", questions.get(position - 2).getCount());
			intent.putExtra("state", questions.get(position - 2).getState());
			startActivityForResult(intent, position - 2);// 返回所选问题的index
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 返回后得到问题状态和用户是否收藏，按eid更新同一品牌的收藏状态
		switch (resultCode) {
			case RESULT_OK:
				if (data != null) {
					for (int i = 0; i < questions.size(); i++) {
						if (questions.get(i).getEid() == data.getIntExtra("eid", -1)) {
							questions.get(i).setCount(data.getIntExtra("fav", 2));
						}
					}

					questions.get(requestCode).setState(data.getIntExtra("state", 0));
					adapter.notifyDataSetChanged();
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// The skip button stops the pending countdown before showing the share panel, so run()
		// cannot show it a second time.
		switch (v.getId()) {
			case R.id.ntmy:
				getActionBar().show();
				findViewById(R.id.ntmy).setVisibility(View.GONE);
				handler.removeCallbacks(this);// 停止跳过，分享
				showShare();
				break;
			case R.id.btn_close:
				// The close button disables itself so further taps cannot replay the hide
				// animation.
				v.setClickable(false);
				hideShare();
				break;
			case R.id.store_favorites:
				switch (((GeneralGoods) v.getTag()).getCount()) {// 1:收藏 2:未收藏
					case 1:// 点击取消收藏
						AsyncTaskCompat.executeParallel(new DelFavoritesTask(v));
						break;
					case 2:// 点击收藏
						AsyncTaskCompat.executeParallel(new AddFavoritesTask(v));
						break;
				}

				// 先不管它在异步中怎样
				v.setVisibility(View.INVISIBLE);// 收藏中
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops any queued countdown tick so run() does not touch views after the activity is
		// destroyed.
		handler.removeCallbacks(this);
		super.onDestroy();
	}

	@Override
	public void run() {
		// 剩余的秒数以及其他
		SpannableString time_left = new SpannableString(String.valueOf(timeLeft));
		time_left.setSpan(new RelativeSizeSpan(1.2f), 0, time_left.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		time_left.setSpan(new ForegroundColorSpan(0xFFFF4E49), 0, time_left.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableString ss = new SpannableString("s");
		ss.setSpan(new RelativeSizeSpan(0.8f), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder ssb = new SpannableStringBuilder("跳过");
		ssb.append(time_left);
		// 时间已到
		if (timeLeft == 0) {
			getActionBar().show();
			findViewById(R.id.ntmy).setVisibility(View.GONE);
			showShare();
			handler.removeCallbacks(this);
			// reset
			timeLeft = TIME_DELAY;
		} else {// 还有倒计时
			ssb.append(ss);
			countdown.setText(ssb);
			handler.postDelayed(this, 1000);
		}
		timeLeft--;
	}

	/**
	 * Fades the overlay out and slides the panel down by half its own height over one second. Both
	 * are set GONE right away, and the overlay is made unclickable so it stops taking touches.
	 */
	private void hideShare() {
		AlphaAnimation fadeAnim = new AlphaAnimation(1, 0);
		fadeAnim.setDuration(1000);
		fadeAnim.setFillAfter(true);
		View shareOverlay = findViewById(R.id.b);
		shareOverlay.startAnimation(fadeAnim);
		shareOverlay.setVisibility(View.GONE);

		AnimationSet animSet = new AnimationSet(false);
		animSet.addAnimation(fadeAnim);

		TranslateAnimation slideAnim = new TranslateAnimation(//
				  TranslateAnimation.RELATIVE_TO_SELF, 0f, //
				  TranslateAnimation.RELATIVE_TO_SELF, 0f, //
				  TranslateAnimation.RELATIVE_TO_SELF, 0f, //
				  TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
		slideAnim.setDuration(1000);
		animSet.addAnimation(slideAnim);

		View sharePanel = findViewById(R.id.c);
		sharePanel.startAnimation(animSet);
		sharePanel.setVisibility(View.GONE);
		shareOverlay.setClickable(false);
	}

	/**
	 * Reverse of hideShare: the overlay fades in and becomes clickable, and the panel slides up
	 * from half its height below into place.
	 */
	private void showShare() {
		AlphaAnimation fadeAnim = new AlphaAnimation(0, 1);
		fadeAnim.setDuration(1000);
		fadeAnim.setFillAfter(true);
		View shareOverlay = findViewById(R.id.b);
		shareOverlay.startAnimation(fadeAnim);
		shareOverlay.setVisibility(View.VISIBLE);
		shareOverlay.setClickable(true);

		AnimationSet animSet = new AnimationSet(false);
		animSet.addAnimation(fadeAnim);

		TranslateAnimation slideAnim = new TranslateAnimation(//
				  TranslateAnimation.RELATIVE_TO_SELF, 0f, //
				  TranslateAnimation.RELATIVE_TO_SELF, 0f, //
				  TranslateAnimation.RELATIVE_TO_SELF, 0.5f, //
				  TranslateAnimation.RELATIVE_TO_SELF, 0f);
		slideAnim.setDuration(1000);
		animSet.addAnimation(slideAnim);

		View sharePanel = findViewById(R.id.c);
		sharePanel.startAnimation(animSet);
		sharePanel.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefresh() {
		// When a request is already running, the spinner is simply stopped instead of queuing a
		// second request.
		if (task == null) {
			isRefresh = true;
			AsyncTaskCompat.executeParallel(task = new QuestionListTask());
		} else {
			list.stopRefresh();
		}
		list.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}

	@Override
	public void onLoadMore() {
		// Same guard as onRefresh, but isRefresh = false makes the new request fetch the next page
		// and append it.
		if (task == null) {
			isRefresh = false;
			AsyncTaskCompat.executeParallel(task = new QuestionListTask());
		} else {
			list.stopLoadMore();
		}
	}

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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = createItemView(convertView, parent);
			getItemView(getItem(position), holder);
			return holder.convertView;
		}
	}

	private class QuestionListTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			// eid comes from the intent that opened this activity; -1 means none was given, and
			// that selects the other endpoint.
			int eid = getIntent().getIntExtra("eid", -1);

			try {
				// start and end cover ten items inclusive: a refresh asks for 1..10, and a
				// load-more with 10 rows loaded asks for 11..20.
				int start = isRefresh ? 1 : (adapter.getCount() + 1);
				int end = start + 9;
				jsonPost.put("start", start);
				jsonPost.put("end", end);
				jsonPost.put("uid", uid);
				if (eid > -1) {
					jsonPost.put("eid", eid);
				}
			} catch (Exception e) {
				Log.i("《QuestionListTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}

			return eid > -1 ? HttpUtil.postJSON("https://www.screenlock.example/mqscreensec/api/entQue/getQListByEid", jsonPost) : HttpUtil.postJSON("https://www.screenlock.example/mqscreensec/api/entQue/extQuestionList", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// Both indicators are stopped because this one task serves both refresh and load-more.
			list.stopRefresh();
			list.stopLoadMore();

			// A null result means no response; clearing task here lets the user retry.
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				judgeEmpty();
				task = null;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						// Clearing happens only after a success reply, so a failed refresh keeps
						// the rows already shown.
						if (isRefresh) {
							questions.clear();
						}

						JSONArray array = jsonResult.optJSONArray("questionList");
						// An empty page turns off load-more; a later non-empty page turns it back
						// on.
						if (array == null || array.length() == 0) {// 数据不见了
							if (!isRefresh) {// 下方打气上来之后访问不到数据
								Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
							}
							list.setPullLoadEnable(false);
						} else {
							list.setPullLoadEnable(true);
							GeneralGoods question;
							JSONObject jsonQuestion;
							for (int i = 0; i < array.length(); i++) {
								question = new GeneralGoods();

								jsonQuestion = array.getJSONObject(i);

								question.setSmallPic(jsonQuestion.optString("questionsPic"));
								question.setQuestionName(jsonQuestion.optString("entName"));
								question.setGid(jsonQuestion.optInt("qid"));
								question.setEid(jsonQuestion.optInt("eid"));
								question.setState(jsonQuestion.optInt("state"));
								// shopFav becomes the row's favorite flag, where 1 means favorited
								// and 2 means not, as getItemView reads it.
								question.setCount(jsonQuestion.optInt("shopFav"));
								question.setCoin(jsonQuestion.optInt("coin"));
								questions.add(question);
							}
						}
						adapter.notifyDataSetChanged();
						// 没有获取到数据
					} else {
						if (!isRefresh) {// 下方打气上来之后访问不到数据
							Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
						}
						list.setPullLoadEnable(false);
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《QuestionListTask》", "onPostExecute");
					e.printStackTrace();
				}
				// Runs after a parse exception as well, so the empty text and the task guard are
				// always updated.
				judgeEmpty();
				task = null;
			}
		}
	}

	/**
	 * 获取广告图片
	 */
	private class GetPictureTask extends AsyncTask<Boolean, Object, String> {
		@Override
		protected String doInBackground(Boolean... params) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("positionId", 3);
			} catch (Exception e) {
				Log.i("《GetPictureTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}

			// The cacheable call is given 15 * 60 * 1000 = 900000 ms, fifteen minutes; false sends
			// a plain post to the same URL.
			return params[0] ? HttpUtil.postCacheable(EarnCoinActivity3.this, "https://www.screenlock.example/mqscreensec/api/focus/getAdv", "1", jsonPost, 15 * 60 * 1000) : HttpUtil.postJSON("https://www.screenlock.example/mqscreensec/api/focus/getAdv", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray array = jsonResult.optJSONArray("advListJson");
						if (array != null && array.length() != 0) {
							// Data must be set before start so the gallery has ads to cycle
							// through.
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

	private class AddFavoritesTask extends AsyncTask<Object, Object, String> {
		/**
		 * The eid is read from the star's tag in the constructor, on the UI thread, before the
		 * request runs.
		 */
		View v;
		int eid;

		private AddFavoritesTask(View v) {
			this.v = v;
			this.eid = ((GeneralGoods) v.getTag()).getEid();
		}

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("uid", uid);
				jsonPost.put("eid", eid);
				return HttpUtil.postJSON("https://www.screenlock.example/mqscreensec/api/favorites/addShopFav", jsonPost);
			} catch (Exception e) {
				Log.i("AddFavoritesTask", "doInBackground");
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Restores the star hidden by onClick, including on failure.
			v.setVisibility(View.VISIBLE);
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject json = new JSONObject(result);

					// An "exist" reply returns with no toast and no change to the list.
					if ("exist".equals(json.optString("result"))) {
						return;
					}
					if ("success".equals(json.optString("result"))) {// 收藏成功
						// 设置当前的收藏状态
						for (int i = 0; i < questions.size(); i++) {
							if (questions.get(i).getEid() == eid) {
								questions.get(i).setCount(1);
							}
						}

						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getApplicationContext(), R.string.add_favorites_fail, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "收藏失败", Toast.LENGTH_SHORT).show();
					Log.i("AddFavoritesTask", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}

	private class DelFavoritesTask extends AsyncTask<Object, Object, String> {
		/**
		 * Mirror of AddFavoritesTask that calls the delete endpoint and, on success, sets the flag
		 * to 2 for each row with the same eid.
		 */
		View v;
		int eid;

		private DelFavoritesTask(View v) {
			this.v = v;
			this.eid = ((GeneralGoods) v.getTag()).getEid();
		}

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("uid", uid);
				jsonPost.put("eid", eid);
				return HttpUtil.postJSON("https://www.screenlock.example/mqscreensec/api/favorites/delShopFav", jsonPost);
			} catch (Exception e) {
				Log.i("DelFavoritesTask", "doInBackground");
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Restores the star hidden by onClick whether the call fails or succeeds.
			v.setVisibility(View.VISIBLE);
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject json = new JSONObject(result);
					if ("success".equals(json.optString("result"))) {
						// 设置当前的收藏状态
						for (int i = 0; i < questions.size(); i++) {
							if (questions.get(i).getEid() == eid) {
								questions.get(i).setCount(2);
							}
						}

						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getApplicationContext(), R.string.del_favorites_fail, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "取消收藏失败", Toast.LENGTH_SHORT).show();
					Log.i("DelFavoritesTask", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}
}
