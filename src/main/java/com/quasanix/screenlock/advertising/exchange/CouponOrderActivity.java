/*
 * Shows the current user's coupon orders in a pull-to-refresh list that is fetched from the server
 * ten rows at a time. ProductTask builds a paged request from the shared isRefresh flag and the
 * adapter's row count. On the UI thread it then replaces or appends to products, switches
 * load-more on or off, and refreshes the adapter. The pt field lets only one task run at a time:
 * onCreate, onRefresh and onLoadMore start a task only when pt is null, and the task clears it
 * when done. Tapping a row opens CouponRefundActivity with the row index as the request code, and
 * the state that screen returns is written back into that row.
 */
package com.quasanix.screenlock.advertising.exchange;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.GeneralGoods;
import com.quasanix.screenlock.widget.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponOrderActivity extends CustomActionBarActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener{
	/**
	 * Backing list for the adapter. A successful refresh clears it and load-more appends to it;
	 * clicks index it by position minus one, and results index it by request code.
	 */
	private List<GeneralGoods> products = new ArrayList<GeneralGoods>();
	private Adapter adapter;
	private ImageLoader loader;
	private TextView emptyText;
	private XListView xListView;
	private ProgressDialog pd;
	/**
	 * Set by onRefresh and onLoadMore before a task starts. ProductTask reads it both when it
	 * builds the request and when it merges the reply.
	 */
	private boolean isRefresh=true;
	/**
	 * Non-null while a ProductTask is in flight, which makes it a guard so that only one page
	 * request runs at a time.
	 */
	private ProductTask pt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = ImageLoader.getInstance();
		setContentView(R.layout.fragment_favorites2);
		emptyText = (TextView) findViewById(R.id.empty_text);
		xListView = (XListView) findViewById(R.id.xListView);
		emptyText.setText("没有代金券记录");
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(this);
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
		xListView.setAdapter(adapter = new Adapter());
		// pt starts as null in every new instance, so the first page is requested behind a
		// progress dialog that onPostExecute dismisses.
		if(pt == null) {
			pd = new ProgressDialog(this);
			pd.setMessage("列表加载中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			AsyncTaskCompat.executeParallel(pt = new ProductTask());
		}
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
	/**
	 * Inflates a row and caches its child views in a ViewHolder stored as the view's tag. Recycled
	 * views return the cached holder, so findViewById runs only once per row view.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			convertView = View.inflate(this, R.layout.li_history_general2, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.convertView = convertView;
			holder.siv = (ImageView) convertView.findViewById(R.id.siv);
			holder.item = (TextView) convertView.findViewById(R.id.item);
			holder.detail = (TextView) convertView.findViewById(R.id.detail);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.progress=(ProgressBar) convertView.findViewById(R.id.progressBar1);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}
	private void getItemView(GeneralGoods generals, ViewHolder holder) {
		loader.displayImage(generals.getSmallPic(), holder.siv);
		SpannableStringBuilder sb = new SpannableStringBuilder("订单号：").append(generals.getOrderNumber()).append("\n面额：").append(generals.getVochersName()).append("\n数量：").append(String.valueOf(generals.getCount()));
		holder.item.setText(sb);
		SpannableStringBuilder ssb = new SpannableStringBuilder("名称：").append(generals.getTitle()).append("\n总额：");
		// compareTo returns 1 only when money is greater than zero, so the yuan part appears only
		// for positive amounts. For example, money "12.5" with coin 300 gives "12.5元 + 300银元",
		// while money "0" with coin 300 gives just "300银元".
		int i=new BigDecimal(generals.getMoney()).compareTo(new BigDecimal("0"));
		if (i==1) {//大于0
			ssb.append(generals.getMoney()).append("元");
		}
		if (generals.getCoin()>0) {
			if (i==1) {
				ssb.append(" + ");
			}
			ssb.append(String.valueOf(generals.getCoin())).append("银元");
		}
		ssb.append("\n下单时间：").append(generals.getCreateTime());
		holder.detail.setText(ssb);
		// State 0 shows half progress in grey. States 1 and 2 show full progress in red, and state
		// 2 is labelled as refunded. Any other value shows empty progress in grey.
		switch (generals.getState()) {
		case 0:
			holder.progress.setProgress(50);
			holder.state.setText("审核通过");
			holder.state.setTextColor(Color.GRAY);
			break;
		case 1:
			holder.progress.setProgress(100);
			holder.state.setText("审核通过");
			holder.state.setTextColor(0xffff4e49);
			break;
		case 2:
			holder.progress.setProgress(100);
			holder.state.setText("已退款");
			holder.state.setTextColor(0xffff4e49);
			break;
		default:
			holder.progress.setProgress(0);
			holder.state.setText("审核通过");
			holder.state.setTextColor(Color.GRAY);

			break;
		}
	}
	/**
	 * Shows the empty-state text whenever products has no rows. It is called after each task
	 * finishes, whether the request succeeded or failed.
	 */
	private void judgeEmpty() {
		if(products.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}
	private class ViewHolder {
		View convertView;
		ImageView siv;
		TextView item;
		TextView detail;
		TextView state;
		ProgressBar progress;
	}
	private class ProductTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				// Pages are 1-based and inclusive. A refresh asks for rows 1 to 10; with 10 rows
				// already loaded, a load-more asks for rows 11 to 20.
				int start = isRefresh ? 1 : (adapter.getCount() + 1);
				int end = start + 9;
				jsonPost.put("start", start);
				jsonPost.put("end", end);
				Settings settings = new Settings(getApplicationContext());
				jsonPost.put("uid", settings.getUid());
				jsonPost.put("eid", settings.getUserInfo("eid"));
			} catch(Exception e) {
				Log.i("《ProductTask》", "doInBackground");
				e.printStackTrace();
				// Returning null sends onPostExecute down the network-error path.
				return null;
			}
			return HttpUtil.postJSON("https://www.server.example/mqscreensec/api/vouchers/entOrVouList", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// Both pull indicators are stopped because either gesture may have started this task.
			xListView.stopRefresh();
			xListView.stopLoadMore();
			if(pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
			if(result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				judgeEmpty();
				// Clearing pt on this early exit, as at the end, lets the next refresh or
				// load-more start a new task.
				pt = null;
				return;
			}
			try {
				JSONObject jsonResult = new JSONObject(result);
				if("success".equals(jsonResult.optString("result"))) {
					// Only a successful refresh replaces the old rows; a failed refresh keeps what
					// is already shown.
					if(isRefresh) {
						products.clear();
					}
					JSONArray array = jsonResult.optJSONArray("entOrVouList");
					// An empty page ends paging. The "no more data" toast appears only for
					// load-more.
					if(array == null || array.length() == 0) {
						if(!isRefresh) {
							Toast.makeText(getApplicationContext(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
						}
						xListView.setPullLoadEnable(false);
					} else {
						for(int i = 0; i < array.length(); i++) {
							JSONObject jsonProduct = array.getJSONObject(i);
							GeneralGoods product = new GeneralGoods();
							product.setOrderNumber(jsonProduct.optString("orderNumber"));
							product.setVochersName(jsonProduct.optString("vochersName"));
							product.setCount(jsonProduct.optInt("count"));
							product.setTitle(jsonProduct.optString("title"));
							product.setMoney(jsonProduct.optString("costMoney"));
							product.setState(jsonProduct.optInt("state"));
							product.setGid(jsonProduct.optInt("vid"));
							product.setCoin(jsonProduct.optInt("costCoin"));
							product.setCreateTime(jsonProduct.optString("createTime"));
							product.setSmallPic(jsonProduct.optString("smallPic"));
							// The whole order JSON is kept as intro and later passed to
							// CouponRefundActivity, which reads orderNumList from it.
							product.setIntro(jsonProduct.toString());
							products.add(product);
						}
						// A page with fewer than 10 rows is the last one, so load-more is turned
						// off; a full page keeps it on.
						if(array.length() < 10) {
							xListView.setPullLoadEnable(false);
						} else {
							xListView.setPullLoadEnable(true);
						}
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				}
			} catch(Exception e) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				Log.i("《ProductTask》", "onPostExecute");
				e.printStackTrace();
			}
			judgeEmpty();
			pt = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position 0 is the list header
		if(position != 0) {
			Intent intent=new Intent(getApplicationContext(), CouponRefundActivity.class);
			intent.putExtra("list", products.get(position - 1).getIntro());
			intent.putExtra("orderNum", products.get(position - 1).getOrderNumber());
			intent.putExtra("state", products.get(position - 1).getState());
			// The product index doubles as the request code so that onActivityResult can find the
			// row.
			startActivityForResult(intent, position - 1);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Copies the state returned by CouponRefundActivity into the row, or keeps the current
		// state if the extra is missing. For example, after a refund the row shows state 2.
		products.get(requestCode).setState(data.getIntExtra("state", products.get(requestCode).getState()));
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onRefresh() {
		// If a task is already running, this pull is dropped and its indicator is stopped at once.
		isRefresh = true;
		if(pt == null) {
			AsyncTaskCompat.executeParallel(pt = new ProductTask());
		} else {
			xListView.stopRefresh();
		}
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}
	@Override
	public void onLoadMore() {
		// Same single-task rule as onRefresh: while a task runs, the load-more indicator is
		// stopped and no new page is requested.
		isRefresh = false;
		if(pt == null) {
			AsyncTaskCompat.executeParallel(pt = new ProductTask());
		} else {
			xListView.stopLoadMore();
		}
	}
}
