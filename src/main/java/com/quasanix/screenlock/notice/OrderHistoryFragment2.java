/*
 * Shows a paged list of trading messages from the server in a pull-to-refresh list, and opens an
 * order or discount screen when one is tapped. onCreateView, onRefresh and onLoadMore each start
 * an OrderHistoryTask only while orderHistoryTask is null, so only one load runs at a time.
 * isRefresh tells the task whether to replace or append to the shared notices list. The task posts
 * the uid and a window of ten rows, parses the reply into Notice entries, and clears
 * orderHistoryTask once it has finished.
 */
package com.quasanix.screenlock.notice;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.me.order.MyOrderActivity;
import com.quasanix.screenlock.me.redpackage.DiscountedHistoryActivity2;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class OrderHistoryFragment2 extends Fragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener{
	
	private XListView xListView;
	private View view;
	private TextView emptyText;
	private ProgressDialog pd;
	
	private List<Notice> notices = new ArrayList<Notice>();
	private OrderHistoryTask orderHistoryTask;
	private Adapter adapter;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached in a field, so a later onCreateView returns it as is and
		// does not start another load.
		if(view == null){
			view = inflater.inflate(R.layout.fragment_favorites2, null);
			emptyText = (TextView) view.findViewById(R.id.empty_text);
			xListView = (XListView) view.findViewById(R.id.xListView);
			emptyText.setText("没有交易消息");
			xListView.setPullRefreshEnable(true);
			xListView.setPullLoadEnable(false);
			xListView.setXListViewListener(this);
			xListView.setOnItemClickListener(this);
			xListView.setAdapter(adapter = new Adapter());
			xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
			if(orderHistoryTask == null){
				// The progress dialog is shown only when the fragment is visible to the user, but
				// the first load starts either way.
				if(getUserVisibleHint()){
					pd = new ProgressDialog(getActivity());
					pd.setMessage("列表加载中...");
					pd.setCanceledOnTouchOutside(false);
					pd.show();
				}
				AsyncTaskCompat.executeParallel((orderHistoryTask = new OrderHistoryTask()));
			}
		}
		return view;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		// position 0 is the list header
		if(position != 0){
			Intent intent = new Intent(getActivity(), MyOrderActivity.class);
			// The list index is one less than the adapter position because of the header. Types
			// 15, 16 and 17/18 open the order screen at groupPosition 0, 1 and 2. Any other type
			// except 19 opens it with no groupPosition extra.
			switch (notices.get(position - 1).type) {
			case 15:
				intent.putExtra("groupPosition", 0);
				break;
			case 16:
				intent.putExtra("groupPosition", 1);
				break;
			case 17:
			case 18:
				intent.putExtra("groupPosition", 2);
				break;
			//红包
			case 19:
				// Type 19 opens the discount history screen instead, and returns before the order
				// screen is started.
				startActivity(new Intent(getActivity(), DiscountedHistoryActivity2.class));
				return;
			default:
				break;
			}
			getActivity().startActivity(intent);
		}
	}
	
	/**
	 * A recycled row keeps its holder in its tag. The holder's convertView is the view that
	 * getView returns.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = View.inflate(getActivity(), R.layout.item_notice_push_second, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.convertView = convertView;
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.content = (TextView) convertView.findViewById(R.id.intro);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}

	private void getItemView(Notice notice, ViewHolder holder) {
		// Types 15 and 16 share one icon, and 17 to 19 share another. Any other type leaves the
		// row's background as it was.
		switch (notice.type) {
		case 15:
		case 16:
			holder.iv.setBackgroundResource(R.drawable.product_notice_pic);
			break;
		case 17:
		case 18:
		case 19:
			holder.iv.setBackgroundResource(R.drawable.order_notice_pic);
			break;
		default:
			break;
		}
		holder.title.setText(notice.title);
		holder.date.setText(notice.date);
		holder.content.setText(notice.content);
		
	}
	
	private void judgeEmpty(){
		if(notices.size() == 0) emptyText.setVisibility(View.VISIBLE);
		else emptyText.setVisibility(View.GONE);
	}
	
	/**
	 * Shared with OrderHistoryTask: true fetches from row 1 and replaces the list, false appends
	 * after the rows already shown. It is set just before each task is launched.
	 */
	private boolean isRefresh = true;
	@Override
	public void onRefresh() {
		if(orderHistoryTask == null){
			isRefresh = true;
			AsyncTaskCompat.executeParallel((orderHistoryTask = new OrderHistoryTask()));
		}else{
			// A load is already running, so only the pull indicator is stopped.
			xListView.stopRefresh();
		}
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}

	@Override
	public void onLoadMore() {
		if(orderHistoryTask == null){
			isRefresh = false;
			AsyncTaskCompat.executeParallel((orderHistoryTask = new OrderHistoryTask()));
		}else{
			xListView.stopLoadMore();
		}
	}
	
	private class OrderHistoryTask extends AsyncTask<Object, Object, String>{

		@Override
		protected String doInBackground(Object... object) {
			int start;
			// The window is 1-based and inclusive. A refresh asks for rows 1 to 10. A load-more
			// after 10 rows asks for rows 11 to 20, since getCount() is 10.
			if(isRefresh) start = 1;
			else start = adapter.getCount() + 1;
			int end = start + 9;
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("uid", new Settings(getActivity()).getUid());
				jsonPost.put("start", start);
				jsonPost.put("end", end);
			} catch (Exception e) {
				Log.i("《OrderHistoryTask》", "doInBackground");
				e.printStackTrace();
				// A null result takes the same path in onPostExecute as a failed request: a toast,
				// and the list is left as it was.
				return null;
			}
			return HttpUtil.postJSON("https://api.lockscreen.example/screensec/api/systemMsg/userTradingHistory", jsonPost);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Both indicators are stopped whichever kind of load ran.
			xListView.stopRefresh();
			xListView.stopLoadMore();
			if(pd != null && pd.isShowing()){
				pd.dismiss();
				pd = null;
			}
			if(result == null){
				if(getActivity() != null)
					Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				judgeEmpty();
				orderHistoryTask = null;
			}else{
				try {
					JSONObject jsonResult = new JSONObject(result);
					if("success".equals(jsonResult.optString("result"))){
						// The old list is cleared only after a successful reply, so a failed
						// refresh keeps the previous rows.
						if(isRefresh) notices.clear();
						JSONArray array = jsonResult.optJSONArray("tradings");
						// An empty page turns off load-more. The finally block still runs on this
						// return, so the empty check and the reset of orderHistoryTask are not
						// skipped.
						if(array == null || array.length() == 0){
							if(!isRefresh && getActivity() != null)
								Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
							xListView.setPullLoadEnable(false);
							adapter.notifyDataSetChanged();
							return ;
						}
						for(int i = 0; i < array.length(); i++){
							Notice notice = new Notice();
							notice.title = array.getJSONObject(i).optString("enterpriseName");
							notice.date = array.getJSONObject(i).optString("createTime");
							notice.content = array.getJSONObject(i).optString("msg");
							notice.type = array.getJSONObject(i).optInt("type");
							notices.add(notice);
						}
						// A page shorter than the requested ten is treated as the last one. For
						// example, 7 rows turn load-more off, while exactly 10 leave it on.
						if(array.length() < 10) xListView.setPullLoadEnable(false);
						else xListView.setPullLoadEnable(true);
						adapter.notifyDataSetChanged();
					}else{
						if(getActivity() != null)
							Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					if(getActivity() != null)
						Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《OrderHistoryTask》", "onPostExecute");
					e.printStackTrace();
				}finally{
					// Runs on success, on failure and on the early return, so a new load can
					// always start afterwards.
					judgeEmpty();
					orderHistoryTask = null;
				}
			}
		}
	}
	
	private class Adapter extends BaseAdapter{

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

	private class ViewHolder{
		View convertView;
		ImageView iv;
		TextView title;
		TextView content;
		TextView date;
	}
	
	private class Notice{
		String date;
		String title;
		String content;
		int type;
	}
}
