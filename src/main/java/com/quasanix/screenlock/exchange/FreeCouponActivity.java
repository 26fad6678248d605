/*
 * Shows a paged list of free vouchers beneath an advert gallery header and opens a detail screen
 * when a voucher is tapped. onCreate builds the list, then starts the gallery fetch and the first
 * page fetch in parallel. Each ProductTask posts the next range of ten positions, appends the
 * parsed vouchers to the shared products list and refreshes the adapter. The task field acts as a
 * busy flag: it is non-null while a page load runs and is cleared in onPostExecute. hasMore turns
 * false once the server returns no vouchers or a non-success result, and from then on reaching the
 * bottom loads nothing.
 */
package com.quasanix.screenlock.exchange;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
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
import com.quasanix.screenlock.GalleryImpl5;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeCouponActivity extends CustomActionBarActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private ImageLoader loader;
	private List<GeneralGoods> products;
	private Adapter adapter;
	/**
	 * Non-null only while a page load is running; onScrollStateChanged starts a new load only when
	 * this is null.
	 */
	private ProductTask task;
	/**
	 * Set to false when a page comes back empty or unsuccessful, and never set back to true.
	 */
	private boolean hasMore;
	private GalleryImpl5 picImpl;

	{
		products = new ArrayList<GeneralGoods>();
		hasMore = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = ImageLoader.getInstance();

		setContentView(R.layout.activity_basic_necessities);
		ListView list = (ListView) findViewById(R.id.list);
		View v = View.inflate(this, R.layout.view_gallery, null);
		// The header takes list position 0, so each product sits one position after its index in
		// products. onItemClick and onScrollStateChanged both allow for this offset.
		list.addHeaderView(v);
		picImpl = new GalleryImpl5();
		picImpl.setView(findViewById(R.id.gallery));
		picImpl.setActivity(this);
		list.setOnItemClickListener(this);
		list.setOnScrollListener(this);
		list.setAdapter(adapter = new Adapter());
		// Passing true makes GetPictureTask use the cached request.
		AsyncTaskCompat.executeParallel(new GetPictureTask(), true);
		if (task == null && hasMore) {
			task = new ProductTask();
		}
		AsyncTaskCompat.executeParallel(task);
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

	private class ProductTask extends AsyncTask<Object, Object, String> {
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(FreeCouponActivity.this);
			pd.setMessage("列表加载中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Object... object) {
			String path = "https://www.lockscreen.example/screensec/api/vouchers/freeVoucherList";
			JSONObject jsonPost = new JSONObject();
			try {
				int start, end;
				// An empty adapter means a first load, so positions 1 to 10 are requested and
				// products is cleared. Otherwise the range continues after the last loaded item;
				// for example, with 10 items loaded, start is 11 and end is 20.
				if (adapter.getCount() == 0) {
					start = 1;
					end = start + 9;
					products.clear();
				} else {
					start = adapter.getCount() + 1;
					end = start + 9;
				}
				jsonPost.put("start", start);
				jsonPost.put("end", end);
				// Falls back to category 5 when the launching intent has no type extra.
				jsonPost.put("category", getIntent().getIntExtra("type", 5));
				jsonPost.put("localAddress", new Settings(
						FreeCouponActivity.this).getUserInfo("userCity"));
			} catch (JSONException e) {
				Log.i("《ProductTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON(path, jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before any outcome is handled, so it never stays up after a
			// failed load.
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			if (result == null) {
				Toast.makeText(FreeCouponActivity.this, "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				// Clearing task lets a later scroll try again, and hasMore stays true, so a
				// network failure can be retried.
				task = null;
				return;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray array = jsonResult
								.optJSONArray("voucherList");
						if (array != null && array.length() != 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonProduct = array.getJSONObject(i);
								GeneralGoods product = new GeneralGoods();
								product.setSmallPic(jsonProduct
										.optString("smallPic"));
								product.setTitle(jsonProduct
										.optString("title"));
								product.setVochersName(jsonProduct
										.optString("vochersName"));
								// The voucher's vid is stored as the gid, which onItemClick later
								// sends as the vid extra.
								product.setGid(jsonProduct.optInt("vid"));
								products.add(product);
							}
							adapter.notifyDataSetChanged();
						} else {
							// An empty or missing voucherList marks the end of the data and stops
							// further scroll loads.
							hasMore = false;
							Toast.makeText(FreeCouponActivity.this, "没有更多数据了噢",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						hasMore = false;
						Toast.makeText(FreeCouponActivity.this, "没有更多数据了噢",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed reply keeps hasMore true, so the next stop at the bottom
					// requests the same range again.
					Toast.makeText(FreeCouponActivity.this, "网速不给力呀",
							Toast.LENGTH_SHORT).show();
					Log.i("《ProductTask》", "onPostExecute");
					e.printStackTrace();
				}
				task = null;
			}
		}
	}

	/**
	 * Inflates a row and stores a ViewHolder in its tag only when no recycled view is given; a
	 * recycled view reuses the holder from its tag. The price view is hidden in each newly
	 * inflated row, and recycled rows keep that state.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(this, R.layout.item_weekend_special,
					null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.convertView = convertView;
			holder.siv = (ImageView) convertView.findViewById(R.id.siv);
			holder.title = (TextView) convertView
					.findViewById(R.id.specialName);
			holder.intro = (TextView) convertView.findViewById(R.id.intro);
			convertView.findViewById(R.id.price).setVisibility(View.GONE);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}

	/**
	 * Fills a row: the shared ImageLoader loads the small picture, the voucher name becomes the
	 * title and the product title becomes the intro.
	 */
	private void getItemView(GeneralGoods product, ViewHolder viewHolder) {
		loader.displayImage(product.getSmallPic(), viewHolder.siv);
		viewHolder.title.setText(product.getVochersName());
		viewHolder.intro.setText(product.getTitle());
	}

	private class ViewHolder {
		View convertView;
		ImageView siv;
		TextView title;
		TextView intro;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position 0 is the gallery header
		if (position == 0) return;
		Intent intent = new Intent(this, CouponDetailActivity2.class);
		intent.putExtra("vid", adapter.getItem(position - 1).getGid());
		intent.putExtra("title", adapter.getItem(position - 1).getTitle());
		intent.putExtra("store", true);
		// The detail screen gets the voucher id as vid, its title, and store set to true.
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			// With the header at position 0, the last row's position equals the item count. For
			// example, 10 vouchers occupy positions 1 to 10, so a last visible position of 10
			// means the bottom is reached. A load starts only when scrolling stops there, no task
			// is running and hasMore is still true.
			int lastposition = view.getLastVisiblePosition();
			if (lastposition == (adapter == null ? 0 : adapter.getCount())
					&& task == null && hasMore) {
				task = new ProductTask();
				AsyncTaskCompat.executeParallel(task);
			}
			break;
		default:
		}
	}

	/**
	 * Left empty; loading is driven only by onScrollStateChanged.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	private class GetPictureTask extends AsyncTask<Boolean, Object, String> {

		@Override
		protected String doInBackground(Boolean... params) {
			String path = "https://www.lockscreen.example/screensec/api/focus/getAdv";
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("positionId", 10);
			} catch (Exception e) {
				Log.i("《GetPictureTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			// With true, postCacheable gets "1" and 1000 * 60 * 15 = 900000, which is fifteen
			// minutes if read as milliseconds. With false, the request is posted directly.
			return params[0] ? HttpUtil
					.postCacheable(FreeCouponActivity.this, path, "1",
							jsonPost, 1000 * 60 * 15) : HttpUtil.postJSON(
					path, jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(FreeCouponActivity.this, "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray advListJson = jsonResult
								.optJSONArray("advListJson");
						// The gallery is filled and started only when the reply holds at least one
						// advert; otherwise the header stays as inflated.
						if (advListJson != null && advListJson.length() != 0) {
							picImpl.setData(advListJson);
							picImpl.start();
						}
					}
				} catch (Exception e) {
					// Unlike the list task, a parse failure here shows no toast and is only
					// logged.
					Log.i("《GetPictureTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}

}
