/*
 * Shows a timed countdown that reveals a share panel, a header gallery of pictures, and a paged
 * list of question entries loaded from a server. onCreate starts the once-per-second countdown
 * through this activity's own run(), the gallery fetch and the first QuestionListTask page.
 * Scrolling to the bottom asks for the next page while task is null and hasMore is true. Favourite
 * taps start add or remove tasks, and results from QuestionActivity2 return through
 * onActivityResult; each of these changes the shared questions list and then calls
 * notifyDataSetChanged. An entry's count holds favourite state: 1 favourited, 2 not.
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

public class SingleStoreQuestionActivity extends CustomActionBarActivity implements OnScrollListener,
		OnItemClickListener, OnClickListener, Runnable, OnCheckedChangeListener {
	/**
	 * Backs the adapter; adapter index i is ListView position i + 1 because of the gallery header.
	 * QuestionListTask appends to it, while the favourite tasks and onActivityResult change
	 * entries in place.
	 */
	private List<GeneralGoods> questions = new ArrayList<GeneralGoods>();
	private Adapter adapter;
	/**
	 * Non-null while a page request is running and cleared at the end of its onPostExecute, so at
	 * most one page load runs at a time.
	 */
	private QuestionListTask task;
	private ImageLoader loader;
	private GalleryImpl picImpl;
	private TextView countdown;

    private Handler handler;
    private final int TIME_DELAY = 2;
    /**
     * Seconds still shown on the countdown; run() decrements it on each tick and opens the share
     * panel when it reaches 0.
     */
    private int timeLeft = TIME_DELAY;
    /**
     * Set false when the server returns an empty list or a non-success result; a network error
     * leaves it true, so a later scroll retries.
     */
    private boolean hasMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		loader = ImageLoader.getInstance();

        if(handler==null){
            handler = new Handler();
        }
        // run() is queued, not called, so its first tick comes after onCreate returns, by which
        // time countdown has been assigned below.
        handler.post(this);

		getActionBar().hide();
		setContentView(R.layout.activity_earnjob);
		findViewById(R.id.ntmy).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
		countdown = (TextView)findViewById(R.id.countdown);

		ListView listview = (ListView) findViewById(android.R.id.list);
		// The header takes list position 0, which is why onItemClick and the scroll check shift
		// positions by one.
		listview.addHeaderView(View.inflate(this, R.layout.view_gallery, null));
		adapter = new Adapter();
		listview.setAdapter(adapter);

		picImpl = new GalleryImpl(loader);
		picImpl.setView(findViewById(R.id.gallery));
		// true makes GetPictureTask use the cacheable request.
		AsyncTaskCompat.executeParallel(new GetPictureTask(), true);
		
		if (task == null && hasMore) {
			task = new QuestionListTask();
			AsyncTaskCompat.executeParallel(task);
		}

		listview.setOnScrollListener(this);
		listview.setOnItemClickListener(this);
	}

	/**
	 * Reuses the holder tagged on a recycled row; otherwise inflates a row, tags it with a new
	 * holder and keeps the row in holder.convertView for getView to return.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
	    
		if (convertView == null) {
			view = View.inflate(SingleStoreQuestionActivity.this, R.layout.li_activity_earnjqb_2, null);
			holder = new ViewHolder();
			view.setTag(holder);
			holder.convertView = view;

			holder.siv = (ImageView) view.findViewById(R.id.siv);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.btn_ask = (TextView) view.findViewById(R.id.btn_ask);
			holder.store_favorites = (TextView) view.findViewById(R.id.store_favorites);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		return holder;
	}

	private void getItemView(GeneralGoods question, ViewHolder holder) {
		loader.get(question.getSmallPic(), holder.siv);
	    holder.title.setText(question.getQuestionName());

	    // Only states 1 and 2 change the button; any other value leaves whatever a recycled row
	    // last showed.
	    switch(question.getState()){
	    case 1:
	    	holder.btn_ask.setText("已完成");
	    	holder.btn_ask.setCompoundDrawables(null, null, null, null);
	    	break;
	    case 2:
	    	BitmapDrawable draw = (BitmapDrawable) getResources().getDrawable(R.drawable.question);
	    	draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
		    holder.btn_ask.setCompoundDrawables(draw, null, null, null);
			holder.btn_ask.setText("+" + question.getCoin() + "\u94F6\u5143");
	    	break;
	    }

		// Background follows favourite state: 2 not favourited, 1 favourited; other values keep
		// the recycled row's background.
		switch(question.getCount()){
		case 2:
			holder.store_favorites.setBackgroundResource(R.drawable.store_favorites2);
			break;
		case 1:
			holder.store_favorites.setBackgroundResource(R.drawable.store_favorites);
			break;
		}
		// onClick reads the entry back from this tag, and the favourite task constructors take its
		// eid from it.
		holder.store_favorites.setTag(question);
		holder.store_favorites.setOnClickListener(this);
	}
	

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the gallery header; rows start at 1, so position 1 maps to questions index
		// 0.
		if (position < 1) {
			return;
		}
		Intent intent = new Intent(SingleStoreQuestionActivity.this, QuestionActivity2.class);
		intent.putExtra("qid", questions.get(position -1).getGid());
		intent.putExtra("eid", questions.get(position -1).getEid());
		intent.putExtra("fav", questions.get(position -1).getCount());
		// The list index is the request code, so onActivityResult can mark the state of the same
		// row.
		startActivityForResult(intent,position -1);
	}
	
	@Override
	protected void onDestroy() {
		// Drops a pending countdown tick so run() does not touch views after the activity is
		// destroyed.
		handler.removeCallbacks(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(resultCode){
		case RESULT_OK:
			if(data != null){
				// Every entry with the returned eid is updated, as several rows can share an eid;
				// fav true gives count 1, false or absent gives 2.
				for(int i =0;i<questions.size();i++){//遍历questions,如果有对应的eid,则更新对应eid的item
					if(questions.get(i).getEid() == data.getIntExtra("eid", -1)){
						if(data.getBooleanExtra("fav", false)){
							questions.get(i).setCount(1);
						}else{
							questions.get(i).setCount(2);
						}
					}
				}
				// The state extra defaults to 2, so only an explicit 1 marks the row at
				// requestCode as done.
				if(1 == data.getIntExtra("state", 2)){//更改 问卷 状态
					questions.get(requestCode).setState(1);
				}
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
        case OnScrollListener.SCROLL_STATE_IDLE:
            {
            	int lastposition = view.getLastVisiblePosition(); 
				
				// With the header at 0, the last row's position equals the adapter count: 10
				// loaded rows sit at positions 1 to 10, so seeing position 10 when scrolling stops
				// starts the next page.
				if (lastposition == (adapter == null ? 0 : adapter.getCount()))
					if (task == null&&hasMore) {
						task = new QuestionListTask();
						AsyncTaskCompat.executeParallel(task);
					}
            }
            break;
        }
	}

	@SuppressLint("ViewHolder")
	public class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Counts question rows only; the ListView adds the header on top of this.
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
			SingleStoreQuestionActivity.this.getItemView(getItem(position), holder);
			return holder.convertView;
		}
	}

	private class ViewHolder {
		View convertView;

		TextView title;
		TextView btn_ask;
		ImageView siv;
		TextView store_favorites;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Skip button: shows the panel at once and cancels the pending countdown tick.
		case R.id.ntmy:
			getActionBar().show();
			findViewById(R.id.ntmy).setVisibility(View.GONE);
			handler.removeCallbacks(this);
			showShare();

			break;
		case R.id.btn_close:
			v.setClickable(false);
			hideShare();
			break;
		case R.id.store_favorites:
			// Count 1 starts a remove request, count 2 an add request.
			switch(((GeneralGoods)v.getTag()).getCount()){
			case 1:
				AsyncTaskCompat.executeParallel(new DelFavoritesTask(v));
				break;
			case 2:
				AsyncTaskCompat.executeParallel(new AddFavoritesTask(v));
				break;
			}
			// Hidden until the task's onPostExecute makes it visible again, so it cannot start a
			// second request meanwhile.
			v.setVisibility(View.INVISIBLE);
			break;
		}
	}

	@Override
	public void run() {
		// With TIME_DELAY 2: the first tick shows 2, the next shows 1, and the third, one second
		// later, finds 0 and opens the panel.
		if (timeLeft == 0) {
			getActionBar().show();
        	findViewById(R.id.ntmy).setVisibility(View.GONE);
			showShare();
        	handler.removeCallbacks(this);
        	timeLeft = TIME_DELAY;
		} else {
			 // Builds the label followed by the number and "s"; the number is enlarged 1.2 times
			 // and coloured, the "s" shrunk to 0.8.
			 SpannableString time_left = new SpannableString(String.valueOf(timeLeft));
			    time_left.setSpan(new RelativeSizeSpan(1.2f), 0, time_left.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			    time_left.setSpan(new ForegroundColorSpan(0xFFFF4E49), 0, time_left.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			    SpannableString ss = new SpannableString("s");
			    ss.setSpan(new RelativeSizeSpan(0.8f), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			    SpannableStringBuilder ssb =new SpannableStringBuilder("跳过");
			    ssb.append(time_left);
			    ssb.append(ss);
	 		countdown.setText(ssb);
	       	// Re-queues itself one second later, giving one tick per second.
	       	handler.postDelayed(this, 1000);
		}
		timeLeft--;
 	}
	private void hideShare() {
		// Fades b out, and fades c out while sliding it down half its own height, both over 1000
		// ms; fill-after keeps the end state.
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setDuration(1000);
		animation.setFillAfter(true);

		View b = findViewById(R.id.b);
		b.startAnimation(animation);
		b.setVisibility(View.GONE);

		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(animation);

		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
		translateAnimation.setDuration(1000);
		animationSet.addAnimation(translateAnimation);

		View v = findViewById(R.id.c);
		v.startAnimation(animationSet);
		v.setVisibility(View.GONE);
		// b stops taking clicks once hidden; showShare makes it clickable again.
		b.setClickable(false);
	}
	/**
	 * Mirror of hideShare: fades b in and slides c up from half its height to its place while
	 * fading it in.
	 */
	private void showShare() {
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(1000);
		animation.setFillAfter(true);

		View b = findViewById(R.id.b);
		b.startAnimation(animation);
		b.setVisibility(View.VISIBLE);
		b.setClickable(true);

		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(animation);

		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(1000);
		animationSet.addAnimation(translateAnimation);

		View v = findViewById(R.id.c);
		v.startAnimation(animationSet);
		v.setVisibility(View.VISIBLE);
	}
	
	        private class GetPictureTask extends AsyncTask<Boolean, Object, JSONObject> {
	                protected JSONObject doInBackground(Boolean... params) {
	                        String data;

	                        // true goes through HttpUtil.getCacheable with 900000L; false always
	                        // calls getJSON. A null or unparsable reply leads to a null result.
	                        if (params[0])
	                                data = HttpUtil.getCacheable(SingleStoreQuestionActivity.this, "https://www.lockscreen.example/mqscreensec/api/pic/home", 900000L);
	                        else
	                                data = HttpUtil.getJSON("https://www.lockscreen.example/mqscreensec/api/pic/home");

	                        JSONObject object;

	                        try {
	                                object = new JSONObject(data);
	                        } catch (Exception e) {
	                        	Log.i(this.getClass().getSimpleName(),"doInBackground");
	                                e.printStackTrace();
	                                object = null;
	                        }

	                        return object;
	                }

	                protected void onPostExecute(JSONObject result) {
	                        // null shows the network toast; a parsed reply whose result is not
	                        // success is ignored; success hands the data array to the gallery and
	                        // starts it.
	                        if (result == null) {
	                                Toast.makeText(SingleStoreQuestionActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
	                        } else if ("success".equals(result.optString("result"))) {
	                                JSONArray array = result.optJSONArray("data");
	                                picImpl.setData(array);
	                                picImpl.start();
	                        }
	                }
	        }
	

	private class AddFavoritesTask extends AsyncTask<Object, Object, String> {
		View v;
		int eid;
		private AddFavoritesTask(View v) {
			this.v = v;
			// eid is read on the UI thread from the view's tag, so the view must carry a
			// GeneralGoods tag.
			this.eid = ((GeneralGoods)v.getTag()).getEid();
		}

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			String s = null;

			try {
				jsonPost.put("uid", new Settings(SingleStoreQuestionActivity.this).getUid());
				jsonPost.put("eid",eid);
				s = HttpUtil.postJSON("https://www.lockscreen.example/mqscreensec/api/favorites/addShopFav", jsonPost);
			} catch (Exception e) {
				Log.i(this.getClass().getSimpleName(),"doInBackground");
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			// Shown again first, so every outcome brings the hidden button back.
			v.setVisibility(View.VISIBLE);
			if (result == null) {
				Toast.makeText(SingleStoreQuestionActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject json = new JSONObject(result);
					// "exist" returns without changing rows or showing a toast; "success" marks
					// every entry with this eid as favourited; any other result shows the failure
					// toast, and an unparsable reply a different one.
					if ("exist".equals(json.optString("result"))) {
						return;
					} else if ("success".equals(json.optString("result"))) {
						for(int i = 0;i<questions.size();i++){
							if(questions.get(i).getEid() == eid){
								questions.get(i).setCount(1);
							}
						}
						adapter.notifyDataSetChanged();						
						return;
					}
					Toast.makeText(SingleStoreQuestionActivity.this,
							R.string.add_favorites_fail, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(SingleStoreQuestionActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
					Log.i(this.getClass().getSimpleName(),"onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}

	private class DelFavoritesTask extends AsyncTask<Object, Object, String> {
		View v;
		int eid;
		private DelFavoritesTask(View v) {
			this.v = v;
			this.eid = ((GeneralGoods)v.getTag()).getEid();
		}

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			String s = null;
			try {
				jsonPost.put("uid", new Settings(SingleStoreQuestionActivity.this).getUid());
				jsonPost.put("eid",eid);
				s = HttpUtil.postJSON("https://www.lockscreen.example/mqscreensec/api/favorites/delShopFav", jsonPost);
			} catch (Exception e) {
				Log.i(this.getClass().getSimpleName(),"doInBackground");
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			v.setVisibility(View.VISIBLE);
			if (result == null) {
				Toast.makeText(SingleStoreQuestionActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject json = new JSONObject(result);
					// Only "success" counts: every entry with this eid becomes count 2 (not
					// favourited); any other result shows the failure toast.
					if ("success".equals(json.optString("result"))) {
						for(int i = 0;i<questions.size();i++){
							if(questions.get(i).getEid() == eid){
								questions.get(i).setCount(2);
							}
						}
						adapter.notifyDataSetChanged();						
						return;
					}
					Toast.makeText(SingleStoreQuestionActivity.this,
							R.string.del_favorites_fail, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(SingleStoreQuestionActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
					Log.i(this.getClass().getSimpleName(),"onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Same add or remove flow as the favourite button, but chosen by checked state rather than
		// count; buttonView's tag must be a GeneralGoods.
		if(isChecked){
			AsyncTaskCompat.executeParallel(new AddFavoritesTask(buttonView));
		} else{
			AsyncTaskCompat.executeParallel(new DelFavoritesTask(buttonView));
		}
		buttonView.setVisibility(View.INVISIBLE);
	}
	
	
    private class QuestionListTask extends AsyncTask<Object, Object, String> {
    	
        @Override
        protected String doInBackground(Object... object) {
            JSONObject jsonPost = new JSONObject();

            try {
            	int count = adapter.getCount();
            	// With no rows start is 1 and end 10; with 10 rows start is 11 and end 20, asking
            	// for the next ten entries.
            	int start = count == 0 ? 1 : count + 1;
            	int end = start + 9;
                // write request arguments START
                jsonPost.put("start", start);
                jsonPost.put("end", end);
                jsonPost.put("uid", new Settings(SingleStoreQuestionActivity.this).getUid());
                // write request arguments END
            } catch (Exception e) {
            	Log.i("《QuestionListTask》", "doInBackground");
                e.printStackTrace();
                // A null result makes onPostExecute show the network toast.
                return null;
            }
            return HttpUtil.postJSON("https://www.lockscreen.example/mqscreensec/api/entQue/extQuestionList", jsonPost);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                Toast.makeText(SingleStoreQuestionActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    if ("success".equals(jsonResult.optString("result"))) {
                    	JSONArray array = jsonResult.optJSONArray("questionList");

                     	// An empty or missing list ends paging for the life of this activity.
                     	if(array == null || array.length() == 0){
                     		hasMore = false;
                     		Toast.makeText(SingleStoreQuestionActivity.this, "没有更多数据了噢", Toast.LENGTH_SHORT).show();
                     	}else{
	                    	for(int i=0;i<array.length();i++){
	                        	GeneralGoods question = new GeneralGoods();
	                            JSONObject qjson = array.getJSONObject(i);
	                            	// optString and optInt give an empty string or 0 for a missing
	                            	// field instead of throwing.
	                            	question.setSmallPic(qjson.optString("questionsPic"));
	    		                    question.setQuestionName(qjson.optString("entName"));
	    		                    question.setGid(qjson.optInt("qid"));
	    		                    question.setEid(qjson.optInt("eid"));
	    		                    question.setState(qjson.optInt("state"));
	    		                    question.setCount(qjson.optInt("shopFav"));
	    		                    question.setCoin(qjson.optInt("coin"));
	                            	questions.add(question);
	                            }
	                    	adapter.notifyDataSetChanged();
	                    }
                    } else {
                    	hasMore = false;
                 		Toast.makeText(SingleStoreQuestionActivity.this, "没有更多数据了噢", Toast.LENGTH_SHORT).show();
	                 }
                } catch (Exception e) {
                	Toast.makeText(SingleStoreQuestionActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
                    Log.i("《QuestionListTask》", "onPostExecute");
                    e.printStackTrace();
                }
            }
            // Cleared on every outcome, so the next scroll to the bottom can start another page
            // while hasMore is true.
            task = null;
        }
    }
}
