/*
 * Shows paged store search results for the keyword passed in the intent extra. StoreTask posts
 * start and end indices with the keyword, parses the reply into StoreBean entries appended to sbs,
 * and refreshes the adapter. A non-null st marks a request in flight, and hasMore set to false
 * stops further loads. onCreate starts the first page. onScrollStateChanged starts the next page
 * when the list comes to rest with its last row visible. Tapping a row opens the store screen with
 * that entry's eid.
 */
package com.quasanix.screenlock.store;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchStoreResultActivity extends CustomActionBarActivity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {
	private StoreTask st;
	private View header;
	private Adapter adapter;
	private ImageLoader loader;
	/**
	 * StoreTask appends each page here and clears it when a request starts with no rows loaded.
	 */
	private List<StoreBean> sbs = new ArrayList<StoreBean>();
	/**
	 * Becomes false when the reply has an empty list or the "noEnterprise" result.
	 */
	private boolean hasMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = ImageLoader.getInstance();
		setContentView(R.layout.list_view);
		header = View.inflate(getApplicationContext(), R.layout.header_search_result, null);
		((TextView) header.findViewById(R.id.keyword)).setText(getIntent().getStringExtra("keyword"));
		ListView lv = (ListView) findViewById(R.id.list_view);
		// The header takes list position 0, so data rows are offset by one in onItemClick and
		// onScrollStateChanged.
		lv.addHeaderView(header);
		lv.setOnItemClickListener(this);
		lv.setOnScrollListener(this);
		lv.setAdapter(adapter = new Adapter());
		// Starts the first page; st stays non-null until onPostExecute, which blocks a duplicate
		// request.
		if (hasMore && st == null) {
			AsyncTaskCompat.executeParallel(st = new StoreTask());
		}
	}

	/**
	 * Recycled rows return the holder kept in their tag; new rows inflate the layout and look up
	 * their subviews once.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = View.inflate(this, R.layout.item_store_list, null);
			vh = new ViewHolder();
			convertView.setTag(vh);
			vh.convertView = convertView;
			vh.iv = (ImageView) convertView.findViewById(R.id.iv);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.intro = (TextView) convertView.findViewById(R.id.intro);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		return vh;
	}

	private void getItemView(StoreBean sb, ViewHolder vh) {
		// An empty logo shows the app icon; otherwise ImageLoader loads the logo URL into the
		// image view.
		if (TextUtils.isEmpty(sb.logo)) {
			vh.iv.setImageResource(R.drawable.ic_launcher);
		} else {
			loader.displayImage(sb.logo, vh.iv);
		}
		vh.name.setText(sb.name);
		vh.intro.setText(sb.intro);
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sbs == null ? 0 : sbs.size();
		}

		@Override
		public StoreBean getItem(int position) {
			return sbs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = createItemView(convertView, parent);
			StoreBean sb = getItem(position);
			getItemView(sb, vh);
			return vh.convertView;
		}
	}

	private class ViewHolder {
		View convertView;
		ImageView iv;
		TextView name;
		TextView intro;
	}

	private class StoreBean {
		int id;
		String logo;
		String name;
		String intro;
	}

	private class StoreTask extends AsyncTask<Object, Object, String> {
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(SearchStoreResultActivity.this);
			pd.setMessage("搜索中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				// Pages of ten results, numbered from 1
				int start;
				int num = adapter.getCount();
				// Example: with 10 rows loaded, start is 11 and end is 20; with none, start is 1,
				// end is 10, and sbs is emptied first.
				if (num != 0) {
					start = num + 1;
				} else {
					start = 1;
					sbs.clear();
				}
				int end = start + 9;
				jsonPost.put("start", start);
				jsonPost.put("end", end);
				jsonPost.put("message", getIntent().getStringExtra("keyword"));
			} catch (Exception e) {
				Log.i("《StoreTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			// A null here, or from the catch above, is reported in onPostExecute as a network
			// failure.
			return HttpUtil.postJSON("https://www.lockstore.example/screensec/api/searchm/detailSearch", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
			// Cleared before parsing, so a later scroll can start another page whatever the
			// outcome.
			st = null;
			if (result == null) {
				Toast.makeText(SearchStoreResultActivity.this, "网速不给力呀，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						((TextView) header.findViewById(R.id.count)).setText("" + jsonResult.optInt("count"));
						JSONArray ja = jsonResult.optJSONArray("eListJson");
						if (ja == null || ja.length() == 0) {
							hasMore = false;
							Toast.makeText(SearchStoreResultActivity.this, "没有更多数据了噢", Toast.LENGTH_SHORT).show();
						} else {
							// Missing fields become "" or 0 through the opt getters; entries are
							// appended in reply order.
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jsonProduct = ja.getJSONObject(i);
								StoreBean sb = new StoreBean();
								sb.logo = jsonProduct.optString("logo");
								sb.name = jsonProduct.optString("eName");
								sb.intro = jsonProduct.optString("intro");
								sb.id = jsonProduct.optInt("eid");
								sbs.add(sb);
							}
							adapter.notifyDataSetChanged();
						}
					} else if ("noEnterprise".equals(jsonResult.optString("result"))) {
						hasMore = false;
						Toast.makeText(SearchStoreResultActivity.this, "没有更多数据了噢", Toast.LENGTH_SHORT).show();
					} else {
						// Any other result code leaves hasMore true, so a later scroll retries the
						// same page.
						Toast.makeText(SearchStoreResultActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(SearchStoreResultActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《StoreTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header
		if (position > 0) {
			Intent i = new Intent(getApplicationContext(), StoreActivity3.class);
			// Subtracting one maps the list position past the header back into sbs.
			i.putExtra("eid", sbs.get(position - 1).id);
			startActivity(i);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Load the next page once the last item is visible
			int lastposition = view.getLastVisiblePosition();
			int count = adapter == null ? 0 : adapter.getCount();
			// With the header at 0, the last data row sits at position count. Example: with 10
			// entries, a last visible position of 10 means the final entry is on screen.
			if (lastposition == count) {
				if (hasMore && st == null) {
					AsyncTaskCompat.executeParallel(st = new StoreTask());
				}
			}
		// The idle case falls through here and only breaks.
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}
}
