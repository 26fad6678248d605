/*
 * Shows a paged list of specially priced goods below a banner header, keeping only server rows
 * whose type is 15. onCreate starts GetPictureTask for banner position 5 and a ProductTask for the
 * first page. Later pages start from onScrollStateChanged when scrolling stops with the last row
 * in view, no task is running and hasMore is true. Because rows are filtered, the paging offset
 * comes from the fetched counter of rows received, not from the list size, and ProductTask
 * computes its window in doInBackground. The task field marks a request in flight and is cleared
 * in onPostExecute.
 */
package com.quasanix.screenlock.home;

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
import com.quasanix.screenlock.exchange.CouponDetailActivity2;
import com.quasanix.screenlock.exchange.GeneralGoods;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特价商品列表界面，只显示type为15的商品
 */
public class HomeSpecialActivity extends CustomActionBarActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/** 产品列表 */
	private List<GeneralGoods> products = new ArrayList<GeneralGoods>();

	/** Listview适配器 */
	private Adapter adapter;

	/** 图片加载器 */
	private ImageLoader loader;

	/** true代表有更多数据 */
	private boolean hasMore = true;

	/** 顶部广告图片组件 */
	private GalleryImpl5 picImpl;

	/** 加载商品列表的任务 */
	private ProductTask task;

	/** Rows the server has sent so far, kept or not: the next page starts after them. */
	private int fetched;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = ImageLoader.getInstance();
		setContentView(R.layout.activity_basic_necessities);
		ListView list = (ListView) findViewById(R.id.list);
		View view = View.inflate(this, R.layout.view_gallery, null);
		list.addHeaderView(view);

		// 顶部广告图片
		picImpl = new GalleryImpl5();
		picImpl.setView(findViewById(R.id.gallery));
		picImpl.setActivity(this);

		list.setOnItemClickListener(this);
		list.setOnScrollListener(this);
		list.setAdapter(adapter = new Adapter());

		// 请求图片
		AsyncTaskCompat.executeParallel(new GetPictureTask(), new Boolean[] { true });

		// 请求数据
		if (task == null) {
			// Unlike the scroll path, this start does not check hasMore, which is still true on a
			// new activity.
			task = new ProductTask();
		}
		AsyncTaskCompat.executeParallel(task);

	}

	/**
	 * 创建ViewHolder
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// This row layout binds only the image, title and price, so this ViewHolder has no
			// coin or count fields.
			View view = View.inflate(this, R.layout.item_weekend_special, null);
			holder = new ViewHolder();
			view.setTag(holder);
			holder.convertView = view;
			holder.siv = (ImageView) view.findViewById(R.id.siv);
			holder.title = (TextView) view.findViewById(R.id.specialName);
			holder.money = (TextView) view.findViewById(R.id.price);

		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}

	/**
	 * 填充ViewHolder
	 */
	private void getItemView(GeneralGoods product, ViewHolder holder) {
		// 加载图片
		loader.displayImage(product.getSmallPic(), holder.siv);
		holder.title.setText(product.getTitle());
		// 填充价钱显示
		StringBuilder price = new StringBuilder();
		// The price text is the label resource, the money string and 元. For example, "9.9" shows
		// as the label followed by 9.9元.
		price.append(getString(R.string.exchange_needMoney));
		price.append(product.getMoney());
		price.append("元");
		holder.money.setText(price);
	}

	/** 填充ListView */
	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is the number of kept type 15 rows, which can be smaller than fetched.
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

	/** 创建视图的ViewHolder */
	private class ViewHolder {
		View convertView;

		/** 商品图片 */
		ImageView siv;

		/** 商品标题 */
		TextView title;

		/** 商品需要兑换的RMB */
		TextView money;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header; other positions map to products index position - 1. Every kept
		// row is type 15, so every tap opens the coupon detail with the gid as "vid".
		if (position == 0) {
			return;
		}
		Intent intent = new Intent(this, CouponDetailActivity2.class);
		intent.putExtra("vid", adapter.getItem(position - 1).getGid());
		intent.putExtra("title", adapter.getItem(position - 1).getTitle());
		intent.putExtra("store", true);
		startActivity(intent);
	}

	/**
	 * 请求商品列表数据
	 */
	private class ProductTask extends AsyncTask<Object, Object, String> {

		/** 进度条 */
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			// 显示进度条，点击外部不可取消
			if (hasMore) {
				// The dialog appears only while hasMore is true, and onPostExecute dismisses it on
				// every outcome.
				pd = new ProgressDialog(HomeSpecialActivity.this);
				pd.setMessage("列表加载中...");
				pd.setCanceledOnTouchOutside(false);
				pd.show();
			}
		}

		@Override
		protected String doInBackground(Object... object) {
			// Here the window is computed when the task runs, from the server rows fetched so far
			// (the list keeps only some of them). None gives 1 to 10; ten give 11 to 20.
			int start;
			int end;
			JSONObject jsonPost = new JSONObject();
			try {
				// 计算下载起始位置
				if (fetched == 0) {
					start = 1;
					// With nothing fetched yet, the list is emptied before the first window of 1
					// to 10 is requested.
					products.clear();
				}
				else {
					start = fetched + 1;
				}
				end = start + 9;

				jsonPost.put("start", start);
				jsonPost.put("end", end);
				// The category defaults to 5 when the intent carries no "type" extra.
				int type = getIntent().getIntExtra("type", 5);
				jsonPost.put("category", type);
				Settings setting = new Settings(HomeSpecialActivity.this);
				jsonPost.put("localAddress", setting.getUserInfo("userCity"));
			}
			catch (JSONException e) {
				// A failure while building the body returns null, which onPostExecute reports with
				// the network toast and then clears task.
				Log.i("《ProductTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://www.lockscreen.example/screensec/api/area/efhwProduct", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}

			if (result == null) {
				Toast.makeText(HomeSpecialActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
				// fetched is unchanged here, so the next idle scroll retries the same window.
				task = null;
			}
			else {
				int len;
				try {
					JSONObject jsonResult = new JSONObject(result);
					String resultStatus = jsonResult.optString("result");
					if ("success".equals(resultStatus)) {
						JSONArray array = jsonResult.optJSONArray("efhwLis");
						if (array == null || (len = array.length()) == 0) {
							// A missing or empty list ends paging for this screen.
							hasMore = false;
							Toast.makeText(HomeSpecialActivity.this, "没有更多数据了噢", Toast.LENGTH_SHORT).show();
						}
						else {
							// fetched grows by every row received, before filtering. For example,
							// if a page of 10 rows holds 3 of type 15, the list grows by 3 but the
							// next window still starts at 11.
							fetched += len;
							for (int i = 0; i < len; i++) {
								JSONObject jsonProduct = array.getJSONObject(i);
								int type = jsonProduct.optInt("type");
								if (15 == type) {
									GeneralGoods product = new GeneralGoods();
									product.setSmallPic(jsonProduct.optString("smallPic"));
									product.setTitle(jsonProduct.optString("title"));
									product.setMoney(jsonProduct.optString("needMoney"));
									product.setGid(jsonProduct.optInt("id"));
									products.add(product);
								}
							}
							// The adapter is notified even when no row in the page was kept.
							adapter.notifyDataSetChanged();
						}
					}
				}
				catch (JSONException e) {
					Toast.makeText(HomeSpecialActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《ProductTask》", "onPostExecute");
					e.printStackTrace();
				}
				// task is cleared for every non-null result, whether it held rows, none, a
				// non-success status or bad JSON.
				task = null;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case SCROLL_STATE_FLING:
				break;

			case SCROLL_STATE_IDLE:
				int lastposition = view.getLastVisiblePosition();
				int count = (adapter == null) ? 0 : adapter.getCount();
				// With the header at position 0, the last product sits at position count. If
				// filtering has kept nothing, count is 0 and the visible header itself matches, so
				// each idle scroll keeps requesting pages until the server sends an empty list.
				if (lastposition == count && hasMore) {
					// 只在没有任务进行时启动新任务
					if (task == null) {
						task = new ProductTask();
						AsyncTaskCompat.executeParallel(task);
					}
				}
				break;

			case SCROLL_STATE_TOUCH_SCROLL:
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 请求指定位置的banner图片
	 */
	private class GetPictureTask extends AsyncTask<Boolean, Object, String> {

		@Override
		protected String doInBackground(Boolean... params) {
			JSONObject jsonPost = new JSONObject();
			try {
				// This screen always asks for banner position 5, whatever the intent holds.
				jsonPost.put("positionId", 5);
			}
			catch (Exception e) {
				Log.i("《GetPictureTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			// params[0] chooses between HttpUtil.postCacheable, called with key "1" and 900000L,
			// and a plain postJSON to the same endpoint. onCreate passes true.
			return params[0] ? HttpUtil.postCacheable(HomeSpecialActivity.this, "https://www.lockscreen.example/screensec/api/focus/getAdv", "1", jsonPost, 900000L)
					: HttpUtil.postJSON("https://www.lockscreen.example/screensec/api/focus/getAdv", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(HomeSpecialActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
			}
			else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					String resultStatus = jsonResult.optString("result");
					if ("success".equals(resultStatus)) {
						JSONArray array = jsonResult.optJSONArray("advListJson");
						// The gallery gets data and is started only for a success response with a
						// non-empty "advListJson" array. A failed parse is only logged.
						if (array != null && array.length() != 0) {
							picImpl.setData(array);
							picImpl.start();
						}
					}
				}
				catch (Exception e) {
					Log.i("《GetPictureTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}
}
