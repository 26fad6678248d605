/*
 * Shows the user's cash record history as a pull-to-refresh list that is fetched ten records at a
 * time from the server and grouped under date headers. onCreateView, onRefresh and onLoadMore each
 * start a MoneyHistoryTask, and the mht field keeps at most one running, because it is set when a
 * task starts and cleared in onPostExecute. The task posts a start and end range, then merges the
 * returned records into moneyHistory, inserting a header entry whenever the creation time changes.
 * The Adapter draws header entries and record entries from that one list, using two row layouts.
 */
package com.quasanix.screenlock.me;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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
public class MoneyHistoryFragment2 extends Fragment implements XListView.IXListViewListener {

	private View view;
	private XListView xListView;
	private TextView emptyText;
	private Context context;
	private MoneyHistoryTask mht;
	private Adapter adapter;
	private ProgressDialog pd;

	/**
	 * Mixed list: header entries carry only a createTime, and record entries only a title (the
	 * remark) and an intro (the money).
	 */
	private List<GeneralGoods> moneyHistory = new ArrayList<GeneralGoods>();
	/**
	 * Chooses between reloading from the first record and appending the next page. Both the
	 * background step and the post-execute step of the running task read it.
	 */
	private boolean isRefresh = true;
	/**
	 * Number of header entries in moneyHistory. It is subtracted from the list size to get the
	 * record count used for paging.
	 */
	private int days;
	/**
	 * Position in moneyHistory of the most recent header, used to decide whether the next record
	 * starts a new date group. It carries over between pages, so a day split across two pages
	 * keeps one header.
	 */
	private int index;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept across calls, so coming back to this fragment reuses the list
		// and does not fetch again.
		if (view == null) {
			context = getActivity().getApplicationContext();
			view = inflater.inflate(R.layout.fragment_balance2, null);

			emptyText = (TextView) view.findViewById(R.id.empty_text);
			xListView = (XListView) view.findViewById(R.id.xListView);
			emptyText.setText("您还没有现金记录噢");
			xListView.setPullRefreshEnable(true);
			xListView.setPullLoadEnable(false);
			xListView.setXListViewListener(this);
			xListView.setAdapter(adapter = new Adapter());
			xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss")
					.format(new Date()));
			if (mht == null) {
				// The progress dialog appears only when the fragment is visible to the user;
				// otherwise the first page loads with no dialog.
				if (getUserVisibleHint()) {
					pd = new ProgressDialog(getActivity());
					pd.setMessage("列表加载中...");
					pd.setCanceledOnTouchOutside(false);
					pd.show();
				}
				AsyncTaskCompat
						.executeParallel(mht = new MoneyHistoryTask());
			}
		}

		return view;
	}

	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled LinearLayout is not reused here, so a fresh record row is inflated instead.
		if (convertView == null || convertView instanceof LinearLayout) {
			convertView = View.inflate(getActivity(),
					R.layout.item_balance_history, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.convertView = convertView;
			holder.balance = (TextView) convertView.findViewById(R.id.balance);
			holder.content = (TextView) convertView.findViewById(R.id.content);
		} else
			holder = (ViewHolder) convertView.getTag();
		return holder;
	}

	private ViewHolder createDateView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled RelativeLayout is not reused here, so a fresh date row is inflated instead.
		if (convertView == null || convertView instanceof RelativeLayout) {
			convertView = View.inflate(getActivity(),
					R.layout.item_balance_history_date, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.convertView = convertView;
			holder.date = (TextView) convertView.findViewById(R.id.date);
		} else
			holder = (ViewHolder) convertView.getTag();
		return holder;
	}

	private void getItemView(GeneralGoods history, ViewHolder holder) {
		holder.content.setText(history.getTitle());
		holder.balance.setText(history.getIntro());
	}

	private void getDateView(GeneralGoods history, ViewHolder holder) {
		holder.date.setText(history.getCreateTime());
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (moneyHistory == null) ? 0 : moneyHistory.size();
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
			// Entries with a createTime are date headers, the rest are records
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

	private void judgeEmpty() {
		if (moneyHistory.size() == 0)
			emptyText.setVisibility(View.VISIBLE);
		else
			emptyText.setVisibility(View.GONE);

	}

	private class ViewHolder {
		TextView date;
		TextView balance;
		TextView content;
		View convertView;
	}

	@Override
	public void onRefresh() {
		// While a task is in flight, a new pull starts nothing and only closes the refresh
		// indicator.
		if (mht == null) {
			isRefresh = true;
			AsyncTaskCompat
					.executeParallel(mht = new MoneyHistoryTask());
		} else
			xListView.stopRefresh();
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss")
				.format(new Date()));
	}

	@Override
	public void onLoadMore() {
		if (mht == null) {
			isRefresh = false;
			AsyncTaskCompat
					.executeParallel(mht = new MoneyHistoryTask());
		} else
			xListView.stopLoadMore();
	}

	private class MoneyHistoryTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... object) {
			int start, end;
			JSONObject jsonPost = new JSONObject();
			try {
				// Date headers are not records, so they are left out of the offset
				if (isRefresh)
					start = 1;
				else
					start = adapter.getCount() - days + 1;
				// Asks for ten positions, start through start + 9, which matches the page-size
				// check in onPostExecute.
				end = start + 9;
				jsonPost.put("start", start);
				jsonPost.put("end", end);
				jsonPost.put("uid", new Settings(context).getUid());
			} catch (Exception e) {
				Log.i("《MoneyHistoryTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			// A null return is handled in onPostExecute as a network failure.
			return HttpUtil.postJSON("https://www.server.example/mqscreensec/api/operationRecord/moneyHistory", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// Both pull indicators are closed, whichever kind of request ran.
			xListView.stopRefresh();
			xListView.stopLoadMore();
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
			if (result == null) {
				Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
				judgeEmpty();
				// Clearing mht lets the next pull start a new task; the other branch does the same
				// at its end.
				mht = null;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						if (isRefresh) {
							// Old data is dropped only after a successful response, so a failed
							// refresh leaves the current list on screen.
							moneyHistory.clear();
							days = 0;
							index = 0;
						}
						JSONArray array = jsonResult
								.optJSONArray("moneyHistory");
						if (array == null || array.length() == 0) {
							if (!isRefresh)
								Toast.makeText(context, "没有更多数据了噢",
										Toast.LENGTH_SHORT).show();
							xListView.setPullLoadEnable(false);
							adapter.notifyDataSetChanged();
						} else {
							// An empty list has no header for index to point at, so one is made
							// from the first record's time before the loop compares against it.
							if (adapter.getCount() == 0) {
								GeneralGoods gg = new GeneralGoods();
								gg.setCreateTime(array.getJSONObject(0)
										.optString("createTime"));
								index = 0;
								days++;
								moneyHistory.add(gg);
							}
							for (int i = 0; i < array.length(); i++) {
								GeneralGoods history = new GeneralGoods();
								JSONObject jsonProduct = array.getJSONObject(i);
								String createTime = jsonProduct
										.optString("createTime");
								// Example: records timed A, A, B give header A, two records,
								// header B and one record. index then points at header B, and days
								// is 2.
								if (!createTime.equals(moneyHistory.get(index)
										.getCreateTime())) {
									GeneralGoods gg = new GeneralGoods();
									gg.setCreateTime(createTime);
									index = moneyHistory.size();
									days++;
									moneyHistory.add(gg);
								}
								history.setTitle(jsonProduct
										.optString("remark"));
								history.setIntro(jsonProduct
										.optString("money"));
								moneyHistory.add(history);
							}
							// A page shorter than ten means the server has no more records, so
							// load-more is turned off; a full page leaves it on.
							if (array.length() < 10) {
								xListView.setPullLoadEnable(false);
							} else {
								xListView.setPullLoadEnable(true);
							}
							adapter.notifyDataSetChanged();
						}
					} else if ("noUser".equals(jsonResult.optString("result"))) {
						Toast.makeText(context, "账户异常，请重新登录",
								Toast.LENGTH_SHORT).show();
						// An account error turns off both pulls and leaves the list as it is.
						xListView.setPullLoadEnable(false);
						xListView.setPullRefreshEnable(false);
					} else if ("failure".equals(jsonResult.optString("result"))) {
						Toast.makeText(context, "获取失败", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT)
							.show();
					Log.i("《CoinHistoryTask》", "onPostExecute");
					e.printStackTrace();
				}

				// Runs for every parsed response, error branches included, so the empty text
				// always follows the list contents.
				judgeEmpty();
				mht = null;
			}
		}
	}

}
