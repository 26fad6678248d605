/*
 * Shows one shop's question page as a two-column grid. The first row is a shop header view,
 * followed by product and voucher cards and, for some answer states, a full-width question row.
 * onCreate wires up the header, the favorites toggle and the grid, and starts a fetch that fills
 * the header with the shop profile. onResume reloads the question and its products every time the
 * screen comes forward, passing them to the adapter and the span lookup. Posting an answer goes
 * through AddQuestionTask. Leaving by the back key or the header's back button returns the toggle
 * state and shop id to the caller as the activity result.
 */
package com.quasanix.screenlock.home;

import android.app.Activity;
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

public class QuestionActivity extends CustomActionBarActivity implements View.OnClickListener {
	private ImageLoader loader;
	protected RecyclerView mRecyclerView;
	protected QuestionAdapter mAdapter;
	protected GridLayoutManager mLayoutManager;
	protected RecyclerSpanSizeLookup mSpanSizeLookup;
	private View headerView;
	private CompoundButton store_favorites;
	/**
	 * Set while a profile fetch is pending, so onCreate starts only one; the task clears it after
	 * parsing a non-null response.
	 */
	private EnterpriseMsgTask emt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		getActionBar().hide();
		loader = ImageLoader.getInstance();

		headerView = View.inflate(this, R.layout.activity_store_top, null);
		headerView.findViewById(R.id.back).setOnClickListener(this);
		headerView.findViewById(R.id.topView).setVisibility(View.GONE);
		
		store_favorites = (CompoundButton) headerView.findViewById(R.id.store_favorites);
		// A "fav" of 1 checks the toggle. A value of 2, which is also the default when the extra
		// is absent, unchecks it. Any other value leaves the toggle as the layout defines it.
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
		// Links the toggle to the current user and shop; a missing "eid" is passed as -1 here,
		// while the adapter below receives 0 for the same case.
		storeFavoImpl.setData(new Settings(this).getUid(), getIntent().getIntExtra("eid", -1));

		mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
		initLayoutManager();
		mRecyclerView.setLayoutManager(mLayoutManager);
		mAdapter = new QuestionAdapter(getIntent().getIntExtra("qid", 0), this, headerView, getIntent().getIntExtra("eid", 0));
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.getItemAnimator().setSupportsChangeAnimations(true);
		mRecyclerView.setHasFixedSize(true);
		
