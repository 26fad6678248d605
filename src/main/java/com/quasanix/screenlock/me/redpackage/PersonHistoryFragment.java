/*
 * Lists the user's red-package records page by page, grouping consecutive records under date
 * header rows. MoneyHistoryTask posts a start/end range and the user id, then appends the returned
 * records to moneyHistory. It inserts a header row whenever drawtime changes. The adapter shows
 * rows with a non-empty create time as headers and the rest as records. The first page loads when
 * the view is created, and later pages load when scrolling stops on the last row. mht blocks
 * overlapping loads, and canLoadMore turns false once the server reports no more records.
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class PersonHistoryFragment extends Fragment implements AbsListView.OnScrollListener {
	/**
	 * Mixed list: header rows carry only a create time, and record rows carry a title and intro
	 * with no create time.
	 */
	private List<GeneralGoods> moneyHistory;
	private Adapter adapter;
	/**
	 * Non-null while a page request is in flight; it is reset once the response has been handled.
	 */
	private MoneyHistoryTask mht;
	/**
	 * Count of header rows in moneyHistory, subtracted from the row count to get the number of
	 * records already loaded for paging.
	 */
	private int days;
	/**
	 * Position of the most recent header row, so each incoming record's drawtime can be compared
	 * with that header's date.
	 */
	private int index;
	private boolean canLoadMore;

	public PersonHistoryFragment() {
		index = 0;
		days = 0;
		canLoadMore = true;
		moneyHistory = new ArrayList<GeneralGoods>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_balance, null);
		ListView list = (ListView) view.findViewById(R.id.list);
		list.setOnScrollListener(this);
		list.setAdapter(adapter = new Adapter());

		// A recreated view starts a load only if none is running and the end of the data has not
		// been reached.
		if (mht == null && canLoadMore) {
			mht = new MoneyHistoryTask();
			AsyncTaskCompat.executeParallel(mht);
		}
		return view;
	}

	private class ViewHolder {
		View convertView;
		TextView date;
		TextView balance;
		TextView content;
	}

	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled LinearLayout is not reused for a record row and is replaced by a newly
		// inflated item layout; any other recycled view supplies its holder from the tag.
		if (convertView == null || convertView instanceof LinearLayout) {
			convertView = View.inflate(getActivity(), R.layout.item_balance_history, null);
			convertView.setTag((holder = new ViewHolder()));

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
		// Same recycling rule for header rows: a recycled RelativeLayout is discarded and the date
		// layout is inflated instead.
		if (convertView == null || convertView instanceof RelativeLayout) {
			convertView = View.inflate(getActivity(), R.layout.item_balance_history_date, null);
			convertView.setTag((holder = new ViewHolder()));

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
			// An empty create time marks a record row, and a non-empty one marks a date header.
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

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page is requested only when the last visible row is the final adapter row, no
		// request is running and more data remains.
		int lastposition = view.getLastVisiblePosition();
		// 滑到最后一条时，加载下一页数据
		if (lastposition == (adapter == null ? 0 : adapter.getCount()) - 1 && mht == null && canLoadMore) {
			mht = new MoneyHistoryTask();
			AsyncTaskCompat.executeParallel(mht);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

	@Override
	public void onDestroyView() {
		// Dismisses the progress dialog before the view goes away so it does not outlive its
		// window. Clearing pd makes onPostExecute skip its own dismiss.
		if (mht != null && mht.pd != null) {
			mht.pd.dismiss();
			mht.pd = null;
		}
		super.onDestroyView();
	}

	private class MoneyHistoryTask extends AsyncTask<Object, Object, String> {
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(getActivity());
			pd.setMessage("加载中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			try {
				int start;
				int count = adapter.getCount();
				// An empty list means a first load: the request starts from record 1 and any stale
				// rows are dropped.
				if (count == 0) {
					start = 1;
					moneyHistory.clear();
				} else {
					// 列表中含有日期标题行，需扣除
					start = count - days + 1;
				}
				// Each request covers ten records, inclusive. Example: the first page returns 10
				// records over 2 dates, leaving 12 rows with days = 2, so the next request is
				// start = 12 - 2 + 1 = 11 and end = 20.
				int end = start + 9;
				jsonPost.put("start", start);
				jsonPost.put("end", end);
				jsonPost.put("userid", new Settings(getActivity()).getUid());
			} catch (Exception e) {
				Log.i("《MoneyHistoryTask》", "doInBackground");
				e.printStackTrace();
				// A null result makes onPostExecute show the network-failure toast and release
				// mht.
				return null;
			}
			return HttpUtil.postJSON("https://api.lockscreen.example/mqscreensec/api/draw/allRecord", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}

			if (result == null && getActivity() != null) {
				Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				mht = null;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray array = jsonResult.optJSONArray("drrListJson");
						if (array == null || array.length() == 0) {
							canLoadMore = false;
							if (getActivity() != null) Toast.makeText(getActivity(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
						} else {
							// On the first page, a header for the first record's date is added up
							// front, so the loop's comparison at index 0 has a header to check
							// against.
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
								// A new header is added only when the date changes from the last
								// header's. Because index carries over between pages, a page that
								// continues the same date keeps adding under the existing header.
								if (!(createTime.equals(moneyHistory.get(index).getCreateTime()))) {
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
							// Notifies the list after the whole page is appended, so the adapter
							// count and days stay consistent for the next start calculation.
							adapter.notifyDataSetChanged();
						}
					} else {
						// "norecord" also stops paging. The other failures leave canLoadMore set,
						// so a later scroll can retry.
						if ("norecord".equals(jsonResult.optString("result"))) {
							canLoadMore = false;
							if (getActivity() != null) Toast.makeText(getActivity(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
						} else if ("noUser".equals(jsonResult.optString("result"))) {
							if (getActivity() != null) Toast.makeText(getActivity(), "账户异常，请重新登录", Toast.LENGTH_SHORT).show();
						} else if ("failure".equals(jsonResult.optString("result"))) {
							if (getActivity() != null) Toast.makeText(getActivity(), "获取失败", Toast.LENGTH_SHORT).show();
						} else {
							if (getActivity() != null) Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					if (getActivity() != null) Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《MoneyHistoryTask》", "onPostExecute");
					e.printStackTrace();
				}
				// Released after the response is handled, so the next scroll to the end can
				// request another page.
				mht = null;
			}
		}
	}
}
