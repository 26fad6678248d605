/*
 * Shows a paged list of records fetched from a server, each group headed by a date row.
 * onCreateView inflates the layout once and starts the first load. Pull-to-refresh and load-more
 * each start a MoneyHistoryTask, but only while no task is running. The task sends a start/end
 * range in the background. onPostExecute then parses the reply into moneyHistory, adding a header
 * entry whenever drawTime changes, and refreshes the adapter. The fields moneyHistory, days,
 * index, isRefresh and mht carry state between requests.
 */
package com.quasanix.screenlock.me.redpackage;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.GeneralGoods;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class SubordinateHistoryFragment2 extends Fragment implements XListView.IXListViewListener {
	/**
	 * Cached so that a later onCreateView call returns the same view, and setup plus the first
	 * load run once per fragment instance.
	 */
	private View view;
	private XListView xListView;
	private TextView emptyText;
	private ProgressDialog pd;
	
	/**
	 * Non-null while a request is in flight, and reset to null at the end of onPostExecute;
	 * onRefresh and onLoadMore check it so that only one task runs at a time.
	 */
	private MoneyHistoryTask mht;
	
	/**
	 * True means request from offset 1 and replace the list on success; false means request the
	 * next page and append to it.
	 */
	private boolean isRefresh = true;
	
	/**
	 * Mixed list: a header entry has only createTime set, while a record entry has title and intro
	 * set and an empty createTime.
	 */
	private List<GeneralGoods> moneyHistory = new ArrayList<GeneralGoods>();
	
	private Adapter adapter;
	/**
	 * Count of header entries in moneyHistory; subtracted from the row count to get the number of
	 * real records.
	 */
	private int days;
	/**
	 * Position in moneyHistory of the most recently added header, whose time each incoming record
	 * is compared with.
	 */
	private int index;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_favorites2, null);
			emptyText = (TextView) view.findViewById(R.id.empty_text);
			xListView = (XListView) view.findViewById(R.id.xListView);
			
			emptyText.setText("您还没有提成记录噢");
			xListView.setPullRefreshEnable(true);
			xListView.setPullLoadEnable(false);
			xListView.setXListViewListener(this);
			xListView.setAdapter(adapter = new Adapter());
			xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
			
			// The progress dialog appears only when the fragment is visible to the user, but the
			// fetch starts either way.
			if (mht == null) {
				if (getUserVisibleHint()) {
					pd = new ProgressDialog(getActivity());
					pd.setMessage("列表加载中...");
					pd.setCanceledOnTouchOutside(false);
					pd.show();
				}
				
				AsyncTaskCompat.executeParallel(mht = new MoneyHistoryTask());
			}
		}
		
		return view;
	}
	
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// The adapter declares no view types, so a recycled view may be either kind; one with a
		// LinearLayout root is not reused here and a new row is inflated.
		if (convertView == null || convertView instanceof LinearLayout) {
			View view =  View.inflate(getActivity(), R.layout.item_balance_history, null);
			holder = new ViewHolder();
			
			view.setTag(holder);
			holder.convertView = view;
			holder.balance = (TextView) view.findViewById(R.id.balance);
			holder.content = (TextView) view.findViewById(R.id.content);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		return holder;
	}
	
	/**
	 * Mirrors createItemView: a recycled view with a RelativeLayout root is not reused as a date
	 * row.
	 */
	private ViewHolder createDateView(View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null || convertView instanceof RelativeLayout) {
			View view = View.inflate(getActivity(), R.layout.item_balance_history_date, null);
			holder = new ViewHolder();
			
			view.setTag(holder);
			holder.convertView = view;
			holder.date = (TextView) view.findViewById(R.id.date);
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
	
	/**
	 * Runs after every request, so the empty message tracks moneyHistory even when the request
	 * fails.
	 */
	private void judgeEmpty() {
		if (moneyHistory.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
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
			ViewHolder holder;
			
			// Record rows carry no create time; date header rows do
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
	
	private class ViewHolder {
		View convertView;
		TextView date;
		TextView content;
		TextView balance;
	}
	
	private class MoneyHistoryTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			
			try {
				int start, end;
				
				if (isRefresh) {
					start = 1;
				} else {
					// Skip the date header rows when computing the next record offset
					start = adapter.getCount() - days + 1;
				}
				
				// Asks for ten records. For example, with 2 headers and 10 records loaded,
				// getCount is 12, so start = 12 - 2 + 1 = 11 and end = 20.
				end = start + 9;
				
				jsonPost.put("start", start);
				jsonPost.put("end", end);
				jsonPost.put("userid", new Settings(getActivity()).getUid());
			} catch (Exception ex) {
				Log.i("《MoneyHistoryTask》", "doInBackground");
				ex.printStackTrace();
				// A null return sends onPostExecute down the network-failure path.
				return null;
			}
			
			String httpSite = "https://www.screenlock-service.example/mqscreensec/api/draw/getInvateMoney";
			return HttpUtil.postJSON(httpSite, jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// Both indicators are stopped whichever gesture started the task.
			xListView.stopRefresh();
			xListView.stopLoadMore();
			
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
			
			// A null result means the request failed: the message is shown, the list is left
			// unchanged and the guard is cleared early.
			if (result == null && getActivity() != null) {
				Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				
				judgeEmpty();
				mht = null;
				return;
			}
			
			try {
				JSONObject jsonResult = new JSONObject(result);
				
				// The list is cleared only on success, so a refresh that fails keeps the rows
				// already shown.
				if ("success".equals(jsonResult.optString("result"))) {
					if (isRefresh) {
						moneyHistory.clear();
						
						days = 0;
						index = 0;
					}
					
					JSONArray array = jsonResult.optJSONArray("drrListJson");
					
					if (array == null || array.length() == 0) {
						if (!isRefresh) {
							if (getActivity() != null) {
								Toast.makeText(getActivity(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
							}
						}
						
						xListView.setPullLoadEnable(false);
						adapter.notifyDataSetChanged();
					} else {
						// On an empty list, a header for the first record's time is added first,
						// so index 0 points at a header before the loop compares against it.
						if (adapter.getCount() == 0) {
							JSONObject jsonProduct = array.getJSONObject(0);
							
							GeneralGoods gg = new GeneralGoods();
							gg.setCreateTime(jsonProduct.optString("drawTime"));
							
							index = 0;
							days++;
							moneyHistory.add(gg);
						}
						
						for (int i = 0; i < array.length(); i++) {
							GeneralGoods history = new GeneralGoods();
							JSONObject jsonProduct = array.getJSONObject(i);
							
							String createTime = jsonProduct.optString("drawTime");
							
							// A new header is added whenever drawTime differs from the last
							// header's time. For example, the times A, A, B give header A, record,
							// record, header B, record. Because index survives between pages, a
							// next page starting with time B continues under the existing B
							// header.
							if (!createTime.equals(moneyHistory.get(index).getCreateTime())) {
								GeneralGoods gg = new GeneralGoods();
								gg.setCreateTime(createTime);
								
								index = moneyHistory.size();
								days++;
								moneyHistory.add(gg);
							}
							
							history.setTitle(jsonProduct.optString("subNickname"));
							history.setIntro(jsonProduct.optString("sirGetMoney"));
							
							moneyHistory.add(history);
						}
						
						// A page shorter than the ten requested is treated as the last one, so
						// load-more is turned off.
						if (array.length() < 10) {
							xListView.setPullLoadEnable(false);
						} else {
							xListView.setPullLoadEnable(true);
						}
						
						adapter.notifyDataSetChanged();
					}
				} else if ("norecord".equals(jsonResult.optString("result"))) {
					if (!isRefresh) {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
						}
					}
					
					// This branch neither clears the list nor notifies the adapter, even on a
					// refresh, so the rows already shown stay visible.
					xListView.setPullLoadEnable(false);
				} else if ("noUser".equals(jsonResult.optString("result"))) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "账户异常，请重新登录", Toast.LENGTH_SHORT).show();
					}
					
					// Both gestures are turned off, so no further request can start from this
					// list.
					xListView.setPullLoadEnable(false);
					xListView.setPullRefreshEnable(false);
				} else if ("failure".equals(jsonResult.optString("result"))) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "获取失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception ex) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				}
				
				Log.i("《MoneyHistoryTask》", "onPostExecute");
				ex.printStackTrace();
			}
			
			judgeEmpty();
			// Clearing the guard lets the next refresh or load-more gesture start a task.
			mht = null;
		}
		
	}

	@Override
	public void onRefresh() {
		// While a task is running, the gesture is dropped and its spinner stopped; the refresh
		// time below is updated in both cases.
		if (mht == null) {
			isRefresh = true;
			AsyncTaskCompat.executeParallel(mht = new MoneyHistoryTask());
		} else {
			xListView.stopRefresh();
		}
		
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}

	@Override
	public void onLoadMore() {
		// Same guard as onRefresh; isRefresh is set only when a new task actually starts, so a
		// running task's mode is never changed.
		if (mht == null) {
			isRefresh = false;
			AsyncTaskCompat.executeParallel(mht = new MoneyHistoryTask());
		} else {
			xListView.stopLoadMore();
		}
	}
}
