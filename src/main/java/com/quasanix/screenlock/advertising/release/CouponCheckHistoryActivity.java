/*
 * Shows a paged list of voucher review records for the user. A ProductTask posts a start/end range
 * with the uid and, when one is stored, the eid. It then appends the parsed records to the
 * products list and refreshes the adapter. The task field doubles as a busy flag: a page is
 * requested only while it is null, both in onCreate and when scrolling stops with the last row
 * visible, and onPostExecute resets it. Tapping a row opens CouponDetailActivity with that
 * record's id and title.
 */
package com.quasanix.screenlock.advertising.release;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

public class CouponCheckHistoryActivity extends CustomActionBarActivity
		implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private ProductTask task;
	private List<GeneralGoods> products = new ArrayList<GeneralGoods>();
	private Adapter adapter;
	private ImageLoader loader;
	/**
	 * Set to false once the server returns an empty page. After that it only suppresses the
	 * progress dialog, since onScrollStateChanged does not check it.
	 */
	private boolean hasMoreData = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = ImageLoader.getInstance().init(this); 
		setContentView(R.layout.list_view);

		final ListView list = (ListView) findViewById(R.id.list_view);
		list.setOnItemClickListener(this);
		list.setOnScrollListener(this);
		list.setAdapter(adapter = new Adapter());
		// Keeps at most one request started from here while an earlier one is still pending.
		if (this.task == null) {
			this.task =new ProductTask(adapter);
			AsyncTaskCompat.executeParallel(task);
		}
		
	}

	/**
	 * Returns the holder cached in a recycled view's tag. Otherwise it inflates the row and does
	 * each findViewById once, so later binds skip the lookups.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(this,
					R.layout.item_coupon_check_history, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.convertView = convertView;

			holder.siv = (ImageView) convertView.findViewById(R.id.siv);

			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.intro = (TextView) convertView.findViewById(R.id.intro);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.progressBar1);
			holder.state = (TextView) convertView
					.findViewById(R.id.exchange_state);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}

	/**
	 * Every field is set on each bind, because a recycled row still shows the previous record's
	 * values.
	 */
	private void getItemView(GeneralGoods product, ViewHolder holder) {
		loader.get(product.getSmallPic(), holder.siv);
		holder.title.setText(product.getTitle());
		holder.name.setText(product.getVochersName());
		holder.intro.setText(product.getIntro());
		// The state code sets the progress bar and label. 0 gives 50, 1 to 3 give 100, and any
		// other value gives 0. -45495 is 0xFFFF4E49, the same
		// red the detail screen uses.
		switch (product.getState()) {
		case 0:
			holder.progress.setProgress(50);
			holder.state.setText("审核中");
			holder.state.setTextColor(Color.GRAY);
			break;
		case 1:
			holder.progress.setProgress(100);
			holder.state.setText("审核通过");
			holder.state.setTextColor(-45495);
			break;
		case 2:
			holder.progress.setProgress(100);
			holder.state.setText("审核不通过");
			holder.state.setTextColor(Color.GRAY);
			break;
		case 3:
			holder.progress.setProgress(100);
			holder.state.setText("退款");
			holder.state.setTextColor(-45495);
			break;
		default:
			holder.progress.setProgress(0);
			holder.state.setText("审核通过");
			holder.state.setTextColor(Color.GRAY);
			break;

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
			// Every row reports id 0, which is why onItemClick looks records up by position.
			return 0L;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = createItemView(convertView, parent);
			getItemView(getItem(position), holder);
			// The holder's view is returned because the view inflated in createItemView is not
			// visible to this caller through its convertView parameter.
			return holder.convertView;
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
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		Intent intent = new Intent(this, CouponDetailActivity.class);
		// The record's gid goes under the key "vid"; it was filled from the JSON "vid" field, and
		// the detail screen reads it back with getIntExtra.
		intent.putExtra("vid", this.adapter.getItem(position).getGid());
		intent.putExtra("title", this.adapter.getItem(position).getTitle());
		startActivity(intent);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			// Load the next page once the last item is visible
			int lastposition = view.getLastVisiblePosition();
			// Example: with 10 rows the last visible position must be 9 to trigger a load. An
			// empty adapter compares against -1.
			if (lastposition == (adapter == null ? 0 : adapter.getCount()) - 1) {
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

	/**
	 * Each instance fetches one page of ten records, with its range fixed at construction from how
	 * many rows the adapter already holds.
	 */
	private class ProductTask extends AsyncTask<Object, Object, String> {
		private Adapter adapter;
		private int start;
		private int end;
		private ProgressDialog pd;

		public ProductTask(Adapter adapter) {
			this.adapter = adapter;
			final int count = adapter.getCount();
			// Example: an empty list gives start 1 and end 10. With 10 rows loaded, start is 11
			// and end is 20, so the range is 1-based and inclusive.
			if (count == 0) {
				this.start = 1;
				products.clear();
			} else {
				this.start = count + 1;
			}
			this.end = start + 10 - 1;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is created only while more data is expected, so onPostExecute dismisses
			// it only if it exists.
			if(hasMoreData){
				pd = new ProgressDialog(CouponCheckHistoryActivity.this);
				pd.setMessage("列表加载中...");
				pd.setCanceledOnTouchOutside(false);
				pd.show();
			}
		}

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				Settings settings = new Settings(CouponCheckHistoryActivity.this);
				jsonPost.put("start", start);
				jsonPost.put("end", end);
				jsonPost.put("uid",settings.getUid() );
				// eid is stored as text. A non-numeric value makes parseInt throw, and the catch
				// returns null, which onPostExecute reports with the network toast.
				String eid = settings.getUserInfo("eid");
				if(!TextUtils.isEmpty(eid)){
					jsonPost.put("eid", Integer.parseInt(eid) );
				}
			} catch (Exception e) {
				Log.i("《ProductTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			// The returned string goes unchanged to onPostExecute on the UI thread, where null is
			// treated as a failed request.
			return HttpUtil
					.postJSON(
							"https://screenlock-server.example/api/vouchers/entVoucherList",
							jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null){
				pd.dismiss();
				pd = null;
			}
			if (result == null) {
				Toast.makeText(CouponCheckHistoryActivity.this,
						"网速不给力呀", Toast.LENGTH_SHORT)
						.show();
			}else{
				try {
					JSONObject jsonResult = new JSONObject(result);
					// Only a "result" of "success" is read further. Any other value, and any
					// exception while parsing, gives the same toast as a null response.
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray array = jsonResult.optJSONArray("entVoucherList");
						// A missing or empty array marks the end of the data.
						if (array == null || array.length() == 0) {
							hasMoreData = false;
							Toast.makeText(CouponCheckHistoryActivity.this,
									"没有更多数据了噢", Toast.LENGTH_SHORT)
									.show();
						} else {
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonProduct = array.getJSONObject(i);
								GeneralGoods product = new GeneralGoods();
								product.setSmallPic(jsonProduct
										.optString("smallPic"));
								product.setTitle(jsonProduct
										.optString("title"));
								product.setVochersName(jsonProduct
										.optString("vochersName"));
								product.setIntro(jsonProduct
										.optString("intro"));
								product.setState(jsonProduct
										.optInt("state"));
								// Missing numeric fields become 0 through optInt, and missing
								// strings become empty strings through optString.
								product.setGid(jsonProduct
										.optInt("vid"));
								products.add(product);
							}
							// Records are appended after those already loaded, which matches the
							// start offset the next task computes from the count.
							adapter.notifyDataSetChanged();
						}

					} else {
						Toast.makeText(CouponCheckHistoryActivity.this,
								"网速不给力呀", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(CouponCheckHistoryActivity.this,
							"网速不给力呀", Toast.LENGTH_SHORT)
							.show();
					Log.i("《ProductTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
			// This runs on every outcome, so a later scroll can start another request.
			task = null;
		}
	}

}
