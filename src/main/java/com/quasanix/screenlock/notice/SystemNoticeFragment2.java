/*
 * Shows a pull-to-refresh list of system notices and opens NoticeDetailActivity with a notice's
 * time and title when tapped. A pushed message saved in Settings is placed ahead of the notices
 * loaded from the server. onCreateView builds the view once and starts the first GetNoticeTask,
 * and onRefresh starts later ones; only one runs at a time, because getNoticeTask is cleared only
 * when onPostExecute finishes. The task rebuilds the shared notices list, Adapter renders it,
 * judgeEmpty shows or hides the empty-state text, and onDestroy calls Settings.delBaiduPush.
 */
package com.quasanix.screenlock.notice;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class SystemNoticeFragment2 extends Fragment implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {

	private List<Notice> notices = new ArrayList<Notice>();
	private Adapter adapter;

	private View view;

	/**
	 * Created in the first onCreateView, then read by onPostExecute for the pushed message and by
	 * onDestroy.
	 */
	private Settings settings;
	private XListView xListView;
	private TextView emptyText;
	private GetNoticeTask getNoticeTask;
	/**
	 * Shown only for the first load, when the fragment is visible; onPostExecute dismisses it if
	 * it is showing and clears it.
	 */
	private ProgressDialog pd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reusing the kept view lets the list, adapter and loaded notices survive view recreation
		// without another fetch.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_favorites2, null);

			settings = new Settings(getActivity());
			emptyText = (TextView) view.findViewById(R.id.empty_text);
			xListView = (XListView) view.findViewById(R.id.xListView);

			// 初始化
			emptyText.setText("没有系统消息");
			xListView.setPullRefreshEnable(true);
			xListView.setPullLoadEnable(false);

			xListView.setXListViewListener(this);
			xListView.setOnItemClickListener(this);
			xListView.setAdapter(adapter = new Adapter());
			// 设置刷新时间
			xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));

			if (getNoticeTask == null) {
				// A fragment not marked visible to the user loads without a dialog.
				if (getUserVisibleHint()) {
					pd = new ProgressDialog(getActivity());
					pd.setMessage("列表加载中...");
					pd.setCanceledOnTouchOutside(false);
					pd.show();
				}

				getNoticeTask = new GetNoticeTask();
				AsyncTaskCompat.executeParallel(getNoticeTask);
			}
		}

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Position 0 is a row ahead of the data, so the index is the position minus one; with a
		// pushed message present, tapping position 1 opens that message at notices.get(0).
		if (position == 0) {
			return;
		}

		Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
		intent.putExtra("date", notices.get(position - 1).time);
		intent.putExtra("title", notices.get(position - 1).title);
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

		@Override
		protected JSONObject doInBackground(Object... params) {

			JSONObject jsonResult;
			try {
				// A failure to fetch or parse becomes null, which onPostExecute reports with the
				// network toast.
				String result = HttpUtil.getJSON("https://www.lockscreen.example/screensec/api/notice/list");
				jsonResult = new JSONObject(result);
			} catch (Exception e) {
				jsonResult = null;
				Log.i("《GetNoticeTask》", "doInBackground");
				e.printStackTrace();
			}

			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			xListView.stopRefresh();

			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}

			// The early return skips the try, so it repeats judgeEmpty and the task reset itself.
			if (result == null && getActivity() != null) {
				Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				judgeEmpty();
				getNoticeTask = null;
				return;
			}

			try {
				String success = result.optString("result");
				// Only a "success" result rebuilds the list; otherwise the previous notices stay
				// and a load-failed toast is shown.
				if ("success".equals(success)) {

					// 更新公告列表
					notices.clear();
					// 把百度推送插入首位显示
					if (!TextUtils.isEmpty(settings.getUserInfo("baidu_push"))) {
						Notice notice = new Notice();
						notice.title = settings.getUserInfo("baidu_push");
						// The pushed entry's time comes straight from Settings and is not cut to
						// 16 characters the way the server times are.
						notice.time = settings.getUserInfo("baidu_time");
						notices.add(notice);
					}

					JSONArray array = result.optJSONArray("data");
					// A missing or empty data array leaves only the pushed entry, if there is one,
					// so judgeEmpty can still hide the empty text.
					if (array != null && array.length() != 0) {
						for (int i = 0; i < array.length(); i++) {
							Notice notice = new Notice();
							notice.title = array.getJSONObject(i).optString("title");
							// Keeps the first 16 characters of the time. A shorter value makes
							// substring throw, and the catch shows the network toast with whatever
							// entries were added so far.
							notice.time = array.getJSONObject(i).optString("time").substring(0, 16);

							notices.add(notice);
						}
					}
					adapter.notifyDataSetChanged();

				} else {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
					}
				}

			} catch (Exception e) {

				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				}
				Log.i("《GetNoticeTask》", "onPostExecute");
				e.printStackTrace();
			} finally {
				// Runs on every path through the try, so the list and the empty text match what
				// notices holds and a new refresh can start.
				adapter.notifyDataSetChanged();
				judgeEmpty();
				getNoticeTask = null;
			}
		}
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onRefresh() {
		// While a load runs, a new pull only stops the header animation instead of starting a
		// second request.
		if (getNoticeTask == null) {
			getNoticeTask = new GetNoticeTask();
			AsyncTaskCompat.executeParallel(getNoticeTask);
		} else {
			xListView.stopRefresh();
		}

		// 设置刷新时间
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}

	/** 判断列表是否有内容 **/
	private void judgeEmpty() {
		if (notices.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		settings.delBaiduPush();
	}
}
