/*
 * Shows a paged, pull-to-refresh list of articles of one "typeId" (titled by the "name" extra) and
 * opens ArticleDetailsActivity for a tapped row. GetArticleListTask fetches pages of 10 by posting
 * a 1-based start/end range; it appends the parsed Beans, or replaces them on refresh. The galt
 * field acts as a busy flag: onCreate, onRefresh and onLoadMore start a task only while it is
 * null, and onPostExecute sets it back to null. isRefresh is set before each start and read by
 * both halves of the task.
 */
package com.quasanix.screenlock.recommended;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.widget.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleListActivity extends CustomActionBarActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	/**
	 * Rows backing MyAdapter; they are changed only in onPostExecute on the UI thread.
	 */
	private List<Bean> beans = new ArrayList<>();
	private XListView xListView;
	private GetArticleListTask galt;
	private MyAdapter adapter;
	private boolean isRefresh;
	private DisplayMetrics mDm;
	private ImageLoader loader = ImageLoader.getInstance();
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("name"));
		setContentView(R.layout.activity_product_list);
		xListView = (XListView) findViewById(R.id.xListView);
		adapter = new MyAdapter();
		xListView.setAdapter(adapter);
		xListView.setOnItemClickListener(this);
		xListView.setXListViewListener(this);
		// Load-more stays off until a reply returns a full page of 10.
		xListView.setPullLoadEnable(false);
		mDm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDm);
		// isRefresh starts false and the list is empty, so the first request asks for start 1, end
		// 10.
		if (galt == null) {
			pd = new ProgressDialog(this);
			pd.setMessage("\u5217\u8868\u52a0\u8f7d\u4e2d...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			galt = new GetArticleListTask();
			AsyncTaskCompat.executeParallel(galt);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position 0 is the list header
		if (position != 0 && position <= beans.size()) {
			// Rows are shifted by one for the header, so position 3 maps to beans[2]; the upper
			// bound drops taps on the footer.
			Intent intent = new Intent(getApplicationContext(),
					ArticleDetailsActivity.class);
			intent.putExtra("gaid", beans.get(position - 1).gaid);
			intent.putExtra("coverPic", beans.get(position - 1).coverPic);
			startActivity(intent);
		}
	}

	private class GetArticleListTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			try {
				int start;
				// Example: with 20 rows loaded, load-more asks for 21..30 and refresh asks for
				// 1..10. The 10-position window matches the full-page check in onPostExecute.
				if (isRefresh) {
					start = 1;
				} else {
					start = adapter.getCount() + 1;
				}
				int end = start + 9;
				jsonPost.put("typeId",
						getIntent().getIntExtra("typeId", 0));
				jsonPost.put("start", start);
				jsonPost.put("end", end);
			} catch (Exception e) {
				Log.i("《GetArticleListTask》", "doInBackground");
				e.printStackTrace();
				// If building the JSON fails, no request is sent and onPostExecute sees null.
				return null;
			}
			return HttpUtil.postJSON(
					"https://www.vendor.example/mqscreensec/api/shoppingGuide/articleList",
					jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// Both indicators are stopped whichever action started the task.
			xListView.stopRefresh();
			xListView.stopLoadMore();
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				// pd is nulled after dismissal, so only the first load's dialog is ever handled
				// here.
				pd = null;
			}
			if (result == null) {
				Toast.makeText(ArticleListActivity.this.getApplicationContext(), "\u7f51\u901f\u4e0d\u7ed9\u529b\u5440",
						Toast.LENGTH_SHORT).show();
				galt = null;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					String status = jsonResult.optString("result");
					if ("success".equals(status)) {
						// Old rows are cleared only on a successful reply, so a failed refresh
						// keeps the current list.
						if (isRefresh) {
							beans.clear();
						}
						JSONArray array = jsonResult.optJSONArray("aListJson");
						if (array != null && array.length() != 0) {
							JSONObject jsonProduct;
							Bean mBean;
							for (short i = 0; i < array.length(); i++) {
								jsonProduct = array.getJSONObject(i);
								mBean = new Bean();
								mBean.gaid = jsonProduct.optInt("gaid");
								mBean.title = jsonProduct.optString("title");
								mBean.coverPic = jsonProduct
										.optString("coverPic");
								beans.add(mBean);
							}
						}
						// a page shorter than 10 items means there is no more to load
						if (array == null || array.length() < 10) {
							xListView.setPullLoadEnable(false);
						} else {
							xListView.setPullLoadEnable(true);
						}
						adapter.notifyDataSetChanged();
					} else if ("noArticleList".equals(jsonResult
							.optString("result"))) {
						Toast.makeText(ArticleListActivity.this.getApplicationContext(),
								"\u6682\u65f6\u6ca1\u6709\u8be5\u7c7b\u578b\u7684\u6587\u7ae0", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(ArticleListActivity.this.getApplicationContext(),
								"\u83b7\u53d6\u6587\u7ae0\u5217\u8868\u5931\u8d25", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.i("《GetGuideTypeTask》", "onPostExecute");
					e.printStackTrace();
					// A parse error in the middle of the loop can leave some rows appended, so the
					// adapter is still told to redraw.
					adapter.notifyDataSetChanged();
					Toast.makeText(ArticleListActivity.this.getApplicationContext(),
							"\u83b7\u53d6\u6587\u7ae0\u5217\u8868\u5931\u8d25", Toast.LENGTH_SHORT).show();
				}
				galt = null;
			}
		}
	}

	/**
	 * Binds each Bean to a reused row view; the ViewHolder in the tag avoids repeated findViewById
	 * calls.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public Object getItem(int position) {
			return beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			if (convertView == null) {
				view = getLayoutInflater().inflate(
						R.layout.item_list_product_list, null);
				holder = new ViewHolder();
				holder.imageView = (CircularImageView) view
						.findViewById(R.id.iv_background);
				holder.title = (TextView) view.findViewById(R.id.tv_title);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			holder.title.setText(beans.get(position).title);
			loader.displayImage(beans.get(position).coverPic, holder.imageView);
			// The radius is 10 dp in pixels and is set on every bind, so rows get rounded corners
			// instead of CircularImageView's default oval.
			holder.imageView.setRadius(10 * mDm.density);
			return view;
		}

		private class ViewHolder {
			CircularImageView imageView;
			TextView title;
		}
	}

	@Override
	public void onRefresh() {
		if (galt == null) {
			isRefresh = true;
			galt = new GetArticleListTask();
			AsyncTaskCompat.executeParallel(galt);
		} else {
			xListView.stopRefresh();
		}
		// The refresh time is stamped even when a busy task made this refresh stop at once.
		xListView
				.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}

	@Override
	public void onLoadMore() {
		if (galt == null) {
			isRefresh = false;
			galt = new GetArticleListTask();
			AsyncTaskCompat.executeParallel(galt);
		} else {
			// While a task is running, the load-more spinner is stopped without a new request.
			xListView.stopLoadMore();
		}
	}

	/**
	 * One list row: gaid and coverPic are passed on to the detail screen, and title is shown.
	 */
	private class Bean {
		int gaid;
		String title;
		String coverPic;
	}

}
