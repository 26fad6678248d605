/*
 * Shows an enterprise's product orders in a pull-to-refresh list and lets the user mark an order
 * as delivered or refunded. onCreateView builds the list once and starts a ProductTask, which
 * posts a page range to the server and parses the returned productList into products; the inner
 * Adapter then renders each row through createItemView and getItemView. The delivery and refund
 * buttons carry their GeneralGoods as a tag, and onClick opens a shared DiscountedDialog whose
 * confirm button starts a DeliveryTask or RefundTask with that button. The fields pt, dt and rt
 * act as busy flags: each task clears its own field in onPostExecute, and a new task of that kind
 * starts only while the field is null.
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
 * 商品订单列表，可对订单进行配送或退款
 */
@SuppressLint("InflateParams")
public class AllProductOrderFragment2 extends Fragment 
		implements XListView.IXListViewListener, View.OnClickListener {

	/**
	 * Cached root view, so the layout is inflated and the first load started only on the first
	 * onCreateView; later calls return the same view.
	 */
	private View view;
	
	private TextView emptyText;
	private XListView xListView;
	/**
	 * Backing list for the adapter: a refresh replaces its contents, a load-more appends to it,
	 * and refreshAdapter/refreshAdapter2 change a row's state in place.
	 */
	private List<GeneralGoods> products = new ArrayList<GeneralGoods>();
	
	/**
	 * Read by ProductTask in both doInBackground and onPostExecute, so it decides both the
	 * requested range and whether the list is cleared before new rows are added.
	 */
	private boolean isRefresh = true;		//是否是刷新操作
	private ProductTask pt;
	private DeliveryTask dt;
	/**
	 * Created only for a first load while the fragment is visible; ProductTask dismisses it and
	 * sets it back to null.
	 */
	private ProgressDialog pd;
	private Adapter adapter;
	private RefundTask rt;
	
	/**
	 * Created lazily on the first button click and reused for every later confirmation.
	 */
	private DiscountedDialog dd;
	private ImageLoader loader;
	
	/**
	 * Order number of the last successful delivery; orderNumber2 holds the last successful refund.
	 */
	public String orderNumber;
	public String orderNumber2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			loader = ImageLoader.getInstance();
			view = inflater.inflate(R.layout.fragment_favorites2, null);
			emptyText = (TextView) view.findViewById(R.id.empty_text);
			xListView = (XListView) view.findViewById(R.id.xListView);
			
			emptyText.setText("您还没有商品订单噢");
			xListView.setPullRefreshEnable(true);
			// Load-more stays off until a full page of 10 orders arrives in
			// ProductTask.onPostExecute.
			xListView.setPullLoadEnable(false);
			xListView.setXListViewListener(this);
			xListView.setAdapter(adapter = new Adapter());
			xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
			if (pt == null) {
				// The progress dialog is shown only when the fragment is visible to the user;
				// otherwise the first load runs without one.
				if (getUserVisibleHint()) {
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
		// Only the references are dropped; the tasks are not cancelled, so their onPostExecute
		// still runs later.
		if (pt != null) pt = null;
		if (dt != null) dt = null;
	}
	
	/** 创建列表项视图 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;
         // A recycled row already holds a ViewHolder in its tag, so inflation and listener setup
         // happen only for new rows.
         if (convertView == null) {  
			convertView = View.inflate(getActivity(), R.layout.item_product_delivery, null);
			holder = new ViewHolder();  
			convertView.setTag(holder);
			holder.convertView = convertView;
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.intro = (TextView) convertView.findViewById(R.id.intro);
			holder.delivery = (TextView) convertView.findViewById(R.id.delivery);
			holder.refund = (TextView) convertView.findViewById(R.id.refund);
			// The fragment handles both buttons itself; getItemView stores the row's GeneralGoods
			// in each button's tag so the click knows which order it is for.
			holder.delivery.setOnClickListener(this);
			holder.refund.setOnClickListener(this);
         } else {
        	holder = (ViewHolder) convertView.getTag();  
         }
         return holder;
	}
	/** 获取列表项视图 */
	private void getItemView(GeneralGoods product, ViewHolder holder) {
		loader.displayImage(product.getSmallPic(), holder.iv);
		StringBuilder sb = new StringBuilder();
		sb.append("订单号：").append(product.getOrderNumber()).
		   append("\n名称：").append(product.getProductName()).
		   append("\n下单人：").append(product.getTitle()).
		   append("\n联系电话：").append(product.getEnterpriseTel());
		// The amount line appears only for a strictly positive value: "12.5" is shown, while "0"
		// or "0.00" compare equal to zero and are hidden. A value that is not a decimal number
		// makes the BigDecimal constructor throw NumberFormatException.
		if (new BigDecimal(product.getMoney()).compareTo(new BigDecimal("0")) == 1) {
			sb.append("\n金额：").append(product.getMoney()).append("元");
		}
		if (product.getCoin() != 0) {
			sb.append("\n银元：").append(product.getCoin());
		}
		sb.append("\n数量：").append(product.getCount()).
		   append("\n下单时间：").append(product.getCreateTime()).
		   append("\n收货地址：").append(product.getEnterpriseAddress()).
		   append("\n配送方式：").append(product.getIntro());
		// State 1 shows both buttons with no status line; 3 shows "退款" with no buttons; 4 shows
		// "已配送" with only the refund button; any other state, including 0 from a missing field,
		// shows no buttons and no status line.
		switch (product.getState()) {
			case 1:
				holder.delivery.setVisibility(View.VISIBLE);
				holder.refund.setVisibility(View.VISIBLE);
				break;
			case 3:
				sb.append("\n状态：").append("退款");
				holder.delivery.setVisibility(View.GONE);
				holder.refund.setVisibility(View.GONE);
				break;
			case 4:
				sb.append("\n状态：").append("已配送");
				holder.delivery.setVisibility(View.GONE);
				holder.refund.setVisibility(View.VISIBLE);
				break;
			default:
				holder.delivery.setVisibility(View.GONE);
				holder.refund.setVisibility(View.GONE);
				break;
		}
		holder.intro.setText(sb);
		// Tags are reset on every bind because rows are recycled and would otherwise still point
		// at an earlier order.
		holder.delivery.setTag(product);
		holder.refund.setTag(product);
	}
	/**判断列表是否为空*/
	private void judgeEmpty() {
		if (products.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}
	/**刷新Adapter*/
	public void refreshAdapter(String orderNumber) {
		// Marks the first order with a matching number as state 4, so its row redraws as delivered
		// with only the refund button; if nothing matches, the list is just redrawn.
		for (int i = 0; i < products.size(); i++) {
			if (orderNumber.equals(products.get(i).getOrderNumber())) {
				products.get(i).setState(4);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}
		/**刷新Adapter2*/
		public void refreshAdapter2(String orderNumber) {
			// Same lookup as refreshAdapter, but sets state 3, which hides both buttons and adds
			// the refunded status line.
			for (int i = 0; i < products.size(); i++) {
				if (orderNumber.equals(products.get(i).getOrderNumber())) {
					products.get(i).setState(3);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}

	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		// If a load is already running, the pull is ended at once rather than starting a second
		// request; the refresh time is updated either way.
		if (pt == null) {
			isRefresh = true;
			AsyncTaskCompat.executeParallel(pt = new ProductTask());
		}
		else xListView.stopRefresh();
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}

	public void onLoadMore() {
		// With isRefresh false, ProductTask asks for the range after the rows already shown and
		// appends the result.
		if (pt == null) {
			isRefresh = false;
			AsyncTaskCompat.executeParallel(pt = new ProductTask());
		}
		else xListView.stopLoadMore();
	}

	/** 列表项按钮点击事件 */
	@Override
	public void onClick(View v) {
		// One dialog serves both actions; setTextAndType sets the prompt and the action type, 1
		// for delivery and 2 for refund.
		if (dd == null) dd = new DiscountedDialog();
		switch (v.getId()) {
			case R.id.delivery: // 配送
				dd.setTextAndType("确定配送？", 1);
				break;
			case R.id.refund: // 退款
				dd.setTextAndType("确定退款？", 2);
				break;
		}
		// The clicked button is kept so the task can read the order from its tag.
		dd.setView(v);
		dd.show();
	}

	/** 自定义Adapter */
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
			// Every row reports id 0.
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Gets a new or recycled holder, then binds it to the product at this position.
			ViewHolder holder = createItemView(convertView, parent);
			getItemView(getItem(position), holder);
			return holder.convertView;
		}
	}
	/** ViewHolder */
	private class ViewHolder {
		View convertView;
		ImageView iv;
		TextView intro, delivery, refund;
	}
	
	/** 确认配送或退款的对话框 */
	private class DiscountedDialog extends Dialog implements View.OnClickListener {
		private TextView tv;
		/**
		 * 1 means delivery, 2 means refund; it is reset to 0 after each button press in the
		 * dialog.
		 */
		private int type;
		/**
		 * Button that opened the dialog; the constructor's local variable of the same name is the
		 * dialog layout, not this field.
		 */
		private View view;
		public DiscountedDialog() {
			super(getActivity(), android.R.style.Theme_Dialog);
			View view = View.inflate(getActivity(), R.layout.dialog_discounted_order, null);
			view.findViewById(R.id.btn_exchange_yes).setOnClickListener(this);
			view.findViewById(R.id.btn_exchange_no).setOnClickListener(this);
			tv = (TextView) view.findViewById(R.id.intro);
			setContentView(view);
			// Transparent window background, with the width taken from the tips_width dimension.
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
			// Only the confirm button starts work; either button falls through to reset type and
			// dismiss the dialog.
			switch (v.getId()) {
				case R.id.btn_exchange_yes:
					switch (type) {
						case 1:
							// While a delivery task is still running, a second confirm is refused
							// with a busy toast instead of starting another request.
							if (dt == null) AsyncTaskCompat.executeParallel(dt = new DeliveryTask(view));
							else {
								if (getActivity() != null)
									Toast.makeText(getActivity(), "服务器繁忙，操作失败", Toast.LENGTH_SHORT).show();
							}
							break;
						case 2:
							// Refunds follow the same rule as deliveries, using rt as the busy
							// flag.
							if (rt == null) AsyncTaskCompat.executeParallel(rt = new RefundTask(view));
							else {
								if (getActivity() != null)
									Toast.makeText(getActivity(), "服务器繁忙，操作失败", Toast.LENGTH_SHORT).show();
							}
							break;
					}
					break;
			}
			type = 0;
			this.dismiss();
		}
	}
	
	/** 获取商品订单的AsyncTask */
	private class ProductTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				int start, end;
				// A refresh asks for items 1 to 10; a load-more starts after the current count,
				// e.g. with 10 rows shown it asks for 11 to 20.
				if (isRefresh) {
					start = 1;
				} else {
					start = adapter.getCount() + 1;
				}
				end = start + 9;
				jsonPost.put("start", start);
				jsonPost.put("end", end);
				jsonPost.put("eid", new Settings(getActivity()).getUserInfo("eid"));
			} catch (Exception e) {
				Log.i("《ProductTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://www.server.example/mqscreensec/api/product/enterprisePoDetail", jsonPost);
		}
		@Override
		protected void onPostExecute(String result) {
			// Both indicators are stopped because either gesture may have started this task.
			xListView.stopRefresh();
			xListView.stopLoadMore();
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
			// On a null result the list is left unchanged, the empty label is updated and pt is
			// cleared so the next pull can start.
			if (result == null) {
				if (getActivity() != null)
					Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				judgeEmpty();
				pt = null;
				return;
			}
			try {
				JSONObject jsonResult = new JSONObject(result);
				if ("success".equals(jsonResult.optString("result"))) {
					// The list is cleared only after a success reply, so a failed refresh keeps
					// the rows already shown.
					if (isRefresh) products.clear();
					JSONArray array = jsonResult.optJSONArray("productList");
					// optString and optInt fall back to empty text and 0 for missing keys, so a
					// missing field shows blank, and a missing state gives 0 and hides both
					// buttons.
					if (array != null && array.length() != 0) {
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
							product.setState(jsonProduct.optInt("state"));
							product.setCount(jsonProduct.optInt("count"));
							products.add(product);
						}
						// A page shorter than 10 is taken as the last one: 7 items turn load-more
						// off, while exactly 10 keep it on.
						if (array.length() < 10) xListView.setPullLoadEnable(false);
						else xListView.setPullLoadEnable(true);
					} else {
						// An empty page shows the "no more data" toast only for a load-more; an
						// empty refresh just leaves the empty label visible.
						if (!isRefresh && getActivity() != null)
							Toast.makeText(getActivity(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
						xListView.setPullLoadEnable(false);
					}
					adapter.notifyDataSetChanged();
				} else {
					// "noOrder" means no more orders and turns load-more off; any other result
					// string is reported as a network problem.
					if ("noOrder".equals(jsonResult.optString("result"))) {
						if (getActivity() != null)
							Toast.makeText(getActivity(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
						xListView.setPullLoadEnable(false);
					} else {
						if (getActivity() != null)
							Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				if (getActivity() != null)
					Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				Log.i("《ProductTask》", "onPostExecute");
				e.printStackTrace();
			}
			// Every path except the null result reaches this point, so pt is cleared and the empty
			// label matches the list.
			judgeEmpty();
			pt = null;
		}
	}
	/** 商品配送的AsyncTask */
	private class DeliveryTask extends AsyncTask<Object, Object, String> {
		View v;
		private ProgressDialog pd;
		/**
		 * Button whose tag holds the order to deliver.
		 */
		private DeliveryTask(View v) {
			this.v = v;
		}
		@Override
		protected void onPreExecute() {
			// This task has its own progress dialog, separate from the fragment's pd field.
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
				// The order number comes from the button's tag, and uid and eid come from
				// Settings.
				jsonPost.put("orderNum", ((GeneralGoods) v.getTag()).getOrderNumber());
				jsonPost.put("uid", settings.getUid());
				jsonPost.put("eid", settings.getUserInfo("eid"));
			} catch (Exception e) {
				Log.i("《ProductTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://www.server.example/mqscreensec/api/product/changeState", jsonPost);
		}
		@Override
		protected void onPostExecute(String result) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
			// On a null result only the busy flag is cleared, so the user can confirm again.
			if (result == null) {
				if (getActivity() != null)
					Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				dt = null;
				return;
			}
			try {
				JSONObject jsonResult = new JSONObject(result);
				if ("success".equals(jsonResult.optString("result"))) {
					// The row is updated in place through refreshAdapter rather than by reloading
					// the list.
					orderNumber = ((GeneralGoods) v.getTag()).getOrderNumber();
					refreshAdapter(orderNumber);
					if (getActivity() != null)
						Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
				} else {
					if (getActivity() != null)
						Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				if (getActivity() != null)
					Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				Log.i("《ProductTask》", "onPostExecute");
				e.printStackTrace();
			}
			// Cleared on every non-null path so another delivery can be started.
			dt = null;
		}
	}
		/**商品退款的AsyncTask*/
		private class RefundTask extends AsyncTask<Object, Object, String> {
			View v;
			private ProgressDialog pd;
			private RefundTask(View v) {
				this.v = v;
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
					// The request is built the same way as in DeliveryTask.
					jsonPost.put("orderNum", ((GeneralGoods) v.getTag()).getOrderNumber());
					jsonPost.put("uid", settings.getUid());
					jsonPost.put("eid", settings.getUserInfo("eid"));
				} catch (Exception e) {
					Log.i("《RefundTask》", "doInBackground");
					e.printStackTrace();
					return null;
				}
				return HttpUtil.postJSON("https://www.server.example/mqscreensec/api/product/orPrdRefund", jsonPost);
			}
			@Override
			protected void onPostExecute(String result) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					pd = null;
				}
				if (result == null) {
					if (getActivity() != null)
						Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					rt = null;
					return;
				}
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {	
						// Sets the row to state 3, so its buttons disappear and it shows as
						// refunded.
						orderNumber2 = ((GeneralGoods) v.getTag()).getOrderNumber();
						refreshAdapter2(orderNumber2);
						if (getActivity() != null)
							Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
					} else {
						// Known error codes each get their own toast; any other result string gets
						// the generic failure message.
						if ("noOrPrd".equals(jsonResult.optString("result"))) {
							if (getActivity() != null)
								Toast.makeText(getActivity(), "无效订单号", Toast.LENGTH_SHORT).show();
						} else if ("noMemUser".equals(jsonResult.optString("result"))) {
							if (getActivity() != null)
								Toast.makeText(getActivity(), "此订单用户账号异常", Toast.LENGTH_SHORT).show();
						} else if ("noEnt".equals(jsonResult.optString("result")) 
								|| "noEntUser".equals(jsonResult.optString("result"))) {
							if (getActivity() != null)
								Toast.makeText(getActivity(), "账号异常", Toast.LENGTH_SHORT).show();
						} else {
							if (getActivity() != null)
								Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					if (getActivity() != null)
						Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《RefundTask》", "onPostExecute");
					e.printStackTrace();
				}
				// Cleared on every non-null path so another refund can be confirmed.
				rt = null;
			}
		}
}
