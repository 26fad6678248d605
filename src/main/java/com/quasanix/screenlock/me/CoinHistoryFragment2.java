/*
 * Shows a pull-to-refresh list of the user's coin records grouped under date headers, fetched from
 * the server ten records at a time. A background task posts a record range, then on the main
 * thread turns the returned array into one flat list: header entries carry only a date, and record
 * entries carry only a remark and a coin amount. The adapter tells the two kinds apart by whether
 * the date is empty and inflates the matching row. The task field doubles as a busy flag: refresh
 * and load-more start a request only when it is null, and the task clears it when it finishes.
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
public class CoinHistoryFragment2 extends Fragment implements XListView.IXListViewListener {

	/**
	 * Position in coinHistory of the most recent date header; each new record's date is compared
	 * against that header to decide whether a new header is needed.
	 */
	private int index;//最後一個分類標題的索引
	/**
	 * Set before each task starts: true asks for the first page and replaces the list, false
	 * appends the next page.
	 */
	private boolean isRefresh = true;// 默认为刷新状态
	private Context context;
	private ProgressDialog pd;// 加载框
	private View view;
	/**
	 * Mixed list of date headers and records in display order, which the adapter and the task both
	 * use on the main thread.
	 */
	private List<GeneralGoods> coinHistory = new ArrayList<GeneralGoods>();// 银元记录及日期标题
	private Adapter adapter;

	private TextView emptyText;
	private XListView xListView;

	private CoinHistoryTask cht;
	/**
	 * Number of date headers now in coinHistory, subtracted from the row count to get how many
	 * real records have been loaded.
	 */
	private int days;//天数

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built only once and kept, so when the fragment's view is created again the
		// existing list and its data are returned unchanged.
		if (view == null) {
			context = getActivity().getApplicationContext();
			view = inflater.inflate(R.layout.fragment_balance2, null);
			emptyText = (TextView) view.findViewById(R.id.empty_text);
			xListView = (XListView) view.findViewById(R.id.xListView);

			emptyText.setText("您还没有银元记录噢");
			xListView.setPullRefreshEnable(true); // 设置可下拉刷新
			xListView.setPullLoadEnable(false); // 设置不可上拉加载
			xListView.setXListViewListener(this);
			xListView.setAdapter(adapter = new Adapter());
			xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
			// 任务为空则开始加载数据
			if (cht == null) {
				// The loading dialog is shown only when the fragment is visible to the user, so a
				// fragment created off-screen loads without it.
				if (getUserVisibleHint()) {
					pd = new ProgressDialog(getActivity());
					pd.setMessage("列表加载中...");
					pd.setCanceledOnTouchOutside(false);
					pd.show();
				}
				cht = new CoinHistoryTask();
				AsyncTaskCompat.executeParallel(cht);

			}

		}
		return view;
	}

	// 创建ItemView
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view is reused only when it is non-null and not a LinearLayout; otherwise a
		// new record row is inflated and its holder is stored as the tag.
		if (convertView != null && !(convertView instanceof LinearLayout)) {// 可复用则取出数据
			holder = (ViewHolder) convertView.getTag();
		} else {// 否则解析布局
			View view = View.inflate(getActivity(), R.layout.item_balance_history, null);
			holder = new ViewHolder();
			view.setTag(holder);
			holder.convertView = view;
			holder.balance = (TextView) view.findViewById(R.id.balance);
			holder.content = (TextView) view.findViewById(R.id.content);
		}
		return holder;
	}

	// 创建dateView
	private ViewHolder createDateView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Same reuse rule as for record rows, except that a RelativeLayout is rejected before a
		// new date row is inflated.
		if (convertView != null && !(convertView instanceof RelativeLayout)) {// 可复用则取出数据
			holder = (ViewHolder) convertView.getTag();
		} else {// 否则解析布局
			View view = View.inflate(getActivity(), R.layout.item_balance_history_date, null);
			holder = new ViewHolder();
			view.setTag(holder);
			holder.convertView = view;
			holder.date = (TextView) view.findViewById(R.id.date);
		}
		return holder;
	}

	// 设置itemView
	private void getItemView(GeneralGoods history, ViewHolder holder) {
		holder.content.setText(history.getTitle());
		holder.balance.setText(history.getIntro());
	}

	// 设置DateView
	private void getDateView(GeneralGoods history, ViewHolder holder) {
		holder.date.setText(history.getCreateTime());
	}

	// 历史记录为空时显示提示文字
	private void judgeEmpty() {
		if (coinHistory.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}
	
	// 刷新
	@Override
	public void onRefresh() {
		// Only one request runs at a time; if one is already in flight, the pull indicator stops
		// at once and that request's result fills the list.
		if (cht == null) {
			isRefresh = true;
			AsyncTaskCompat.executeParallel(cht = new CoinHistoryTask());
		} else {
			xListView.stopRefresh();
		}
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		if (cht == null) {
			isRefresh = false;
			AsyncTaskCompat.executeParallel(cht = new CoinHistoryTask());
		} else {
			xListView.stopLoadMore();
		}
	}

	// 获取银元历史记录
	private class CoinHistoryTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				int start;
				if (isRefresh) {
					start = 1;
				} else {
					// The server range counts records only, so headers are subtracted: 13 rows
					// with 3 headers means 10 records are loaded, and start is 11.
					start = adapter.getCount() - days + 1;
				}
				// Each page asks for ten records, start to end inclusive; the length check on the
				// returned array below depends on this size.
				int end = start + 9;
				jsonPost.put("start", start);
				jsonPost.put("end", end);
				jsonPost.put("uid", new Settings(context).getUid());
			} catch (Exception e) {
				Log.i("《MoneyHistoryTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://www.lockscreen.example/mqscreensec/api/operationRecord/coinHistory", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// Both indicators are stopped whatever the outcome, since either kind of pull may have
			// started this task.
			xListView.stopRefresh();
			xListView.stopLoadMore();
			// 加载框不为空，说明仍在加载列表
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
			// 请求失败
			if (result == null) {
				Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
				judgeEmpty();
				cht = null;
				return;
			}
			try {
				JSONObject jsonResult = new JSONObject(result);
				if ("success".equals(jsonResult.optString("result"))) {
					// A refresh replaces the list, so the header count and the last-header
					// position start over with it.
					if (isRefresh) {
						coinHistory.clear();
						days = 0;
						index = 0;
					}
					JSONArray array = jsonResult.optJSONArray("coinHistory");
					// An empty page means there are no more records, so load-more is turned off;
					// after a refresh this also leaves the list empty and shows the empty text.
					if (array == null || array.length() == 0) {
						if (!isRefresh) {
							Toast.makeText(context, "没有更多数据了噢", Toast.LENGTH_SHORT).show();
						}
						xListView.setPullLoadEnable(false);
						adapter.notifyDataSetChanged();
					} else {
						// The loop compares each record with the header at index, so an empty list
						// first gets a header for the first record's date to compare against.
						if (adapter.getCount() == 0) {
							GeneralGoods gg = new GeneralGoods();
							gg.setCreateTime(array.getJSONObject(0).optString("createTime"));
							index = 0;
							days++;
							coinHistory.add(gg);
						}
						for (int i = 0; i < array.length(); i++) {
							GeneralGoods history = new GeneralGoods();
							JSONObject jsonProduct = array.getJSONObject(i);
							
							String createTime = jsonProduct.optString("createTime");
							// 日期与上一个日期标题不同时插入新的日期标题
							if (!createTime.equals(coinHistory.get(index).getCreateTime())) {
								GeneralGoods gg = new GeneralGoods();
								gg.setCreateTime(createTime);
								index = coinHistory.size();
								days++;
								coinHistory.add(gg);
							}
							history.setTitle(jsonProduct.optString("remark"));
							history.setIntro(jsonProduct.optString("coin"));
							coinHistory.add(history);
						}
						// Fewer than ten records means the last page has been reached; a full page
						// turns load-more on, even if the next page turns out to be empty.
						if (array.length() < 10) {
							xListView.setPullLoadEnable(false);
						} else {
							xListView.setPullLoadEnable(true);
						}
						adapter.notifyDataSetChanged();
					}
				} else if ("noUser".equals(jsonResult.optString("result"))) {
					Toast.makeText(context, "账户异常，请重新登录", Toast.LENGTH_SHORT).show();
					// The account was not recognised, so both pulls are disabled and this list can
					// start no further requests.
					xListView.setPullLoadEnable(false);
					xListView.setPullRefreshEnable(false);
				} else if ("failure".equals(jsonResult.optString("result"))) {
					Toast.makeText(context, "获取失败", Toast.LENGTH_SHORT).show();
				} else {// 网络问题
					Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {// 网络问题
				Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
				Log.i("《CoinHistoryTask》", "onPostExecute");
				e.printStackTrace();
			}
			// Reached after every parsed response, errors included, so the empty text and the busy
			// flag match the final state.
			judgeEmpty();
			cht = null;
		}
	}

	// 适配器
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
			// Header entries are the only ones with a date set, so a non-empty date selects the
			// date row and any other entry gets a record row.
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

	// 内容容器
	private class ViewHolder {
		View convertView;
		TextView date;
		TextView balance;
		TextView content;
	}

}
