/*
 * Shows a paged list of withdrawal-exchange offers fetched from a server, ten rows per request,
 * inside a list supplied by the base fragment. The single WithdrawTask field works as a lock: the
 * first load, pull-to-refresh and reaching the list end each start a task only when none is
 * running, and the task clears the field when its result arrives. The isRefresh flag picks between
 * two modes. In one, the request starts at row 1 and replaces the list; in the other, it continues
 * after the rows already held and appends. Tapping a row opens a detail screen with that offer's
 * id.
 */
package com.quasanix.screenlock.exchange;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeWithdrawalFragment extends ExchangeBaseFragment {
	
	private Context context;
	private WithdrawTask task;
	private ImageLoader loader;
	private Adapter adapter;

	private List<GeneralGoods> withdrawals = new ArrayList<GeneralGoods>();
	/**
	 * hasMore turns false once the server returns an empty page, and it blocks end-of-list loads
	 * until a refresh sets it back. isRefresh tells the running task whether to fetch the first
	 * page and replace rows, or fetch the next page and append.
	 */
	private boolean hasMore = true, isRefresh = true;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		context = getActivity().getApplicationContext();
		
		loader = ImageLoader.getInstance();
		
		// Skips the first load when a task is already running or the list is used up.
		if (task == null && hasMore) {
			task = new WithdrawTask();
			AsyncTaskCompat.executeParallel(task);
		}
	}
	
	@Override
	public void onDestroyView() {
		// Dropping the task here lets a new first load start when the view is recreated. The
		// dialog must be dismissed here because a cancelled AsyncTask does not run onPostExecute,
		// so nothing else would close it.
		if (task != null) {
			task.cancel(true);
			if (task.pd != null && task.pd.isShowing())
				task.pd.dismiss();
			task.pd = null;
			task = null;
		}
		super.onDestroyView();
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		
		// A refresh during a running load is not queued; the pull indicator is just stopped and
		// the running task finishes in the mode it was started with.
		if (task == null) {
			hasMore = true;
			isRefresh = true;
			task = new WithdrawTask();
			AsyncTaskCompat.executeParallel(task);
		} else {
			stopRefresh();
		}
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		adapter = new Adapter();
		return adapter;
	}
	
	@Override
	protected void onScrollEnd(ListView lv) {
		if (task == null && hasMore) {
			isRefresh = false;
			task = new WithdrawTask();
			AsyncTaskCompat.executeParallel(task);
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (position >= 0) {
			Intent intent = new Intent(context, WithdrawalDetailActivity2.class);
			intent.putExtra("wid", withdrawals.get(position).getGid());
			startActivity(intent);
		}
	}
	
	private class WithdrawTask extends AsyncTask<Object, Object, String> {

		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(getActivity());
			pd.setMessage("列表加载中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			int start, end;
			try {
				// Rows are numbered from 1 and both ends are inclusive, so every request asks for
				// ten rows. A refresh asks for 1..10, and with 20 rows already held, a load-more
				// asks for 21..30.
				if(isRefresh){
					start = 1;
					end = 10;
				}else{
					int count = adapter.getCount();
					start = (count == 0? 1 : count + 1);
					end = start + 9;
				}
				
				jsonPost.put("start", start);
				jsonPost.put("end", end);
				
			} catch (Exception e) {
				Log.i("《WithdrawTask》", "JSONException");
				e.printStackTrace();
				// Returning null sends onPostExecute down its network-failure branch.
				return null;
			}
			
			String url = "https://api.screenlock.example/mqscreensec/api/exWithdrawals/exWithdrawalsList";
			return HttpUtil.postJSON(url, jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
			stopRefresh();
			// On a null result the slot is freed at once, so refreshing or scrolling can retry.
			if (result == null) {
				Toast.makeText(context, "网速不给力呀，努力加载中", Toast.LENGTH_SHORT).show();
				task = null;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						
						//解析数据 
						JSONArray array = jsonResult.optJSONArray("withdrawalsOrderList");
						// Old rows are cleared only when a refresh brings back a non-empty page,
						// so an empty or failed refresh leaves the current list on screen.
						if (array != null && array.length() != 0) {
							if (withdrawals != null && withdrawals.size() > 0 && isRefresh) {
								withdrawals.clear();
							}
							for (int i=0; i<array.length(); i++) {
								GeneralGoods withdrawal = new GeneralGoods();
								JSONObject jsonWithdrawal = array.getJSONObject(i);
								String smallPic = jsonWithdrawal.optString("smallPic");
								String introName = jsonWithdrawal.optString("title");
								String intro = jsonWithdrawal.optString("intro");
								String money = jsonWithdrawal.optString("needMoney");
								int gid = jsonWithdrawal.optInt("wid");

								withdrawal.setSmallPic(smallPic);
								withdrawal.setVochersName(introName);
								withdrawal.setIntro(intro);
								withdrawal.setMoney(money);
								withdrawal.setGid(gid);

								withdrawals.add(withdrawal);
							}
							adapter.notifyDataSetChanged();
						} else {
							// An empty page ends paging; onScrollEnd then does nothing until
							// onRefresh sets hasMore back to true.
							hasMore = false;
							Toast.makeText(context, "没有更多数据了噢", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(context, "网速不给力呀，努力加载中", Toast.LENGTH_SHORT).show();
					Log.i("《WithdrawTask》", "JSONException");
					e.printStackTrace();
				}
				// Freed for every non-null result, including a "result" other than "success",
				// which leaves the list unchanged with no message.
				task = null;
			}
		}
	}
	
	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return withdrawals == null ? 0 : withdrawals.size();
		}

		@Override
		public GeneralGoods getItem(int position) {
			return withdrawals.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so click handling relies on the position rather than the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = createItemView(convertView, parent);
			getItemView(getItem(position), holder);
			return holder.convertView;
		}
	}
	
	/**
	 * Reuses the holder stored in a recycled row's tag, or inflates item_exchange_money and caches
	 * its four child views on first use.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_exchange_money, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.convertView = convertView;
			holder.siv = (ImageView) convertView.findViewById(R.id.siv);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.intro = (TextView) convertView.findViewById(R.id.intro);
			holder.withdrawalName = (TextView) convertView.findViewById(R.id.withdrawalName);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}
	
	protected void getItemView(GeneralGoods withdrawal, ViewHolder holder) {
		loader.displayImage(withdrawal.getSmallPic(), holder.siv);
		holder.withdrawalName.setText(withdrawal.getVochersName());
		holder.intro.setText(withdrawal.getIntro());
		
		// The price shows the needed amount followed by a grey struck-through amount one higher:
		// needMoney "9.9" reads "￥9.9  ￥10.9". needMoney must parse as a decimal, or BigDecimal
		// throws while the row is drawn.
		SpannableString sp = new SpannableString("￥" + new BigDecimal(withdrawal.getMoney()).add(new BigDecimal("1")));
		int l = sp.length();
		sp.setSpan(new StrikethroughSpan(), 0, l, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new RelativeSizeSpan(1.0f), 0, l, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(0xff999999), 0, l, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder sb = new SpannableStringBuilder("￥" + withdrawal.getMoney() + "  ");
        sb.append(sp);
        
		holder.price.setText(sb);
		
	}
	
	private class ViewHolder {
		View convertView;
		ImageView siv;
		TextView withdrawalName;
		TextView price;
		TextView intro;
	}
}
