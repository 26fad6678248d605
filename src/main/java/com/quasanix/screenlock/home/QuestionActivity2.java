/*
 * Shows one enterprise question screen: a header with banner, logo, name and a favorite toggle
 * sits atop a one-column RecyclerView whose content comes from the server. onCreate builds the
 * header and adapter from the intent extras "qid", "eid" and "fav", then starts the
 * enterprise-info request. onResume fetches the question each time the screen comes to the front.
 * The returned answer state decides whether an overlay frame with the question and its four
 * options is shown; its button posts an add-task request that hides the overlay on success.
 * Leaving through the back key or back button hands the favorite state and eid back to the caller.
 */
package com.quasanix.screenlock.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.recommended.CircularImageView;
import com.quasanix.screenlock.store.StoreFavoritesImpl;
import com.obvalix.imageloader.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionActivity2 extends CustomActionBarActivity implements
		View.OnClickListener {

	protected RecyclerView mRecyclerView;
	protected GridLayoutManager mLayoutManager;
	/**
	 * Filled by GetQuestionTask through setData with the shop name, shop picture, product list and
	 * question.
	 */
	protected QuestionAdapter2 mAdapter;

	/**
	 * Lives in headerView; its checked state is what the caller receives as "fav" on exit.
	 */
	private CompoundButton store_favorites;

	private View headerView;
	private ImageLoader loader;
	/**
	 * Pending enterprise-info task; onCreate starts one only while this is null, and onPostExecute
	 * clears it once a response has arrived.
	 */
	private EnterpriseMsgTask emt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		getActionBar().hide();
		loader = ImageLoader.getInstance();
		headerView = View.inflate(this, R.layout.header_activity_store, null);
		headerView.findViewById(R.id.back).setOnClickListener(this);
		store_favorites = (CompoundButton) headerView
				.findViewById(R.id.store_favorites);
		// A missing "fav" extra defaults to 2, which unchecks the toggle; any value other than 1
		// or 2 leaves the toggle as the layout inflated it.
		switch (getIntent().getIntExtra("fav", 2)) {
		case 1:
			store_favorites.setChecked(true);
			break;
		case 2:
			store_favorites.setChecked(false);
			break;
		}
		StoreFavoritesImpl storeFavoImpl = new StoreFavoritesImpl();
		storeFavoImpl.setView(store_favorites);
		Settings prefs = new Settings(this);
		// eid falls back to -1 when the extra is missing, the same default used everywhere else in
		// this class.
		storeFavoImpl.setData(prefs.getUid(), getIntent()
				.getIntExtra("eid", -1));
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
		initLayoutManager();
		mRecyclerView.setLayoutManager(mLayoutManager);
		// headerView is never added to the layout directly, so the adapter is what places it in
		// the list.
		mAdapter = new QuestionAdapter2(getIntent().getIntExtra("qid", -1),
				this, headerView, getIntent().getIntExtra("eid", -1));
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.getItemAnimator().setSupportsChangeAnimations(true);
		mRecyclerView.setHasFixedSize(true);
		final View btn_top = findViewById(R.id.btn_top);
		btn_top.setOnClickListener(this);
		// y keeps the running total of vertical scroll, so the top button shows once the list is
		// more than 10 px down. Example: scroll 15 down gives y = 15 and the button shows; scroll
		// 10 back gives y = 5 and it hides.
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			int y = 0;

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				y += dy;
				if (y > 10) {
					btn_top.setVisibility(View.VISIBLE);
				} else {
					btn_top.setVisibility(View.GONE);
				}
			}

		});

		if (emt == null) {
			emt = new EnterpriseMsgTask();
			AsyncTaskCompat.executeParallel(emt);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just the first, so the answer state and overlay are refreshed
		// whenever the user returns to this screen.
		AsyncTaskCompat.executeParallel(new GetQuestionTask());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before super handles the key, so it is in place when the default back
		// handling finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("fav", store_favorites.isChecked());
			intent.putExtra("eid", getIntent().getIntExtra("eid", -1));
			setResult(RESULT_OK, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent intent = new Intent();
			intent.putExtra("fav", store_favorites.isChecked());
			intent.putExtra("eid", getIntent().getIntExtra("eid", -1));
			setResult(RESULT_OK, intent);
			finish();
			break;
		// R.id.btn is the submit button inside the question frame; GetQuestionTask wires it to
		// this listener only when answerState is 0.
		case R.id.btn:
			AsyncTaskCompat.executeParallel(new AddQuestionTask());
			break;
		case R.id.btn_top:
			mRecyclerView.smoothScrollToPosition(0);
			v.setVisibility(View.GONE);
			break;
		}
	}

	private void initLayoutManager() {
		// A span count of 1 makes the grid behave as a single-column list.
		mLayoutManager = new GridLayoutManager(this, 1);
	}

	private class GetQuestionTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			// data stays null on any failure, and onPostExecute treats null as a network problem.
			String data = null;
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("qid", getIntent().getIntExtra("qid", -1));
				jsonPost.put("uid", new Settings(QuestionActivity2.this).getUid());
				data = HttpUtil.postJSON(
						"https://www.lockapp.example/screensec/api/entQue/deepAnswer",
						jsonPost);
			} catch (Exception e) {
				Log.i("GetQuestionTask", "doInBackground");
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {
			// Hidden first so it disappears on every outcome, including failures.
			findViewById(R.id.progressBar1).setVisibility(View.GONE);
			if (data == null) {
				Toast.makeText(QuestionActivity2.this, "网速不给力呀", Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					JSONObject json = new JSONObject(data);
					String result = json.optString("result");
					// Only "success" fills the list; "noQuestion" and any other result show a
					// toast and close the screen.
					if ("noQuestion".equals(result)) {
						Toast.makeText(QuestionActivity2.this, "题目不存在！",
								Toast.LENGTH_SHORT).show();
						finish();
					} else if ("success".equals(result)) {
						ArrayList<QuestionAdapter2.ProductBean> beans = new ArrayList<QuestionAdapter2.ProductBean>();
						JSONArray productList = json.optJSONArray("ptListJson");
						// Each item maps "text" to name and "pic" to pic; optString yields an
						// empty string when a key is missing.
						if (productList != null && productList.length() > 0) {
							for (int i = 0; i < productList.length(); i++) {
								QuestionAdapter2.ProductBean bean = new QuestionAdapter2.ProductBean();
								JSONObject item = productList
										.optJSONObject(i);
								bean.name = item.optString("text");
								bean.pic = item.optString("pic");
								beans.add(bean);
							}
						}
						String shopName = json.optString("enterpriseName");
						String shopPic = json.optString("entQuestionsPic");
						QuestionAdapter2.Question question = null;
						int answerState = json.optInt("answerState");
						// A question object is built only for states 0 and 3; any other state
						// passes null to the adapter.
						if(answerState == 0 || answerState == 3){
							question = new QuestionAdapter2.Question();
							question.state = answerState;
							question.title = json.optString("title");
							question.a = json.optString("AStr");
							question.b = json.optString("BStr");
							question.c = json.optString("CStr");
							question.d = json.optString("DStr");
						}
						// State 0 additionally shows the overlay frame with the question text and
						// the four options.
						if(answerState == 0){
							View frame = findViewById(R.id.frame);
							frame.setVisibility(View.VISIBLE);
							((TextView)frame.findViewById(R.id.title)).setText(question.title);
							((TextView)frame.findViewById(R.id.a)).setText(question.a);
							((TextView)frame.findViewById(R.id.b)).setText(question.b);
							((TextView)frame.findViewById(R.id.c)).setText(question.c);
							((TextView)frame.findViewById(R.id.d)).setText(question.d);
							frame.findViewById(R.id.btn).setOnClickListener(QuestionActivity2.this);
							// The frame's own id has no case in onClick, so tapping it does
							// nothing beyond the listener being set.
							frame.setOnClickListener(QuestionActivity2.this);
						}
						mAdapter.setData(shopName, shopPic, beans, question);
						// notifyDataSetChanged redraws every row, including the header, after the
						// adapter's data is replaced.
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(QuestionActivity2.this, "题目加载错误！",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (Exception e) {
					Toast.makeText(QuestionActivity2.this, "网速不给力呀", Toast.LENGTH_SHORT)
							.show();
					Log.i("GetQuestionTask", "onPostExecute");
					e.printStackTrace();
				}
			}
		}

	}

	private class AddQuestionTask extends AsyncTask<Object, Object, String> {

		@Override
		protected void onPreExecute() {
			// Shown while the request runs; onPostExecute hides it again whatever the outcome.
			findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Object... params) {
			String data = null;
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("qid", getIntent().getIntExtra("qid", -1));
				jsonPost.put("uid", new Settings(QuestionActivity2.this).getUid());
				data = HttpUtil.postJSON(
						"https://www.lockapp.example/screensec/api/entQue/addTask",
						jsonPost);
			} catch (Exception e) {
				Log.i("AddQuestionTask", "doInBackground");
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {
			findViewById(R.id.progressBar1).setVisibility(View.GONE);
			if (data == null) {
				Toast.makeText(QuestionActivity2.this, "网速不给力呀", Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					JSONObject json = new JSONObject(data);
					String result = json.optString("result");
					// On success only the overlay frame is hidden, and the screen stays open with
					// the list already loaded.
					if ("success".equals(result)) {
						findViewById(R.id.frame).setVisibility(View.GONE);
						findViewById(R.id.progressBar1).setVisibility(View.GONE);
					}else{
						if ("noQuestion".equals(result)) {
							Toast.makeText(QuestionActivity2.this, "没有该题目",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(QuestionActivity2.this, "题目读取错误",
									Toast.LENGTH_SHORT).show();
						}
						// Any non-success result closes the screen after its toast.
						finish();
					}
				} catch (Exception e) {
					Toast.makeText(QuestionActivity2.this, "网速不给力呀", Toast.LENGTH_SHORT)
							.show();
					Log.i("AddQuestionTask", "onPostExecute");
					e.printStackTrace();
				}
			}
		}

	}

	private class EnterpriseMsgTask extends
			AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("eid", getIntent().getIntExtra("eid", -1));
				// userId is always sent as an empty string.
				jsonPost.put("userId", "");
			} catch (Exception e) {
				Toast.makeText(QuestionActivity2.this, "网速不给力呀，努力加载中",
						Toast.LENGTH_SHORT).show();
				Log.i("《EnterpriseMsgTask》", "doInBackground");
				e.printStackTrace();
			}
			// The post happens outside the try, so it is still sent even if filling jsonPost
			// threw.
			return HttpUtil.postJSON(
					"https://www.lockapp.example/screensec/api/enterprise/enterpriseMsg",
					jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null response changes nothing on screen, and emt keeps its value because the
			// finally block below is not reached.
			if (result != null) {
				try {
					JSONObject jsonResult = new JSONObject(result);
					String success = jsonResult.optString("result");
					if ("success".equals(success)) {
						// The banner goes into the plain ImageView; the logo goes into the
						// circular view, with R.drawable.others passed as the fallback image.
						loader.get(
								jsonResult.optString("banner"),
								(ImageView) headerView
										.findViewById(R.id.iv));
						loader.get(jsonResult.optString("logo"),
								(CircularImageView) headerView
										.findViewById(R.id.civ), getResources()
										.getDrawable(R.drawable.others));
						((TextView) headerView
								.findViewById(R.id.enterpriseName))
								.setText(jsonResult
										.optString("enterpriseName"));
					} else if ("failure".equals(success)) {
						Toast.makeText(QuestionActivity2.this, "获取失败",
								Toast.LENGTH_SHORT).show();
					} else {
						// For any result other than "success" or "failure", the raw response text
						// is shown as the toast.
						Toast.makeText(QuestionActivity2.this, result,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(QuestionActivity2.this, "网速不给力呀",
							Toast.LENGTH_SHORT).show();
					Log.i("《EnterpriseMsgTask》", "onPostExecute");
					e.printStackTrace();
				} finally {
					// Runs whether parsing succeeded or threw, so once a response has arrived the
					// task reference is always released.
					emt = null;
				}
			}
		}

	}

}
