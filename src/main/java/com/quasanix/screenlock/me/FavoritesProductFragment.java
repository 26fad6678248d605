/*
 * Lists the user's favorited products in a pull-to-refresh ListView and opens a product's detail
 * screen on tap. Each refresh, the first one started from onCreateView, runs a background
 * AsyncTask that posts request type 16 with the stored uid. Its onPostExecute parses the reply
 * into the shared products list and asks the adapter to redraw. Rows show an image, a title, a
 * money price and a coin price, built through createItemView and filled through getItemView.
 */
package com.quasanix.screenlock.me;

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
import com.obvalix.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class FavoritesProductFragment extends Fragment
		implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	private SwipeRefreshLayout swipe;

	private ImageLoader loader;
	private List<GeneralGoods> products = new ArrayList<GeneralGoods>();
	private Adapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// getItemView loads every row image through loader, so it is set before the list can draw.
		loader = ImageLoader.getInstance().init(getActivity());
		View ret = inflater.inflate(R.layout.fragment_favorites, null);
		swipe = (SwipeRefreshLayout) ret.findViewById(R.id.swipe);
		swipe.setOnRefreshListener(this);
		ListView list = (ListView) ret.findViewById(R.id.list);
		list.setOnItemClickListener(this);
		list.setAdapter(adapter = new Adapter());
		// The first load starts here, with no pull gesture needed.
		onRefresh();
		return ret;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
		// The product id is sent under the key pid, together with its title and fav set to true.
		intent.putExtra("pid", adapter.getItem(position).getGid());
		intent.putExtra("title", adapter.getItem(position).getTitle());
		intent.putExtra("fav", true);
		startActivity(intent);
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
			// All rows share id 0, so the clicked product is found by position.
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
	 * Recycled rows keep their ViewHolder in the tag, so inflating and finding child views happens
	 * only for a new row.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getActivity(),
					R.layout.item_exchange_prouduct, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.convertView = convertView;

			holder.siv = (ImageView) convertView.findViewById(R.id.siv);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.coin = (TextView) convertView.findViewById(R.id.coin);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}

	private void getItemView(GeneralGoods item, ViewHolder holder) {
		loader.get(item.getSmallPic(), holder.siv);
		holder.title.setText(item.getTitle());
		StringBuilder price = new StringBuilder();
		// needMoney is kept as text and written between the label and a currency suffix.
		price.append(getString(R.string.exchange_needMoney));
		price.append(item.getMoney());
		price.append("元");
		holder.money.setText(price);

		StringBuilder coin = new StringBuilder();
		// The coin line follows the same pattern: a coin value of 50 gives the label, then "50",
		// then the unit suffix.
		coin.append(getString(R.string.exchange_needCoin));
		coin.append(item.getCoin());
		coin.append("个");
		holder.coin.setText(coin);
	}

	private class ViewHolder {
		ImageView siv;
		TextView title;
		TextView money;
		TextView coin;
		View convertView;
	}

	@Override
	public void onRefresh() {
		// Running on the thread pool executor keeps this task from queueing behind other
		// AsyncTasks, so overlapping refreshes may run together.
		AsyncTaskCompat.executeParallel(new ProductTask());
	}

	private class ProductTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... object) {
			JSONObject json = new JSONObject();
			try {
				json.put("type", 16);
				// Unlike the coupon list, this task builds Settings from getActivity() without
				// first checking for a detached fragment.
				json.put("uid", new Settings(getActivity()).getUid());
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("《ProductTask》", "JSONException");
				Toast.makeText(getActivity(), "网速不给力呀，努力加载中",
						Toast.LENGTH_SHORT).show();
			}
			return HttpUtil.postJSON("https://www.lockscreen.example/mqscreen/api/favorites/favList", json);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A null result is turned into empty text, which JSONObject rejects with
				// JSONException, so the handler below runs and the spinner still stops.
				JSONObject json = new JSONObject(result == null ? "" : result);
				String resultStr = json.optString("result");
				// Only a "success" reply clears and refills the list; other replies leave the
				// current rows in place.
				if ("success".equals(resultStr)) {
					products.clear();
					JSONArray myproducts = json.optJSONArray("productList");
					if (myproducts != null && myproducts.length() != 0) {
						for (int i = 0; i < myproducts.length(); i++) {
							GeneralGoods item = new GeneralGoods();
							JSONObject product = myproducts.getJSONObject(i);
							// Absent fields fall back to empty text or 0 through optString and
							// optInt; an entry that is not an object throws and is caught below.
							item.setSmallPic(product.optString("smallPic"));
							item.setTitle(product.optString("title"));
							item.setMoney(product.optString("needMoney"));
							item.setCoin(product.optInt("needCoin"));
							item.setGid(product.optInt("id"));
							products.add(item);
						}
					}
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("《ProductTask》", "JSONException");
				Toast.makeText(getActivity(), "网速不给力呀，努力加载中",
						Toast.LENGTH_SHORT).show();
			}
			// This runs after every reply, including null or unparsable ones, so the spinner
			// always stops once the task finishes.
			if (swipe != null) {
				swipe.setRefreshing(false);
			}
		}
	}
}
