/*
 * Lists exchangeable products in pages of ten. Each page is loaded by ProductTask, which posts a
 * start/end window and shows a progress dialog, then turns the productList response into
 * GeneralGoods entries in the products list that Adapter renders. The task field acts as a guard:
 * it is set when a load starts and cleared when the load finishes or the view is destroyed, and
 * refresh or scroll-end loads start only while it is null. isRefresh chooses between restarting
 * from the first item and appending. hasMore turns false on an empty page, which stops scroll
 * loading until a refresh.
 */
package com.quasanix.screenlock.exchange;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeProductFragment extends ExchangeBaseFragment {
	private Context context;
	private ImageLoader loader;
	private Adapter adapter;
	private List<GeneralGoods> products = new ArrayList<GeneralGoods>();
	/**
	 * Cleared when a page comes back empty; only onRefresh sets it again.
	 */
	private boolean hasMore = true;
	/**
	 * When true, the next task requests from item 1 and clears products before adding the results.
	 */
	private boolean isRefresh = true;
	private ProductTask task;

	/**
	 * Starts the first load when no task is running and more pages may exist. context is the
	 * application context, used for toasts, inflation and the detail intent.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity().getApplicationContext();
		loader = ImageLoader.getInstance();
		if (task == null && hasMore)
			AsyncTaskCompat.executeParallel(task = new ProductTask());
	}

	/**
	 * Cancels the running task so its onPostExecute does not run, closes its dialog, and clears
	 * task so a new view can load again.
	 */
	@Override
	public void onDestroyView() {
		if (task != null) {
			task.cancel(true);
			if (task.pd != null && task.pd.isShowing())
				task.pd.dismiss();
			task.pd = null;
			task = null;
		}
		super.onDestroyView();
	}

	/**
	 * While a load is running, a refresh only stops the refresh indicator; otherwise it resets
	 * hasMore and reloads from the first item.
	 */
	@Override
	public void onRefresh() {
		super.onRefresh();
		if (task == null) {
			hasMore = true;
			isRefresh = true;
			AsyncTaskCompat.executeParallel(task = new ProductTask());
		} else {
			stopRefresh();
		}
	}

	@Override
	public ListAdapter onCreateAdapter() {
		return adapter = new Adapter();
	}

	@Override
	protected void onScrollEnd(ListView view) {
		if (task == null && hasMore) {
			isRefresh = false;
			AsyncTaskCompat.executeParallel(task = new ProductTask());
		}
	}

	/**
	 * Negative positions are ignored. The product's gid is passed as the pid extra, together with
	 * the title and a store flag.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (position >= 0) {
			Intent intent = new Intent(context, ProductDetailActivity.class);
			intent.putExtra("pid", adapter.getItem(position).getGid());
			intent.putExtra("title", adapter.getItem(position).getTitle());
			intent.putExtra("store", true);
			startActivity(intent);
		}
	}

	/**
	 * Inflates and caches row views once. holder.convertView keeps the row so getView can return
	 * it whether it was inflated or reused.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_exchange_prouduct2, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.convertView = convertView;
			holder.siv = (ImageView) convertView.findViewById(R.id.siv);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.coin = (TextView) convertView.findViewById(R.id.coin);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.intro = (TextView) convertView.findViewById(R.id.intro);
			holder.market = (TextView) convertView.findViewById(R.id.market);
			holder.vochersName = (TextView) convertView
					.findViewById(R.id.vochersName);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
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
			String jsonResult = null;
			JSONObject jsonPost = new JSONObject();
			try {
				int start;
				int end;
				// A refresh always asks for items 1 to 10. Otherwise the window follows the loaded
				// count, e.g. 20 products give start 21, end 30. A JSON error returns null before
				// any request is sent.
				if (isRefresh) {
					start = 1;
					end = start + 9;
				} else {
					int count = adapter.getCount();
					if (count == 0) {
						start = 1;
					} else {
						start = count + 1;
					}
					end = start + 9;
				}
				jsonPost.put("start", start);
				jsonPost.put("end", end);
			} catch (Exception e) {
				Log.i("《ProductTask》", "doInBackground");
				e.printStackTrace();
				return jsonResult;
			}
			jsonResult = HttpUtil
					.postJSON(
							"https://www.lockscreen-app.example/mqscreensec/api/product/productList",
							jsonPost);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog and the refresh indicator are closed first, for every outcome.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
			stopRefresh();
			if (result == null) {
				Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
				task = null;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray array = jsonResult.optJSONArray("productList");
						// An empty or missing list ends paging and shows a toast. A non-success
						// result changes nothing except clearing task.
						if (array != null && array.length() != 0) {
							if (isRefresh) {
								products.clear();
							}
							for (int i = 0; i < array.length(); i++) {
								GeneralGoods product = new GeneralGoods();
								JSONObject jsonProduct = array.getJSONObject(i);
								product.setSmallPic(jsonProduct
										.optString("smallPic"));
								product.setTitle(jsonProduct.optString("title"));
								product.setMoney(jsonProduct
										.optString("needMoney"));
								product.setIntro(jsonProduct
										.optString("describ"));
								// marketPrice is stored in the vochersName field and later shown
								// as the market price.
								product.setVochersName(jsonProduct
										.optString("marketPrice"));
								product.setCoin(jsonProduct.optInt("needCoin"));
								product.setGid(jsonProduct.optInt("pid"));
								product.setCount(jsonProduct
										.optInt("exchangeCounts"));
								products.add(product);
							}
							adapter.notifyDataSetChanged();
						} else {
							hasMore = false;
							Toast.makeText(context, "没有更多数据了噢",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《ProductTask》", "onPostExecute");
					e.printStackTrace();
				}
				task = null;
			}
		}
	}

	/**
	 * Binds one product to a row. The vochersName view only gets a background: the second coupon
	 * background when the exchange count is 0, the first otherwise.
	 */
	private void getItemView(GeneralGoods product, ViewHolder holder) {
		loader.displayImage(product.getSmallPic(), holder.siv);
		holder.title.setText(product.getTitle());
		holder.money.setText("平台兑换金额：" + product.getMoney());
		holder.coin.setText("平台兑换银元：" + product.getCoin());
		holder.count.setText(getString(R.string.exchange_count)
				+ product.getCount());
		holder.intro.setText(product.getIntro());
		holder.market.setText("市场价：" + product.getVochersName());
		switch (product.getCount()) {
		case 0:
			holder.vochersName.setBackgroundResource(R.drawable.coupon_background2);
			break;
		default:
			holder.vochersName.setBackgroundResource(R.drawable.coupon_background);
			break;
		}
	}

	private class Adapter extends BaseAdapter {
		public int getCount() {
			return products == null ? 0 : products.size();
		}

		public GeneralGoods getItem(int position) {
			return products.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = createItemView(convertView, parent);
			GeneralGoods Product = getItem(position);
			getItemView(Product, viewHolder);
			return viewHolder.convertView;
		}

	}

	private class ViewHolder {
		View convertView;
		ImageView siv;// 图标
		TextView title;// 商品
		TextView money;// 平台兑换金额
		TextView coin;// 平台兑换银元
		TextView count;// 份数
		TextView intro;// 商品描述
		TextView market;// 市场价
		TextView vochersName;

	}
}
