/*
 * Loads the user's coin history one day at a time, walking backwards from today, with one request
 * per day. Each finished request starts the next one until 15 days have been requested. After
 * that, scrolling to the last row starts another batch of 15. Every day that has records adds a
 * date header row followed by one row per record, and the adapter picks the row layout by whether
 * createTime is empty. The day counter, the year/month/day cursor, index and cht are shared
 * between the fragment, the scroll listener and the task chain.
 */
package com.quasanix.screenlock.me;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.GeneralGoods;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class CoinHistoryFragment extends Fragment implements AbsListView.OnScrollListener {
	/**
	 * A mixed list: header entries carry only createTime, while record entries carry title
	 * (remark) and intro (coin) with an empty createTime.
	 */
	private List<GeneralGoods> coinHistory = new ArrayList<GeneralGoods>();
	
	private Adapter adapter;

	/**
	 * days counts the tasks created in the current batch (1 to 15). year/month/day hold the date
	 * most recently requested, and day stays 0 until the first task has set it.
	 */
	private int days = 0, year, month, day;
	
	/**
	 * Stays 0 until the first task seeds the cursor with today's date; after that, each new task
	 * steps back one day.
	 */
	private int index = 0;

	/**
	 * Non-null while a request is in flight; it is cleared in onPostExecute, so the scroll handler
	 * and onCreateView can tell whether loading is idle.
	 */
	private CoinHistoryTask cht;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View balance = inflater.inflate(R.layout.fragment_balance, null);
		ListView list = (ListView) balance.findViewById(R.id.list);
		list.setOnScrollListener(this);
		list.setAdapter(adapter = new Adapter());
		// When the view is recreated, loading is not restarted if a task is running or a day has
		// already been requested; the existing rows in coinHistory appear through the new adapter.
		if (cht == null && day == 0) {
			AsyncTaskCompat.executeParallel(cht = new CoinHistoryTask());
		}
		return balance;
	}

	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return coinHistory == null ? 0 : coinHistory.size();
		}

		@Override
		public GeneralGoods getItem(int position) {
			return coinHistory.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// An empty createTime marks a record row, and a non-empty one marks a date header.
			if (TextUtils.isEmpty(coinHistory.get(position).getCreateTime())) {
				holder = createItemView(convertView, parent);
				getItemView(getItem(position), holder);
			} else {
				holder = createDateView(convertView, parent);
				getDateView(getItem(position), holder);
			}
			return holder.convertView;
		}
	}

	private class ViewHolder {
		View convertView;
		TextView balance;
		TextView date;
		TextView content;
	}

	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A LinearLayout convertView is treated as a recycled date row and replaced, while any
		// other non-null view is reused as a record row, so this relies on the item layout's root
		// not being a LinearLayout.
		if (convertView == null || convertView instanceof LinearLayout) {
			convertView = View.inflate(getActivity(), R.layout.item_balance_history, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.convertView = convertView;
			holder.balance = (TextView) convertView.findViewById(R.id.balance);
			holder.content = (TextView) convertView.findViewById(R.id.content);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}

	private ViewHolder createDateView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The mirror of createItemView: a RelativeLayout convertView is treated as a recycled
		// record row and replaced.
		if (convertView == null || convertView instanceof RelativeLayout) {
			convertView = View.inflate(getActivity(), R.layout.item_balance_history_date, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.convertView = convertView;
			holder.date = (TextView) convertView.findViewById(R.id.date);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}

	private void getItemView(GeneralGoods history, ViewHolder holder) {
		holder.content.setText(history.getTitle());
		holder.balance.setText(history.getIntro());
	}

	private void getDateView(GeneralGoods history, ViewHolder holder) {
		holder.date.setText(history.getCreateTime());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int lastposition = view.getLastVisiblePosition();
		// Only when the last visible row is the last adapter row does scrolling try to load more.
		if (lastposition == (adapter == null ? 0 : adapter.getCount()) - 1) {
			// A new batch starts only once the previous one has requested all 15 days and no task
			// is running; days goes back to 0 because the constructor increments it to 1.
			if (cht == null && days == 15) {
				days = 0;
				AsyncTaskCompat.executeParallel(cht = new CoinHistoryTask());
			} 
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	private class CoinHistoryTask extends AsyncTask<Object, Object, String> {
		private String date, startDate, endDate;

		public CoinHistoryTask() {
			// Counting in the constructor means days counts tasks created, not requests completed.
			days++;

			Calendar cal = Calendar.getInstance();
			if (index == 0) {
				year = cal.get(Calendar.YEAR);
				month = cal.get(Calendar.MONTH) + 1;
				day = cal.get(Calendar.DATE);
				index++;
			} else {
				// Within a month, the cursor just moves back one day; for example, day 5 becomes
				// day 4.
				if (day > 1) {
					day--;
				} else {
					// step back one month from the month currently being loaded
					cal.set(year, month - 1, 1);
					cal.add(Calendar.MONTH, -1);
					year = cal.get(Calendar.YEAR);
					month = cal.get(Calendar.MONTH) + 1;
					day = cal.getActualMaximum(Calendar.DATE);
				}
			}
			// The date is not zero-padded (month 3, day 5 gives year-3-5) and is sent as both
			// start and end date, so each request covers exactly one day.
			date = new StringBuilder().append(year).append("-").append(month).append("-").append(day).toString();
		}

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("uid", new Settings(getActivity()).getUid());
				jsonPost.put("startDate", date);
				jsonPost.put("endDate", date);
			} catch (Exception e) {
				Log.i("《CoinHistoryTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://www.screenlock.example/mqscreensec/api/operationRecord/coinHistory", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null && getActivity() != null) {
				Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray array = jsonResult.optJSONArray("coinHistory");
						// A day with no records adds nothing, not even a header, so empty days do
						// not appear in the list.
						if (array != null && array.length() != 0) {
							JSONObject jsonProduct;
							GeneralGoods product;
							GeneralGoods history = new GeneralGoods();
							history.setCreateTime(date);
							coinHistory.add(history);
							for (int i = 0; i < array.length(); i++) {
								product = new GeneralGoods();
								jsonProduct = array.getJSONObject(i);
								product.setTitle(jsonProduct.optString("remark"));
								product.setIntro(jsonProduct.optString("coin"));
								coinHistory.add(product);
							}
							// The header and that day's records are appended to the end of the
							// list, so days appear newest first.
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					}
					Log.i("《CoinHistoryTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
			// cht is cleared before chaining so the scroll handler sees the loader as idle once
			// the batch ends; the chain continues to 15 days whether this request succeeded or
			// failed.
			cht = null;
			if (days < 15) {
				AsyncTaskCompat.executeParallel(cht = new CoinHistoryTask());
			}
		}
	}
}
