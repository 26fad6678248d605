/*
 * Runs an earn-coins screen: a skip countdown over a cover view, then a share panel, an advert
 * gallery as the list header, and a list of items loaded from the server ten at a time. onCreate
 * starts the countdown, the advert request and the first page. Later pages load when the list
 * stops at its last row. The task field makes sure only one page request is running, and hasMore
 * stops paging once the server returns nothing. Row taps open a detail screen, and its result is
 * merged back into the shared questions list. The favourite buttons call add or remove endpoints
 * and then update every item with the same eid.
 */
package com.quasanix.screenlock.home;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.GalleryImpl5;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.GeneralGoods;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 赚钱
 */
public class EarnCoinActivity2 extends CustomActionBarActivity implements OnScrollListener,OnItemClickListener,OnClickListener,Runnable,OnCheckedChangeListener{

	private Adapter adapter;//列表适配器
	private ImageLoader loader;//图片加载器
	private List<GeneralGoods> questions = new ArrayList<GeneralGoods>();//任务数据集
	private QuestionListTask task;//任务列表加载任务
	private boolean hasMore = true;//是否加载更多
	/**
	 * Drives the header gallery; it receives the advert array from GetPictureTask and is started
	 * only when that array is non-empty.
	 */
	private GalleryImpl5 picImpl;
	private TextView countdown;
	private Handler handler;
	/**
	 * Seconds shown on the skip countdown before the share panel appears on its own.
	 */
	private final int TIME_DELAY = 2;
	/**
	 * Counts down in run(); reset to TIME_DELAY when the countdown finishes.
	 */
	private int timeLeft = TIME_DELAY;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = ImageLoader.getInstance();
		if (handler == null){
			handler = new Handler();
		}
		// post only queues run(), so it executes after onCreate returns, by which time
		// setContentView has run and countdown is assigned.
		handler.post(this);
		getActionBar().hide();
		setContentView(R.layout.activity_earnjob);
		AsyncTaskCompat.executeParallel(new AdvPicTask(this, (ImageView) findViewById(R.id.iv)));
		findViewById(R.id.ntmy).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
		countdown = (TextView) findViewById(R.id.countdown);
		ListView listview = (ListView) findViewById(android.R.id.list);
		// The header takes list position 0, so list positions are one higher than indexes into
		// questions; onItemClick and onScrollStateChanged both depend on this offset.
		listview.addHeaderView(View.inflate(this, R.layout.view_gallery, null));
		adapter = new Adapter();
		listview.setAdapter(adapter);
		picImpl = new GalleryImpl5();
		picImpl.setView(findViewById(R.id.gallery));
		picImpl.setActivity(this);
		// true selects the cacheable request path in GetPictureTask.
		AsyncTaskCompat.executeParallel(new GetPictureTask(), true);
		// Assigning task here marks a page load as running, so a scroll stop during the first
		// request starts no second one.
		if (task == null && hasMore){
			AsyncTaskCompat.executeParallel(task = new QuestionListTask());
		}
		listview.setOnScrollListener(this);
		listview.setOnItemClickListener(this);
	}
	
	/**
	 * Inflates a row and caches its child views in a ViewHolder stored as the row's tag; recycled
	 * rows just read that tag back.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent){
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(this, R.layout.li_activity_earnjqb_2, null);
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
	
	/**
	 * Binds one item to a row: state 1 shows done text with no icon, state 2 shows an icon and the
	 * coin reward; count 1 or 2 picks the favourite background.
	 */
	private void getItemView(GeneralGoods question, ViewHolder holder) {
		loader.displayImage(question.getSmallPic(), holder.siv);
		holder.title.setText(question.getQuestionName());
		switch (question.getState()) {
		case 1:
			holder.btn_ask.setText("已完成");
			holder.btn_ask.setCompoundDrawables(null, null, null, null);
			break;
		case 2:
			BitmapDrawable draw = (BitmapDrawable) getResources().getDrawable(R.drawable.question);
			// setCompoundDrawables draws with the drawable's own bounds, so they must be set first
			// or the icon has no size.
			draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
			holder.btn_ask.setCompoundDrawables(draw, null, null, null);
			holder.btn_ask.setText("+" + question.getCoin() + "银元");
			break;
		}
		switch (question.getCount()){
		case 1:
			holder.store_favorites.setBackgroundResource(R.drawable.store_favorites);
			break;
		case 2:
			holder.store_favorites.setBackgroundResource(R.drawable.store_favorites2);
			break;
		}
		// The tag carries the item to onClick, which reads its count to choose add or remove and
		// its eid for the request.
		holder.store_favorites.setTag(question);
		holder.store_favorites.setOnClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the gallery header, which has no item behind it.
		if (position < 1){
			return;
		}
		Intent intent = new Intent(this, QuestionActivity1.class);
		intent.putExtra("qid", questions.get(position - 1).getGid());
		intent.putExtra("eid", questions.get(position - 1).getEid());
		intent.putExtra("fav", questions.get(position - 1).getCount());
		intent.putExtra("state", questions.get(position - 1).getState());
        // The item's index in questions is used as the request code, so onActivityResult knows
        // which entry to update.
        startActivityForResult(intent, position - 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with data changes anything; other results leave the list as it was.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (data != null){
				for (int i = 0; i < questions.size(); i ++){
					// The favourite flag belongs to the shop (eid), so every row for that shop is
					// updated, not just the tapped one; a missing fav extra counts as 2, not
					// favourited.
					if(questions.get(i).getEid() == data.getIntExtra("eid", -1)){
						questions.get(i).setCount(data.getIntExtra("fav", 2));
					}
				}
				// Only the tapped item (found by requestCode) gets the new state; a missing extra
				// sets it to 0.
				questions.get(requestCode).setState(data.getIntExtra("state", 0));
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState){
		case OnScrollListener.SCROLL_STATE_IDLE:
			int lastposition = view.getLastVisiblePosition();
			// Because of the header, the last row's list position equals the item count: with 10
			// items, rows are positions 1 to 10, so a last visible position of 10 starts the next
			// page.
			if (lastposition == (adapter == null ? 0 : adapter.getCount()) && task == null && hasMore) {
				task = new QuestionListTask();
				AsyncTaskCompat.executeParallel(task);
			}
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.ntmy:
			getActionBar().show();
			findViewById(R.id.ntmy).setVisibility(View.GONE);
			// Stops the countdown so run() cannot call showShare a second time.
			handler.removeCallbacks(this);
			showShare();
			break;
		case R.id.store_favorites:
			switch (((GeneralGoods) v.getTag()).getCount()){
			case 1:
				AsyncTaskCompat.executeParallel(new DelFavoritesTask(v));
				break;
			case 2:
				AsyncTaskCompat.executeParallel(new AddFavoritesTask(v));
				break;
			}
			// The button stays hidden until the favourite task's onPostExecute shows it again, so
			// it cannot be tapped while a request is running.
			v.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_close:
			// Disabling the close button stops a second tap from restarting the hide animation.
			v.setClickable(false);
			hideShare();
		}
	}
	
	/**加载广告页面*/
	private class GetPictureTask extends AsyncTask<Boolean, Object, String>{

		@Override
		protected String doInBackground(Boolean... params) {
			String result = null;
			JSONObject jsonPost = new JSONObject();
			try{
				jsonPost.put("positionId", 3);
			}catch(Exception e){
				Log.i("《GetPictureTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			// true uses HttpUtil.postCacheable with a cache key and a lifetime value; false always
			// fetches fresh data.
			if (params[0]){
				result = HttpUtil.postCacheable(EarnCoinActivity2.this, "https://www.lockscreen.example/mqscreensec/api/focus/getAdv", "1", jsonPost, 900000L);//读取缓存数据
			}else{
				result = HttpUtil.postJSON("https://www.lockscreen.example/mqscreensec/api/focus/getAdv", jsonPost);//直接获取最新数据
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(EarnCoinActivity2.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if("success".equals(jsonResult.optString("result"))){
						JSONArray array= jsonResult.optJSONArray("advListJson");
						// With a missing or empty advert array the gallery is never started.
						if(array != null && array.length() != 0){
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
	
	/**获取任务列表**/
	private class QuestionListTask extends AsyncTask<Object, Object, String>{

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			int start = 1;
			// An eid extra in the launching intent limits the list to that one shop through a
			// different endpoint.
			int eid = getIntent().getIntExtra("eid", -1);
			try {
				int count = adapter.getCount();
				// Pages are ten items with 1-based inclusive bounds: with 0 items loaded it asks
				// for 1 to 10, with 10 it asks for 11 to 20.
				start = count == 0 ? 1 : count + 1;
				int end = start + 9;
				jsonPost.put("start", start);
				jsonPost.put("end", end);
				jsonPost.put("uid", new Settings(EarnCoinActivity2.this).getUid());
				if (eid > -1){
					jsonPost.put("eid", eid);
				}
			} catch (Exception e) {
				Log.i("《QuestionListTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return (eid > -1) ? HttpUtil.postJSON("https://www.lockscreen.example/mqscreensec/api/entQue/getQListByEid", jsonPost) : HttpUtil.postJSON("https://www.lockscreen.example/mqscreensec/api/entQue/extQuestionList", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null){
				Toast.makeText(EarnCoinActivity2.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
				// Clearing task on a network failure lets a later scroll stop try again; hasMore
				// stays true.
				task = null;
			}else{
				try{
					JSONObject jsonResult = new JSONObject(result);
					if("success".equals(jsonResult.optString("result"))){
						JSONArray array = jsonResult.optJSONArray("questionList");
						// An empty page or a non-success reply ends paging for the life of this
						// activity.
						if (array == null || array.length() == 0){
							hasMore = false;
							Toast.makeText(EarnCoinActivity2.this, "没有更多数据了噢", Toast.LENGTH_SHORT).show();
						}else{
							for(int i = 0; i < array.length(); i ++){
								GeneralGoods question = new GeneralGoods();
								JSONObject jsonQuestion = array.getJSONObject(i);
								question.setSmallPic(jsonQuestion.optString("questionsPic"));
								question.setQuestionName(jsonQuestion.optString("entName"));
								question.setGid(jsonQuestion.optInt("qid"));
								question.setEid(jsonQuestion.optInt("eid"));
								question.setState(jsonQuestion.optInt("state"));
								// The server field shopFav becomes the item's count, the 1 or 2
								// favourite flag used by the row binder and the click handlers.
								question.setCount(jsonQuestion.optInt("shopFav"));
								question.setCoin(jsonQuestion.optInt("coin"));
								questions.add(question);
							}
							adapter.notifyDataSetChanged();
						}
					}else{
						hasMore = false;
						Toast.makeText(EarnCoinActivity2.this, "没有更多数据了噢", Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					Toast.makeText(EarnCoinActivity2.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《QuestionListTask》", "onPostExecute");
					e.printStackTrace();
				}
				// Clearing task lets the next scroll-to-bottom start another page.
				task = null;
			}
		}
	}
	
	@SuppressLint("ViewHolder")
	public class Adapter extends BaseAdapter{
		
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
			// Every row reports id 0; positions, not ids, are used to locate items.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = createItemView(convertView, parent);
			getItemView(getItem(position), holder);
			// Returns the holder's view, which is the new or recycled row.
			return holder.convertView;
		}
		
	}
	
	
	private class ViewHolder{
		View convertView;
		ImageView siv;
		TextView title;
		TextView btn_ask;
		TextView store_favorites;
	}
	
	@Override
	protected void onDestroy() {
		// Removing the pending callback stops run() from touching views after the activity is
		// destroyed.
		handler.removeCallbacks(this);
		super.onDestroy();
	}

	@Override
	public void run() {
		// Builds "跳过" plus the seconds left (larger, red) plus a smaller "s".
		SpannableString time_left = new SpannableString(String.valueOf(timeLeft));
		time_left.setSpan(new RelativeSizeSpan(1.2f), 0, time_left.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		time_left.setSpan(new ForegroundColorSpan(0xffff4e49), 0, time_left.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		SpannableString ss = new SpannableString("s");
		ss.setSpan(new RelativeSizeSpan(0.8f), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		SpannableStringBuilder ssb = new SpannableStringBuilder("跳过");
		ssb.append(time_left);
		// Trace with TIME_DELAY 2: runs at 0 s and 1 s show 2 and 1; the run at 2 s finds 0,
		// reveals the action bar and share panel, stops reposting, resets to 2, and the decrement
		// below leaves 1.
		if (timeLeft == 0){
			getActionBar().show();
			findViewById(R.id.ntmy).setVisibility(View.GONE);
			showShare();
			handler.removeCallbacks(this);
			timeLeft = TIME_DELAY;
		}else{
			ssb.append(ss);
			countdown.setText(ssb);
			// Reposting itself once a second drives the countdown until timeLeft reaches 0 or the
			// callback is removed.
			handler.postDelayed(this, 1000);
		}
		timeLeft --;
	}
	
	private void hideShare(){
		// setFillAfter keeps the faded-out state after the animation ends.
		AlphaAnimation fadeAnim = new AlphaAnimation(1, 0);
		fadeAnim.setDuration(1000);
		fadeAnim.setFillAfter(true);
		View overlayView = findViewById(R.id.b);
		overlayView.startAnimation(fadeAnim);
		// Visibility is set right after startAnimation, so the view's final state does not wait
		// for the animation to finish.
		overlayView.setVisibility(View.GONE);
		// false lets each child animation keep its own interpolator; the set fades the panel and
		// slides it down by half its own height.
		AnimationSet animSet = new AnimationSet(false);
		animSet.addAnimation(fadeAnim);
		TranslateAnimation slideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
		slideAnim.setDuration(1000);
		animSet.addAnimation(slideAnim);
		View panelView = findViewById(R.id.c);
		panelView.startAnimation(animSet);
		panelView.setVisibility(View.GONE);
		// The overlay is clickable only while shown, so it consumes taps to the views beneath it
		// only during that time.
		overlayView.setClickable(false);
	}

	private void showShare() {
		AlphaAnimation fadeAnim = new AlphaAnimation(0, 1);
		fadeAnim.setDuration(1000);
		fadeAnim.setFillAfter(true);
		View overlayView = findViewById(R.id.b);
		overlayView.startAnimation(fadeAnim);
		overlayView.setVisibility(View.VISIBLE);
		overlayView.setClickable(true);
		AnimationSet animSet = new AnimationSet(false);
		animSet.addAnimation(fadeAnim);
		// Mirrors hideShare: the panel fades in while sliding up from half its own height below
		// its final place.
		TranslateAnimation slideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
		slideAnim.setDuration(1000);
		animSet.addAnimation(slideAnim);
		View panelView = findViewById(R.id.c);
		panelView.startAnimation(animSet);
		panelView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Same add or remove flow as the favourite button in onClick, but chosen by the checked state;
	 * the button must carry a GeneralGoods tag for the task constructors.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked){
			AsyncTaskCompat.executeParallel(new AddFavoritesTask(buttonView));
		}else{
			AsyncTaskCompat.executeParallel(new DelFavoritesTask(buttonView));
		}
		buttonView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 用户收藏商家
	 */
	private class AddFavoritesTask extends AsyncTask<Object, Object, String>{
		
		View v;
		/**
		 * The view must carry a GeneralGoods tag, whose eid is read once when the task is made.
		 */
		int eid;
		private AddFavoritesTask(View v) {this.v = v; this.eid = ((GeneralGoods) v.getTag()).getEid();};
		
		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			String result = null;
			try {
				jsonPost.put("uid", new Settings(EarnCoinActivity2.this).getUid());
				jsonPost.put("eid", eid);
				result = HttpUtil.postJSON("https://www.lockscreen.example/mqscreensec/api/favorites/addShopFav", jsonPost);
			} catch (Exception e) {
				Log.i("AddFavoritesTask", "doInBackground");
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The view is shown again whatever the result, undoing the hide done when the task was
			// queued.
			v.setVisibility(View.VISIBLE);
			if(result == null){
				Toast.makeText(EarnCoinActivity2.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
			}else{
				try{
					JSONObject json = new JSONObject(result);
					// An "exist" reply changes no flags and shows no message.
					if("exist".equals(json.optString("result"))){
						
					}else if("success".equals(json.optString("result"))){
						for (int i = 0; i < questions.size(); i ++){
							if(questions.get(i).getEid() == eid){
								// Count 1 marks favourited; every item of this shop is updated,
								// matching onActivityResult.
								questions.get(i).setCount(1);
							}
						}
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(EarnCoinActivity2.this, R.string.add_favorites_fail, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					Toast.makeText(EarnCoinActivity2.this, "收藏失败", Toast.LENGTH_SHORT).show();
					Log.i("AddFavoritesTask", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 用户取消收藏商家
	 */
	private class DelFavoritesTask extends AsyncTask<Object, Object, String>{
		
		View v;
		int eid;
		/**
		 * Reads eid from the view's GeneralGoods tag once when the task is created; the view must
		 * carry that tag.
		 */
		private DelFavoritesTask(View v) {this.v = v; this.eid = ((GeneralGoods) v.getTag()).getEid();};
		
		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			String result = null;
			try {
				jsonPost.put("uid", new Settings(EarnCoinActivity2.this).getUid());
				jsonPost.put("eid", eid);
				result = HttpUtil.postJSON("https://www.lockscreen.example/mqscreensec/api/favorites/delShopFav", jsonPost);
			} catch (Exception e) {
				Log.i("DelFavoritesTask", "doInBackground");
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			v.setVisibility(View.VISIBLE);
			if(result == null){
				Toast.makeText(EarnCoinActivity2.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
			}else{
				try{
					JSONObject json = new JSONObject(result);
					if("success".equals(json.optString("result"))){
						for (int i = 0; i < questions.size(); i ++){
							if(questions.get(i).getEid() == eid){
								// Count 2 marks not favourited, the value onClick maps back to
								// AddFavoritesTask.
								questions.get(i).setCount(2);
							}
						}
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(EarnCoinActivity2.this, R.string.del_favorites_fail, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					Toast.makeText(EarnCoinActivity2.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
					Log.i("DelFavoritesTask", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}
}
