/*
 * Lists the user's money history one calendar day at a time, newest first. Each MoneyHistoryTask
 * covers one day: its constructor steps back from the previous task's date, stored in year, month
 * and day, and the request uses that day as both start and end. A day with records adds a header
 * row (a GeneralGoods with only createTime set) followed by one row per record. The adapter picks
 * the row layout by whether createTime is empty. Tasks chain one after another until 15 have been
 * created; scrolling to the end of the list after that starts the next batch of 15 days.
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
public class MoneyHistoryFragment extends Fragment implements AbsListView.OnScrollListener {
	private List<GeneralGoods> moneyHistory = new ArrayList<GeneralGoods>();

	private Adapter adapter;

	/**
	 * year, month and day hold the date of the most recent task; index is 0 until the first task
	 * takes today's date; days counts the tasks created in the current batch.
	 */
	private int year, month, day,index,  days = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_balance, null);
		ListView list = (ListView) view.findViewById(R.id.list);
		list.setOnScrollListener(this);
		list.setAdapter(adapter = new Adapter());
		// Starts the first batch only when nothing is running and no batch has begun; a recreated
		// view keeps the existing list instead of refetching.
		if (mht == null && days == 0) {
			mht = new MoneyHistoryTask();
			AsyncTaskCompat.executeParallel(mht);
		}
		return view;
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return moneyHistory == null ? 0 : moneyHistory.size();
		}

		@Override
		public GeneralGoods getItem(int position) {
			return moneyHistory.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows with no createTime are record rows; rows with a createTime are date headers.
			if (TextUtils.isEmpty(moneyHistory.get(position).getCreateTime())) {
				holder = createItemView(convertView, parent);
				getItemView(getItem(position), holder);
			} else {
				holder = createDateView(convertView, parent);
				getDateView(getItem(position), holder);
			}
			return holder.convertView;
		}

	}

	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The instanceof test decides whether a recycled view can be reused for this row type; a
		// view that fails it is replaced by a fresh inflate carrying its own ViewHolder tag.
		if (convertView == null || convertView instanceof LinearLayout) {
			convertView = View.inflate(getActivity(),
					R.layout.item_balance_history, null);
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
		ViewHolder holder = null;
		if (convertView == null || convertView instanceof RelativeLayout) {
			convertView = View.inflate(getActivity(),
					R.layout.item_balance_history_date, null);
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

	private class ViewHolder {
		View convertView;
		TextView date, balance, content;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int lastposition = view.getLastVisiblePosition();
		// Fires when the last visible position is the adapter's last index; with an empty list
		// both sides are -1, so it also fires then.
		if (lastposition == (adapter == null ? 0 : adapter.getCount()) - 1) {
			// Starts another batch only after the current one has created all 15 tasks and none is
			// running; resetting days to 0 lets the chain run 15 more days.
			if (mht == null && days == 15) {
				days = 0;
				mht = new MoneyHistoryTask();
				AsyncTaskCompat.executeParallel(mht);
			}
			return;
		}
	}

	private MoneyHistoryTask mht;

	@SuppressWarnings("unused")
	private class MoneyHistoryTask extends AsyncTask<Object, Object, String> {
		String date;
		String startDate,endDate;

		public MoneyHistoryTask() {
			// Counted at construction, so days reaches 15 as soon as the fifteenth task is built,
			// and that task's completion does not chain another.
			days++;
			Calendar cal = Calendar.getInstance();
			if(index == 0){
				year = cal.get(Calendar.YEAR);
				month = cal.get(Calendar.MONTH) + 1;
				day = cal.get(Calendar.DATE);
				index ++;
			} else if(day > 1){
				day --;
			} else {
				// step back from the month currently shown, not from today
				cal.set(year, month - 1, 1);
				// When day is 1, the calendar moves to the first of the previous month and day
				// becomes that month's last day; month 3 becomes month 2 with day 28 or 29, and
				// month 1 rolls into month 12 of the previous year.
				cal.add(Calendar.MONTH, -1);
				year = cal.get(Calendar.YEAR);
				month = cal.get(Calendar.MONTH) + 1;
				day = cal.getActualMaximum(Calendar.DAY_OF_MONTH); 
			}
			// Month and day are not zero-padded, so the fifth of March is written year-3-5; the
			// same string is used in the request and as the header text.
			date = new StringBuilder().append(year).append("-").append(month).append("-").append(day).toString();
			
		}

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("uid", new Settings(getActivity()).getUid());
				jsonPost.put("startDate", date);
				// Start and end are the same date, so each request covers a single day.
				jsonPost.put("endDate", date);
			} catch (Exception e) {
				Log.i("《MoneyHistoryTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://www.screenlock-api.example/mqscreensec/api/operationRecord/moneyHistory", jsonPost);
		}

		protected void onPostExecute(String result) {
			if(result == null && getActivity() != null){
				Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				mht = null;
				// A failed request still chains to the next day, so one bad day does not stop the
				// batch.
				if (days < 15) {
					mht = new MoneyHistoryTask();
					AsyncTaskCompat.executeParallel(mht);
				}
				return;
			}
			
			try {
				JSONObject jsonResult = new JSONObject(result);
				if ("success".equals(jsonResult.optString("result"))) {
					JSONArray array = jsonResult.optJSONArray("coinHistory");
					// Days with no records add nothing, not even a header row.
					if (array != null && array.length() != 0) {
						GeneralGoods history = new GeneralGoods();
						history.setCreateTime(date);
						moneyHistory.add(history);
						for (int i = 0; i < array.length(); i++) {
							history = new GeneralGoods();
							JSONObject jsonProduct = array.getJSONObject(i);
							history.setTitle(jsonProduct.optString("remark"));
							history.setIntro(jsonProduct.optString("money"));
							moneyHistory.add(history);
						}
						adapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				if(getActivity() != null){
					Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				} 
				Log.i("《MoneyHistoryTask》", "onPostExecute");
				e.printStackTrace();
			}
			mht = null;
			// Each completed task starts the next day's task until the batch count reaches 15.
			if (days < 15) {
				mht = new MoneyHistoryTask();
				AsyncTaskCompat.executeParallel(mht);
			}
		}
	}
}
