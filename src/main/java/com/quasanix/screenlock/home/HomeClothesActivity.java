/*
 * Shows a paged list of exchange goods, fetched ten positions at a time from the server and
 * appended to a shared list. The first page loads in onCreate, and later pages load when scrolling
 * stops with the last row visible. The task field doubles as an in-flight flag: a new ProductTask
 * starts only while it is null, and each task resets it when it finishes. Each task reads the
 * adapter's count when it is built to choose its range. It then appends the parsed goods to
 * products and tells the adapter to redraw.
 */
package com.quasanix.screenlock.home;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.exchange.GeneralGoods;
import com.obvalix.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeClothesActivity extends CustomActionBarActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private List<GeneralGoods> products = new ArrayList<GeneralGoods>();
	private ProductTask task;
	private Adapter adapter;
	/**
	 * Set to false once the server returns an empty page; after that, requests still run but show
	 * no progress dialog.
	 */
	private boolean hasMore = true;
	private ImageLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_select);
		ListView list = new ListView(this);
		list.setId(android.R.id.list);
		list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		list.setDivider(null);
		list.setOnItemClickListener(this);
		list.setOnScrollListener(this);
		list.setAdapter(adapter = new Adapter());
		// This list replaces the layout set just above as the whole content view.
		setContentView(list);

		loader = ImageLoader.getInstance().init(this);
		if (task == null) {
			task = new ProductTask(adapter);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Reuses the holder stored in a recycled row's tag, or inflates a new row and caches its child
	 * views in a new holder.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			View view = View.inflate(this, R.layout.item_exchange_prouduct,
					null);
			holder = new ViewHolder();
			view.setTag(holder);

			// Kept so getView can return the row view whether it was just inflated or recycled.
			holder.convertView = view;
			holder.siv = (ImageView) view.findViewById(R.id.siv);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.money = (TextView) view.findViewById(R.id.money);
			holder.coin = (TextView) view.findViewById(R.id.coin);
			holder.count = (TextView) view.findViewById(R.id.count);
		} else
			holder = (ViewHolder) convertView.getTag();
		return holder;
	}

	private void getItemView(GeneralGoods product, ViewHolder holder) {
		// Hands the small picture address and the target view to the shared loader.
		loader.get(product.getSmallPic(), holder.siv);
		holder.title.setText(product.getTitle());
		StringBuilder money = new StringBuilder();
		money.append(getString(R.string.exchange_needMoney));
		money.append(product.getMoney());
		money.append("元");
		holder.money.setText(money);
		StringBuilder coin = new StringBuilder();
		coin.append(getString(R.string.exchange_needCoin));
		coin.append(product.getCoin());
		coin.append("个");
		holder.coin.setText(coin);
		StringBuilder count = new StringBuilder();
		count.append(getString(R.string.exchange_count));
		count.append(product.getCount());
		holder.count.setText(count);
	}

	private class ViewHolder {
		ImageView siv;
		View convertView;
		TextView title;
		TextView money;
		TextView coin;
		TextView count;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_FLING:// 手指快速滑动
			break;
		case SCROLL_STATE_IDLE:// 停止滚动
			int lastposition = view.getLastVisiblePosition();
			// Loads more only when the last visible row is the adapter's final item.
			if (lastposition == (adapter == null ? 0 : adapter.getCount()) - 1) {
				// A null task means no request is running, which keeps a second request from
				// starting while one is loading.
				if (task == null) {
					task = new ProductTask(adapter);
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
			break;
		case SCROLL_STATE_TOUCH_SCROLL:// 手指触摸的滚动
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	private class ProductTask extends AsyncTask<Object, Object, String> {
		private Adapter adapter;
		private int start;
		private int end;
		private ProgressDialog pd;

		public ProductTask(Adapter adapter) {
			this.adapter = adapter;
			// With 10 goods loaded, start is 11 and end is 20; with none, start is 1 and end is
			// 10.
			int count = adapter.getCount();
			if (count == 0) {
				start = 1;
				products.clear();
			} else
				start = count + 1;
			end = start + 9;
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is shown only while more pages are expected.
			if (hasMore) {
				pd = new ProgressDialog(HomeClothesActivity.this);
				pd.setMessage("列表加载中...");
				pd.setCanceledOnTouchOutside(false);
				pd.show();
			}
		}

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("start", start);
				jsonPost.put("end", end);
			} catch (JSONException e) {
				if (pd != null)
					pd.dismiss();
				e.printStackTrace();
				Log.i("《ProductTask》", "JSONException");
				Toast.makeText(HomeClothesActivity.this, "网速不给力呀，努力加载中",
						Toast.LENGTH_SHORT).show();
			}
			return HttpUtil.postJSON(
					"https://www.app.example/mqscreen/api/product/productList",
					jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before parsing so it closes on every outcome, including a parse error.
			if (pd != null)
				pd.dismiss();
			JSONObject jsonResult;
			try {
				jsonResult = new JSONObject(result);
				if ("success".equals(jsonResult.optString("result"))) {
					JSONArray array = jsonResult.optJSONArray("productList");
					if (array != null) {
						int length = array.length();
						// An empty page marks the end, and hasMore is never set back to true.
						if (length == 0) {
							hasMore = false;
							Toast.makeText(HomeClothesActivity.this,
									"没有更多数据了噢", Toast.LENGTH_SHORT).show();
						} else {
							for (int i = 0; i < length; i++) {
								// needMoney is kept as a string, while needCoin, pid and
								// exchangeCounts are read as ints; optInt gives 0 when a key is
								// absent or not numeric.
								GeneralGoods product = new GeneralGoods();
								JSONObject jsonProduct = array.getJSONObject(i);
								product.setSmallPic(jsonProduct
										.optString("smallPic"));
								product.setTitle(jsonProduct.optString("title"));
								product.setMoney(jsonProduct
										.optString("needMoney"));
								product.setCoin(jsonProduct.optInt("needCoin"));
								product.setGid(jsonProduct.optInt("pid"));
								product.setCount(jsonProduct
										.optInt("exchangeCounts"));
								products.add(product);
							}
							adapter.notifyDataSetChanged();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("《ProductTask》", "JSONException");
				Toast.makeText(HomeClothesActivity.this, "网速不给力呀，努力加载中",
						Toast.LENGTH_SHORT).show();
			}
			// Reset outside the try so a later scroll to the bottom can start another request
			// after any outcome; a non-success result leaves the list unchanged and shows no
			// message.
			task = null;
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
}
