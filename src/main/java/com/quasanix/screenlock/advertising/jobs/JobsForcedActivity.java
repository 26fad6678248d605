/*
 * Lists job postings from the server in pages of ten and opens JobsDetailActivity for a tapped
 * row. JobsHistoryTask runs at creation and again whenever scrolling stops with the last row
 * visible; it derives the range from how many rows the adapter already holds, posts it, and
 * appends the parsed rows to jbs, the list the adapter reads. Each row shows a title and an end
 * time, with its checkbox hidden.
 */
package com.quasanix.screenlock.advertising.jobs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobsForcedActivity extends CustomActionBarActivity implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener{
	private Adapter adapter;
	/**
	 * Shared by the adapter and JobsHistoryTask; the task clears it when a load starts from an
	 * empty adapter and appends to it after each successful response.
	 */
	private ArrayList<JobsBean> jbs = new ArrayList<JobsBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jobs_history);
		ListView list = (ListView) findViewById(R.id.list_view);
		adapter = new Adapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setOnScrollListener(this);
		AsyncTaskCompat.executeParallel(new JobsHistoryTask());
	}
	/**
	 * Inflates a row and its holder only when no recycled view is given; a recycled view brings
	 * its holder back through the tag.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
    	ViewHolder holder;
    	if (convertView == null) {
			convertView = View.inflate(JobsForcedActivity.this, R.layout.item_jobs_history, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.convertView = convertView;
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
        return holder;
    }
    private void getItemView(JobsBean jb, ViewHolder holder) {
    	holder.title.setText(jb.title);
    	holder.date.setText(jb.date);
    	// This list never uses the row checkbox, so it is hidden and made unclickable on every
    	// bind, recycled rows included.
    	holder.cb.setVisibility(View.GONE);
    	holder.cb.setClickable(false);
    }
	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return jbs == null ? 0 : jbs.size();
		}

		@Override
		public JobsBean getItem(int position) {
			return jbs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; onItemClick takes the server id from the bean in jbs
			// instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = createItemView(convertView, parent);
			getItemView(getItem(position), holder);
			return holder.convertView;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, JobsDetailActivity.class);
		// Passes the server id so the detail page's fetch loads that posting.
		intent.putExtra("id", jbs.get(position).id);
		startActivityForResult(intent, 0);
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			int lastposition = view.getLastVisiblePosition();
			int count = adapter == null? 0: adapter.getCount();
			// The next page is requested only once scrolling settles with the final row visible,
			// e.g. with 10 rows loaded the last position must be 9.
			if (lastposition == count -1) {
				AsyncTaskCompat.executeParallel(new JobsHistoryTask());
			}
			break;

		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	private class JobsHistoryTask extends AsyncTask<Object, Object, String>{
		private ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(JobsForcedActivity.this);
			pd.setMessage("列表加载中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Object... object) {
			org.json.JSONObject jsonPost = new org.json.JSONObject();
			try {
				int start;
				// The number of rows already loaded picks the next range.
				int count = adapter.getCount();
				if (count == 0) {
					start = 1;//列表为空时从第一条开始加载,并清空旧数据
					jbs.clear();
				}else {
					start = count + 1;//接着已有数据往后加载
				}
				// Each range spans ten numbers: an empty list asks for 1 to 10, and with 10 rows
				// loaded start is 11 and end 20.
				int end = start + 9;
				Settings settings = new Settings(JobsForcedActivity.this);
				jsonPost.put("eid", settings.getUserInfo("eid"));
				jsonPost.put("uid", settings.getUid());
				jsonPost.put("start", start);
				jsonPost.put("end", end);
			} catch (Exception e) {
				Log.i("《JobsHistoryTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://www.jobs-server.example/mqscreensec/api/recruit/checkBeUnderRelease", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			if (result == null) {
				Toast.makeText(JobsForcedActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
			}else {
				try {
					org.json.JSONObject jsonResult = new org.json.JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray array = jsonResult.optJSONArray("riListJson");
						// An empty or missing array ends without a toast or refresh, so the list
						// stays as it was and the next scroll to the bottom asks for the same
						// range again.
						if (array == null || array.length() == 0) return;
						for (int i = 0; i < array.length(); i++) {
							JobsBean jb = new JobsBean();
							JSONObject jsonCoupon = array.getJSONObject(i);
							jb.title = jsonCoupon.optString("title");
							// The row's date column shows the posting's endTime; a missing id
							// reads as 0 through optInt.
							jb.date = jsonCoupon.optString("endTime");
							jb.id = jsonCoupon.optInt("id");
							jbs.add(jb);
						}
						// Refreshed once after all rows are appended, so the list redraws a single
						// time per page.
						adapter.notifyDataSetChanged();
					}else {
						Toast.makeText(JobsForcedActivity.this, "没有数据哦", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(JobsForcedActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《JobsHistoryTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Holds just what one row needs; id is what the detail screen receives.
	 */
	private class JobsBean {
		String title,date;
		int id;
	}
	private class ViewHolder {
		View convertView;
		TextView title,date;
		CheckBox cb;
	}
}
