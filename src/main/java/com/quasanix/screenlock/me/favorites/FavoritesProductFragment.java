/*
 * Fetches a favorites list with type 16 and shows it as products in a pull-to-refresh list. Each
 * row gives a money amount and a coin count and opens a product detail screen. onCreateView
 * connects the SwipeRefreshLayout and ListView to this fragment and starts the first load. Each
 * load runs a new ProductTask on the parallel executor, which posts the uid in the background and
 * parses the reply on the main thread. A success reply clears and refills products, which the
 * adapter reads directly while recycling rows through ViewHolder tags.
 */
package com.quasanix.screenlock.me.favorites;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.GeneralGoods;
import com.quasanix.screenlock.exchange.ProductDetailActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class FavoritesProductFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener {

	private SwipeRefreshLayout swipe;
	private Adapter adapter;
	private ImageLoader loader;
	/**
	 * Rewritten only in onPostExecute on the main thread, so the adapter never reads it
	 * mid-update.
	 */
	private List<GeneralGoods> products = new ArrayList<GeneralGoods>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		loader = ImageLoader.getInstance();
		View view = inflater.inflate(R.layout.fragment_favorites, null);
		swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
		swipe.setOnRefreshListener(this);

		ListView list = (ListView) view.findViewById(R.id.list);
		list.setOnItemClickListener(this);
		list.setAdapter(adapter = new Adapter());
		// The first load uses the same path as a pull, without switching the spinner on.
		onRefresh();
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent toProductDetailActivity =new Intent(getActivity(), ProductDetailActivity.class);
		// position indexes products directly since the ListView has no header; the gid is passed
		// under the key pid.
		toProductDetailActivity.putExtra("pid", adapter.getItem(position).getGid());
		toProductDetailActivity.putExtra("title", adapter.getItem(position).getTitle());
		toProductDetailActivity.putExtra("fav", true);
		startActivity(toProductDetailActivity);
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
			// Every row reports id 0; clicks are resolved by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = createItemView(convertView, parent);
			getItemView(getItem(position), viewHolder);
			return viewHolder.convertView;
		}
	}

	private class ViewHolder {
		View convertView;
		ImageView siv;//小图
		TextView title;//标题
		TextView money;//需要现金
		TextView coin;//需要金币
	}

	/**
	 * A recycled row brings its ViewHolder in its tag. A new row is inflated from the product
	 * layout and its four child views are cached once.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			View view = View.inflate(getActivity(),
					R.layout.item_exchange_prouduct, null);
			holder = new ViewHolder();
			view.setTag(holder);
			holder.convertView = view;

			holder.siv = (ImageView) view.findViewById(R.id.siv);//小图
			holder.title = (TextView) view.findViewById(R.id.title);//标题
			holder.money = (TextView) view.findViewById(R.id.money);//需要现金
			holder.coin = (TextView) view.findViewById(R.id.coin);//需要金币
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}

	private void getItemView(GeneralGoods coupon, ViewHolder holder) {
		loader.displayImage(coupon.getSmallPic(), holder.siv);
		holder.title.setText(coupon.getTitle());
		StringBuilder price = new StringBuilder();
		// The money text is label, amount as received, then 元; an amount of 12.5 reads as the
		// needMoney string, then 12.5, then 元. The coin line below is built the same way, ending
		// in 个.
		price.append(getString(R.string.exchange_needMoney));
		price.append(coupon.getMoney());
		price.append("元");
		holder.money.setText(price);

		StringBuilder coin = new StringBuilder();
		coin.append(getString(R.string.exchange_needCoin));
		coin.append(coupon.getCoin());
		coin.append("个");
		holder.coin.setText(coin);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onRefresh() {
		// Overlapping pulls each run their own task; the one that finishes last decides which list
		// is shown.
		AsyncTaskCompat.executeParallel(new ProductTask());
	}

	@SuppressWarnings("deprecation")
	private class ProductTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			JSONObject json = new JSONObject();
			try {
				json.put("type", 16);
				// The request body is type 16 with the uid; a failure while building it returns
				// null.
				json.put("uid", new Settings(getActivity()).getUid());
			} catch (Exception e) {
				Log.i("《ProductTask》", "onPostExecute");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://www.screenlock-server.example/screensec/api/favorites/favList", json);
		}

		@Override
		protected void onPostExecute(String result) {
			// The spinner is stopped before any branch, so it clears on every outcome.
			if (swipe != null)
				swipe.setRefreshing(false);
			if (result == null&&getActivity()!=null) {
				Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				String resultStr = jsonObject.optString("result");
				// Other result values keep the earlier rows and show nothing.
				if ("success".equals(resultStr)) {
					products.clear();
					JSONArray array = jsonObject.optJSONArray("productList");
					// An empty or missing array leaves the list cleared and redrawn empty.
					if (array == null || array.length() == 0) {
						adapter.notifyDataSetChanged();
						return;
					}
					for (int i = 0; i < array.length(); i++) {
						GeneralGoods product = new GeneralGoods();
						JSONObject object = array.getJSONObject(i);
						product.setSmallPic(object.optString("smallPic"));
						product.setTitle(object.optString("title"));
						// needMoney is kept as a string, so it displays as sent, or empty if
						// absent; needCoin and id default to 0.
						product.setMoney(object.optString("needMoney"));
						product.setCoin(object.optInt("needCoin"));
						product.setGid(object.optInt("id"));
						products.add(product);
					}
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				if(getActivity()!=null){
					Toast.makeText(getActivity(), "网速不给力呀",Toast.LENGTH_SHORT).show();
				}
				
				Log.i("《ProductTask》", "onPostExecute");
				e.printStackTrace();
			}
		}
	}
}
