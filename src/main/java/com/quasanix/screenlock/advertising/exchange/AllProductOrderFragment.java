/*
 * Lists an enterprise's product orders in pages of ten and lets the user mark an order as
 * delivered. ProductTask works out the next row range from the current size of products, parses
 * each returned entry into a GeneralGoods and appends it. onRefresh empties the list first, and
 * scrolling to the last row loads more while hasMore is true. Tapping a row's delivery button
 * opens DiscountedDialog carrying that button, whose tag holds the order. Confirming runs
 * DeliveryTask, and on success refreshAdapter sets the order's state to 4. The pt and dt fields
 * each keep at most one task of their kind running, and onPostExecute clears them.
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
public class AllProductOrderFragment extends Fragment implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	private List<GeneralGoods> products = new ArrayList<GeneralGoods>();
	private ProductTask pt;
	private Adapter adapter;
	private SwipeRefreshLayout swipe;
	private DeliveryTask dt;
	private ImageLoader loader;
	/**
	 * Cleared when the server sends an empty page or noOrder, which stops scroll loading. Only
	 * onRefresh sets it back to true.
	 */
	private boolean hasMore = true;
	private DiscountedDialog dd;
	/**
	 * Holds the order number of the most recent delivery the server confirmed.
	 */
	public String orderNumber;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The loader is set up here because getItemView uses it for every row image.
		loader = ImageLoader.getInstance().init(getActivity());
		View view = inflater.inflate(R.layout.fragment_favorites, null);
		swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
		swipe.setOnRefreshListener(this);
		ListView list = (ListView) view.findViewById(R.id.list);
		list.setAdapter(adapter = new Adapter());
		list.setOnScrollListener(this);
		// The first page starts loading as soon as the view is built.
		onRefresh();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the references are dropped here; the tasks themselves are not cancelled.
		if (pt != null) pt = null;
		if (dt != null) dt = null;
	}

	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getActivity(), R.layout.item_product_delivery, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.convertView = convertView;
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.intro = (TextView) convertView.findViewById(R.id.intro);
			holder.delivery = (TextView) convertView.findViewById(R.id.delivery);
			// The fragment handles every row's delivery button, and the tag that getItemView sets
			// on the button tells it which order was tapped.
			holder.delivery.setOnClickListener(this);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}

	@SuppressWarnings("deprecation")
	private void getItemView(GeneralGoods p, ViewHolder holder) {
		// The launcher icon shows while the small picture loads.
		loader.get(p.getSmallPic(), holder.iv, getResources().getDrawable(R.drawable.ic_launcher));

		StringBuilder sb = new StringBuilder();
		sb.append("订单号：").append(p.getOrderNumber()).append("\n名称：").append(p.getProductName()).append("\n下单人：").append(p.getTitle()).append("\n联系电话：").append(p.getEnterpriseTel());
		// The money string is compared as a BigDecimal, and the amount line is added only above
		// zero. For example "0.00" is left out and "12.5" is shown.
		if ((new BigDecimal(p.getMoney())).compareTo(new BigDecimal("0")) == 1) {
			sb.append("\n金额：").append(p.getMoney()).append("元");
		}
		if(p.getCoin()!=0){
			sb.append("\n银元：").append(p.getCoin());
		}
		sb.append("\n数量：").append(p.getCount()).append("\n下单时间：").append(p.getCreateTime()).append("\n收货地址：").append(p.getEnterpriseAddress()).append("\n配送方式：").append(p.getIntro());
		// State 1 shows the delivery button, and state 4 adds the delivered line and hides it.
		// Other states hide the button as well.
		switch (p.getState()) {
		case 1:
			holder.delivery.setVisibility(View.VISIBLE);
			break;
		case 4:
			sb.append("\n状态：已配送");
			holder.delivery.setVisibility(View.GONE);
			break;
		default:
			holder.delivery.setVisibility(View.GONE);
			break;
		}
		holder.intro.setText(sb);
		// The tag is rewritten on every bind because a recycled button may have shown a different
		// order.
		holder.delivery.setTag(p);
	}

	public void refreshAdapter(String orderNumber) {
		// Every entry with a matching number is marked delivered, not just the first. The redraw
		// then hides its button and adds the delivered line.
		for (int i = 0; i < this.products.size(); i++) {
			if (orderNumber.equals(this.products.get(i).getOrderNumber())) {
				this.products.get(i).setState(4);
			}
		}
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		// While a load is running the swipe gesture is just ended. Otherwise the list is emptied,
		// paging is re-enabled and loading restarts from row 1.
		if (pt == null) {
			hasMore = true;
			products.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			AsyncTaskCompat.executeParallel(pt = new ProductTask());
		} else if (swipe != null) {
			swipe.setRefreshing(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (dd == null) dd = new DiscountedDialog();
		dd.setView(v);
		dd.show();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_FLING:
			break;
		case SCROLL_STATE_IDLE:
			int lastposition = view.getLastVisiblePosition();
			// The bottom counts as reached when the last visible position is the final row. With
			// 10 rows, position 9 starts a load of rows 11 to 20.
			if (lastposition == (adapter == null ? 0 : adapter.getCount()) - 1 && pt == null && hasMore) {
				AsyncTaskCompat.executeParallel(pt = new ProductTask());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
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
		ImageView iv;
		TextView delivery, intro;
	}

	private class ProductTask extends AsyncTask<Object, Object, String> {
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
			try {
				// The start row follows from the rows already held: 0 rows gives 1 to 10, and 10
				// rows gives 11 to 20.
				int start, count = adapter.getCount();
				if (count == 0) {
					start = 1;
					products.clear();
				} else {
					start = count + 1;
				}
				int end = start + 9;
				jsonPost.put("start", start);
				jsonPost.put("end", end);
				Settings settings = new Settings(getActivity());
				String eid = settings.getUserInfo("eid");
				if (!TextUtils.isEmpty(eid)) {
					jsonPost.put("eid", eid);
				}
			} catch (Exception e) {
				Log.i("《ProductTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			// A null return from the catch above is reported in onPostExecute as a network
			// problem.
			return HttpUtil.postJSON("https://api.example/screensec/api/product/enterprisePoDetail", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			if (swipe != null) {
				swipe.setRefreshing(false);
			}
			if (result == null && getActivity() != null) {
				Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				pt = null;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray array = jsonResult.optJSONArray("productList");
						// A missing or empty productList ends paging until the next refresh.
						if (array == null || array.length() == 0) {
							hasMore = false;
							if (getActivity() != null) Toast.makeText(getActivity(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
						} else {
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonProduct = array.getJSONObject(i);
								GeneralGoods product = new GeneralGoods();
								// Server field names map onto GeneralGoods setters: orderpeople
								// becomes the title and mailingForm becomes the intro, shown as
								// the delivery method.
								product.setSmallPic(jsonProduct.optString("pic"));
								product.setOrderNumber(jsonProduct.optString("ordernumber"));
								product.setProductName(jsonProduct.optString("productname"));
								product.setTitle(jsonProduct.optString("orderpeople"));
								product.setEnterpriseTel(jsonProduct.optString("mobile"));// 联系电话
								product.setEnterpriseAddress(jsonProduct.optString("address"));
								product.setCreateTime(jsonProduct.optString("createtime"));
								product.setCoin(jsonProduct.optInt("costcoin"));
								product.setMoney(jsonProduct.optString("costmoney"));
								product.setIntro(jsonProduct.optString("mailingForm"));
								product.setState(jsonProduct.optInt("state"));
								product.setCount(jsonProduct.optInt("count"));
								products.add(product);
							}
							adapter.notifyDataSetChanged();
						}
					} else if ("noOrder".equals(jsonResult.optString("result"))) {
						hasMore = false;
						if (getActivity() != null) Toast.makeText(getActivity(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
					} else {
						if (getActivity() != null) Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					if (getActivity() != null) Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《ProductTask》", "onPostExecute");
					e.printStackTrace();
				}
				// pt is cleared on every parsed outcome so that a later scroll or refresh can
				// start a new load.
				pt = null;
			}
		}
	}

	private class DeliveryTask extends AsyncTask<Object, Object, String> {
		private ProgressDialog pd;
		/**
		 * The tapped delivery button, whose tag holds the GeneralGoods being delivered.
		 */
		View v;

		private DeliveryTask(View v) {
			super();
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
				// The order to change is read from the button's tag, which getItemView set.
				jsonPost.put("orderNum", ((GeneralGoods) v.getTag()).getOrderNumber());
				jsonPost.put("uid", settings.getUid());
				String eid = settings.getUserInfo("eid");
				if (!TextUtils.isEmpty(eid)) {
					jsonPost.put("eid", eid);
				}
			} catch (Exception e) {
				Log.i("《ProductTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://api.example/screensec/api/product/changeState", jsonPost);
		}
		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			if (result == null && getActivity() != null) {
				Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				dt = null;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						// The tag is read again after the request so that the matching rows flip
						// to state 4.
						orderNumber = ((GeneralGoods) (v.getTag())).getOrderNumber();
						refreshAdapter(orderNumber);
						Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《ProductTask》", "onPostExecute");
					e.printStackTrace();
				}
				dt = null;
			}
		}

	}

	private class DiscountedDialog extends Dialog implements View.OnClickListener {
		private View view;

		public DiscountedDialog() {
			// A single dialog is created on first tap and reused; setView swaps in the tapped
			// button before each show.
			super(getActivity(), android.R.style.Theme_Dialog);
			View v = View.inflate(getActivity(), R.layout.dialog_discounted_order, null);
			((TextView) v.findViewById(R.id.intro)).setText("确定配送？");
			v.findViewById(R.id.btn_exchange_yes).setOnClickListener(this);
			v.findViewById(R.id.btn_exchange_no).setOnClickListener(this);
			setContentView(v);
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			final WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = getResources().getDimensionPixelSize(R.dimen.tips_width);
			getWindow().setAttributes(lp);
			setCanceledOnTouchOutside(false);
		}

		private void setView(View v) {
			this.view = v;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_exchange_yes:
				// The dt check stops a second confirmation from starting a parallel delivery
				// request.
				if (dt == null) {
					dt = new DeliveryTask(view);
					AsyncTaskCompat.executeParallel(dt);

				}
				break;
			default:
				break;
			}
			// Either button closes the dialog, but only the yes button starts a delivery.
			dismiss();
		}

	}

}
