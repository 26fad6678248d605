/*
 * Shows a pull-to-refresh list of orders that still await delivery, loading more pages on scroll,
 * and lets the user mark an order as delivered. onCreateView wires up the list and calls
 * onRefresh, which clears the shared products list and starts ProductTask; that task posts a
 * start/end range and appends the parsed GeneralGoods. Scrolling to the bottom and stopping starts
 * the next page. Tapping a row's delivery view opens the reused DiscountedDialog, whose confirm
 * button starts DeliveryTask for the GeneralGoods tagged on that view; on success, refreshAdapter
 * drops that order. Each start site first checks that the productTask or deliveryTask field is
 * null, so these fields also mark pending work.
 */
package com.quasanix.screenlock.advertising.exchange;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.GeneralGoods;
import com.obvalix.imageloader.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class UnshippedProductOrderFragment extends Fragment implements
		AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	private ImageLoader loader;
	private SwipeRefreshLayout swipe;
	/**
	 * Shared by the adapter, both tasks and refreshAdapter; rows stay in server order, with each
	 * new page appended at the end.
	 */
	private List<GeneralGoods> products = new ArrayList<GeneralGoods>();
	private Adapter adapter;
	/**
	 * Non-null while a page load is pending; ProductTask clears it as the last step of
	 * onPostExecute.
	 */
	private ProductTask productTask;
	private DeliveryTask deliveryTask;
	/**
	 * Set to false once the server returns no rows, which stops scroll paging until onRefresh sets
	 * it back to true.
	 */
	private boolean hasMore = true;
	private DiscountedDialog discountDialog;
	/**
	 * Order number of the most recent delivery the server accepted.
	 */
	public  String orderNumber;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		loader = ImageLoader.getInstance().init(getActivity());
		View r = inflater.inflate(R.layout.fragment_favorites, null);
		swipe = (SwipeRefreshLayout) r.findViewById(R.id.swipe);
		swipe.setOnRefreshListener(this);
		ListView list = (ListView) r.findViewById(R.id.list);
		// The adapter must be assigned before the onRefresh call below, because onRefresh notifies
		// it.
		list.setAdapter(adapter = new Adapter());
		list.setOnScrollListener(this);
		onRefresh();
		return r;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (productTask != null) {
			productTask = null;
		}
		if (deliveryTask != null) {
			deliveryTask = null;
		}
	}

	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates its views and caches them in a tagged holder. The click listener is
		// attached only here, since recycled views already carry it.
		if (convertView == null) {
			View v = View.inflate(getActivity(), R.layout.item_product_delivery, null);
			holder = new ViewHolder();
			v.setTag(holder);
			holder.convertView = v;
			holder.iv = (ImageView) v.findViewById(R.id.iv);
			holder.intro = (TextView) v.findViewById(R.id.intro);
			holder.delivery = (TextView) v.findViewById(R.id.delivery);
			holder.delivery.setOnClickListener(this);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}

	/**
	 * The money line is added only when the amount is above zero ("0.00" is hidden, "12.5" is
	 * shown), and the coin line only when it is nonzero. Tagging the delivery view with the goods
	 * is how DeliveryTask later knows which order was tapped.
	 */
	private void getItemView(GeneralGoods c, ViewHolder holder) {
		loader.get(c.getSmallPic(), holder.iv, getResources().getDrawable(R.drawable.ic_launcher));
		StringBuilder sb = new StringBuilder();
		sb.append("订单号：").append(c.getOrderNumber()).append("\n名称：")
				.append(c.getProductName()).append("\n下单人：").append(c.getTitle())
				.append("\n联系电话：").append(c.getEnterpriseTel());
		BigDecimal b = new BigDecimal(c.getMoney());
		if (b.compareTo(new BigDecimal("0"))==1) {
			sb.append("\n金额：").append(c.getMoney()).append("元");
		}
		if (c.getCoin()!=0) {
			sb.append("\n银元：").append(c.getCoin());
		}
		sb.append("\n数量：")
				.append(c.getCount()).append("\n下单时间：")
				.append(c.getCreateTime()).append("\n地址：")
				.append(c.getEnterpriseAddress())
				.append("\n配送方式：")
				.append(c.getIntro());
		holder.intro.setText(sb);
		holder.delivery.setTag(c);
	}

	public void refreshAdapter(String orderNumber) {
		// Removes every entry with the given order number. The i-- re-checks the index that the
		// next element shifts into, so [A,B,B,C] becomes [A,C] rather than [A,B,C].
		for (int i = 0; i < this.products.size(); i++) {
			if (orderNumber.equals(this.products.get(i).getOrderNumber())) {
				this.products.remove(i);
				i--;
			}
		}
			adapter.notifyDataSetChanged();
	}

	private class ViewHolder {
		View convertView;
		ImageView iv;
		TextView intro;
		TextView delivery;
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
			// When a view is recycled, holder.convertView is the same view the holder was read
			// from.
			return holder.convertView;
		}
	}

	@Override
	public void onRefresh() {
		// A fresh load starts only when no page load is pending. Otherwise this just stops the
		// spinner started by the swipe and lets the running load finish.
		if (productTask == null) {
			products.clear();
			hasMore = true;
			adapter.notifyDataSetChanged();
			AsyncTaskCompat.executeParallel(productTask = new ProductTask());
		} else if (swipe != null) {
			swipe.setRefreshing(false);
		}
	}

	private class ProductTask extends AsyncTask<Object, Object, String> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("列表加载中...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			JSONObject data = new JSONObject();
			int start;
			int end = 0;
			try {
				// The range is 1-based and inclusive, worked out from the rows already shown: with
				// 10 rows it asks for 11 to 20, and an empty list asks for 1 to 10.
				int c = adapter.getCount();

				if (c == 0) {
					start = 1;
					products.clear();
				} else {
					start = c + 1;
				}
				// requests the next page of ten items
				end = start + 9;
				data.put("start", start);
				data.put("end", end);
				Settings settings = new Settings(getActivity());
				// The eid is sent only when a non-empty value is stored.
				String eId = settings.getUserInfo("eid");
				if (!TextUtils.isEmpty(eId)) {
					data.put("eid", eId);
				}
			} catch (Exception e) {
				Log.i("《ProductTask》", "doInBackground");
				e.printStackTrace();
				// A null result makes onPostExecute show the network error toast.
				return null;
			}

			return HttpUtil
					.postJSON(
							"https://www.lockscreen-service.example/screensec/api/product/unenterprisePoDetail",
							data);
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (swipe != null) {
				swipe.setRefreshing(false);
			}
			// Each toast is guarded by getActivity() because the fragment may have been detached
			// by the time the request finishes.
			if (result == null && getActivity() != null) {
				Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jObj = new JSONObject(result);
					String r = jObj.optString("result");
					// A "success" result with rows appends them. An empty or missing productList,
					// or a "noOrder" result, ends paging through hasMore. Any other result, or a
					// JSON parse failure, shows the network error toast.
					if ("success".equals(r)) {
						JSONArray array = jObj.optJSONArray("productList");
						if (array == null || array.length() == 0) {
							hasMore = false;
							if (getActivity() != null) {
								Toast.makeText(getActivity(), "没有更多数据了喔",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							for (int i = 0; i < array.length(); i++) {
								JSONObject o = array.getJSONObject(i);
								GeneralGoods product = new GeneralGoods();
								product.setSmallPic(o.optString("pic"));
								product.setOrderNumber(o
										.optString("ordernumber"));
								product.setProductName(o
										.optString("productname"));
								product.setTitle((o.optString("orderpeople")));
								product.setEnterpriseTel(o.optString("mobile"));
								product.setEnterpriseAddress(o
										.optString("address"));
								product.setCreateTime(o.optString("createtime"));
								// optInt and optString fall back to 0 or an empty string when a
								// key is absent, so missing fields don't abort the page.
								product.setCoin(o.optInt("costcoin"));
								product.setMoney(o.optString("costmoney"));
								product.setIntro(o.optString("mailingForm"));
								product.setCount(o.optInt("count"));
								products.add(product);
							}
							adapter.notifyDataSetChanged();
						}
					} else if ("noOrder".equals(jObj.optString("result"))) {
						hasMore = false;
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "没有更多数据了喔",
									Toast.LENGTH_SHORT).show();
						}
					} else if (getActivity() != null) {
						Toast.makeText(getActivity(), "网速不给力呀",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "网速不给力呀",
								Toast.LENGTH_SHORT).show();
					}
					Log.i("《ProductTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
			// Clearing the field last allows the next refresh or scroll to start a load.
			productTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		// One dialog is created lazily and reused; setView swaps in the tapped view before each
		// show.
		if (discountDialog == null) {
			discountDialog = new DiscountedDialog();
		}
		discountDialog.setView(v);
		discountDialog.show();
	}

	private class DiscountedDialog extends Dialog implements View.OnClickListener {
		private View v;

		public DiscountedDialog() {
			// The transparent window background leaves only the inflated layout visible. The width
			// is fixed to the tips_width dimension, and touching outside does not dismiss the
			// dialog.
			super(getActivity(), android.R.style.Theme_Dialog);
			View r = View.inflate(getActivity(),
					R.layout.dialog_discounted_order, null);
			TextView intro = (TextView) r.findViewById(R.id.intro);
			intro.setText("确定配送？");
			r.findViewById(R.id.btn_exchange_yes).setOnClickListener(this);
			r.findViewById(R.id.btn_exchange_no).setOnClickListener(this);
			setContentView(r);
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = getResources().getDimensionPixelSize(R.dimen.tips_width);
			getWindow().setAttributes(lp);
			setCanceledOnTouchOutside(false);
		}

		private void setView(View v){
			this.v = v;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_exchange_yes:
				// A confirm tap is ignored while a submission is pending. Both buttons fall
				// through to dismiss.
				if (deliveryTask == null) {
					AsyncTaskCompat
							.executeParallel(deliveryTask = new DeliveryTask(this.v));
				}
				break;
			case R.id.btn_exchange_no:
				break;
			}
			dismiss();
		}
	}

	private class DeliveryTask extends AsyncTask<Object, Object, String> {
		private ProgressDialog progressDialog;
		View v;
		private GeneralGoods goods;
		private DeliveryTask(View v) {
			this.v = v;
			// The goods are read from the tag when the task is built, so the order stays fixed
			// even if the row view is later recycled for another item.
			this.goods = (GeneralGoods) v.getTag();
		}
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("提交中...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			JSONObject data = new JSONObject();
			try {
				Settings settings = new Settings(getActivity());
				// The request carries the order number and uid, plus the eid when one is stored.
				data.put("orderNum", goods.getOrderNumber());
				data.put("uid", settings.getUid());
				String e = settings.getUserInfo("eid");
				if (!TextUtils.isEmpty(e)) {
					data.put("eid", e);
				} 
			} catch (Exception e) {
				Log.i("《ProductTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil
					.postJSON(
							"https://www.lockscreen-service.example/screensec/api/product/changeState",
							data);
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (result == null && getActivity() != null) {
				Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jObj = new JSONObject(result);
					String r = jObj.optString("result");
					// Only "success" removes the row from the list; any other result shows the
					// failure toast and leaves the list unchanged.
					if ("success".equals(r)) {
						orderNumber = goods.getOrderNumber();
						refreshAdapter(orderNumber);
						
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
				} catch (Exception e) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "网速不给力呀",
								Toast.LENGTH_SHORT).show();
					}
					Log.i("《ProductTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
			// Clearing the field allows the next confirm tap to submit again.
			deliveryTask = null;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// load the next page once the last item is visible
			int lastposition = view.getLastVisiblePosition();
			// Paging starts when the last visible position equals the last adapter index. For
			// example, with 10 rows it starts once index 9 is visible and the scroll has stopped.
			int lastIndex = (adapter == null ? 0 : adapter.getCount()) - 1;

			if (lastposition == lastIndex && productTask == null && hasMore) {
				productTask = new ProductTask();
				AsyncTaskCompat.executeParallel(productTask);
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

}
