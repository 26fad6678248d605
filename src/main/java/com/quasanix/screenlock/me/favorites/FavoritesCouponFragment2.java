/*
 * Loads the same favorites list into a pull-to-refresh XListView of coupons, with an empty-state
 * label and a progress dialog on the first load. The root view is built once and cached in view,
 * so later onCreateView calls return it without refetching. The pt field guards against
 * overlapping loads: a ProductTask is started only while pt is null, and onPostExecute clears it
 * on each of its exits, so at most one load runs at a time. Each finished load stops the pull
 * header and dismisses the dialog. It then updates the list on a success reply and shows or hides
 * the empty text.
 */
package com.quasanix.screenlock.me.favorites;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.CouponDetailActivity2;
import com.quasanix.screenlock.exchange.GeneralGoods;
import com.quasanix.screenlock.widget.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class FavoritesCouponFragment2 extends Fragment implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private Adapter adapter;
	private ImageLoader loader;
	private List<GeneralGoods> coupons = new ArrayList<GeneralGoods>();
	private ProductTask pt;
	private View view;
	private XListView xListView;
	private TextView emptyText;
	private ProgressDialog pd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reusing the cached view keeps the list, adapter and any running task tied to the same
		// widgets when the view is recreated.
		if (view == null) {

			loader = ImageLoader.getInstance();
			view = inflater
					.inflate(R.layout.fragment_favorites2, null);
			emptyText = (TextView) view.findViewById(R.id.empty_text);
			xListView = (XListView) view.findViewById(R.id.xListView);// 初始化
			emptyText.setText("您还没有收藏代金券噢");
			xListView.setPullRefreshEnable(true);// 设置下拉刷新模式
			// Load-more stays off, so only the pull header can trigger a fetch, and onLoadMore is
			// left empty.
			xListView.setPullLoadEnable(false);// 设置上拉加载模式

			xListView.setXListViewListener(this);

			xListView.setOnItemClickListener(this);

			xListView.setAdapter(adapter = new Adapter());// 设置适配器
			// The header shows the last refresh as hours:minutes:seconds, for example 14:05:09.
			SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			String str = format.format(curDate);
			xListView.setRefreshTime(str);

			if (pt == null) {

				// The dialog appears only when the fragment is visible to the user; a page created
				// off screen loads silently.
				if (getUserVisibleHint()) {
					pd = new ProgressDialog(getActivity());
					pd.setMessage("列表加载中...");
					pd.setCanceledOnTouchOutside(false);
					pd.show();
				}
				pt = new ProductTask();
				AsyncTaskCompat.executeParallel(pt);
			}
		}

		return view;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position 0 is the list header
		if (position != 0) {
			Intent toCouponDetailActivity = new Intent(getActivity(),
					CouponDetailActivity2.class);
			// XListView counts its header as position 0, so tapping the first coupon gives
			// position 1 and reads index 0.
			toCouponDetailActivity.putExtra("vid", adapter.getItem(
					position - 1).getGid());
			toCouponDetailActivity.putExtra("title", adapter.getItem(
					position - 1).getTitle());
			toCouponDetailActivity.putExtra("fav", true);
			startActivity(toCouponDetailActivity);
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
			// Every row reports id 0; onItemClick works from position and ignores the id.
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
		ImageView siv;// 小图
		TextView title;// 标题
		TextView price;// 需要金币
	}

	/**
	 * Reuses a recycled row's ViewHolder from its tag, or inflates a new row and caches a new
	 * holder in it.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			View view = View.inflate(getActivity(),
					R.layout.item_exchange_cashcoupon, null);
			holder = new ViewHolder();
			view.setTag(holder);
			holder.convertView = view;

			holder.siv = (ImageView) view.findViewById(R.id.siv);// 小图
			holder.title = (TextView) view.findViewById(R.id.title);// 标题
			holder.price = (TextView) view.findViewById(R.id.price);// 需要金币
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}

	private void getItemView(GeneralGoods coupon, ViewHolder holder) {
		loader.displayImage(coupon.getSmallPic(), holder.siv);
		holder.title.setText(coupon.getTitle());
		StringBuilder price = new StringBuilder(
				getString(R.string.exchange_needCoin));
		// For a coin value of 50 the text reads as the needCoin string, then 50, then 个.
		price.append(coupon.getCoin()).append("个");

		holder.price.setText(price);
	}

	/**
	 * Runs after every load outcome, so the empty label reflects whatever coupons holds at that
	 * moment, including rows kept from an earlier load.
	 */
	private void judgeEmpty() {
		if (coupons.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else
			emptyText.setVisibility(View.GONE);
	}

	@SuppressWarnings("deprecation")
	private class ProductTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			JSONObject json = new JSONObject();
			try {
				json.put("type", 15);
				// The request body is type 15 with the uid; an exception while building it yields
				// null.
				json.put("uid", new Settings(getActivity()).getUid());
			} catch (Exception e) {
				Log.i("《ProductTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://www.screenlock-server.example/screensec/api/favorites/favList",
					json);
		}

		@Override
		protected void onPostExecute(String result) {

			// Stopping the header and dropping the dialog first clears both, whatever the reply
			// turns out to be. pd is nulled so a later task finds no dialog to dismiss.
			xListView.stopRefresh();
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
			if (result == null
					&& FavoritesCouponFragment2.this.getActivity() != null) {
				Toast.makeText(FavoritesCouponFragment2.this.getActivity(),
						"网速不给力呀，努力加载中", Toast.LENGTH_SHORT).show();
				judgeEmpty();
				// Clearing pt on this exit, as on the two below, lets the next pull start a new
				// task.
				pt = null;
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				String resultStr = jsonObject.optString("result");
				// Any result other than success leaves the earlier rows in place.
				if ("success".equals(resultStr)) {
					coupons.clear();
					JSONArray array = jsonObject.optJSONArray("productList");
					// An empty or missing array still clears the list and shows the empty label.
					if (array == null || array.length() == 0) {
						adapter.notifyDataSetChanged();
						judgeEmpty();
						pt = null;
						return;
					}
					for (int i = 0; i < array.length(); i++) {
						GeneralGoods coupon = new GeneralGoods();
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
				if (FavoritesCouponFragment2.this.getActivity() != null) {
					Toast.makeText(FavoritesCouponFragment2.this.getActivity(),
							"网速不给力呀", Toast.LENGTH_SHORT).show();
				}

				Log.i("《ProductTask》", "onPostExecute");
				e.printStackTrace();
			}

			judgeEmpty();
			pt = null;
		}
	}

	@Override
	public void onRefresh() {
		// While a load is in flight, a pull starts nothing and just collapses the header; the
		// running task's reply still updates the list.
		if (pt == null) {
			pt = new ProductTask();
			AsyncTaskCompat.executeParallel(pt);
		} else {
			xListView.stopRefresh();
		}

		// The time label updates even when no new task was started.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = format.format(curDate);
		xListView.setRefreshTime(str);
	}

	@Override
	public void onLoadMore() {

	}
}
