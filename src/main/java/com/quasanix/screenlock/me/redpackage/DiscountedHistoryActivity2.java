/*
 * Shows a pageable list of the user's withdrawal records fetched from a server. onCreate shows a
 * progress dialog and starts the first DiscountedHistoryTask. Pull-to-refresh and load-more start
 * further tasks through the XListView listener callbacks. The task field lets only one request run
 * at a time, and isRefresh tells the task whether to replace the products list from row 1 or
 * append after the rows already loaded. Each task parses the JSON reply into GeneralGoods objects,
 * and the inner adapter renders each one as a single styled multi-line text.
 */
package com.quasanix.screenlock.me.redpackage;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.GeneralGoods;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现记录
 * 
 */
public class DiscountedHistoryActivity2 extends CustomActionBarActivity implements XListView.IXListViewListener {

	private Adapter adapter;
	private ProgressDialog pd;
	/**
	 * Non-null while a request is in flight; onRefresh and onLoadMore start nothing new until
	 * onPostExecute sets it back to null.
	 */
	private DiscountedHistoryTask task;
	private TextView emptyText;
	private XListView xListView;
	/**
	 * Backing list for the adapter: it is replaced on refresh and appended to on load-more, and is
	 * changed only in onPostExecute on the main thread.
	 */
	private List<GeneralGoods> products = new ArrayList<GeneralGoods>();
	/**
	 * Set before each task starts and read by that task on both threads, to pick the start row and
	 * to decide whether to clear products.
	 */
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_favorites2);

		emptyText = (TextView) findViewById(R.id.empty_text);
		xListView = (XListView) findViewById(R.id.xListView);
		
		emptyText.setText("您还没有提现记录噢");

        xListView.setPullRefreshEnable(true);
        // Load-more stays off until a page arrives with at least 10 rows.
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
		
		xListView.setAdapter(adapter = new Adapter());
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));

		// task is null on a fresh instance, so the first page is requested here behind a progress
		// dialog that cannot be dismissed by touching outside.
		if (task == null) {
			pd = new ProgressDialog(this);
			pd.setMessage("列表加载中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			AsyncTaskCompat.executeParallel(task = new DiscountedHistoryTask());
		}
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount(){
			return products == null ? 0 : products.size();
		}

		@Override
		public GeneralGoods getItem(int position){
			return products.get(position);
		}

		@Override
		public long getItemId(int position){
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){

			ViewHolder holder = createItemView(convertView, parent);

			getItemView(getItem(position), holder);

			return holder.convertView;
		}
	}
	
	private ViewHolder createItemView(View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// A new row is inflated only when no recycled view is given; a recycled view already
		// carries its holder as its tag.
		if (convertView == null) {
			View view = View.inflate(this, R.layout.li_history_discounted, null);
			holder = new ViewHolder();
			view.setTag(holder);
			holder.convertView = view;

			holder.item = (TextView) view.findViewById(R.id.item);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}

	private class ViewHolder {
		View convertView;
		TextView item;
	}
	
	/**
	 * item详情
	 * 
	 * @param product
	 * @param holder
	 */
	private void getItemView(GeneralGoods product, ViewHolder holder) {
		// The row text is built in three styled parts: the order number in the default color, the
		// detail block in gray, then the order status (stored in enterpriseName) in red. The
		// refund reason (stored in enterpriseAddress) follows uncolored, and only when it is
		// non-empty.
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append("订单号：").append(product.getOrderNumber());
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// The received amount is money minus 0.5, computed with BigDecimal, so a money of "10.00"
		// shows "9.50" with no floating-point error. The title field holds the real name parsed
		// from the reply.
		ssb.append("\n提现金额：").append(product.getMoney())
		.append("\n实际到账金额：").append(new BigDecimal(product.getMoney()).subtract(new BigDecimal("0.5")).toString()).append("元")
		.append("\n提现").append(product.getPayWayType()).append("账号：").append(product.getPayWayId())
		.append("\n提现人姓名：").append(product.getTitle())
		.append("\n联系电话：").append(product.getEnterpriseTel())
		.append("\n提现时间：").append(product.getCreateTime());
		SpannableString sp = new SpannableString(ssb);
		sp.setSpan(new ForegroundColorSpan(0xFF666666), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append(sp);
		SpannableString ss = new SpannableString(new SpannableStringBuilder("\n订单状态：").append(product.getEnterpriseName()));
		ss.setSpan(new ForegroundColorSpan(0xFFFF4E49), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append(ss);
		
		if (!TextUtils.isEmpty(product.getEnterpriseAddress())) {
			sb.append("\n退款理由：").append(product.getEnterpriseAddress());
		}
		
		holder.item.setText(sb);
	}

	/**
	 * Called after every task finishes, so the hint matches whatever rows remain.
	 */
	private void judgeEmpty() {

		if (adapter.getCount() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh() {
		// While a task is running, the pull gesture is ended at once instead of queuing a second
		// request.
		if (task == null) {
			isRefresh = true;
			AsyncTaskCompat.executeParallel(task = new DiscountedHistoryTask());
		} else {
			xListView.stopRefresh();
		}

		// The shown refresh time is updated even when no request was started.
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}

	@Override
	public void onLoadMore() {
		if (task == null) {
			isRefresh = false;
			AsyncTaskCompat.executeParallel(task = new DiscountedHistoryTask());
		} else {
			xListView.stopLoadMore();
		}
	}
	
	private class DiscountedHistoryTask extends AsyncTask<Object, Object, String> {
		
		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			int start, end;

			try {
				// Pages are 10 rows with 1-based inclusive bounds. A refresh asks for rows 1 to
				// 10; with 10 rows loaded, load-more asks for rows 11 to 20.
				if (isRefresh) {
					start = 1;
				} else {
					start = adapter.getCount() + 1;
				}

				end = start + 9;

				jsonPost.put("userid", new Settings(getApplicationContext()).getUid());
				jsonPost.put("start", start);
				jsonPost.put("end", end);
			} catch (Exception e) {
				Log.i("《DiscountedHistoryTask》", "doInBackground");
				e.printStackTrace();
				// onPostExecute treats a null result as a network failure.
				return null;
			}

			return HttpUtil.postJSON("https://www.lockapp.example/mqscreensec/api/draw/drawRecord", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// Both spinners are stopped, whichever gesture started this task.
			xListView.stopLoadMore();
			xListView.stopRefresh();
			
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}

			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();

				judgeEmpty();
				// task must be cleared on this early return as well as at the end, or no later
				// refresh or load-more could run.
				task = null;

				return;
			}

			try {
				JSONObject jsonResult = new JSONObject(result);

				if ("success".equals(jsonResult.optString("result"))) {
					JSONArray array = jsonResult.optJSONArray("drrListJson");

					if (array != null && array.length() != 0) {
						// products is cleared only after a non-empty page arrives, so a refresh
						// that returns nothing keeps the old rows.
						if (isRefresh) {
							products.clear();
						}

						for (int i = 0, l = array.length(); i < l; i++) {
							JSONObject jsonProduct = array.getJSONObject(i);
							GeneralGoods product = new GeneralGoods();
							product.setOrderNumber(jsonProduct.optString("orderNum"));
							product.setMoney(jsonProduct.optString("money"));
							product.setTitle(jsonProduct.optString("realname"));
							product.setIntro(jsonProduct.optString("aliaccount"));
							product.setEnterpriseTel(jsonProduct.optString("mobile"));
							product.setEnterpriseName(jsonProduct.optString("orderState"));
							product.setEnterpriseAddress(jsonProduct.optString("reason"));
							product.setCreateTime(jsonProduct.optString("drawtime"));
							// Any payWayType other than 1 gets the second label, including a
							// missing key, which optInt reads as 0.
							if(jsonProduct.optInt("payWayType") == 1) {
								product.setPayWayType("支付宝");
							} else {
								product.setPayWayType("微信");
							}
							product.setPayWayId(jsonProduct.optString("payWayId"));
							
							products.add(product);
						}

						adapter.notifyDataSetChanged();
						// A full page of 10 rows means more may follow; a shorter page turns
						// load-more off.
						xListView.setPullLoadEnable(array.length() >= 10);
					} else {
						if (!isRefresh) {
							Toast.makeText(getApplicationContext(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
						}

						xListView.setPullLoadEnable(false);
					}
				} else if ("norecord".equals(jsonResult.optString("result"))) {
					Toast.makeText(getApplicationContext(), "没有记录", Toast.LENGTH_SHORT).show();

					xListView.setPullLoadEnable(false);
				} else if ("noUser".equals(jsonResult.optString("result"))) {
					Toast.makeText(getApplicationContext(), "账户异常，请重新登录", Toast.LENGTH_SHORT).show();

					xListView.setPullLoadEnable(false);
				} else if ("failure".equals(jsonResult.optString("result"))) {
					Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// After a parse error, control still falls through to the cleanup below, so task
				// is reset.
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();

				Log.i("《DiscountedHistoryTask》", "onPostExecute");
				e.printStackTrace();
			}

			judgeEmpty();
			task = null;
		}
	}
	
}
