/*
 * Shows store discount and related messages from the server in a swipe-to-refresh list, fetched as
 * one whole list with no paging. onCreateView calls onRefresh directly, and each refresh starts a
 * new GetDiscountTask. The task posts an empty JSON body and replaces the shared notices list with
 * the entries it parses. A tap picks the detail, withdrawal or store screen by the notice's type
 * and passes its id or eid.
 */
package com.quasanix.screenlock.notice;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.exchange.CouponDetailActivity2;
import com.quasanix.screenlock.exchange.ProductDetailActivity;
import com.quasanix.screenlock.exchange.WithdrawalDetailActivity;
import com.quasanix.screenlock.store.StoreActivity3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家优惠消息
 */
@SuppressLint("InflateParams")
public class StoreDiscountFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener{
	private SwipeRefreshLayout swipe;
	private Adapter adapter;
	/**
	 * Each onRefresh resets this to true, and it is set false once a reply has been handled.
	 */
	private boolean hasMore = true;
	
	private List<Notice> notices = new ArrayList<Notice>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new view is inflated and a fetch started each time the fragment's view is created.
		View view = inflater.inflate(R.layout.fragment_favorites, null);
		swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
		swipe.setOnRefreshListener(this);
		ListView list = (ListView) view.findViewById(R.id.list);
		list.setOnItemClickListener(this);
		list.setAdapter(adapter = new Adapter());
		onRefresh();
		return view;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		// The position indexes notices directly, with no header offset. Types other than 15 to 18
		// and 20 do nothing.
		switch (notices.get(position).type) {
		//商家优惠 -> 兑换
		case 15:
			intent = new Intent(getActivity(), CouponDetailActivity2.class);
			// The notice id is sent as the coupon's vid, and its message text as the screen title.
			intent.putExtra("vid", notices.get(position).id);
			intent.putExtra("title", notices.get(position).content);
			intent.putExtra("store", true);
			getActivity().startActivity(intent);
			break;
		//商家优惠 -> 商城
		case 16:
			intent = new Intent(getActivity(), ProductDetailActivity.class);
			// For products, the same id is sent as pid.
			intent.putExtra("pid", notices.get(position).id);
			intent.putExtra("title", notices.get(position).content);
			intent.putExtra("store", true);
			getActivity().startActivity(intent);
			break;
		//提现详情
		case 17:
		case 18:
			intent = new Intent(getActivity(), WithdrawalDetailActivity.class);
			// Types 17 and 18 share one screen and pass the id as wid.
			intent.putExtra("wid", notices.get(position).id);
			getActivity().startActivity(intent);
			break;
		//商家优惠 -> 商家
		case 20:
			intent = new Intent(getActivity(), StoreActivity3.class);
			// The store screen gets the notice's eid rather than its id.
			intent.putExtra("eid", notices.get(position).eid);
			getActivity().startActivity(intent);
			break;
		default:
			break;
		}
	}
	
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
		// Every row uses the same icon, whatever its type.
		holder.iv.setBackgroundResource(R.drawable.discount_notice_pic);
		holder.title.setText(notice.title);
		holder.date.setText(notice.date);
		holder.content.setText(notice.content);
	}

	@Override
	public void onRefresh() {
		hasMore = true;
		// Tasks are not tracked, so a second pull while one is running starts another request in
		// parallel.
		if(hasMore) AsyncTaskCompat.executeParallel(new GetDiscountTask());
		else {
			if(swipe != null) swipe.setRefreshing(false);
			if(getActivity() != null)
				Toast.makeText(getActivity(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
		}
	}
	
	private class GetDiscountTask extends AsyncTask<Object, Object, String>{

		@Override
		protected String doInBackground(Object... params) {
			// The request carries no uid or window, so each refresh returns the full list.
			return HttpUtil.postJSON("https://api.lockscreen.example/screensec/api/systemMsg/onsales", new JSONObject());
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(swipe != null) swipe.setRefreshing(false);
			if(result == null && getActivity() != null){
				Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONObject jsonResult = new JSONObject(result);
					if("success".equals(jsonResult.optString("result"))){
						// The list is cleared before parsing, so a successful reply fully replaces
						// the old rows, and an empty reply empties the list.
						notices.clear();
						JSONArray array = jsonResult.optJSONArray("onsales");
						if(array == null || array.length() == 0){
							hasMore = false;
							if(getActivity() != null)
								Toast.makeText(getActivity(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
							adapter.notifyDataSetChanged();
							return ;
						}
						for(int i = 0; i < array.length(); i++){
							Notice notice = new Notice();
							notice.title = array.getJSONObject(i).optString("enterpriseName");
							notice.date = array.getJSONObject(i).optString("createTime");
							notice.content = array.getJSONObject(i).optString("msg");
							notice.type = array.getJSONObject(i).optInt("type");
							notice.id = array.getJSONObject(i).optInt("id");
							notice.eid = array.getJSONObject(i).optInt("eid");
							notices.add(notice);
						}
						adapter.notifyDataSetChanged();
						hasMore = false;
					}else{
						// A reply that is not a success leaves the previous rows shown.
						hasMore = false;
						if(getActivity() != null)
							Toast.makeText(getActivity(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Parse errors show the same toast as a missing response.
					if(getActivity() != null)
						Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《GetDiscountTask》", "onPostExecute");
					e.printStackTrace();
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
		/**
		 * This holds the vid, pid or wid, depending on type.
		 */
		int id;
		int eid;
	}
}
