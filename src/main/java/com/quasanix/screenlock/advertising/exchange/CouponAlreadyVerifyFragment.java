/*
 * Loads and lists the user's goods entries from the server and opens a detail screen when one is
 * tapped. onRefresh, first run from onCreateView and then by each pull-to-refresh, starts a
 * ProductTask that posts type 15 with the user's uid. onPostExecute parses the reply's productList
 * into the shared coupons list, which the inner Adapter reads from. onCreateView must create the
 * loader, swipe and adapter before its onRefresh call, since the task's result handler and the row
 * binding use all three.
 */
package com.quasanix.screenlock.advertising.exchange;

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
import com.quasanix.screenlock.exchange.CouponDetailActivity2;
import com.quasanix.screenlock.exchange.GeneralGoods;
import com.obvalix.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Needed because every layout here is inflated with a null parent.
 */
@SuppressLint("InflateParams")
public class CouponAlreadyVerifyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener {

	private SwipeRefreshLayout swipe;
	private Adapter adapter;
	/**
	 * Shared by the task, which refills it, and the adapter, which reads it; it is cleared in
	 * place, so the adapter's reference stays valid.
	 */
	private List<GeneralGoods> coupons = new ArrayList<GeneralGoods>();
	private ImageLoader loader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		loader = ImageLoader.getInstance().init(getActivity());
		View root = inflater.inflate(R.layout.fragment_favorites, null);
		swipe = (SwipeRefreshLayout) root.findViewById(R.id.swipe);
		swipe.setOnRefreshListener(this);
		ListView list = (ListView) root.findViewById(R.id.list);
		list.setOnItemClickListener(this);
		list.setAdapter(adapter = new Adapter());
		// Runs last so the swipe and adapter fields are already set when the response arrives.
		onRefresh();
		return root;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(getActivity(), CouponDetailActivity2.class);
		// The list has no header, so position indexes coupons directly.
		i.putExtra("vid", adapter.getItem(position).getGid());
		i.putExtra("title", adapter.getItem(position).getTitle());
		i.putExtra("fav", true);
		startActivity(i);
	}

	/**
	 * Inflates a row only when the ListView has no recycled view to pass; otherwise it reuses the
	 * holder stored in the recycled view's tag and skips the findViewById lookups.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			convertView = View.inflate(getActivity(), R.layout.item_exchange_cashcoupon, null);

			holder = new ViewHolder();

			convertView.setTag(holder);

			holder.convertView = convertView;

			holder.siv = (ImageView) convertView.findViewById(R.id.siv);

			holder.title = (TextView) convertView.findViewById(R.id.title);

			holder.price = (TextView) convertView.findViewById(R.id.price);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}

	private void getItemView(GeneralGoods coupon, ViewHolder holder) {

		loader.get(coupon.getSmallPic(), holder.siv);

		holder.title.setText(coupon.getTitle());

		StringBuilder sb = new StringBuilder();

		// The cost line is the label string, then the coin count, then a unit suffix; a coin value
		// of 50 puts 50 between the two.
		sb.append(getString(R.string.exchange_needCoin)).append(coupon.getCoin()).append("个");

		holder.price.setText(sb);

	}

	@Override
	public void onRefresh() {
		// Each refresh starts an independent task, so overlapping refreshes each clear and refill
		// the list when they finish.
		AsyncTaskCompat.executeParallel(new ProductTask());
	}

	private class ProductTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("type", 15);
				jsonPost.put("uid", new Settings(getActivity()).getUid());
			} catch (Exception e) {
				Log.i("《ProductTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://www.shop.example/mqscreensec/api/favorites/favList",
					jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			if (swipe != null) {
				swipe.setRefreshing(false);
			}
			// If the fragment has been detached by the time the reply arrives, the result is
			// dropped and no toast is shown.
			if (result != null
					&& getActivity() != null) {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						// Cleared only after a success reply, so a failed refresh keeps the old
						// rows.
						coupons.clear();
						JSONArray array = jsonResult.optJSONArray("productList");
						// A missing or empty productList leaves the list empty, and the adapter is
						// still notified.
						if (array != null && array.length() != 0) {
							for (int i = 0; i < array.length(); i++) {
								GeneralGoods coupon = new GeneralGoods();																
								JSONObject jsonCoupon = array.getJSONObject(i);									
								coupon.setSmallPic(jsonCoupon.optString("smallPic"));
								coupon.setTitle(jsonCoupon.optString("title"));
								coupon.setCoin(jsonCoupon.optInt("needCoin"));
								coupon.setGid(jsonCoupon.optInt("id"));
								coupons.add(coupon);
							}
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					}
					Log.i("《ProductTask》", "onPostExecute");
					e.printStackTrace();
				}
			} else if (getActivity() != null) {
				Toast.makeText(getActivity(), "网速不给力呀，努力加载中", Toast.LENGTH_SHORT)
				.show();
			}
		}
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return coupons == null ? 0 : coupons.size();
		}

		@Override
		public GeneralGoods getItem(int position) {
			return coupons.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler relies on position instead.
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
		ImageView siv;
		TextView title;
		TextView price;
	}
}
