/*
 * Shows a list of questionnaire entries that the server sends in pages of ten, under a header
 * image gallery. A two-second countdown overlay runs first; when it ends or is skipped, the action
 * bar and a share panel appear. Each page request runs as a QuestionListTask, and the shared task
 * field keeps a second one from starting. Row favorite toggles send add or delete requests and
 * then update every entry with the same eid. A row click opens QuestionActivity2 with the row's
 * list index as request code, and onActivityResult uses that index to update the favorite and
 * completion state.
 */
package com.quasanix.screenlock.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.AsyncTaskCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.GalleryImpl;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.GeneralGoods;
import com.obvalix.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EarnCoinActivity extends CustomActionBarActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener, Runnable,CompoundButton.OnCheckedChangeListener {

	/**
	 * Backs the adapter; list index i is shown at list view position i + 1 because a header row
	 * sits at position 0.
	 */
	private List<GeneralGoods> questions = new ArrayList<GeneralGoods>();
	/**
	 * Set to false once the server returns an empty page and never set back, so no more pages are
	 * requested after that.
	 */
	private boolean hasMoreData = true;
	private Adapter adapter;
	private ImageLoader loader;
	/**
	 * Non-null while a page request is in flight; both load paths check it, and onPostExecute
	 * clears it, so only one page loads at a time.
	 */
	private QuestionListTask task;
	private GalleryImpl picImpl;
	/**
	 * 延时2秒跳过
	 */
	private Handler handler;
	private final int TIME_DELAY = 2;
	/**
	 * Holds the number that run() shows next; it counts down from TIME_DELAY.
	 */
	private int timeLeft = TIME_DELAY;
	private TextView countdown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = ImageLoader.getInstance();
		if (handler == null) {
			handler = new Handler();
		}
		// The runnable is queued on the main looper, so its first run comes after onCreate
		// returns, when countdown has been assigned.
		handler.post(this);

		getActionBar().hide();
		setContentView(R.layout.activity_earnjob);
		findViewById(R.id.ntmy).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
		countdown = (TextView) findViewById(R.id.countdown);

		ListView listview = (ListView) findViewById(android.R.id.list);
		// The gallery header shifts every data row down by one position, which onItemClick and
		// onScrollStateChanged both allow for.
		listview.addHeaderView(View.inflate(this, R.layout.view_gallery, null));
		adapter = new Adapter();
		listview.setAdapter(adapter);
		picImpl = new GalleryImpl(loader);
		picImpl.setView(findViewById(R.id.gallery));
		// Passing true makes GetPictureTask use the cacheable fetch instead of a direct request.
		AsyncTaskCompat.executeParallel(new GetPictureTask(), true);
		if (task == null && hasMoreData) {
			task = new QuestionListTask();
			AsyncTaskCompat.executeParallel(task);
		}
		listview.setOnScrollListener(this);
		listview.setOnItemClickListener(this);

	}

	/**
	 * Reuses the holder stored in the recycled view's tag; a new row is inflated and tagged only
	 * when there is no view to recycle.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			View view = View.inflate(this, R.layout.li_activity_earnjqb, null);
			holder = new ViewHolder();
			view.setTag(holder);
			holder.convertView = view;
			holder.siv = (ImageView) view.findViewById(R.id.siv);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.btn_ask = (TextView) view.findViewById(R.id.btn_ask);
			holder.store_favorites = (CompoundButton) view.findViewById(R.id.store_favorites);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}

	private void getItemView(GeneralGoods question, ViewHolder holder) {
		loader.get(question.getSmallPic(), holder.siv);
		holder.title.setText(question.getQuestionName());
		
		// Only states 1 and 2 change the button: 1 shows a done label with no icon, and 2 shows
		// the question icon and the coin reward.
		switch (question.getState()) {
		case 1:
			holder.btn_ask.setText("已完成");
			holder.btn_ask.setCompoundDrawables(null, null, null, null);
			break;
		case 2:
			BitmapDrawable draw = (BitmapDrawable) getResources().getDrawable(R.drawable.question);
			draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
			holder.btn_ask.setCompoundDrawables(draw, null, null, null);
			holder.btn_ask.setText("+"+question.getCoin()+"银元");
			break;
		}
		
		// The listener is removed while the checked state is set from the model, so binding a row
		// does not fire onCheckedChanged and send a favorite request; it is put back afterwards.
		holder.store_favorites.setOnCheckedChangeListener(null);
		// A count of 1 means favorited and 2 means not; other values leave the check as it is.
		switch (question.getCount()) {
		case 1:
			holder.store_favorites.setChecked(true);
			break;
		case 2:
			holder.store_favorites.setChecked(false);
			break;

		default:
			break;
		}
		// The favorite tasks read the bound item's eid from this tag.
		holder.store_favorites.setTag(question);
		holder.store_favorites.setOnCheckedChangeListener(this);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the gallery header, so clicks there are ignored and position - 1 gives the
		// index in questions.
		if (position < 1) {
			return;
		}
		Intent intent = new Intent(this,QuestionActivity2.class);
		intent.putExtra("qid", questions.get(position-1).getGid());
		intent.putExtra("eid", questions.get(position-1).getEid());
		intent.putExtra("fav", questions.get(position-1).getCount());
		// The request code is the list index, so onActivityResult can find the item it must mark
		// as done.
		startActivityForResult(intent, position-1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK, every entry whose eid matches the returned eid takes the returned favorite
		// flag, because several rows may share one eid. A returned state of 1 marks the entry at
		// index requestCode as done.
		switch (resultCode) {
		case RESULT_OK:
			if (data != null) {
				for (int i = 0; i < questions.size(); i++) {
					if (questions.get(i).getEid() == data.getIntExtra("eid", -1)) {
						if (data.getBooleanExtra("fav", false)) {
							questions.get(i).setCount(1);
						}else{
							questions.get(i).setCount(2);
						}
					}
				}
				// 领奖
				if (1 == data.getIntExtra("state", 2)) {
					questions.get(requestCode).setState(1);
				}
				adapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// With the header, positions run from 0 to count, so the last position equals count
			// only when the last data row is visible. For example, with 10 items the last position
			// is 10, and that starts the next page.
			int lastposition = view.getLastVisiblePosition();
			int count = adapter == null ? 0 : adapter.getCount();
			if (lastposition == count) {
				if (task == null && hasMoreData) {
					task = new QuestionListTask();
					AsyncTaskCompat.executeParallel(task);
				}
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Skipping stops the pending countdown so run() cannot call showShare a second time.
		switch (v.getId()) {
		case R.id.ntmy:
			getActionBar().show();
			findViewById(R.id.ntmy).setVisibility(View.GONE);
			handler.removeCallbacks(this);
			showShare();
			break;
		case R.id.btn_close:
			// The close button disables itself so repeated taps cannot start the hide animation
			// again.
			v.setClickable(false);
			hideShare();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the queued countdown so it cannot run after the activity is destroyed.
		handler.removeCallbacks(this);
		super.onDestroy();
	}

	@Override
	public void run() {
		// Builds the skip label and the remaining seconds, enlarged and in red, followed by a
		// smaller "s".
		SpannableString time_left = new SpannableString(String.valueOf(timeLeft));
		time_left.setSpan(new RelativeSizeSpan(1.2f), 0, time_left.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		time_left.setSpan(new ForegroundColorSpan(0xFFFF4E49), 0, time_left.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		SpannableString ss = new SpannableString("s");
		ss.setSpan(new RelativeSizeSpan(0.8f), 0, ss.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		SpannableStringBuilder ssb = new SpannableStringBuilder("跳过");
		ssb.append(time_left);
		// With TIME_DELAY 2, the runs show 2 and then 1, one second apart; the third run sees 0,
		// so it shows the action bar and share panel and stops posting.
		if (timeLeft == 0) {
			getActionBar().show();
			findViewById(R.id.ntmy).setVisibility(View.GONE);
			showShare();
			handler.removeCallbacks(this);
			timeLeft = TIME_DELAY;
		} else {
			ssb.append(ss);
			countdown.setText(ssb);
			handler.postDelayed(this, 1000);
		}
		timeLeft--;
	}

	/**
	 * Fades panel b out over one second and fades panel c out while sliding it down by half its
	 * own height. Both views are set GONE, and b stops taking clicks.
	 */
	private void hideShare(){
		AlphaAnimation fadeAnimation = new AlphaAnimation(1f, 0f);
		fadeAnimation.setDuration(1000);
		fadeAnimation.setFillAfter(true);
		View layoutB = findViewById(R.id.b); 
		layoutB.startAnimation(fadeAnimation);
		layoutB.setVisibility(View.GONE);
		
		
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(fadeAnimation);
		TranslateAnimation slideAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 0.5f
				);
				slideAnimation.setDuration(1000);
		animationSet.addAnimation(slideAnimation);
		View layoutC = findViewById(R.id.c); 
		layoutC.startAnimation(animationSet);
		layoutC.setVisibility(View.GONE);
		layoutB.setClickable(false);
		
	}
	/**
	 * Reverses hideShare: b fades in and becomes clickable, and c slides up from half its height
	 * below while fading in.
	 */
	private void showShare(){
		AlphaAnimation fadeAnimation = new AlphaAnimation(0f, 1f);
		fadeAnimation.setDuration(1000);
		fadeAnimation.setFillAfter(true);
		View layoutB = findViewById(R.id.b); 
		layoutB.startAnimation(fadeAnimation);
		layoutB.setVisibility(View.VISIBLE);
		layoutB.setClickable(true);
		
		
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(fadeAnimation);
		TranslateAnimation slideAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0f
				);
		slideAnimation.setDuration(1000);
		animationSet.addAnimation(slideAnimation);
		View layoutC = findViewById(R.id.c); 
		layoutC.startAnimation(animationSet);
		layoutC.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取问卷
	 * 
	 */
	private class QuestionListTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... object) {

			JSONObject jsonPost = new JSONObject();
			try {
				// The range is 1-based and covers ten rows: with 10 items loaded, start is 11 and
				// end is 20. An empty list gives start 1.
				int count = adapter.getCount();
				int start = count == 0 ? 1 : count + 1;
				int end = start + 9;
				jsonPost.put("start", start);
				jsonPost.put("end", end);
				// Any exception while building the request returns null, which onPostExecute
				// treats as a network failure.
				jsonPost.put("uid", new Settings(EarnCoinActivity.this).getUid());
			} catch (Exception e) {
				Log.i("《QuestionListTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://www.screenlock.example/screensec/api/entQue/extQuestionList",jsonPost);
		}

		@Override
		protected void onPostExecute(String jsonString) {
			// On failure the task is cleared, so the next idle scroll to the bottom tries again.
			if (jsonString == null) {
				Toast.makeText(EarnCoinActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
				task = null;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(jsonString);
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray array = jsonResult.optJSONArray("questionList");
						// A missing or empty page means the list is complete, so hasMoreData stops
						// further requests.
						if (array == null || array.length() == 0) {
							hasMoreData = false;
							Toast.makeText(EarnCoinActivity.this, "没有更多数据了噢", Toast.LENGTH_SHORT).show();
						} else {
							for (int i = 0; i < array.length(); i++) {
								GeneralGoods question = new GeneralGoods();
								JSONObject jsonQuestion = array.getJSONObject(i);
								question.setSmallPic(jsonQuestion.optString("questionsPic"));
								question.setQuestionName(jsonQuestion.optString("entName"));
								question.setGid(jsonQuestion.optInt("qid"));
								question.setEid(jsonQuestion.optInt("eid"));
								question.setState(jsonQuestion.optInt("state"));
								// The shop favorite flag is stored in count and qid in gid;
								// getItemView and the intent extras read them from there.
								question.setCount(jsonQuestion.optInt("shopFav"));
								question.setCoin(jsonQuestion.optInt("coin"));
								questions.add(question);
							}
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					Toast.makeText(EarnCoinActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《QuestionListTask》", "onPostExecute");
					e.printStackTrace();
				}
				// Cleared after any parsed reply, including a non-success result, which leaves the
				// list unchanged without a message.
				task = null;
			}
		}
	}

	private class ViewHolder {
		View convertView;
		ImageView siv;
		TextView title;
		TextView btn_ask;
		private CompoundButton store_favorites;
	}

	/**
	 * 商品列表适配器
	 * 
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
			// Every row returns id 0; click handling works by position only.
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
	 * 获取首页轮换图任务
	 * 
	 */
	private class GetPictureTask extends AsyncTask<Boolean, Object, JSONObject> {

		@Override
		protected JSONObject doInBackground(Boolean... params) {
			String jsonString = null;
			// The cacheable fetch gets 15 * 60 * 1000 = 900000 ms.
			if (params[0]) {
				jsonString = HttpUtil.getCacheable(EarnCoinActivity.this,
						"https://www.screenlock.example/screensec/api/pic/home", 15 * 60 * 1000L);
			} else {
				jsonString = HttpUtil.getJSON("https://www.screenlock.example/screensec/api/pic/home");
			}
			JSONObject object = null;
			// If parsing fails, object stays null and onPostExecute shows the network toast.
			try {
				object = new JSONObject(jsonString);
			} catch (Exception e) {
				Log.i("GetPictureTask", "doInBackground");
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject object) {
			if (object == null) {
				Toast.makeText(EarnCoinActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				// A non-success result leaves the gallery without data and shows no message.
				if ("success".equals(object.optString("result"))) {
					JSONArray array = object.optJSONArray("data");
					picImpl.setData(array);
					picImpl.start();
				}
			}
		}
	}
	
	//——————————————————————————————————————————————————————
	// 添加收藏
	//——————————————————————————————————————————————————————
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only user toggles get here, because binding detaches the listener. The button stays
		// invisible until the started task's onPostExecute shows it again, so it cannot be toggled
		// while a request is running.
		if (isChecked) {
			AsyncTaskCompat.executeParallel(new AddFavoritesTask(buttonView));
		}else{
			AsyncTaskCompat.executeParallel(new DelFavoritesTask(buttonView));
		}
		buttonView.setVisibility(View.INVISIBLE);
	}
	private class AddFavoritesTask extends AsyncTask<Object, Object, String>{

		CompoundButton buttonView;
		int eid;
		private AddFavoritesTask(CompoundButton buttonView) {
			this.buttonView = buttonView;
			// The eid is taken on the main thread when the task is built, so if the recycled row
			// is later bound to another item, the request still uses this eid.
			this.eid = ((GeneralGoods)buttonView.getTag()).getEid();
		}

		@Override
		protected String doInBackground(Object... params) {

			String requestResult;
			String requestUrl = "https://www.screenlock.example/screensec/api/favorites/addShopFav";
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("uid", new Settings(EarnCoinActivity.this).getUid());
				jsonPost.put("eid", eid);
				
				requestResult = HttpUtil.postJSON(requestUrl,jsonPost);
			} catch (Exception e) {
				requestResult = null;
				Log.i("AddFavoritesTask", "doInBackground");
				e.printStackTrace();
			}
			return requestResult;
		}
		@Override
		protected void onPostExecute(String result) {
			buttonView.setVisibility(View.VISIBLE);
			if (result == null) {
				Toast.makeText(EarnCoinActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject json = new JSONObject(result);
					// For "exist", the box stays checked and the model is not updated.
					if ("exist".equals(json.optString("result"))) {
						// 该店铺已收藏过！
					}
					else if ("success".equals(json.optString("result"))) {
						// 收藏店铺成功
						for (int i = 0; i < questions.size(); i++) {
							if (questions.get(i).getEid() == eid) {
								questions.get(i).setCount(1);
							}
						}
						adapter.notifyDataSetChanged();
					}
					else {
						// Any other result unchecks the box with the listener removed, so the
						// revert does not send a delete request.
						Toast.makeText(buttonView.getContext(), R.string.add_favorites_fail, Toast.LENGTH_SHORT).show();
						buttonView.setOnCheckedChangeListener(null);
						buttonView.setChecked(false);
						buttonView.setOnCheckedChangeListener(EarnCoinActivity.this);
					}
				} catch (Exception e) {
					// A reply that does not parse is handled like a refused add and reverts the
					// check.
					Toast.makeText(EarnCoinActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
					buttonView.setOnCheckedChangeListener(null);
					buttonView.setChecked(false);
					buttonView.setOnCheckedChangeListener(EarnCoinActivity.this);
					Log.i("AddFavoritesTask", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}
	
	private class DelFavoritesTask extends AsyncTask<Object, Object, String>{

		CompoundButton buttonView;
		int eid;
		private DelFavoritesTask(CompoundButton buttonView) {
			this.buttonView = buttonView;
			// As in AddFavoritesTask, the eid is fixed when the task is built.
			this.eid = ((GeneralGoods)buttonView.getTag()).getEid();
		}

		@Override
		protected String doInBackground(Object... params) {

			String requestResult;
			String requestUrl = "https://www.screenlock.example/screensec/api/favorites/delShopFav";
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("uid", new Settings(EarnCoinActivity.this).getUid());
				jsonPost.put("eid", eid);
				
				requestResult = HttpUtil.postJSON(requestUrl,jsonPost);
			} catch (Exception e) {
				requestResult = null;
				Log.i("DelFavoritesTask", "doInBackground");
				e.printStackTrace();
			}
			return requestResult;
		}
		@Override
		protected void onPostExecute(String result) {
			buttonView.setVisibility(View.VISIBLE);
			if (result == null) {
				Toast.makeText(buttonView.getContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject json = new JSONObject(result);
					// Every entry with this eid is set to not favorited, and the rows are rebound.
					if ("success".equals(json.optString("result"))) {
						// 该店铺已取消收藏
						for (int i = 0; i < questions.size(); i++) {
							if (questions.get(i).getEid() == eid) {
								questions.get(i).setCount(2);
							}
						}
						adapter.notifyDataSetChanged();
					}
					else {
						// A refused delete checks the box again with the listener removed, so no
						// add request is sent.
						Toast.makeText(buttonView.getContext(), R.string.del_favorites_fail, Toast.LENGTH_SHORT).show();
						buttonView.setOnCheckedChangeListener(null);
						buttonView.setChecked(true);
						buttonView.setOnCheckedChangeListener(EarnCoinActivity.this);
					}
				} catch (Exception e) {
					// A reply that does not parse also puts the check back.
					Toast.makeText(buttonView.getContext(), "取消收藏失败", Toast.LENGTH_SHORT).show();
					buttonView.setOnCheckedChangeListener(null);
					buttonView.setChecked(true);
					buttonView.setOnCheckedChangeListener(EarnCoinActivity.this);
					Log.i("DelFavoritesTask", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}
}
