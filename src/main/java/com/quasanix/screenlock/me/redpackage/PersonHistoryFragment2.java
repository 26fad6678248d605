/*
 * Shows the user's records as a pull-to-refresh list fetched from a server endpoint in windows of
 * ten positions. A MoneyHistoryTask posts a start/end window with the user id from Settings. Its
 * onPostExecute turns the returned JSON array into one flat list in which date header rows are
 * interleaved with record rows, and the Adapter picks a row layout for each entry. The mht field
 * is the in-flight guard: it is set when a task starts and cleared when one finishes, and
 * onRefresh and onLoadMore start a new task only while it is null. isRefresh, days and index are
 * state shared between the task and those callbacks.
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
public class PersonHistoryFragment2 extends Fragment implements XListView.IXListViewListener {

	/**
	 * Inflated once and kept across onCreateView calls, so a recreated view hierarchy gets the
	 * same list back and does not start a second load.
	 */
	private View view;
	private TextView emptyText;
	/**
	 * The task currently loading, or null when idle; both exits of onPostExecute null it, and that
	 * is what lets the next refresh or load-more start.
	 */
	private MoneyHistoryTask mht;

	/**
	 * Rows in display order: a date header, which has only createTime set, then the records
	 * sharing that drawtime, then the next header. Records never get a createTime, which is how
	 * getView tells the two kinds apart.
	 */
	private List<GeneralGoods> moneyHistory = new ArrayList<GeneralGoods>();
	private XListView xListView;
	private Adapter adapter;
	private ProgressDialog pd;
	/**
	 * True for the first load or a pull-to-refresh, which replaces the list from position 1; false
	 * for load-more, which appends. It is set before each task starts and read in both
	 * doInBackground and onPostExecute.
	 */
	private boolean isRefresh = true;
	/**
	 * days counts the header rows in moneyHistory, so the number of records is getCount() - days;
	 * index is the position of the latest header, the one each new record's drawtime is compared
	 * against.
	 */
	private int days, index;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_favorites2, null);
			emptyText = (TextView) view.findViewById(R.id.empty_text);
			xListView = (XListView) view.findViewById(R.id.xListView);
			emptyText.setText("您还没有红包记录噢");
			xListView.setPullRefreshEnable(true);
			xListView.setPullLoadEnable(false);
			xListView.setXListViewListener(this);
			xListView.setAdapter(adapter = new Adapter());
			xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));

			if (mht == null) {
				// The dialog is shown only when getUserVisibleHint() is true, but the load starts
				// either way.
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

	private class MoneyHistoryTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();

			try {

				int start = 0;
				int end = 0;

				// date header rows (counted in days) are not records on the server
				if (isRefresh) {
					start = 1;
				} else {
					// The next window starts after the records already shown. For example, 13 rows
					// holding 3 headers means 10 records, so start = 13 - 3 + 1 = 11 and end = 20.
					start = adapter.getCount() - days + 1;
				}
				// A window of ten positions, matching the page size of 10 that onPostExecute uses
				// to decide whether more pages exist.
				end = start + 9;

				jsonPost.put("start", start);
				jsonPost.put("end", end);
				jsonPost.put("userid", new Settings(getActivity()).getUid());

			} catch (Exception e) {
				Log.i("《MoneyHistoryTask》", "doInBackground");
				e.printStackTrace();
				// Returning null sends onPostExecute down its network-error path.
				return null;
			}

			return HttpUtil.postJSON("https://www.screenlock.example/mqscreensec/api/draw/allRecord", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {

			// Both spinners are stopped, whichever gesture started the task.
			xListView.stopRefresh();
			xListView.stopLoadMore();
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}

			// The early exit also needs an attached activity; with a null result and no activity,
			// the code falls through to the parsing below.
			if (result == null && getActivity() != null) {
				Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				judgeEmpty();
				mht = null;
				return;
			}

			try {

				JSONObject jsonResult = new JSONObject(result);

				if ("success".equals(jsonResult.optString("result"))) {

					// Only a successful response clears the old rows and counters; other results
					// leave the list as it was.
					if (isRefresh) {
						moneyHistory.clear();
						days = 0;
						index = 0;
					}

					JSONArray array = jsonResult.optJSONArray("drrListJson");

					if (array != null && array.length() != 0) {
						// entries that only carry a create time act as date headers
						if (adapter.getCount() == 0) {
							JSONObject jsonProduct = array.getJSONObject(0);

							GeneralGoods gg = new GeneralGoods();
							gg.setCreateTime(jsonProduct.optString("drawtime"));

							index = 0;
							days++;

							moneyHistory.add(gg);
						}
						for (int i = 0; i < array.length(); i++) {

							GeneralGoods history = new GeneralGoods();
							JSONObject jsonProduct = array.getJSONObject(i);

							String createTime = jsonProduct.optString("drawtime");
							// A new header is added whenever a record's drawtime differs from the
							// latest header. For example, drawtimes A, A, B yield rows hA, r, r,
							// hB, r, with index moving to 3 and days to 2. On load-more, the first
							// record stays under the last header if its date matches.
							if (!createTime.equals(moneyHistory.get(index).getCreateTime())) {
								GeneralGoods gg = new GeneralGoods();
								gg.setCreateTime(createTime);

								index = moneyHistory.size();
								days++;

								moneyHistory.add(gg);
							}

							history.setTitle(jsonProduct.optString("type"));
							history.setIntro(jsonProduct.optString("money"));
							moneyHistory.add(history);

						}
						// This counts only the records of the page just received.
						if (array.length() < 10) {
							// A page of fewer than 10 records means the server had no full page
							// left, so load-more is switched off.
							xListView.setPullLoadEnable(false);
						} else {
							xListView.setPullLoadEnable(true);
						}
						adapter.notifyDataSetChanged();

					} else {
						// An empty page after a refresh shows no toast; judgeEmpty shows the empty
						// label instead.
						if (!isRefresh && getActivity() != null) {
							Toast.makeText(getActivity(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
						}
						xListView.setPullLoadEnable(false);
						adapter.notifyDataSetChanged();
					}

				} else if ("norecord".equals(jsonResult.optString("result"))) {
					if (!isRefresh && getActivity() != null) {
						Toast.makeText(getActivity(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
					}
					xListView.setPullLoadEnable(false);
				} else if ("noUser".equals(jsonResult.optString("result"))) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "账户异常，请重新登录", Toast.LENGTH_SHORT).show();
					}
					// The account was rejected, so both pull gestures are disabled.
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

			} catch (Exception e) {
				// 异常
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				}
				Log.i("《MoneyHistoryTask》", "onPostExecute");
				e.printStackTrace();
			}

			// Runs after every parse outcome so that the empty label follows the list.
			judgeEmpty();
			mht = null;
		}
	}

	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled LinearLayout is taken to be a date row and is replaced. Any other recycled
		// view is reused through its tagged holder, so this relies on date rows being
		// LinearLayouts.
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

		// This mirrors createItemView: a recycled RelativeLayout is replaced, and any other view
		// is reused as a date row.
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

	/**
	 * Counts header rows too, so the label shows only when the list has no rows at all.
	 */
	private void judgeEmpty() {
		if (moneyHistory.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh() {
		if (mht == null) {
			isRefresh = true;
			AsyncTaskCompat.executeParallel(mht = new MoneyHistoryTask());
		} else {
			// A task is already running, so this pull only ends its spinner and no new request is
			// made.
			xListView.stopRefresh();
		}
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}

	@Override
	public void onLoadMore() {
		if (mht == null) {
			isRefresh = false;
			AsyncTaskCompat.executeParallel(mht = new MoneyHistoryTask());
		} else {
			xListView.stopLoadMore();
		}
	}

	/**
	 * One holder serves both row types: item rows fill balance and content, date rows fill date,
	 * and the unused fields stay null.
	 */
	private class ViewHolder {
		View convertView;
		TextView balance;
		TextView content;
		TextView date;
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
		public long getItemId(final int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// An empty createTime marks a record row; anything else is a date header.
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

}
