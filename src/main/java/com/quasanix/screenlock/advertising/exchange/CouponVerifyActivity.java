/*
 * Shows a paged list of enterprise voucher numbers fetched from the server, and lets the user
 * submit a voucher code for verification. Task posts uid, optional eid, a state value and a
 * start/end row range. Its result either replaces or is appended to the JSONArray held by Adapter.
 * The task field marks a page load in flight, so onScroll starts at most one load at a time.
 * CouponVerifyTask posts the entered code and maps each result string to a toast. Tapping a row
 * opens CouponDetailActivity2 with that row's vid and title.
 */
package com.quasanix.screenlock.advertising.exchange;

import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.CouponDetailActivity2;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponVerifyActivity extends CustomActionBarActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private ListView lv;
	/**
	 * Set in Task.onPreExecute and cleared in onPostExecute; onScroll starts a new page only while
	 * it is null.
	 */
	private Task task;
	private View progress;
	private Adapter adapter;
	private EditText et_verification;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.store_coupon);
		lv = (ListView) findViewById(R.id.list);
		// The adapter's array starts null, so getCount reports 0 until the first page arrives.
		lv.setAdapter(adapter = new Adapter());
		lv.setOnItemClickListener(this);
		lv.setOnScrollListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.iv).setOnClickListener(this);
		et_verification = (EditText) findViewById(R.id.et_verification);
		progress = findViewById(R.id.progressBar1);
		// The first page asks for rows 1 to 10.
		AsyncTaskCompat.executeParallel(new Task(), 1, 10);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// At the bottom of the list: load the next page of 10 if the last one was full
		if (task == null && firstVisibleItem + visibleItemCount == totalItemCount) {
			int countTemp = adapter.getCount();
			// A count that is a multiple of 10 means the last page was full, so more may exist.
			// For example, 20 loaded rows request rows 21 to 30, while 25 rows stop paging.
			if (countTemp > 0 && countTemp % 10 == 0) {
				AsyncTaskCompat.executeParallel(new Task(), countTemp + 1,
						countTemp + 10);
			} 
		} 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv:
			et_verification.setText("");
			break;
		case R.id.btn_submit:
			// A code that is empty or only whitespace shows a toast and sends nothing.
			if (TextUtils.isEmpty(et_verification.getText().toString().trim())) {
				Toast.makeText(this, "请输入代金券号", Toast.LENGTH_SHORT).show();
				return;
			}
			// CouponVerifyTask reads the trimmed code in its field initializer, so the code sent
			// is the one present at the click.
			AsyncTaskCompat.executeParallel(new CouponVerifyTask());
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it = new Intent(this, CouponDetailActivity2.class);
		// Both extras come from the JSON of the tapped row; optInt yields 0 when vid is absent.
		it.putExtra("vid", adapter.getItem(position).optInt("vid"));
		it.putExtra("title", adapter.getItem(position).optString("title"));
		startActivity(it);
	}

	private class Adapter extends BaseAdapter {
		/**
		 * Stays null until the first successful page, then is replaced or grown by
		 * Task.onPostExecute.
		 */
		private JSONArray array;

		@Override
		public int getCount() {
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
			Bean gb;
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),
						R.layout.li_store_coupon, null);
				// The Bean holder is kept in the tag so recycled rows skip the findViewById
				// lookups.
				convertView.setTag(gb = new Bean());
				gb.title = (TextView) convertView.findViewById(R.id.title);
				gb.number = (TextView) convertView.findViewById(R.id.number);
				gb.money = (TextView) convertView.findViewById(R.id.money);
				gb.state = (TextView) convertView.findViewById(R.id.state);
			} else {
				gb = (Bean) convertView.getTag();
			}
			JSONObject json = getItem(position);
			gb.title.setText(json.optString("title"));
			gb.money.setText(json.optString("vochersName"));
			gb.number.setText(json.optString("shortNum")); 
			String state = "";
			// Any state other than 0 or 1 shows empty text.
			switch (json.optInt("state")) {
			case 0:
				state = "未兑换";
				break;
			case 1:
				state = "已兑换";
				break;
			}
			gb.state.setText(state);
			return convertView;
		}
	}

	private class Bean {
		TextView title;
		TextView number;
		TextView money;
		TextView state;
	}

	private class Task extends AsyncTask<Integer, Object, JSONObject> {
		/**
		 * Set when a request starts at 0, so its result replaces the list instead of appending to
		 * it.
		 */
		private boolean reNew = false;

		@Override
		protected void onPreExecute() {
			// This runs on the UI thread before the background work, so onScroll sees the guard at
			// once.
			task = this;
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(Integer... params) {
			Integer start = params[0];
			Integer end = params[1];
			if (start == 0)
				reNew = true;
			JSONObject postJson = new JSONObject();
			Settings settings = new Settings(CouponVerifyActivity.this);
			try {
				String eid = settings.getUserInfo("eid");
				// eid is sent only when stored; a non-numeric value throws, and the catch below
				// then returns null.
				if (!TextUtils.isEmpty(eid))
					postJson.put("eid", Integer.parseInt(eid));
				postJson.put("uid", settings.getUid());
				postJson.put("state", 3);
				postJson.put("start", start);
				postJson.put("end", end);
				String str = HttpUtil
						.postJSON(
								"https://www.server.example/screensec/api/vouchers/entVoucherNumList",
								postJson);
				// Any network or parse failure returns null, which onPostExecute treats as a
				// silent no-op.
				return new JSONObject(str);
			} catch (Exception e) {
				Log.i("Task", "doInBackground");
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			progress.setVisibility(View.GONE);
			// The guard is cleared before the result is checked, so a failed load can be retried
			// on the next scroll to the bottom.
			task = null;
			if (result == null || !"success".equals(result.optString("result")))
				return;
			JSONArray array = adapter.array;
			JSONArray entVoucherList = result.optJSONArray("entVoucherList");
			// A renewed request, or the first page, replaces the array. Later pages go to the else
			// branch.
			if (reNew || array == null) {
				adapter.array = entVoucherList;
			} else {
				// Appending in place keeps adapter positions continuous: after rows 1 to 10, rows
				// 11 to 20 take positions 10 to 19.
				for (int i = 0; i < entVoucherList.length(); i++) {
					array.put(entVoucherList.opt(i));
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	private class CouponVerifyTask extends AsyncTask<Object, String, String> {
		private ProgressDialog pd;
		/**
		 * The initializer runs where the task is constructed, in onClick on the UI thread, before
		 * any background work.
		 */
		private final String vcode = et_verification.getText().toString().trim();

		@Override
		protected String doInBackground(Object... param) {
			Settings settings = new Settings(CouponVerifyActivity.this);
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("uid", settings.getUid());
				String eid = settings.getUserInfo("eid");
				if (!TextUtils.isEmpty(eid))
					jsonPost.put("eid", Integer.parseInt(eid));
				jsonPost.put("vcode", vcode);
			} catch (Exception e) {
				Log.i("《CouponVerifyTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			// The raw response string is passed on unparsed; onPostExecute decides what it means.
			return HttpUtil
					.postJSON(
							"https://www.server.example/screensec/api/vouchers/entVoucherVerification",
							jsonPost);
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(CouponVerifyActivity.this);
			pd.setMessage("验证中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before the result is handled, on every path.
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			// Null here also covers a failure while building the request payload.
			if (result == null) {
				Toast.makeText(CouponVerifyActivity.this, "网速不给力呀", Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						et_verification.setText("");
						Toast.makeText(CouponVerifyActivity.this, "验证成功",
								Toast.LENGTH_SHORT).show();
					} else if ("isVerification".equals(jsonResult.optString("result"))) {
						Toast.makeText(CouponVerifyActivity.this, "该代金券已验证过",
								Toast.LENGTH_SHORT).show();
					} else if ("failure".equals(jsonResult.optString("result"))) {
						Toast.makeText(CouponVerifyActivity.this, "验证失败",
								Toast.LENGTH_SHORT).show();
					} else if ("noVouchers".equals(jsonResult.optString("result"))) {
						Toast.makeText(CouponVerifyActivity.this, "找不到该代金券",
								Toast.LENGTH_SHORT).show();
					} else if ("noEnterprise".equals(jsonResult.optString("result"))
							|| "noUser".equals(jsonResult.optString("result"))) {
						Toast.makeText(CouponVerifyActivity.this, "账号异常，请重新登录",
								Toast.LENGTH_SHORT).show();
					} else {
						// A result string not handled above is shown to the user as the raw
						// response.
						Toast.makeText(CouponVerifyActivity.this, result,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A response that is not valid JSON gets the same toast as a missing response.
					Toast.makeText(CouponVerifyActivity.this, "网速不给力呀",
							Toast.LENGTH_SHORT).show();
					Log.i("《CouponVerifyTask》", "onPostExecute");
					e.printStackTrace();
				}

			}
		}

	}
}
