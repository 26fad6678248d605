/*
 * Shows a dialog with a calendar grid of the current month and ticks the days the server reports
 * as already checked in. The constructor builds the cells, attaches the adapter and starts a
 * history request at once. When that request returns, the day numbers go into a shared
 * SparseIntArray and the grid redraws, with the adapter reading that array to tick cells. Pressing
 * the add-coin button starts a check-in request and closes the dialog right away; the result later
 * appears as a toast and goes to the registered listener, which must be set before that request
 * finishes.
 */
package com.quasanix.screenlock.home;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckinDialog extends AlertDialog implements View.OnClickListener {
	/**
	 * Grid cells in order: seven weekday headers starting with Sunday, one null blank for each day
	 * before the 1st, then the day numbers as strings.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * Keys are positions in the history array and values are days of the month already checked in;
	 * only the values are ever searched.
	 */
	private SparseIntArray sia;
	private Adapter adapter;
	/**
	 * Day d sits at firstDateIndex + d; for example, 7 headers plus 3 blanks give 9 here, with day
	 * 1 at index 10.
	 */
	private int firstDateIndex;// 在日期列表中的索引，相对于0
	private CheckInHistoryTask cih_t;
	private CheckInTask ci_t;
	private Context context;
	private CheckinListener listener;

	protected CheckinDialog(Context context) {
		super(context);
		this.context = context;
		// Must run before the adapter is attached so the cell count is final when the grid first
		// asks.
		initData();
		View v = View.inflate(context, R.layout.dialog_checkin, null);
		v.findViewById(R.id.checkin_closeself).setOnClickListener(this);
		v.findViewById(R.id.checkin_addcoin).setOnClickListener(this);

		// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
		String m = String.valueOf(Calendar.getInstance().get(Calendar.MONTH)+1);
		// Every "5" in the title resource text is replaced by the current month number.
		String t = context.getString(R.string.checkin_title).replace("5", m);
		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText(t);

		GridView grid = (GridView) v.findViewById(R.id.grid);
		sia = new SparseIntArray();
		adapter = new Adapter();
		grid.setAdapter(adapter);
		setView(v, 0, 0, 0, 0);

		cih_t = new CheckInHistoryTask();
		// Runs on the thread pool rather than the serial executor; the grid shows no ticks until
		// the result arrives.
		cih_t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void setListener(CheckinListener listener) {
		this.listener = listener;
	}

	private void initData() {
		String[] week = { "日", "一", "二", "三", "四", "五", "六" };
		for (String w : week)
			list.add(w);
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK runs from 1 for Sunday to 7, matching the header order, so a month starting
		// on a Wednesday (4) gets 3 blanks.
		int fdw = c.get(Calendar.DAY_OF_WEEK);
		for (int i = 1; i < fdw; i++)
			list.add(null);
		// Taken after the blanks so it points at the last cell before day 1.
		firstDateIndex = list.size() - 1;
		// The real length of the current month, from 28 to 31.
		int lastDate = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 1; i <= lastDate; i++)
			list.add("" + i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkin_addcoin:
			// The dialog closes immediately, but the task still shows its toast and calls the
			// listener when it finishes.
			ci_t = new CheckInTask();
			ci_t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			this.dismiss();
			break;
		case R.id.checkin_closeself:
			this.dismiss();
			break;
		}
	}

	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public String getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private boolean isChecked(int position) {
			// The cell's day number is its position minus firstDateIndex. Header and blank cells
			// give zero or a negative number, which no day-of-month value matches.
			int i = sia.indexOfValue(position - firstDateIndex);
			if (i == -1)
				return false;
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.li_dialog_checkin, null);
			}
			CheckedTextView tv = (CheckedTextView) convertView
					.findViewById(R.id.title);
			tv.setText(getItem(position));
			tv.setChecked(isChecked(position));
			return convertView;
		}
	}

	private class CheckInHistoryTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			Settings settings = new Settings(context);
			try {
				jsonPost.put("uid", settings.getUid());
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("《CheckInHistoryTask》", "JSONException");
				Toast.makeText(context, "网速不给力呀，努力加载中",
						Toast.LENGTH_SHORT).show();
			}
			return HttpUtil
					.postJSON(
							"https://www.app.example/mqscreen/api/checkin/history",
							jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i("《CheckInHistoryTask》", "CheckInHistoryTask result：" + result);
			JSONObject jsonResult;
			try {
				jsonResult = new JSONObject(result);
				// The "result" field picks the branch: success fills the ticks, failure shows the
				// server's msg, and anything else shows the raw response.
				if ("success".equals(jsonResult.optString("result"))) {
					JSONArray array = jsonResult.optJSONArray("data");
					if (array != null) {
						Calendar c = Calendar.getInstance();
						for (int i = 0; i < array.length(); i++) {
							// Each entry is a millisecond timestamp turned into a day of the month
							// in the device's default time zone; the month and year are dropped.
							c.setTimeInMillis(array.getLong(i));
							sia.put(i, c.get(Calendar.DAY_OF_MONTH));
						}
						adapter.notifyDataSetChanged();
					}
				} else if ("failure"
						.equals(jsonResult.optString("result"))) {
					Toast.makeText(context, jsonResult.optString("msg"),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("《CheckInHistoryTask》", "JSONException");
				Toast.makeText(context, "网速不给力呀，努力加载中",
						Toast.LENGTH_SHORT).show();
			} finally {
				// Cleared in finally so it also happens when parsing fails.
				cih_t = null;
			}
		}
	}

	private class CheckInTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... e) {
			JSONObject jsonPost = new JSONObject();
			Settings settings = new Settings(context);
			try {
				jsonPost.put("uid", settings.getUid());
			} catch (JSONException ex) {
				ex.printStackTrace();
				Log.i("《CheckInTask》", "JSONException");
				Toast.makeText(context, "网速不给力呀，努力加载中",
						Toast.LENGTH_SHORT).show();
			}
			return HttpUtil.postJSON(
					"https://www.app.example/mqscreen/api/checkin/do", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// Stays false for failure, unknown results and parse errors, so the listener receives
			// true only on success.
			boolean ispositive = false;
			Log.i("《CheckInTask》", "onPostExecute result：" + result);
			JSONObject jsonResult;
			try {
				jsonResult = new JSONObject(result);
				Toast t = new Toast(context);
				t.setDuration(Toast.LENGTH_SHORT);
				// On failure this layout's text view is replaced by the server's msg; on success
				// it is shown with its own text.
				View v = View.inflate(getContext(), R.layout.add_coin, null);
				t.setView(v);
				t.setGravity(Gravity.CENTER, 0, 0);
				if ("success".equals(jsonResult.optString("result"))) {
					ispositive = true;
					t.show();
				} else if ("failure"
						.equals(jsonResult.optString("result"))) {
					((TextView) v.findViewById(R.id.tv_get_coin)).setText(jsonResult.optString("msg"));
					t.show();
				} else {
					Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("《CheckInTask》", "JSONException");
				Toast.makeText(context, "网速不给力呀，努力加载中",
						Toast.LENGTH_SHORT).show();
			} finally {
				ci_t = null;
			}
			// Called after the finally block, so the listener is notified once for every outcome
			// that reaches here.
			if (listener != null)
				listener.onCheckinResult(ispositive);
		}
	}

	/**
	 * Receives the outcome of a check-in request, whether or not the dialog is still showing.
	 */
	public static interface CheckinListener {
		/**
		 * @param ispositive
		 *            true:签到成功；false:其他情况
		 */
		void onCheckinResult(boolean ispositive);
	}
}
