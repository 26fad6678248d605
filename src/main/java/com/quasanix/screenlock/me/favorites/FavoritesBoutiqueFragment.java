/*
 * Lists the user's favorited boutique items. The first onCreateView inflates the layout once, sets
 * up a pull-to-refresh XListView and starts ProductTask; later calls return the same view.
 * ProductTask posts the uid with type 21, rebuilds the coupons list from the reply's productList
 * and refreshes the adapter, and judgeEmpty then shows or hides the empty text. The pt field
 * allows one request at a time, for both the first load and pull refresh, and is cleared when a
 * task ends.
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
import com.quasanix.screenlock.exchange.GeneralGoods;
import com.quasanix.screenlock.widget.xlistview.XListView;
import com.quasanix.screenlock.recommended.RecommendedDetailActivity2;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class FavoritesBoutiqueFragment extends Fragment implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private View view;
	private ImageLoader loader;
	private XListView xListView;
	private Adapter adapter;
	private TextView emptyText;
	private ProductTask pt;
	private List<GeneralGoods> coupons = new ArrayList<GeneralGoods>();
	private ProgressDialog pd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reusing the stored view keeps the list and its data when this fragment's view is
		// requested again, and stops a second initial load from starting.
		if (view == null) {
			loader = ImageLoader.getInstance();
			view = inflater.inflate(R.layout.fragment_favorites2, null);
			emptyText = (TextView) view.findViewById(R.id.empty_text);
			xListView = (XListView) view.findViewById(R.id.xListView);
			emptyText.setText("您还没有收藏精品噢");
			xListView.setPullRefreshEnable(true);// 刷新
			// Load-more is off, which matches the empty onLoadMore.
			xListView.setPullLoadEnable(false);// 更多
			xListView.setXListViewListener(this);
			xListView.setOnItemClickListener(this);
			xListView.setAdapter(adapter = new Adapter());
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			xListView.setRefreshTime(sdf.format(new Date()));
			if (pt == null) {
				// The progress dialog appears only when this page is visible to the user; hidden
				// pages load without it.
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println(position);
		// Position 0 is not a data row, so rows are shifted by one: position 3 opens
		// coupons.get(2) and passes its eid as "pid".
		if (position != 0) {
			Intent intent = new Intent(getActivity().getApplicationContext(),
					RecommendedDetailActivity2.class);
			intent.putExtra("pid", coupons.get(position - 1).getEid());
			startActivity(intent);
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are built in two steps: createItemView inflates or reuses a row and its holder,
			// then getItemView fills it from the item.
			ViewHolder holder = createItemView(convertView, parent);
			getItemView(getItem(position), holder);
			return holder.convertView;
		}
	}

	/**
	 * 创建View。并且返回viewholder
	 * 
	 * @param convertView
	 * @param parent
	 * @return
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view; otherwise the holder stored
		// in its tag is reused, which avoids repeated findViewById calls.
		if (convertView == null) {
			convertView = View.inflate(getActivity(),
					R.layout.item_exchange_cashcoupon, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.convertView = convertView;
			holder.vochersName = (TextView) convertView
					.findViewById(R.id.vochersName);
			holder.siv = (ImageView) convertView.findViewById(R.id.siv);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.price = (TextView) convertView.findViewById(R.id.price);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}

	/**
	 * 获取界面上的数据
	 * 
	 * @param coupon
	 * @param holder
	 */
	private void getItemView(GeneralGoods coupon, ViewHolder holder) {
		loader.displayImage(coupon.getSmallPic(), holder.siv);
		holder.vochersName.setText("查看");
		holder.title.setSingleLine(false);
		holder.title.setMaxLines(2);
		holder.title.setText(coupon.getTitle());
		// The price text is the exchange_needMoney string followed by the money value and "元".
		StringBuilder price = new StringBuilder(
				getString(R.string.exchange_needMoney));
		price.append(coupon.getMoney()).append("元");
		holder.price.setText(price);

	}

	private class ViewHolder {
		View convertView;
		TextView vochersName;
		ImageView siv;
		TextView title;
		TextView price;
	}

	private class ProductTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			JSONObject json_param = new JSONObject();
			try {

				json_param.put("type", 21);
				json_param.put("uid", new Settings(getActivity()).getUid());
			} catch (Exception e) {
				Log.i("《ProductTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil
					.postJSON(
							"https://www.screenlock.example/mqscreensec/api/favorites/favList",
							json_param);
		}

		@Override
		protected void onPostExecute(String result) {
			// On every outcome the refresh header is stopped and the dialog dismissed before the
			// result is examined.
			xListView.stopRefresh();
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
			// A null result while attached shows a toast, updates the empty text and frees pt,
			// leaving the current list as it was.
			if (result == null && getActivity() != null) {
				Toast.makeText(getActivity(), "网速不给力呀，努力加载中",
						Toast.LENGTH_SHORT).show();
				judgeEmpty();
				pt = null;
			} else {
				try {
					JSONObject json_result = new JSONObject(result);
					// Only a "success" reply replaces the list. The list is cleared first so a
					// refresh does not append duplicates, and a success with no productList leaves
					// it empty. Any other result value keeps the previous items.
					if ("success".equals(json_result.optString("result"))) {
						coupons.clear();
						JSONArray productList = json_result
								.optJSONArray("productList");
						if (productList != null && productList.length() != 0) {
							for (int i = 0; i < productList.length(); i++) {
								GeneralGoods coupon = new GeneralGoods();
								JSONObject product = productList
										.getJSONObject(i);
								coupon.setFid(product.optInt("fid"));
								coupon.setSmallPic(product
										.optString("smallPic"));
								coupon.setTitle(product.optString("title"));
								coupon.setMoney(product.optString("needMoney"));
								// The item's "id" becomes eid, which onItemClick passes to the
								// detail screen; "fid" is stored separately.
								coupon.setEid(product.optInt("id"));
								coupons.add(coupon);
							}
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					// The toast is skipped when the fragment is detached, since getActivity then
					// returns null.
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "网速不给力呀",
								Toast.LENGTH_SHORT).show();
					}
					Log.i("《ProductTask》", "onPostExecute");
					e.printStackTrace();
				}
				judgeEmpty();
				pt = null;
			}
		}

	}

	/**
	 * 判断EmpyText是否显示
	 */
	private void judgeEmpty() {
		// The empty text is visible exactly when coupons has no items, e.g. after a success reply
		// with an empty productList.
		if (coupons.size() == 0) {

			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}

	}

	@Override
	public void onRefresh() {
		// While a task is running, a pull refresh is ended at once instead of starting another
		// request; the refresh time is updated in both cases.
		if (pt == null) {
			AsyncTaskCompat.executeParallel(pt = new ProductTask());
		} else {
			xListView.stopRefresh();// 快速刷新。
		}
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		xListView.setRefreshTime(sdf.format(new Date()));
	}

	@Override
	public void onLoadMore() {

	}
}
