/*
 * Shows the user's withdrawal records one page of ten at a time. onCreate sets up the list and the
 * scroll listener and starts the first DiscountedHistoryTask. Reaching the last row while
 * scrolling is idle starts the next page, but only if no task is held and hasMore is still true.
 * The task shows a progress dialog and derives the range to request from the current row count. It
 * appends the parsed records to products and clears the task field, and an empty page or a
 * "norecord" reply turns hasMore off.
 */
package com.quasanix.screenlock.me.redpackage;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.GeneralGoods;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 零钱提现记录
 * */
public class DiscountedHistoryActivity extends CustomActionBarActivity implements AbsListView.OnScrollListener {
	/**
	 * Each record reuses GeneralGoods fields: title holds the real name, intro the account,
	 * enterpriseName the order state and enterpriseAddress the refund reason.
	 */
	private List<GeneralGoods> products = new ArrayList<GeneralGoods>();

	private Adapter adapter;
	/**
	 * Acts as the guard against overlapping loads; it is cleared in both branches of
	 * onPostExecute.
	 */
	private DiscountedHistoryTask task;
	/**
	 * Nothing in this class sets it back to true, so paging stops for the rest of the activity's
	 * life once it is false.
	 */
	private boolean hasMore = true;// 是否还有更多

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局文件
		setContentView(R.layout.list_view);

		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter = new Adapter());
		listView.setOnScrollListener(this);
		
		if (task == null) {
			task = new DiscountedHistoryTask();
			AsyncTaskCompat.executeParallel(task);
		}
	}
	
	/**
	 * A new row is inflated with its TextView cached in the tag; a recycled row reuses its holder.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null) {
			convertView = View.inflate(this, R.layout.li_history_discounted, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.convertView = convertView;
			holder.item =  (TextView)convertView.findViewById(R.id.item);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		return holder;
	}
	
	private void getItemView(GeneralGoods product, ViewHolder holder) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		// The row text is built in this order: the order number unstyled, the details in one
		// colour, the state in another, then the refund reason.
		sb.append("订单号：").append(product.getOrderNumber());
		
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append("\n提现金额：").append(product.getMoney()).append("\n实际到账金额：");
		// The credited amount is the withdrawn money minus a fixed 0.5; for example, "10" shows
		// "9.5" and "0.3" shows "-0.2", and money that is not numeric throws.
		ssb.append(new BigDecimal(product.getMoney()).subtract(new BigDecimal("0.5")).toString()).append("元");
		ssb.append("\n提现支付宝账号：").append(product.getIntro());
		ssb.append("\n提现人姓名：").append(product.getTitle());
		ssb.append("\n联系电话：").append(product.getEnterpriseTel());
		ssb.append("\n提现时间：").append(product.getCreateTime());
		SpannableString sp = new SpannableString(ssb);
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text appended after this
		// block.
		sp.setSpan(new ForegroundColorSpan(0xff666666), 0, sp.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append(sp);
		
		SpannableStringBuilder builder = new SpannableStringBuilder("\n订单状态：")
			.append(product.getEnterpriseName());
		SpannableString ss =  new SpannableString(builder);
		ss.setSpan(new ForegroundColorSpan(0xffff4e49), 0, ss.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append(ss);
		
		// optString returns an empty string for a missing key, so a record without a reason shows
		// no reason line.
		if(!TextUtils.isEmpty(product.getEnterpriseAddress()))
		sb.append("\n退款理由：").append(product.getEnterpriseAddress());
		holder.item.setText(sb);
	}

	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return products == null ? 0 : products.size();
		}

		@Override
		public GeneralGoods getItem(int position) {
			return products.get(position);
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
		TextView item;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			// 判断滚动到最后一行
			int lastposition = view.getLastVisiblePosition();
			// The next load fires when the last visible position is the last adapter index; for
			// example, with 10 rows loaded, seeing index 9 triggers page two.
			if (lastposition == (adapter == null ? 0 : adapter.getCount()) - 1) {
				// 只有在空闲状态才加载
				if (task == null && hasMore) {
					task = new DiscountedHistoryTask();
					AsyncTaskCompat.executeParallel(task);
				}
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private class DiscountedHistoryTask extends AsyncTask<Object, Object, String> {
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(DiscountedHistoryActivity.this);
			pd.setMessage("列表加载中...");
			// The dialog is shown for every page and cannot be dismissed by touching outside it.
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				int start;
				// The row count is read on the background thread and sets the range: 0 rows gives
				// start 1 and end 10, and 10 rows gives start 11 and end 20.
				int count = adapter.getCount();// 现有的数量
				if (count == 0) {
					start = 1;
					products.clear();
				} else {
					start = count + 1;
				}
				// Adding 9 makes each request cover ten positions, counting both ends.
				int end = start + 9;
				jsonPost.put("userid", new Settings(DiscountedHistoryActivity.this).getUid());
				jsonPost.put("start", start);
				jsonPost.put("end", end);
			} catch (Exception e) {
				Log.i("《DiscountedHistoryTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://www.screenlock.example/screensec/api/draw/drawRecord", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed first, so it closes whatever the result is.
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			if (result == null) {
				Toast.makeText(DiscountedHistoryActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
				task = null;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray array = jsonResult.optJSONArray("drrListJson");
						if (array != null && array.length() != 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonProduct = array.getJSONObject(i);
								GeneralGoods product = new GeneralGoods();
								
								product.setOrderNumber(jsonProduct.optString("orderNum"));// 订单号
								product.setMoney(jsonProduct.optString("money"));// 提现金额
								product.setTitle(jsonProduct.optString("realname"));// 真实姓名
								product.setIntro(jsonProduct.optString("aliaccount"));// 支付宝账号
								product.setEnterpriseTel(jsonProduct.optString("mobile"));// 手机号码
								product.setEnterpriseName(jsonProduct.optString("orderState"));// 订单状态
								product.setEnterpriseAddress(jsonProduct.optString("reason"));// 退款理由
								product.setCreateTime(jsonProduct.optString("drawtime"));// 提现时间
								products.add(product);
								
							}
							adapter.notifyDataSetChanged();
						} else {
							// An empty page means the end of the list was reached.
							hasMore = false;
							Toast.makeText(DiscountedHistoryActivity.this, "没有更多数据了噢", Toast.LENGTH_SHORT).show();
						}
					} else if ("norecord".equals(jsonResult.optString("result"))){
						hasMore = false;
						Toast.makeText(DiscountedHistoryActivity.this, "没有记录", Toast.LENGTH_SHORT).show();
					} else if ("noUser".equals(jsonResult.optString("result"))){
						Toast.makeText(DiscountedHistoryActivity.this, "账户异常，请重新登录", Toast.LENGTH_SHORT).show();
					} else if ("failure".equals(jsonResult.optString("result"))) {
						Toast.makeText(DiscountedHistoryActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(DiscountedHistoryActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(DiscountedHistoryActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《DiscountedHistoryTask》", "onPostExecute");
					e.printStackTrace();
				}
				// Cleared after any non-null result, so the next scroll to the end can load again.
				task = null;
			}
		}
	}
}