		final View btn_top = findViewById(R.id.btn_top);
		btn_top.setOnClickListener(this);
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// Running sum of vertical scroll since the listener was added, so it follows the
			// distance from the top rather than the last step.
			int y = 0;

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				y += dy;
				// Example: scrolling down 30 and back up 25 leaves y at 5, which hides the button
				// again.
				if (y > 10) {
					btn_top.setVisibility(View.VISIBLE);
				} else {
					btn_top.setVisibility(View.GONE);
				}
			}
		});

		// Runs the profile fetch on the parallel executor so it does not queue behind the question
		// fetch started in onResume.
		if (emt == null) {
			emt = new EnterpriseMsgTask();
			AsyncTaskCompat.executeParallel(emt);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new task runs on every resume, so a change made on another screen shows up on return;
		// resuming quickly several times can run several fetches at once.
		AsyncTaskCompat.executeParallel(new GetQuestionTask());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key sets a result; super still handles the key, so the activity closes as
		// usual. The result holds the toggle state as a boolean, even though the incoming "fav"
		// extra is an int.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("fav", store_favorites.isChecked());
			intent.putExtra("eid", getIntent().getIntExtra("eid", -1));
			setResult(Activity.RESULT_OK, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The submit button inside the answer overlay; GetQuestionTask registers its listener only
		// when the overlay is shown.
		case R.id.btn:
			AsyncTaskCompat.executeParallel(new AddQuestionTask());
			break;
		case R.id.btn_top:
			mRecyclerView.smoothScrollToPosition(0);
			v.setVisibility(View.GONE);
			break;
		case R.id.back:
			Intent intent = new Intent();
			intent.putExtra("fav", store_favorites.isChecked());
			intent.putExtra("eid", getIntent().getIntExtra("eid", -1));
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
	}

	private void initLayoutManager() {
		mLayoutManager = new GridLayoutManager(this, 2);
		mSpanSizeLookup = new RecyclerSpanSizeLookup();
		mLayoutManager.setSpanSizeLookup(mSpanSizeLookup);
	}

	private class AddQuestionTask extends AsyncTask<Object, Object, String> {

		@Override
		protected void onPreExecute() {
			// Both outcomes of onPostExecute hide this spinner again.
			findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Object... params) {
			// Any failure while building or posting the request leaves this null, which
			// onPostExecute reports as a network error.
			String result = null;
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("qid", getIntent().getIntExtra("qid", -1));
				jsonPost.put("uid", new Settings(QuestionActivity.this).getUid());
				result = HttpUtil.postJSON("https://www.lockapp.example/screensec/api/entQue/addTask", jsonPost);
			} catch (Exception e) {
				Log.i("AddQuestionTask", "doInBackground");
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String data) {
			findViewById(R.id.progressBar1).setVisibility(View.GONE);
			if (data == null) {
				Toast.makeText(QuestionActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject json = new JSONObject(data);
					String result = json.optString("result");
					// On "success" the overlay is hidden and the page stays open. Any other result
					// shows a toast and closes the activity. A body that cannot be parsed only
					// shows a toast.
					if ("success".equals(result)) {
						// 提交成功
						findViewById(R.id.frame).setVisibility(View.GONE);
						findViewById(R.id.progressBar1).setVisibility(View.GONE);
					} else {
						if ("noQuestion".equals(result)) {
							// 该问题不存在
							Toast.makeText(QuestionActivity.this, "没有该题目", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(QuestionActivity.this, "题目读取错误", Toast.LENGTH_SHORT).show();
						}
						finish();
					}
				} catch (Exception e) {
					Toast.makeText(QuestionActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("AddQuestionTask", "onPostExecute");
					e.printStackTrace();
				}
			}
		}

	}

	private class EnterpriseMsgTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... object) {
			// Sends the shop id with an empty userId; the post is attempted even if filling the
			// JSON throws.
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("eid", getIntent().getIntExtra("eid", -1));
				jsonPost.put("userId", "");
			} catch (Exception e) {
				Toast.makeText(QuestionActivity.this, "网速不给力呀，努力加载中", Toast.LENGTH_SHORT).show();
				Log.i("《EnterpriseMsgTask》", "doInBackground");
				e.printStackTrace();
			}
			return HttpUtil.postJSON("https://www.lockapp.example/screensec/api/enterprise/enterpriseMsg", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null response leaves the header as laid out and returns before the finally block,
			// so emt keeps its value.
			if (result == null) {
				return;
			}
			try {
				JSONObject jsonResult = new JSONObject(result);
				// On success the banner, the logo (with a fallback drawable), the name, the intro
				// and one combined phone-and-address text fill the header. "failure" shows a short
				// toast, and any other result shows the raw response body.
				if ("success".equals(jsonResult.optString("result"))) {
					loader.get(jsonResult.optString("banner"), (ImageView) headerView.findViewById(R.id.iv));
					loader.get(jsonResult.optString("logo"), (CircularImageView) headerView.findViewById(R.id.civ),
							getResources().getDrawable(R.drawable.others));
					((TextView) headerView.findViewById(R.id.enterpriseName)).setText(jsonResult
							.optString("enterpriseName"));
					((TextView) headerView.findViewById(R.id.content)).setText("联系电话："
							+ jsonResult.optString("tel") + "\n\n商家地址：" + jsonResult.optString("address"));
					((TextView) headerView.findViewById(R.id.intro)).setText(jsonResult.optString("intro"));
				} else if ("failure".equals(jsonResult.optString("result"))) {
					Toast.makeText(QuestionActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(QuestionActivity.this, result, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(QuestionActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
				Log.i("《EnterpriseMsgTask》", "onPostExecute");
				e.printStackTrace();
			} finally {
				// Clears the guard even when parsing throws.
				emt = null;
			}
		}
	}

	private class GetQuestionTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			String result = null;
			JSONObject jsonPost = new JSONObject();
			try {
				// A missing "qid" is sent as -1, while the adapter was built with 0 for the same
				// case.
				jsonPost.put("qid", getIntent().getIntExtra("qid", -1));
				jsonPost.put("uid", new Settings(QuestionActivity.this).getUid());
				result = HttpUtil.postJSON("https://www.lockapp.example/screensec/api/entQue/extension", jsonPost);
			} catch (Exception e) {
				Log.i("GetQuestionTask", "doInBackground");
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String data) {
			// Hides the spinner whatever the response, including one left visible by an earlier
			// submit.
			findViewById(R.id.progressBar1).setVisibility(View.GONE);
			if (data == null) {
				Toast.makeText(QuestionActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject json = new JSONObject(data);
					String result = json.optString("result");

					if ("noQuestion".equals(result)) {
						// 该问题不存在
						Toast.makeText(QuestionActivity.this, "题目不存在！", Toast.LENGTH_SHORT).show();
						finish();
					} else if ("success".equals(result)) {
						// Products are added before vouchers and tagged with type 16; vouchers are
						// tagged 15. A missing or empty array adds nothing.
						ArrayList<QuestionAdapter.ProductBean> beans = new ArrayList<QuestionAdapter.ProductBean>();

						JSONArray productList = json.optJSONArray("productList");
						QuestionAdapter.ProductBean bean;
						if (productList != null && productList.length() > 0) {
							for (int i = 0; i < productList.length(); i++) {
								bean = new QuestionAdapter.ProductBean();
								JSONObject item = productList.optJSONObject(i);
								bean.id = item.optInt("pid");
								bean.type = 16;
								bean.name = item.optString("productName");
								bean.money = item.optString("simpleMoney");
								bean.coin = item.optString("simpleCoin");
								bean.pic = item.optString("smallPic");
								beans.add(bean);
							}
						}

						JSONArray vouchersList = json.optJSONArray("vouchersList");
						if (vouchersList != null && vouchersList.length() > 0) {
							for (int i = 0; i < vouchersList.length(); i++) {
								bean = new QuestionAdapter.ProductBean();
								JSONObject item = vouchersList.optJSONObject(i);
								bean.id = item.optInt("vid");
								bean.type = 15;
								bean.name = item.optString("vouchersName");
								bean.money = item.optString("simpleMoney");
								bean.coin = item.optString("simpleCoin");
								bean.pic = item.optString("smallPic");
								beans.add(bean);
							}
						}

						String shopName = json.optString("enterpriseName");
						String shopPic = json.optString("entQuestionsPic");
						QuestionAdapter.Question question = null;
						// optInt yields 0 when "answerState" is absent. States 0 and 3 build a
						// question and widen the grid's last row. Only state 0 also opens the
						// answer overlay. Any other state passes a null question to the adapter.
						int answerState = json.optInt("answerState");
						if (answerState == 0 || answerState == 3) {
							// Nothing shown resets this, so the last row stays full width for the
							// rest of this activity.
							mSpanSizeLookup.hasQuestion = true;
							question = new QuestionAdapter.Question();
							question.state = answerState;
							question.title = json.optString("title");
							question.a = json.optString("AStr");
							question.b = json.optString("BStr");
							question.c = json.optString("CStr");
							question.d = json.optString("DStr");
						}
						if (answerState == 0) {
							View frame = findViewById(R.id.frame);
							frame.setVisibility(View.VISIBLE);
							((TextView) frame.findViewById(R.id.title)).setText(question.title);
							((TextView) frame.findViewById(R.id.a)).setText(question.a);
							((TextView) frame.findViewById(R.id.b)).setText(question.b);
							((TextView) frame.findViewById(R.id.c)).setText(question.c);
							((TextView) frame.findViewById(R.id.d)).setText(question.d);

							frame.findViewById(R.id.btn).setOnClickListener(QuestionActivity.this);
							// Giving the overlay itself a click listener makes it clickable, so
							// taps on it stop there instead of reaching the grid underneath;
							// onClick has no case for it.
							frame.setOnClickListener(QuestionActivity.this);
						}
						// The adapter takes the new data before the refresh, so the span lookup
						// sees the updated item count when the grid lays out.
						mAdapter.setData(shopName, shopPic, beans, question);
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(QuestionActivity.this, "题目加载错误！", Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (Exception e) {
					Toast.makeText(QuestionActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("GetQuestionTask", "onPostExecute");
					e.printStackTrace();
				}
			}
		}

	}

	private class RecyclerSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
		boolean hasQuestion = false;

		@Override
		public int getSpanSize(int position) {
			// The header at position 0 always spans both columns. Example: with hasQuestion set
			// and 5 items, position 4 also spans 2, while positions 1 to 3 take one column each.
			return position == 0 || (hasQuestion && position == mAdapter.getItemCount() - 1) ? 2 : 1;
		}
	}
}
