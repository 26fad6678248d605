/*
 * Shows a paged list of enterprise questions fetched from the server, ten rows per request. Rows 1
 * to 10 are loaded in onCreate and again when the question-adding screen returns RESULT_OK;
 * scrolling to the bottom asks for the next ten. The task field holds the running Task so that
 * onScroll starts no second one. onPostExecute clears that field, then either replaces the
 * adapter's JSONArray (when the request began at row 1) or appends to it.
 */
package com.quasanix.screenlock.advertising.coinad;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

//企业行业问题
public class StoreQuestionListActivity extends CustomActionBarActivity implements AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {
	private ListView lv;
	private View progress;
	private Task task;
	private Adapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_question_list);
		lv = (ListView) findViewById(R.id.list);
		// The adapter is kept in a field because onScroll reads its count and Task writes its
		// array directly.
		lv.setAdapter(adapter = new Adapter());
		lv.setOnItemClickListener(this);
		lv.setOnScrollListener(this);
		findViewById(R.id.btn_add).setOnClickListener(this);
		progress = findViewById(R.id.progressBar1);
		// The bounds are inclusive row numbers, so this first request asks for rows 1 through 10.
		AsyncTaskCompat.executeParallel(new Task(), 1, 10);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK reloads from row 1, which makes the Task replace the whole list rather
		// than append to it.
		if (resultCode == RESULT_OK) {
			AsyncTaskCompat.executeParallel(new Task(), 1, 10);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View v) {
		startActivityForResult(new Intent(this, StoreQuestionActivity.class), 0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The sum equals the total only when the last row is on screen, and a null task means no
		// load is already running.
		if (task == null && firstVisibleItem + visibleItemCount == totalItemCount) {
			int count = adapter.getCount();
			// A nonzero multiple of ten means the last page came back full, so another may follow.
			// With 20 rows this requests 21 to 30, while 15 rows requests nothing.
			if (count > 0 && (count % 10 == 0)) {
				AsyncTaskCompat.executeParallel(new Task(), count + 1, count + 10);
			}
		}
	}

	private class Adapter extends BaseAdapter {
		private JSONArray array;

		@Override
		public int getCount() {
			// Before the first successful load the array is null, so the list shows zero rows.
			return array == null ? 0 : array.length();
		}

		@Override
		public JSONObject getItem(int position) {
			return array.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Bean bean;
			if (convertView == null) {
				bean = new Bean();
				convertView = View.inflate(parent.getContext(), R.layout.li_store_question, null);
				bean.title = (TextView) convertView.findViewById(R.id.title);
				bean.state = (TextView) convertView.findViewById(R.id.state);
				bean.coin = (TextView) convertView.findViewById(R.id.coin);
				bean.canAnswerCounts = (TextView) convertView.findViewById(R.id.canAnswerCounts);
				convertView.setTag(bean);
			} else {
				bean = (Bean) convertView.getTag();
			}
			JSONObject json = getItem(position);
			bean.title.setText(json.optString("title"));
			// States 0, 1 and 2 get their own review labels, and any other value gets the
			// catch-all label.
			bean.state.setText(getStateName(json.optInt("state")));
			bean.coin.setText("每次获取金币数：" + json.optInt("coin"));
			// opt inserts the raw JSON value into the text, whatever its type.
			bean.canAnswerCounts.setText("可回答次数："+json.opt("canAnswerCounts"));
			return convertView;
		}

		private String getStateName(int state) {
			String s;
			switch (state) {
			case 0:
				s = "审核中";
				break;
			case 1:
				s = "审核通过";
				break;
			case 2:
				s = "审核不通过";
				break;
			default:
				s = "其他";
				break;
			}
			return s;
		}
	}

	private class Bean {
		private TextView title;
		//审核状态
		private TextView state;
		//每次获取金币数
		private TextView coin;
		//可回答次数
		private TextView canAnswerCounts;
	}

	private class Task extends AsyncTask<Integer, Object, JSONObject> {
		/**
		 * Set in doInBackground when the range starts at 1, and read in onPostExecute to choose
		 * between replacing and appending.
		 */
		private boolean reNew;

		@Override
		protected void onPreExecute() {
			reNew = false;
			// The task registers itself before any background work, so onScroll sees the load in
			// progress at once.
			task = this;
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(Integer... params) {
			Integer start = params[0], end = params[1];
			if (start == 1) reNew = true;
			JSONObject postJson = new JSONObject(), object = null;
			Settings settings = new Settings(StoreQuestionListActivity.this);
			try {
				String eid = settings.getUserInfo("eid");
				if (!TextUtils.isEmpty(eid)) {
					// The stored eid is a string but is sent as a number. A value that does not
					// parse lands in the catch and yields a null result.
					postJson.put("eid", Integer.parseInt(eid));
				}
				postJson.put("uid", settings.getUid());
				postJson.put("start", start);
				postJson.put("end", end);
				String str = HttpUtil.postJSON("https://api.example/screensec/api/entQue/enterpriseExtQueList", postJson);
				object = new JSONObject(str);
			} catch (Exception e) {
				Log.i("Task", "doInBackground");
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			progress.setVisibility(View.GONE);
			// The spinner and the task field are reset before the result check, so a failed
			// request still lets later scrolls load.
			task = null;
			if (result == null || !"success".equals(result.optString("result"))) return;
			JSONArray entQueList = result.optJSONArray("entQueList"), array = adapter.array;
			// A null array means nothing has been loaded yet, so even a later page becomes the
			// whole list.
			if (reNew || array == null) {
				adapter.array = entQueList;
			} else {
				for (int i = 0; i < entQueList.length(); i++) {
					array.put(entQueList.opt(i));
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
}
