/*
 * Runs the store search screen. A keyword comes from the action-bar text field, from one of eight
 * hot-search labels, or from a tapped history row. Each path stores it at the front of the
 * "keyword" history in Settings and opens the result screen with it as an extra. In onCreate, a
 * background request fills the hot-search labels. The history list re-reads the comma-joined
 * string from Settings each time its count is asked. The click handlers set kw just before
 * setHistory2Result reads it.
 */
package com.quasanix.screenlock.store;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchStoreActivity extends CustomActionBarActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private EditText et;
	private TextView[] tvs;
	private String kw;
	private Adapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar ab = getActionBar();
		ab.setCustomView(R.layout.actionbar_search);
		ab.getCustomView().findViewById(R.id.search).setOnClickListener(this);
		ab.getCustomView().findViewById(android.R.id.home).setOnClickListener(this);
		et = (EditText) ab.getCustomView().findViewById(R.id.content);
		setContentView(R.layout.activity_search_store);
		// The ids map by index onto tvs, so the tv1 to tv8 cases in onClick read tvs[0] to tvs[7].
		int[] ids = { R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8 };
		tvs = new TextView[ids.length];
		for (int i = 0; i < tvs.length; i++) {
			tvs[i] = (TextView) findViewById(ids[i]);
			tvs[i].setOnClickListener(this);
		}

		// The labels are filled only later, in onPostExecute on the UI thread, so the screen shows
		// before the hot-search reply arrives.
		AsyncTaskCompat.executeParallel(new HotTask());

		ListView lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(adapter = new Adapter());
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case android.R.id.home:
			finish();
			return;
		case R.id.search:
			// Blank or whitespace-only input shows a toast and returns before setHistory2Result,
			// so neither the history nor the result screen is touched.
			if (TextUtils.isEmpty(et.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "请输入关键字", Toast.LENGTH_SHORT).show();
				return;
			} else {
				kw = et.getText().toString().trim();
			}
			break;
		case R.id.tv1:
			kw = tvs[0].getText().toString().trim();
			break;
		case R.id.tv2:
			kw = tvs[1].getText().toString().trim();
			break;
		case R.id.tv3:
			kw = tvs[2].getText().toString().trim();
			break;
		case R.id.tv4:
			kw = tvs[3].getText().toString().trim();
			break;
		case R.id.tv5:
			kw = tvs[4].getText().toString().trim();
			break;
		case R.id.tv6:
			kw = tvs[5].getText().toString().trim();
			break;
		case R.id.tv7:
			kw = tvs[6].getText().toString().trim();
			break;
		case R.id.tv8:
			kw = tvs[7].getText().toString().trim();
			break;
		}
		// The home case has already returned, so each search or label case reaches here with kw
		// just set.
		setHistory2Result();
	}

	// Moves the keyword to the front of the stored history (at most four entries) and opens the results
	private void setHistory2Result() {
		Settings settings = new Settings(getApplicationContext());
		String str = settings.getUserInfo("keyword");
		if (!TextUtils.isEmpty(str)) {
			String[] strs = str.split(",");
			LinkedList<String> list = new LinkedList<String>();
			for (String s : strs) {
				list.addLast(s);
			}
			// Example: with history "a,b,c,d", kw "e" drops "d" and saves "e,a,b,c"; kw "c" is
			// removed, then re-added at the front, giving "c,a,b,d".
			if (list.contains(kw)) {
				list.remove(kw);
			} else {
				if (list.size() >= 4) {
					list.removeLast();
				}
			}
			list.addFirst(kw);
			StringBuffer sb = new StringBuffer();
			for (String s : list) {
				sb.append(s).append(",");
			}
			// Drops the trailing comma; the list holds at least kw here, so the buffer is never
			// empty.
			sb.deleteCharAt(sb.length() - 1);
			settings.modifyUserInfo("keyword", sb.toString());
		} else {
			settings.modifyUserInfo("keyword", kw);
		}
		// The adapter re-reads Settings in getCount, so this refresh shows the new order.
		adapter.notifyDataSetChanged();
		et.setText("");
		Intent i = new Intent(getApplicationContext(), SearchStoreResultActivity.class);
		i.putExtra("keyword", kw);
		startActivity(i);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is the history string at that row, as split by the adapter.
		kw = (String) parent.getAdapter().getItem(position);
		setHistory2Result();
	}

	private class HotTask extends AsyncTask<Object, Object, JSONObject> {
		@Override
		protected JSONObject doInBackground(Object... params) {
			JSONObject jsonResult = null;
			// Any exception from the request or the JSON parse leaves jsonResult null, which
			// onPostExecute reports with a network toast.
			try {
				String result = HttpUtil.getJSON("https://www.lockstore.example/screensec/api/searchm/hotSearch");
				jsonResult = new JSONObject(result);
			} catch (Exception e) {
				Log.i("《HotTask》", "doInBackground");
				e.printStackTrace();
			}
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				try {
					if ("success".equals(result.optString("result"))) {
						JSONArray ja = result.optJSONArray("hsListJson");
						if (ja == null || ja.length() == 0) {
							Toast.makeText(getApplicationContext(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
						} else {
							int l = ja.length();
							// Entry i fills tvs[i] and makes it visible, so labels appear in reply
							// order.
							for (int i = 0; i < l; i++) {
								tvs[i].setText(ja.optJSONObject(i).getString("message"));
								tvs[i].setVisibility(View.VISIBLE);
							}
						}
					} else {
						Toast.makeText(getApplicationContext(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《HotTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}

	private class Adapter extends BaseAdapter {
		/**
		 * Refilled in getCount from the stored history, so getItem and getView index the array
		 * split by the latest count.
		 */
		String[] keywords = null;

		@Override
		public int getCount() {
			String str = new Settings(getApplicationContext()).getUserInfo("keyword");
			if (!TextUtils.isEmpty(str)) {
				keywords = str.split(",");
			}
			return keywords == null ? 0 : keywords.length;
		}

		@Override
		public String getItem(int position) {
			// Gives "" when no history has been loaded.
			return keywords == null ? "" : keywords[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.item_search_store_history, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.keyword);
			tv.setText(keywords[position]);
			return convertView;
		}
	}
}
