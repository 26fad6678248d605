/*
 * Shows a paged list of products fetched from the product-list endpoint, each row with its
 * picture, texts and a review-state progress bar. ProductTask posts a start/end window built from
 * the current adapter count, parses the reply into GeneralGoods objects and appends them to the
 * shared products list, which Adapter reads. The task field guards against overlapping requests:
 * onCreate and an idle scroll that reaches the last row start a task only when it is null, and
 * onPostExecute clears it. Tapping a row opens ProductDetailActivity with that product's pid and
 * title.
 */
package com.quasanix.screenlock.advertising.release;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.GeneralGoods;
import com.obvalix.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductCheckHistoryActivity extends CustomActionBarActivity implements OnScrollListener, OnItemClickListener {
	/**
	 * ProductTask appends to this list and Adapter reads it; it is cleared only when a task is
	 * built while the adapter is empty.
	 */
	private List<GeneralGoods> products = new ArrayList<GeneralGoods>();
	private ImageLoader loader;
	private Adapter adapter;
	/**
	 * Becomes false once a success reply holds no items; it only decides whether the progress
	 * dialog is shown, so later scrolls still send requests.
	 */
	private boolean hasMoreData = true;
	/**
	 * Non-null while a page request is running, so a second idle scroll at the bottom does not
	 * request the same window again.
	 */
	private ProductTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = ImageLoader.getInstance().init(this);
		setContentView(R.layout.list_view);
		ListView list = (ListView) findViewById(R.id.list_view);
		list.setOnItemClickListener(this);
		list.setOnScrollListener(this);
		list.setAdapter(adapter = new Adapter());
		// The adapter is empty here, so this first request asks for items 1 to 10.
		if (task == null) {
			task = new ProductTask(adapter);
			AsyncTaskCompat.executeParallel(task);
		}
	}

    private class ProductTask extends AsyncTask<Object, Object, String> {
		private Adapter adapter;
		private int start;
		private int end;
		private ProgressDialog pd;

		/**
		 * The window is worked out on the UI thread from the rows already loaded: with 0 rows,
		 * start=1 and end=10 and the list is cleared; with 10 rows, start=11 and end=20.
		 */
		public ProductTask(Adapter adapter) {
			this.adapter = adapter;
			int count = adapter.getCount();
			if (count == 0) {
				start = 1;
				products.clear();
			} else {
				start = count + 1;
			}
			end = start + 9;
		}

		@Override
		protected void onPreExecute() {
			if (hasMoreData) {
				pd = new ProgressDialog(ProductCheckHistoryActivity.this);
				pd.setMessage("列表加载中...");
				pd.setCanceledOnTouchOutside(false);
				pd.show();
			}
		}

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			Settings settings;
			try {
				settings = new Settings(ProductCheckHistoryActivity.this);
				jsonPost.put("start", start);
				jsonPost.put("end", end);
				jsonPost.put("uid", settings.getUid());
				// eid is sent as a number only when a non-empty value is stored; a non-integer
				// value throws, is caught, and the task returns null just like a network failure.
				String eid = settings.getUserInfo("eid");
				if (!TextUtils.isEmpty(eid))
					jsonPost.put("eid", Integer.parseInt(eid));
			} catch (Exception e) {
				Log.i("《ProductTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil
					.postJSON(
							"https://api.example/screensec/api/product/entProductList",
							jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before anything else, so it closes on every outcome.
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			if (result == null) {
				// Clearing task lets the next idle scroll at the bottom retry the same window.
				task = null;
				Toast.makeText(ProductCheckHistoryActivity.this, "网速不给力呀", Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray array = jsonResult
								.optJSONArray("entProductList");
						// A missing or empty list marks the end of the data.
						if (array == null || array.length() == 0) {
							hasMoreData = false;
							Toast.makeText(ProductCheckHistoryActivity.this,
									"没有更多数据了噢", Toast.LENGTH_SHORT).show();
						} else {
							// The JSON field productName goes into vochersName and pid into gid;
							// optString and optInt give an empty string and 0 for missing keys, so
							// an entry with no state shows as state 0.
							for (int i = 0; i < array.length(); i++) {
								JSONObject json = array.getJSONObject(i);
								GeneralGoods product = new GeneralGoods();
								product.setSmallPic(json
										.optString("smallPic"));
								product.setTitle(json.optString("title"));
								product.setVochersName(json
										.optString("productName"));
								product.setIntro(json.optString("intro"));
								product.setState(json.optInt("state"));
								product.setGid(json.optInt("pid"));
								products.add(product);
							}
							// Appended rows reach the ListView only after this notification.
							adapter.notifyDataSetChanged();
						}
					} else
						Toast.makeText(ProductCheckHistoryActivity.this,
								"网速不给力呀", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(ProductCheckHistoryActivity.this, "网速不给力呀", Toast.LENGTH_SHORT)
							.show();
					Log.i("《ProductTask》", "onPostExecute");
					e.printStackTrace();
				}
				// Cleared after every non-null reply, parsed or not, so the next bottom scroll can
				// fetch the following window.
				task = null;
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
			ViewHolder holder = createItemView(convertView, parent);
			getItemView(getItem(position), holder);
			return holder.convertView;
		}

	}

	/**
	 * Inflates a row and caches its views in a ViewHolder stored as the view's tag; a recycled
	 * convertView just returns its cached holder.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(this, R.layout.item_product_check_history, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.convertView = convertView;
			holder.siv = (ImageView) convertView.findViewById(R.id.siv);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.intro = (TextView) convertView.findViewById(R.id.intro);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.progressBar1);
			holder.state = (TextView) convertView.findViewById(R.id.exchange_state);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}

	private void getItemView(GeneralGoods product, ViewHolder holder) {
		loader.get(product.getSmallPic(), holder.siv);
		holder.title.setText(product.getTitle());
		holder.name.setText(product.getVochersName());
		holder.intro.setText(product.getIntro());
		// State 0 shows half progress in grey, 1 and 3 show full progress in red, 2 shows full
		// progress in grey, and any other value shows zero progress.
		switch (product.getState()) {
		case 0:
			holder.progress.setProgress(50);
			holder.state.setText("审核中");
			holder.state.setTextColor(0xFF888888);
			break;
		case 1:// 审核通过
			holder.progress.setProgress(100);
			holder.state.setText("审核通过");
			holder.state.setTextColor(0xFFFF4E49);
			break;
		case 2:// 审核不通过
			holder.progress.setProgress(100);
			holder.state.setText("审核不通过");
			holder.state.setTextColor(0xFF888888);
			break;
		case 3:// 退款
			holder.progress.setProgress(100);
			holder.state.setText("退款");
			holder.state.setTextColor(0xFFFF4E49);
			break;
		default:
			holder.progress.setProgress(0);
			holder.state.setText("审核通过");
			holder.state.setTextColor(0xFF888888);
		}
	}

	private class ViewHolder {
		View convertView;
		ImageView siv;
		TextView title;
		TextView name;
		TextView intro;
		ProgressBar progress;
		TextView state;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ProductDetailActivity.class);
		intent.putExtra("pid", adapter.getItem(position).getGid());
		intent.putExtra("title", adapter.getItem(position).getTitle());
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:// 静止状态
			int lastposition = view.getLastVisiblePosition();
			int count = adapter == null ? 0 : adapter.getCount();
			// The next page is requested only when scrolling stops with the last adapter row
			// visible.
			if (lastposition == count - 1) {
				if (task == null) {
					task = new ProductTask(adapter);
					AsyncTaskCompat.executeParallel(task);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
