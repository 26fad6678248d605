/*
 * Shows a swipe-to-refresh list of system notices loaded from the server, and opens
 * NoticeDetailActivity with a notice's time and title when tapped. onCreateView inflates a fresh
 * view every time and calls onRefresh, which starts a GetNoticeTask while hasMore is true. Each
 * task replaces the shared notices list on a successful response and then sets hasMore to false,
 * so later refreshes only stop the spinner and show a toast. onDestroyView dismisses the latest
 * task's dialog so it does not outlive the view.
 */
package com.quasanix.screenlock.notice;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class SystemNoticeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener {

	private List<Notice> notices = new ArrayList<Notice>();
	private Adapter adapter;
	/**
	 * Starts true and turns false once a response reaches the success or non-success branch. A
	 * null result, or a parse exception before that point, leaves it true so the next refresh
	 * tries again.
	 */
	private boolean hasMore = true;

	private SwipeRefreshLayout swipe;

	/**
	 * Holds the most recently started task, and onDestroyView reaches its dialog through this
	 * field.
	 */
	private GetNoticeTask task;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_favorites, null);

		swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
		swipe.setOnRefreshListener(this);

		ListView list = (ListView) view.findViewById(R.id.list);
		list.setOnItemClickListener(this);
		list.setAdapter(adapter = new Adapter());

		// Starts the load at once, without waiting for a swipe; if hasMore is already false it
		// only shows the no-more-data toast.
		onRefresh();

		return view;
	}

	@Override
	public void onDestroyView() {
		// Nulling the task's dialog makes onPostExecute skip its dismiss when the response arrives
		// after the view is gone.
		if (task != null && task.pd != null) {
			task.pd.dismiss();
			task.pd = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
		// A plain ListView has no extra rows here, so the position indexes notices directly.
		intent.putExtra("date", notices.get(position).time);
		intent.putExtra("title", notices.get(position).title);
		getActivity().startActivity(intent);
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return notices == null ? 0 : notices.size();
		}

		@Override
		public Notice getItem(int position) {
			return notices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = createItemView(convertView, parent);
			getItemView(getItem(position), holder);

			return holder.convertView;
		}
	}

	private class ViewHolder {

		View convertView;
		TextView intro;
	}

	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(getActivity(), R.layout.item_notice_push, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.convertView = convertView;
			holder.intro = (TextView) convertView.findViewById(R.id.intro);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		return holder;
	}

	private void getItemView(Notice notice, ViewHolder holder) {
		holder.intro.setText(notice.title);
	}

	private class Notice {

		String title;
		String time;
	}

	private class GetNoticeTask extends AsyncTask<Object, Object, JSONObject> {

		private ProgressDialog pd;

		@Override
		protected JSONObject doInBackground(Object... params) {

			// Any failure to fetch or parse is logged and turned into null, which onPostExecute
			// reports with the network toast.
			try {
				String result = HttpUtil.getJSON("https://www.lockscreen.example/screensec/api/notice/list");
				return new JSONObject(result);
			} catch (Exception e) {
				Log.i("《GetNoticeTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPreExecute() {
			// Each task shows its own dialog, which onPostExecute or onDestroyView dismisses.
			pd = new ProgressDialog(getActivity());
			pd.setMessage("列表加载中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			if (swipe != null) {
				swipe.setRefreshing(false);
			}

			if (pd != null) {
				pd.dismiss();
				pd = null;
			}

			if (result == null && getActivity() != null) {
				Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				String success = result.optString("result");
				if ("success".equals(success)) {

					// 更新公告列表
					notices.clear();

					JSONArray array = result.optJSONArray("data");
					// An empty or missing data array leaves the list cleared and ends loading; it
					// calls notifyDataSetChanged here because the return skips the one below.
					if (array == null || array.length() == 0) {
						hasMore = false;
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
						}
						adapter.notifyDataSetChanged();
						return;
					}
					for (int i = 0; i < array.length(); i++) {
						Notice notice = new Notice();
						notice.title = array.getJSONObject(i).optString("title");
						// Keeps the first 16 characters of the time string, so a 19-character
						// value loses its last 3. A value shorter than 16 makes substring throw,
						// which lands in the catch below.
						notice.time = array.getJSONObject(i).optString("time").substring(0, 16);

						notices.add(notice);
					}
					adapter.notifyDataSetChanged();
					hasMore = false;

				} else {
					hasMore = false;
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
					}
				}

			} catch (Exception e) {
				// Refreshes the list after a partial rebuild: notices was already cleared and may
				// hold only the entries added before the exception.
				adapter.notifyDataSetChanged();
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				}
				Log.i("《GetNoticeTask》", "onPostExecute");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh() {

		// Also reached from every onCreateView, so recreating the view starts another load while
		// hasMore is still true.
		if (hasMore) {
			AsyncTaskCompat.executeParallel((task = new GetNoticeTask()));
		} else {
			if (swipe != null) {
				swipe.setRefreshing(false);
			}
			Toast.makeText(getActivity(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
		}
	}
}
