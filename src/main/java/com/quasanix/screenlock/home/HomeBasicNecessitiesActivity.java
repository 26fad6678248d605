/*
 * Shows a paged list of goods for one category, chosen by the "type" extra (1 to 4), below a
 * banner gallery that is added as a list header. onCreate starts two parallel tasks.
 * GetPictureTask fetches the banner for the category's position id and passes it to the
 * GalleryImpl5. ProductTask posts a start/end window and appends the parsed rows to the shared
 * products list that the Adapter renders. The task field works as a busy flag: it is set when a
 * page request starts and cleared in onPostExecute, so the scroll listener requests a page only
 * when none is running and hasMore is still true.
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
import com.quasanix.screenlock.exchange.ProductDetailActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 生活必需品（衣、食、住、行）商品列表界面，按传入的type区分分类
 */
public class HomeBasicNecessitiesActivity extends CustomActionBarActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = ImageLoader.getInstance();
		// The title comes from the same "type" extra that later picks the product category and the
		// banner position id. Any other value, including the -1 default, leaves the title
		// unchanged.
		switch (getIntent().getIntExtra("type", -1)) {
			case 1:
				setTitle("\u8863");
				break;
			case 2:
				setTitle("\u98df");
				break;
			case 3:
				setTitle("\u4f4f");
				break;
			case 4:
				setTitle("\u884c");
				break;
		}
		setContentView(R.layout.activity_basic_necessities);
		ListView list = (ListView) findViewById(R.id.list);
		View view = View.inflate(this, R.layout.view_gallery, null);
		// The header takes list position 0, so every list position is one more than its index into
		// products. onItemClick and the scroll listener both depend on this offset.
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
		if (task == null && hasMore) {
			// On this first request the adapter is empty, so the ProductTask constructor clears
			// products and asks for rows 1 to 10.
			task = new ProductTask(adapter);
			AsyncTaskCompat.executeParallel(task);
		}

	}

	/**
	 * 创建ViewHolder
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		// A recycled row already carries its ViewHolder as its tag, so only a null convertView
		// inflates a new row. Every row this adapter returns therefore has a ViewHolder tag.
		ViewHolder holder;

		if (convertView == null) {
			View view = View.inflate(this, R.layout.item_exchange_prouduct, null);
			holder = new ViewHolder();
			view.setTag(holder);
			holder.convertView = view;
			holder.siv = (ImageView) view.findViewById(R.id.siv);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.money = (TextView) view.findViewById(R.id.money);
			holder.coin = (TextView) view.findViewById(R.id.coin);
			holder.count = (TextView) view.findViewById(R.id.count);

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
		// Each text is a label resource, then the value, then a unit suffix. For example, money
		// "12.5" shows as the label followed by 12.5元. The coin line ends in 个, and the count line
		// has no suffix.
		price.append(getString(R.string.exchange_needMoney));
		price.append(product.getMoney());
		price.append("元");
		holder.money.setText(price);
		// 填充喵币显示
		StringBuilder coin = new StringBuilder();
		coin.append(getString(R.string.exchange_needCoin));
		coin.append(product.getCoin());
		coin.append("个");
		holder.coin.setText(coin);
		// 填充已兑数量显示
		StringBuilder count = new StringBuilder();
		count.append(getString(R.string.exchange_count));
		count.append(product.getCount());
		holder.count.setText(count);
	}

	/** 填充ListView */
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
			// Every item id is 0. Clicks are resolved by position, not by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = createItemView(convertView, parent);
			getItemView(getItem(position), holder);
			// holder.convertView is the recycled view itself or the newly inflated one, so the
			// view returned is always the one whose tag is this holder.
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

		/** 商品需要兑换的喵币 */
		TextView coin;

		/** 商品已兑换数量 */
		TextView count;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the banner header, so a tap on it is ignored. Any other position maps to
		// products index position - 1.
		if (position == 0) {
			return;
		}
		Intent intent = null;
		// The row's state, taken from the server's "type" field, picks the destination. State 15
		// opens the coupon detail with the gid as "vid". State 16 opens the product detail with
		// the gid as "pid". Any other state leaves intent null, and the tap does nothing.
		switch (adapter.getItem(position - 1).getState()) {
			case 15: {
				intent = new Intent(this, CouponDetailActivity2.class);
				intent.putExtra("vid", adapter.getItem(position - 1).getGid());
				break;
			}
			case 16: {
				intent = new Intent(this, ProductDetailActivity.class);
				intent.putExtra("pid", adapter.getItem(position - 1).getGid());
				intent.putExtra("store", true);
				break;
			}
		}

		if (intent == null) {
			return;
		}
		// The title and "store" extras are added for both destinations.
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

		/** listview适配器 */
		private Adapter adapter;

		/** 下载起始位置 */
		private int start;

		/** 下载结束位置 */
		private int end;

		/**
		 * The window is fixed when the task is built, from the number of products the adapter
		 * holds. A count of 0 gives rows 1 to 10 and also empties the list; a count of 10 gives
		 * rows 11 to 20.
		 */
		public ProductTask(Adapter adapter) {
			this.adapter = adapter;
			// 计算下载起始位置
			int count = adapter.getCount();
			if (count == 0) {
				start = 1;
				products.clear();
			}
			else {
				start = count + 1;
			}
			end = start + 9;

		}

		@Override
		protected void onPreExecute() {
			// 显示进度条，点击外部不可取消
			if (hasMore) {
				// The dialog appears only while more data is expected. onPostExecute dismisses it
				// whatever the outcome.
				pd = new ProgressDialog(HomeBasicNecessitiesActivity.this);
				pd.setMessage("列表加载中...");
				pd.setCanceledOnTouchOutside(false);
				pd.show();
			}
		}

		@Override
		protected String doInBackground(Object... object) {
			// The body carries the window, the category from the "type" extra and the user's city
			// from Settings. Any exception while building it returns null, which onPostExecute
			// reports with the network toast.
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("start", start);
				jsonPost.put("end", end);
				int type = getIntent().getIntExtra("type", -1);
				jsonPost.put("category", type);
				Settings setting = new Settings(HomeBasicNecessitiesActivity.this);
				jsonPost.put("localAddress", setting.getUserInfo("userCity"));
			}
			catch (Exception e) {
				Log.i("《ProductTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://www.lockscreen.example/screensec/api/area/efhwProduct", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before the result is examined, so it is closed on every path
			// below.
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}

			if (result == null) {
				Toast.makeText(HomeBasicNecessitiesActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
				// Clearing task with products unchanged lets the next idle scroll retry the same
				// window. hasMore stays true.
				task = null;
			}
			else {
				int len;
				try {
					JSONObject jsonResult = new JSONObject(result);
					String resultStatus = jsonResult.optString("result");
					if ("success".equals(resultStatus)) {
						JSONArray array = jsonResult.optJSONArray("efhwLis");
						// A success response with a missing or empty list ends paging: once
						// hasMore is false, the scroll listener stops requesting. A result other
						// than "success" changes nothing except clearing task.
						if (array == null || (len = array.length()) == 0) {
							hasMore = false;
							Toast.makeText(HomeBasicNecessitiesActivity.this, "没有更多数据了噢", Toast.LENGTH_SHORT).show();
						}
						else {
							// The opt getters fill missing fields with an empty string or 0. A row
							// with no "type" gets state 0, so onItemClick ignores taps on it.
							for (int i = 0; i < len; i++) {
								GeneralGoods product = new GeneralGoods();
								JSONObject jsonProduct = array.getJSONObject(i);
								product.setSmallPic(jsonProduct.optString("smallPic"));
								product.setTitle(jsonProduct.optString("title"));
								product.setMoney(jsonProduct.optString("needMoney"));
								product.setCoin(jsonProduct.optInt("needCoin"));
								product.setGid(jsonProduct.optInt("id"));
								product.setCount(jsonProduct.optInt("exchangeCount"));
								product.setState(jsonProduct.optInt("type"));
								products.add(product);
							}
							adapter.notifyDataSetChanged();
						}
					}
				}
				catch (Exception e) {
					Toast.makeText(HomeBasicNecessitiesActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《ProductTask》", "onPostExecute");
					e.printStackTrace();
				}
				// task is cleared after success, an empty page, a non-success status or a parse
				// failure alike, which makes the scroll trigger live again.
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
				int count = adapter == null ? 0 : adapter.getCount();
				// A page is requested only when scrolling comes to rest with the last item (at
				// position count, after the header) in view, no task is running, and more data is
				// expected.
				if (lastposition == count) {
					if (task == null && hasMore) {
						task = new ProductTask(adapter);
						AsyncTaskCompat.executeParallel(task);
					}
				}
				break;

			case SCROLL_STATE_TOUCH_SCROLL:
				break;

			default:
				break;
		}
	}

	/**
	 * Nothing happens while scrolling; paging is triggered only in onScrollStateChanged.
	 */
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
				// Types 1 to 4 map to banner position ids 6 to 9. Any other type sends an empty
				// body.
				switch (getIntent().getIntExtra("type", -1)) {
					case 1: {
						jsonPost.put("positionId", 6);
						break;
					}
					case 2: {
						jsonPost.put("positionId", 7);
						break;
					}
					case 3: {
						jsonPost.put("positionId", 8);
						break;
					}
					case 4: {
						jsonPost.put("positionId", 9);
						break;
					}
				}
			}
			catch (Exception e) {
				Log.i("《GetPictureTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			// params[0] chooses between HttpUtil.postCacheable, called with key "1" and 900000L,
			// and a plain postJSON to the same endpoint. onCreate always passes true.
			return params[0] ? HttpUtil.postCacheable(HomeBasicNecessitiesActivity.this, "https://www.lockscreen.example/screensec/api/focus/getAdv", "1", jsonPost, 900000L)
					: HttpUtil.postJSON("https://www.lockscreen.example/screensec/api/focus/getAdv", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// A failed banner request only shows a toast; no retry is started.
			if (result == null) {
				Toast.makeText(HomeBasicNecessitiesActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
			}
			else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					String resultStatus = jsonResult.optString("result");
					if ("success".equals(resultStatus)) {
						JSONArray array = jsonResult.optJSONArray("advListJson");
						// The gallery gets data and is started only for a success response with a
						// non-empty "advListJson" array. Otherwise it is left as it was.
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
