/*
 * Shows a paged list of free vouchers under a banner gallery, and opens a voucher's detail screen
 * when a row is tapped. onCreate sets up the XListView, starts GetPictureTask for the banner, and
 * starts ProductTask for the first page behind a progress dialog. Each ProductTask asks for ten
 * records. isRefresh decides whether the request restarts at record 1 or continues after the rows
 * already held. Its onPostExecute clears or appends to products, switches load-more on or off, and
 * refreshes the adapter. The task field marks a request in flight, so refresh and load-more
 * gestures start nothing until onPostExecute sets it back to null.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.GalleryImpl5;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.widget.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeCouponActivity2 extends CustomActionBarActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private XListView list;
	private Adapter adapter;
	private TextView emptyText;
	/**
	 * Non-null while a ProductTask runs. onRefresh and onLoadMore start a new one only when it is
	 * null, and ProductTask.onPostExecute resets it on both the null-result path and the
	 * parsed-result path.
	 */
	private ProductTask task;
	private ImageLoader loader;
	private ProgressDialog pd;
	private GalleryImpl5 picImpl;

	/**
	 * Backing list for Adapter. It is changed only in ProductTask.onPostExecute, which clears it
	 * on a successful refresh and appends to it on each page received.
	 */
	private List<GeneralGoods> products = new ArrayList<GeneralGoods>();

	// 用来判断刷新和加载更多的变量
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		loader = ImageLoader.getInstance();
		setContentView(R.layout.activity_basic_necessities2);

		list = (XListView) findViewById(R.id.list);
		View view = View.inflate(this, R.layout.view_gallery, null);
		// The gallery header sits above the data rows, which is one reason onItemClick subtracts 2
		// from the position.
		list.addHeaderView(view);
		picImpl = new GalleryImpl5();
		picImpl.setView(findViewById(R.id.gallery));
		picImpl.setActivity(this);

		emptyText = (TextView) findViewById(R.id.empty_text);
		emptyText.setText("暂无免费代金卷");

		list.setOnItemClickListener(this);
		list.setXListViewListener(this);
		list.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));

		list.setAdapter(adapter = new Adapter());
		
		//开始加载图片
		AsyncTaskCompat.executeParallel(new GetPictureTask(), true);

		// 开始加载列表
		if (task == null) {
			// ProductTask.onPostExecute dismisses the dialog and sets it to null, so it covers
			// only this first load. Later refreshes rely on the list's own indicators.
			pd = new ProgressDialog(this);
			pd.setMessage("列表加载中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			AsyncTaskCompat.executeParallel(task = new ProductTask());
		}
	}

	// 获取轮播图片的异步任务
	private class GetPictureTask extends AsyncTask<Boolean, Object, String> {

		@Override
		protected String doInBackground(Boolean... params) {

			JSONObject jsonPost = new JSONObject();

			try {
				
				// 广告位标识号
				jsonPost.put("positionId", 10);

			} catch (Exception e) {

				Log.i("《GetPictureTask》", "doInBackground");
				e.printStackTrace();

				return null;

			}

			// onCreate passes only true, so postCacheable is the path taken here. postJSON is used
			// only when false is passed.
			return params[0] ? HttpUtil.postCacheable(FreeCouponActivity2.this, "https://www.lockapp.example/mqscreensec/api/focus/getAdv", "1", jsonPost, 1000 * 60 * 15) : HttpUtil.postJSON("https://www.lockapp.example/mqscreensec/api/focus/getAdv", jsonPost);

		}

		@Override
		protected void onPostExecute(String result) {

			if (result == null) {

				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();

			} else {

				try {

					JSONObject jsonResult = new JSONObject(result);

					if ("success".equals(jsonResult.optString("result"))) {

						JSONArray array = jsonResult.optJSONArray("advListJson");

						// 判断图片是否存在
						if (array == null || array.length() == 0) {

							// A missing or empty array returns early, so the gallery gets no data
							// and start() is never called.
							return;

						}

						// 显示图片
						picImpl.setData(array);
						picImpl.start();

					}

				} catch (Exception e) {

					Log.i("《GetPictureTask》", "onPostExecute");
					e.printStackTrace();

				}
			}
		}

	}

	// 用于获取列表的异步任务
	private class ProductTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {

			JSONObject jsonPost = new JSONObject();

			try {

				// 获取起始页和结束页（支持异步加载）
				int start, end;

				// 判断分页
				if (isRefresh) {

					// A refresh always restarts at record 1.
					start = 1;

				} else {

					// Load-more continues after the rows already held: with 20 products, start is
					// 21 and end is 30.
					start = adapter.getCount() + 1;

				}

				// 计算起始页和结束页
				end = start + 9;

				// The range covers ten positions (start to start + 9), which matches the < 10
				// check in onPostExecute that detects a short last page.
				jsonPost.put("start", start);
				jsonPost.put("end", end);

				// 获取列表类型
				int type = getIntent().getIntExtra("type", 5);
				// The category comes from the launching intent and falls back to 5 when no type
				// extra was given.
				jsonPost.put("category", type);

				// 获取当地地址
				jsonPost.put("localAddress", new Settings(getApplicationContext()).getUserInfo("userCity"));

			} catch (JSONException e) {

				Log.i("《ProductTask》", "doInBackground");
				e.printStackTrace();

				return null;

			}

			return HttpUtil.postJSON("https://www.lockapp.example/mqscreensec/api/vouchers/freeVoucherList", jsonPost);

		}

		@Override
		protected void onPostExecute(String result) {

			// Both indicators are stopped, whichever gesture started the request.
			list.stopRefresh();
			list.stopLoadMore();

			if (pd != null && pd.isShowing()) {

				pd.dismiss();
				pd = null;

			}

			if (result == null) {

				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();

				judgeEmpty();
				task = null;

			} else {

				try {

					JSONObject jsonResult = new JSONObject(result);

					// 判断请求是否成功
					if ("success".equals(jsonResult.optString("result"))) {

						// 判断是否刷新
						if (isRefresh) {

							// Rows are cleared only after a successful reply, so a failed refresh
							// leaves the old rows on screen.
							products.clear();

						}

						JSONArray array = jsonResult.optJSONArray("voucherList");

						// 判断列表是否存在
						if (array == null || array.length() == 0) {

							// 判断是否加载更多
							if (!isRefresh) {

								Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();

							}

							// 设置列表不可加载更多
							list.setPullLoadEnable(false);

						} else {

							for (int i = 0; i < array.length(); i++) {

								JSONObject jsonProduct = array.getJSONObject(i);

								GeneralGoods product = new GeneralGoods();
								product.setSmallPic(jsonProduct.optString("smallPic"));
								product.setTitle(jsonProduct.optString("title"));
								product.setVochersName(jsonProduct.optString("vochersName"));
								product.setGid(jsonProduct.optInt("vid"));

								products.add(product);

							}

							// 判断是否是满的
							if (array.length() < 10) {

								// A page shorter than ten means nothing follows. For example, 7
								// rows turns load-more off, while exactly 10 leaves it on.
								list.setPullLoadEnable(false);

							} else {

								list.setPullLoadEnable(true);

							}
						}

						adapter.notifyDataSetChanged();

					} else {

						// A reply whose result is not "success" is treated as the end of the data.
						if (!isRefresh) {

							Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();

						}

						// 设置列表不可加载更多
						list.setPullLoadEnable(false);

					}

				} catch (JSONException e) {

					Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();

					Log.i("《ProductTask》", "onPostExecute");
					e.printStackTrace();

				} finally {

					// The finally block also runs after the JSONException handler, so the empty
					// text and the task guard are updated even when the reply cannot be parsed.
					judgeEmpty();
					task = null;

				}

			}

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

			// Reuses the recycled row when one is given, then binds the product at this position
			// into it.
			ViewHolder holder = createItemView(convertView, parent);
			GeneralGoods product = getItem(position);

			getItemView(product, holder);

			return holder.convertView;

		}

	}

	private class ViewHolder {

		View convertView;

		ImageView siv;
		TextView title;
		TextView intro;

	}

	private ViewHolder createItemView(View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			// The row is inflated once and its child views are cached in a ViewHolder through
			// setTag, so recycled rows skip findViewById. The price view is hidden at inflation,
			// so any recycled row already has it hidden.
			convertView = View.inflate(getApplicationContext(), R.layout.item_weekend_special, null);

			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.convertView = convertView;
			holder.siv = (ImageView) convertView.findViewById(R.id.siv);
			holder.title = (TextView) convertView.findViewById(R.id.specialName);
			holder.intro = (TextView) convertView.findViewById(R.id.intro);

			convertView.findViewById(R.id.price).setVisibility(View.GONE);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		return holder;

	}

	private void getItemView(GeneralGoods product, ViewHolder holder) {

		// ImageLoader loads smallPic into the row image. vochersName goes to the title line and
		// title goes to the intro line.
		loader.displayImage(product.getSmallPic(), holder.siv);

		holder.title.setText(product.getVochersName());
		holder.intro.setText(product.getTitle());

	}

	// 判断是否为空
	private void judgeEmpty() {

		// Called after every ProductTask result, so the empty text matches the list after a
		// success, a network failure or an unparseable reply.
		if (products.size() == 0) {

			emptyText.setVisibility(View.VISIBLE);

		} else {

			emptyText.setVisibility(View.GONE);

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// 判断不是第一个图标，不是 图片
		if (position > 1) {

			Intent intent = new Intent(getApplicationContext(), CouponDetailActivity2.class);

			// 传递ID值
			intent.putExtra("vid", adapter.getItem(position - 2).getGid());

			// 标题
			intent.putExtra("title", adapter.getItem(position - 2).getTitle());

			intent.putExtra("store", true);

			startActivity(intent);
		}

	}

	@Override
	public void onRefresh() {

		if (task == null) {

			isRefresh = true;

			// Load-more is switched back on because a previous short page may have turned it off.
			list.setPullLoadEnable(true);

			AsyncTaskCompat.executeParallel(task = new ProductTask());

		} else {

			// A request is already running, so the gesture is closed without starting a second
			// task.
			list.stopRefresh();

		}

		list.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));

	}

	@Override
	public void onLoadMore() {

		if (task == null) {

			// The next ProductTask will append, starting from adapter.getCount() + 1.
			isRefresh = false;

			AsyncTaskCompat.executeParallel(task = new ProductTask());

		} else {

			list.stopLoadMore();

		}

	}

}
