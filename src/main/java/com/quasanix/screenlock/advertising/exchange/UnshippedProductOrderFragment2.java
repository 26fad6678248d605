/*
 * Shows a pull-to-refresh list of the signed-in account's unshipped product orders and lets the
 * user mark each one delivered or refunded. ProductTask posts a paging request with the account's
 * eid, parses the productList reply into GeneralGoods and fills the shared products list, which
 * Adapter renders through ViewHolder rows. Tapping a row's delivery or refund view opens a reused
 * DiscountedDialog; confirming it starts DeliveryTask or RefundTask, which read the GeneralGoods
 * tagged on the tapped view and, on success, drop that order through refreshAdapter. The pt, dt
 * and rt fields hold the running task of each kind and are cleared in onPostExecute, so at most
 * one of each is started at a time from these entry points.
 */
package com.quasanix.screenlock.advertising.exchange;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * The fragment itself is both the list's refresh and load listener and the click listener shared
 * by every row's two action views, so one instance serves all rows.
 */
@SuppressLint("InflateParams")
public class UnshippedProductOrderFragment2 extends Fragment implements XListView.IXListViewListener,View.OnClickListener{
    /**
     * Order number of the last successful refund, written by RefundTask just before it removes
     * that row.
     */
    public String orderNumber2;
    /**
     * Order number of the last successful delivery, written by DeliveryTask just before it removes
     * that row.
     */
    public String orderNumber;
	private XListView xListView;
    private TextView emptyText;
    private Adapter adapter;
    private View view;
    private ImageLoader loader;
    /**
     * Non-null while a page load runs; onRefresh and onLoadMore check it so a second load is never
     * started and only stop the list indicator instead.
     */
    private ProductTask pt;
    private DeliveryTask dt;
    private RefundTask rt;
    /**
     * Loading dialog for the first load only; ProductTask dismisses it and sets it back to null.
     */
    private ProgressDialog pd;
    /**
     * Backing list of Adapter; ProductTask clears or appends to it on the main thread and
     * refreshAdapter removes single entries.
     */
    private List<GeneralGoods> products = new ArrayList<GeneralGoods>();
	/**
	 * Decides whether the next ProductTask asks for the first page and replaces the list, or asks
	 * for the page after the current count and appends.
	 */
	private boolean isRefresh = true;
	/**
	 * Created on the first click and reused for every later confirmation.
	 */
	private DiscountedDialog dd;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in a field, so when the view is requested again the same tree,
		// adapter and loaded rows are returned without reloading.
		if(view == null) {
			loader = ImageLoader.getInstance();
			view = inflater.inflate(R.layout.fragment_favorites2, null);
			emptyText = (TextView) view.findViewById(R.id.empty_text);
			xListView = (XListView) view.findViewById(R.id.xListView);
			emptyText.setText("您还没有未配送商品订单噢");
			xListView.setPullRefreshEnable(true);
			// Loading more stays off until a full page of ten orders has arrived.
			xListView.setPullLoadEnable(false);
			xListView.setXListViewListener(this);
			xListView.setAdapter(adapter = new Adapter());
			xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
			if(pt == null) {
				// The progress dialog is shown only when isVisible reports true at this point;
				// otherwise the first load runs with just the list's own indicators.
				if(isVisible()) {
					pd = new ProgressDialog(getActivity());
					pd.setMessage("列表加载中...");
					pd.setCanceledOnTouchOutside(false);
					pd.show();
				}
				AsyncTaskCompat.executeParallel(pt = new ProductTask());
			}
		}
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing these references does not cancel the tasks; their onPostExecute still runs when
		// the request ends.
		if(pt != null) {
			pt = null;
		}
		if(dt != null) {
			dt = null;
		}
	}

    /**
     * Inflates a new row only when convertView is null, storing its holder as the tag and
     * attaching this fragment as click listener to the two action views once; a recycled row just
     * hands back its stored holder.
     */
    private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
        if(convertView == null) {
			convertView = View.inflate(getActivity(), R.layout.item_product_delivery, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.convertView = convertView;
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
			viewHolder.intro = (TextView) convertView.findViewById(R.id.intro);
			viewHolder.delivery = (TextView) convertView.findViewById(R.id.delivery);
			viewHolder.refund = (TextView) convertView.findViewById(R.id.refund);
			viewHolder.delivery.setOnClickListener(this);
			viewHolder.refund.setOnClickListener(this);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		return viewHolder;
    }
    
    /**
     * Binds one order to a row and tags both action views with that order, which is how a later
     * click and the confirm tasks know which order was picked.
     */
    private void getItemView(GeneralGoods product, ViewHolder viewHolder) {
        loader.displayImage(product.getSmallPic(), viewHolder.iv);
        StringBuilder sb = new StringBuilder();
        sb.append("订单号：").append(product.getOrderNumber())
        .append("\n名称：").append(product.getProductName())
        .append("\n下单人：").append(product.getTitle())
        .append("\n联系电话：").append(product.getEnterpriseTel());
		// Money is compared as a decimal so that "0.00" counts as zero; "12.50" compares as 1 and
		// is shown, while "0" or "0.00" compares as 0 and is left out. getMoney must hold a
		// parseable decimal string here.
		if(new BigDecimal(product.getMoney()).compareTo(new BigDecimal("0")) == 1) {
        	sb.append("\n金额：").append(product.getMoney()).append("元");
		}
        // The coin line appears for any non-zero amount.
        if(product.getCoin() != 0) {
        	sb.append("\n银元：").append(product.getCoin());
        }
        sb.append("\n数量：").append(product.getCount())
        .append("\n下单时间：").append(product.getCreateTime())
        .append("\n地址：").append(product.getEnterpriseAddress())
        .append("\n配送方式：").append(product.getIntro());
        viewHolder.intro.setText(sb);
        // Rows are recycled, so the tags must be reset on every bind or a click would act on the
        // order previously shown in that row.
        viewHolder.delivery.setTag(product);
        viewHolder.refund.setTag(product);
    }

    /**
     * Called after each page load so the empty message follows the current size of products.
     */
    private void judgeEmpty() {
		if(products.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
    }
    
	/**
	 * Removes only the first entry whose order number equals the argument, then redraws; with no
	 * match the list is unchanged but still redrawn. The argument must not be null since equals is
	 * called on it.
	 */
	public void refreshAdapter(String orderNumber) {
		for (int i = 0; i < products.size(); i++) {
			if(orderNumber.equals(products.get(i).getOrderNumber())) {
				products.remove(i);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onRefresh() {
		// A pull while a load runs starts nothing; stopping the indicator keeps the header from
		// spinning until the running load ends.
		if(pt == null) {
			isRefresh = true;
			AsyncTaskCompat.executeParallel(pt = new ProductTask());
		} else {
			xListView.stopRefresh();
		}
		// The time label is updated on every pull, even when no new load was started.
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}

	@Override
	public void onClick(View v) {
		if(dd == null) {
			dd = new DiscountedDialog();
		}
		// Type 1 means delivery and 2 refund; any other id keeps the dialog's previous text and
		// type.
		switch (v.getId()) {
		case R.id.delivery:
			dd.setTextAndType("确定配送？", 1);
			break;
		case R.id.refund:
			dd.setTextAndType("确定退款？", 2);
			break;
		}
		// The tapped view carries the row's GeneralGoods tag, which the started task reads in its
		// constructor.
		dd.setView(v);
		dd.show();
	}

	@Override
	public void onLoadMore() {
		if(pt == null) {
			isRefresh = false;
			AsyncTaskCompat.executeParallel(pt = new ProductTask());
		} else {
			xListView.stopLoadMore();
		}
	}
	
	/**
	 * Confirmation dialog whose yes button starts the task chosen by type for the view passed to
	 * setView.
	 */
	private class DiscountedDialog extends Dialog implements View.OnClickListener {
		private TextView tv;
		private int type;
		private View view;
		
		public DiscountedDialog() {
			// Uses the platform dialog theme with a transparent window background and a fixed
			// width from tips_width.
			super(getActivity(),android.R.style.Theme_Dialog);
			View view = View.inflate(getActivity(), R.layout.dialog_discounted_order, null);
			tv = (TextView) view.findViewById(R.id.intro);
			view.findViewById(R.id.btn_exchange_yes).setOnClickListener(this);
			view.findViewById(R.id.btn_exchange_no).setOnClickListener(this);
			setContentView(view);
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = getResources().getDimensionPixelSize(R.dimen.tips_width);
			getWindow().setAttributes(lp);
			setCanceledOnTouchOutside(false);
		}
		public void setTextAndType(String text, int type) {
			tv.setText(text);
			this.type = type;
		}
		
		private void setView(View view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_exchange_yes:
				switch (type) {
				case 1:
					if (dt == null) {
						AsyncTaskCompat.executeParallel(dt = new DeliveryTask(view));
					}else{
						if (getActivity() != null) Toast.makeText(getActivity(), "服务器繁忙，操作失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					if (rt == null) {
						AsyncTaskCompat.executeParallel(rt = new RefundTask(view));
					}else{
						if (getActivity() != null) Toast.makeText(getActivity(), "服务器繁忙，操作失败", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			case R.id.btn_exchange_no:
			}
			type = 0;
			dismiss();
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
			// Ids are not used by this list; every row reports 0.
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = createItemView(convertView, parent);
            getItemView(getItem(position), viewHolder);
			return viewHolder.convertView;
		}
    }
    
    private class ProductTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... object) {
			// Builds the paging request; the caller's isRefresh value is read here on the worker
			// thread.
			JSONObject jsonPost = new JSONObject();
			try {
				// pages of ten items, 1-based
				int start;
				if(isRefresh) {
					start = 1;
				} else {
					// Example: with 23 rows loaded, start is 24 and end is 33, so end is inclusive
					// and each page spans ten items.
					start = adapter.getCount() + 1;
				}
				int end = start + 9;
				jsonPost.put("start", start);
				jsonPost.put("end", end);
				Settings settings = new Settings(getActivity());
				jsonPost.put("eid", settings.getUserInfo("eid"));
			} catch (Exception e) {
				Log.i("《ProductTask》", "doInBackground");
				e.printStackTrace();
				// Returning null sends onPostExecute down the same path as a failed network
				// request.
				return null;
			}
			return HttpUtil.postJSON("https://www.lockscreen-server.example/mqscreensec/api/product/unenterprisePoDetail", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// Both indicators are stopped whichever gesture started this load.
			xListView.stopRefresh();
			xListView.stopLoadMore();
			if(pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
			if (result == null) {
				if (getActivity() != null) Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				judgeEmpty();
				pt = null;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						if (isRefresh) {
							// The list is cleared only after a success reply, so a failed refresh
							// leaves the old rows visible.
							products.clear();
						}
						JSONArray array = jsonResult.optJSONArray("productList");
						// An empty page turns off load-more; the no-more-data toast appears only
						// when appending.
						if (array == null || array.length() == 0) {
							if (!isRefresh) {
								if (getActivity() != null) Toast.makeText(getActivity(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
							}
							xListView.setPullLoadEnable(false);
						} else {
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonProduct = array.getJSONObject(i);
								GeneralGoods product = new GeneralGoods();
					            product.setSmallPic(jsonProduct.optString("pic"));
					            product.setOrderNumber(jsonProduct.optString("ordernumber"));
								product.setProductName(jsonProduct.optString("productname"));
								product.setTitle(jsonProduct.optString("orderpeople"));
					            product.setEnterpriseTel(jsonProduct.optString("mobile"));
					            product.setEnterpriseAddress(jsonProduct.optString("address"));
								product.setCreateTime(jsonProduct.optString("createtime"));
								product.setCoin(jsonProduct.optInt("costcoin"));
								product.setMoney(jsonProduct.optString("costmoney"));
					            product.setIntro(jsonProduct.optString("mailingForm"));
					            product.setCount(jsonProduct.optInt("count"));
								products.add(product);
							}
							// A page shorter than ten means the end was reached; a full page turns
							// pull-to-load back on.
							if (array.length() < 10) {
								xListView.setPullLoadEnable(false);
							} else {
								xListView.setPullLoadEnable(true);
							}
						}
						adapter.notifyDataSetChanged();
					} else if ("noOrder".equals(jsonResult.optString("result"))){
						if (getActivity() != null) Toast.makeText(getActivity(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
						xListView.setPullLoadEnable(false);
					} else {
						if (getActivity() != null) Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					if (getActivity() != null) Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《ProductTask》", "onPostExecute");
					e.printStackTrace();
				}
				// Both run on every path that produced a reply, including parse errors, so a later
				// pull can start a new load.
				judgeEmpty();
				pt = null;
			}
		}
	}

	/**
	 * Posts the order number, uid and eid to change the order's state, showing its own progress
	 * dialog during the request.
	 */
	private class DeliveryTask extends AsyncTask<Object, Object, String> {
		private ProgressDialog pd;
		View v;
		private GeneralGoods goods;
		private DeliveryTask(View v) {
			this.v = v;
			// Reading the tag in the constructor fixes the order before the row can be recycled
			// and rebound to another order.
			this.goods = (GeneralGoods) v.getTag();
		}
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(getActivity());
			pd.setMessage("提交中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
		
		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				Settings settings = new Settings(getActivity());
				jsonPost.put("orderNum", goods.getOrderNumber());
				jsonPost.put("uid", settings.getUid());
				jsonPost.put("eid", settings.getUserInfo("eid"));
			} catch (Exception e) {
				Log.i("《ProductTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://www.lockscreen-server.example/mqscreensec/api/product/changeState", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			if(pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
			if (result == null) {
				if (getActivity() != null) Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				dt = null;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						// Only a success reply removes the row; any other reply leaves the list as
						// it was.
						orderNumber = goods.getOrderNumber();
						refreshAdapter(orderNumber);
						if (getActivity() != null) Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
					} else {
						if (getActivity() != null) Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					if (getActivity() != null) Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《ProductTask》", "onPostExecute");
					e.printStackTrace();
				}
				// Cleared after every reply so the next delivery confirmation can start a new
				// task.
				dt = null;
			}
		}
	}
	
	/**
	 * Follows the same flow as DeliveryTask against the refund endpoint, adding result codes that
	 * map to their own toasts.
	 */
	private class RefundTask extends AsyncTask<Object, Object, String> {
		private ProgressDialog pd;
		View v;
		private GeneralGoods goods;
		private RefundTask(View v) {
			this.v = v;
			this.goods = (GeneralGoods) v.getTag();
		}
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(getActivity());
			pd.setMessage("提交中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
		
		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				Settings settings = new Settings(getActivity());
				jsonPost.put("orderNum", goods.getOrderNumber());
				jsonPost.put("uid", settings.getUid());
				jsonPost.put("eid", settings.getUserInfo("eid"));
			} catch (Exception e) {
				Log.i("《RefundTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://www.lockscreen-server.example/mqscreensec/api/product/orPrdRefund", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			if(pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
			if (result == null) {
				if (getActivity() != null) Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				rt = null;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						orderNumber2 = goods.getOrderNumber();
						refreshAdapter(orderNumber2);
						if (getActivity() != null) Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
					} else if ("noOrPrd".equals(jsonResult.optString("result"))) {
						if (getActivity() != null) Toast.makeText(getActivity(), "无效订单号", Toast.LENGTH_SHORT).show();
					} else if ("noMemUser".equals(jsonResult.optString("result"))) {
						if (getActivity() != null) Toast.makeText(getActivity(), "此订单用户账号异常", Toast.LENGTH_SHORT).show();
					} else if ("noEnt".equals(jsonResult.optString("result")) || "noEntUser".equals(jsonResult.optString("result"))) {
						if (getActivity() != null) Toast.makeText(getActivity(), "账号异常", Toast.LENGTH_SHORT).show();
					} else {
						if (getActivity() != null) Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					if (getActivity() != null) Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《RefundTask》", "onPostExecute");
					e.printStackTrace();
				}
				// Cleared after every reply so the next refund confirmation can start a new task.
				rt = null;
			}
		}
	}
	
	/**
	 * Caches a row's views; convertView is returned by getView as the row itself.
	 */
	private class ViewHolder {
		View convertView;
		ImageView iv;
		TextView intro, delivery, refund;
	}

}
