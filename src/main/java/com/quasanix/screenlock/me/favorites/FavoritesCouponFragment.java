/*
 * Fetches a list of goods from the server's favorites-list endpoint and shows it in a
 * pull-to-refresh list whose rows open a coupon detail screen. onCreateView connects the
 * SwipeRefreshLayout and ListView to this fragment and starts the first load. Every load, whether
 * first or pulled, runs a new ProductTask that posts the uid with type 15 in the background, then
 * parses the reply on the main thread. On a success reply the task clears and refills the shared
 * coupons list and notifies the adapter. The adapter reads that list directly and recycles rows
 * through ViewHolder tags.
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
import com.quasanix.screenlock.exchange.CouponDetailActivity2;
import com.quasanix.screenlock.exchange.GeneralGoods;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class FavoritesCouponFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener {

	private SwipeRefreshLayout swipe;
	private Adapter adapter;
	private ImageLoader loader;
	/**
	 * Read by the adapter and rewritten only in onPostExecute, which runs on the main thread, so
	 * list layout never reads it mid-update.
	 */
	private List<GeneralGoods> coupons = new ArrayList<GeneralGoods>();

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
		// The first load takes the same path as a pull. The spinner is not switched on here, and
		// onPostExecute turning it off has no effect if it was never on.
		onRefresh();
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent toCouponDetailActivity =new Intent(getActivity(), CouponDetailActivity2.class);
		// The plain ListView has no header rows, so position indexes coupons directly; the
		// coupon's gid is passed under the key vid.
		toCouponDetailActivity.putExtra("vid", adapter.getItem(position).getGid());
		toCouponDetailActivity.putExtra("title", adapter.getItem(position).getTitle());
		toCouponDetailActivity.putExtra("fav", true);
		startActivity(toCouponDetailActivity);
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
			// Every row reports id 0; onItemClick works from position and ignores the id.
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
		TextView price;//需要金币
	}

	/**
	 * Reuses a recycled row by reading the ViewHolder stored in its tag. Otherwise it inflates a
	 * new row and caches its child views there, so findViewById runs once per row view.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			View view = View.inflate(getActivity(),
					R.layout.item_exchange_cashcoupon, null);
			holder = new ViewHolder();
			view.setTag(holder);
			holder.convertView = view;

			holder.siv = (ImageView) view.findViewById(R.id.siv);//小图
			holder.title = (TextView) view.findViewById(R.id.title);//标题
			holder.price = (TextView) view.findViewById(R.id.price);//需要金币
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}

	private void getItemView(GeneralGoods coupon, ViewHolder holder) {
		loader.displayImage(coupon.getSmallPic(), holder.siv);
		holder.title.setText(coupon.getTitle());
		StringBuilder price = new StringBuilder();
		// Builds label, count, unit; for a coin value of 50 the text is the needCoin string, then
		// 50, then 个.
		price.append(getString(R.string.exchange_needCoin));
		price.append(coupon.getCoin());
		price.append("个");
		holder.price.setText(price);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onRefresh() {
		// The parallel executor keeps the task from queueing behind other AsyncTasks. Repeated
		// pulls can overlap, and each finishing task clears and refills the list, so the last one
		// to finish sets what is shown.
		AsyncTaskCompat.executeParallel(new ProductTask());
	}

	private class ProductTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			JSONObject json = new JSONObject();
			try {
				json.put("type", 15);
				// A failure while building the body returns null, which onPostExecute handles as a
				// failed load.
				json.put("uid", new Settings(getActivity()).getUid());
			} catch (Exception e) {
				Log.i("《ProductTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://www.screenlock-server.example/screensec/api/favorites/favList", json);
		}

		@Override
		protected void onPostExecute(String result) {
			// Stopping the spinner first clears it on every outcome below.
			if (swipe != null)
				swipe.setRefreshing(false);
			if (result == null&&getActivity()!=null) {
				Toast.makeText(getActivity(), "网速不给力呀，努力加载中", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Only a result of success touches the list; any other value leaves the previous
				// rows in place without a message.
				String resultStr = jsonObject.optString("result");
				if ("success".equals(resultStr)) {
					coupons.clear();
					JSONArray array = jsonObject.optJSONArray("productList");
					if (array == null || array.length() == 0) {
						adapter.notifyDataSetChanged();
						return;
					}
					for (int i = 0; i < array.length(); i++) {
						GeneralGoods coupon = new GeneralGoods();
						// optString and optInt yield an empty string or 0 for a missing key, so a
						// sparse entry still becomes a row.
						JSONObject object = array.getJSONObject(i);
						coupon.setSmallPic(object.optString("smallPic"));
						coupon.setTitle(object.optString("title"));
						coupon.setCoin(object.optInt("needCoin"));
						coupon.setGid(object.optInt("id"));
						coupons.add(coupon);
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
