/*
 * Shows a paged list of stores from a server, filtered by trade category and by city, with each
 * store's distance from the device. onCreate starts a one-shot location request and three parallel
 * requests: the first store page (StoreTask), the category list (TradeTask) and the city list
 * (CityTask). Their results fill storeBeans, trades and citys, and each list has its own adapter.
 * storeTask is non-null while a store request is running, and isRefresh decides whether a result
 * replaces or extends the list. selectMode tells the shared onItemClick which of the three lists
 * was tapped, and picking a filter cancels any running store request and reloads from the first
 * page.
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quasanix.screenlock.CitySlideImpl;
import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.me.CircleImageView;
import com.quasanix.screenlock.widget.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for the search button, item taps on all three lists, pull-to-refresh and load-more on
 * the store list, and the two filter checkboxes.
 */
public class FindStoreActivity2 extends CustomActionBarActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener,
		CompoundButton.OnCheckedChangeListener {
	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	private TextView emptyText;
	private ProgressDialog progressDialog;
	private XListView list;
	private Adapter adapter;
	private TradeAdapter tradeAdapter;
	private CityAdapter cityAdapter;
	private CitySlideImpl slideImpl;
	/**
	 * Rows shown by adapter, in server order; refresh results replace it and load-more results are
	 * appended.
	 */
	private List<StoreBean> storeBeans = new ArrayList<FindStoreActivity2.StoreBean>();
	/**
	 * Entry 0 is the local "all categories" placeholder with id 0, and server categories follow
	 * it.
	 */
	private List<SelectBean> trades = new ArrayList<SelectBean>();
	/**
	 * Entry 0 is the local nationwide entry, so CityTask's letter index counts from 1 for real
	 * cities.
	 */
	private List<SelectBean> citys = new ArrayList<SelectBean>();
	/**
	 * Non-null only while a store request is in flight; onRefresh and onLoadMore start nothing
	 * while it is set, and onPostExecute clears it.
	 */
	private StoreTask storeTask;
	/**
	 * 0 means taps go to the store list, 1 means the category list is open, 2 means the city list
	 * is open.
	 */
	private short selectMode = 0;
	/**
	 * Category id as text; StoreTask turns "0" into an empty string before sending.
	 */
	private String tradeSelect = "";
	/**
	 * City name; StoreTask turns the nationwide name into an empty string before sending.
	 */
	private String citySelect = "";
	/**
	 * Device coordinates as text, written by MyLocationListener; they stay null until a GPS or
	 * network fix arrives, and until then rows show no distance.
	 */
	private String latitude;
	private String longitude;
	private CheckBox cb_trade;
	/**
	 * True requests items 1 to 10 and replaces the rows; false requests the next ten after the
	 * current count and appends them.
	 */
	private boolean isRefresh = true;
	private CheckBox cb_city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Location starts before the layout is built, so a fix may already exist when the first
		// rows are bound.
		baiduLocation();
		setContentView(R.layout.activity_find_store2);
		
		TextView search = (TextView) getActionBar().getCustomView().findViewById(R.id.search);
		search.setVisibility(View.VISIBLE);
		search.setOnClickListener(this);
		
		emptyText = (TextView) findViewById(R.id.empty_text);
		emptyText.setText("没有找到商家");
		
		list = (XListView) findViewById(R.id.lv);
		list.setOnItemClickListener(this);
		list.setXListViewListener(this);
		list.setAdapter(adapter = new Adapter());
		// storeTask is always null on a new instance, so the first page is always loaded behind
		// the progress dialog.
		if (storeTask == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("搜索中...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			AsyncTaskCompat.executeParallel(storeTask = new StoreTask());
		}
		
		// Choosing this entry sets tradeSelect to "0", which StoreTask sends as an empty category.
		SelectBean tb = new SelectBean();
		tb.id = 0;
		tb.name = "全部类别";
		trades.add(tb);
		ListView lv_trade = (ListView) findViewById(R.id.lv_trade);
		lv_trade.setOnItemClickListener(this);
		lv_trade.setAdapter(tradeAdapter = new TradeAdapter());
		AsyncTaskCompat.executeParallel(new TradeTask());
		
		// id stays at its default 0; only the name of a city entry is used when filtering.
		SelectBean cb = new SelectBean();
		cb.name = "全国";
		citys.add(cb);
		ListView lv_city = (ListView) findViewById(R.id.lv_city);
		lv_city.setOnItemClickListener(this);
		lv_city.setAdapter(cityAdapter = new CityAdapter());
		// The slider needs CityTask's letter-to-position table before it can jump to a letter.
		slideImpl = new CitySlideImpl(findViewById(R.id.slider));
		slideImpl.setView((TextView) findViewById(R.id.tag), lv_city);
		AsyncTaskCompat.executeParallel(new CityTask());
		
		cb_trade = (CheckBox) findViewById(R.id.cb_trade);
		cb_trade.setOnCheckedChangeListener(this);
		cb_city = (CheckBox) findViewById(R.id.cb_city);
		cb_city.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			startActivity(new Intent(getApplicationContext(),
					SearchStoreActivity.class));
			break;
		}
	}

	/**
	 * Inflates a row only when there is no recycled view, and otherwise reuses the holder kept in
	 * the view's tag; parent is not used.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		View view;
		ViewHolder tag;
		if (convertView == null) {
			view = View.inflate(getApplicationContext(),
					R.layout.item_store_list, null);
			tag = new ViewHolder();
			view.setTag(tag);
			tag.convertView = view;
			tag.iv = (CircleImageView) view.findViewById(R.id.iv);
			tag.name = (TextView) view.findViewById(R.id.name);
			tag.intro = (TextView) view.findViewById(R.id.intro);
			tag.distance = (TextView) view.findViewById(R.id.distance);
		} else {
			view = convertView;
			tag = (ViewHolder) view.getTag();
		}
		return tag;
	}

	/**
	 * Fills one store row, using the app icon when the logo is empty. Distances under 1000 m are
	 * rounded up to the next 100 m, and larger ones are shown in km to one decimal.
	 */
	private void getItemView(StoreBean sb, ViewHolder holder) {
		if (TextUtils.isEmpty(sb.logo)) {
			holder.iv.setImageResource(R.drawable.ic_launcher);
		} else {
			ImageLoader.getInstance().displayImage(sb.logo, holder.iv);
		}
		holder.name.setText(sb.name);
		holder.intro.setText(sb.intro);
		// All four coordinates must be non-empty; optString gives "" for a missing key, so stores
		// without coordinates get a blank distance.
		if (!TextUtils.isEmpty(sb.longitude) && !TextUtils.isEmpty(sb.latitude) && !TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
			try {
				// new BigDecimal(double) keeps the exact binary value, so a fractional distance
				// almost always leaves a non-zero remainder below.
				BigDecimal d = new BigDecimal(GetLongDistance(Double
						.valueOf(longitude), Double.valueOf(latitude),
						Double.valueOf(sb.longitude), Double
								.valueOf(sb.latitude)));
				BigDecimal db1000 = new BigDecimal("1000"); 
				// Example: 350 m gives 450, remainder 50, so 4 and "400米内". Exactly 300 m gives
				// 400, remainder 0, so 300/100 = 3 and "300米内". 950 m gives 10, which is over 9,
				// so "1.0公里内".
				if (d.compareTo(db1000) < 0) {
					BigDecimal bd = new BigDecimal("100");
					BigDecimal after = d.add(bd);
					BigDecimal distance;
					if (after.remainder(bd).compareTo(new BigDecimal("0")) > 0) {
						distance = after.divideToIntegralValue(bd);
					} else {
						distance = d.divideToIntegralValue(bd);
					}
					if (distance.compareTo(new BigDecimal("9")) > 0) {
						holder.distance.setText("1.0公里内");
					} else {
						holder.distance.setText(new StringBuilder().append(distance.intValue()).append("00米内").toString());
					}
				} else {
					// Example: 2345 m divided by 1000 is 2.345, which rounds half-up to one
					// decimal as 2.3, giving "2.3公里内".
					holder.distance.setText(new StringBuilder().append(
							d.divide(db1000, 1,
									BigDecimal.ROUND_HALF_UP).toString()).append("公里内")
							.toString());
				}
			} catch (Exception e) {
				holder.distance.setText("");
			}
		} else {
			holder.distance.setText("");
		}
	}

	/**
	 * Shows the "no stores" text whenever storeBeans is empty, whatever the cause.
	 */
	private void judgeEmpty() {
		if (storeBeans.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Shared by the category and city adapters, which both show only a name per row.
	 */
	private SelectHolder createSelectView(View convertView, ViewGroup parent) {
		View view;
		SelectHolder tag;
		if (convertView == null) {
			view = View.inflate(getApplicationContext(),
					R.layout.item_store_select_list, null);
			tag = new SelectHolder();
			view.setTag(tag);
			tag.convertView = view;
			tag.name = (TextView) view.findViewById(R.id.name);
		} else {
			view = convertView;
			tag = (SelectHolder) view.getTag();
		}
		return tag;
	}

	private void getSelectView(SelectBean sb, SelectHolder holder) {
		holder.name.setText(sb.name);
	}

	/**
	 * All three lists report here, and selectMode picks the target. In the store list position 0
	 * is ignored and row n maps to storeBeans[n-1]; the filter lists map position straight to
	 * their entries.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == 0 && selectMode == 0)
			return;
		switch (selectMode) {
		case 0:
			Intent intent = new Intent(getApplicationContext(), StoreActivity3.class);
			// StoreActivity3 receives the store id under the "eid" extra.
			intent.putExtra("eid", storeBeans.get(position-1).id);
			startActivity(intent);
			break;
		case 1:
			// Categories filter by server id, while cities below filter by name.
			tradeSelect = String.valueOf(trades.get(position).id);
			cb_trade.setText(trades.get(position).name);
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("搜索中...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			// Cancelling keeps an older request from finishing later, clearing storeTask or
			// showing rows for the old filter; the new task becomes storeTask.
			if (storeTask != null)
				storeTask.cancel(true);
			// A new filter always starts again from the first page.
			isRefresh = true;
			AsyncTaskCompat.executeParallel(storeTask = new StoreTask());
			// Unchecking fires onCheckedChanged, which hides the category panel.
			cb_trade.setChecked(false);
			selectMode = 0;
			break;
		case 2:
			// The nationwide entry's name is sent as an empty city by StoreTask.
			citySelect = citys.get(position).name;
			cb_city.setText(citySelect);
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("搜索中...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			if (storeTask != null)
				storeTask.cancel(true);
			isRefresh = true;
			AsyncTaskCompat.executeParallel(storeTask = new StoreTask());
			// Unchecking fires onCheckedChanged, which hides the city panel; unlike the category
			// panel this does not touch selectMode, hence the explicit reset next.
			cb_city.setChecked(false);
			selectMode = 0;
			break;
		}
	}
	
	/**
	 * Fades the category panel out and slides it up by its own height over one second; it also
	 * sends taps back to the store list.
	 */
	private void hideTradeList() {
		selectMode = 0;
		AlphaAnimation am1 = new AlphaAnimation(1f, 0f);
		am1.setDuration(1000);
		am1.setFillAfter(true);
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(am1);
		TranslateAnimation am2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, -1f);
		am2.setDuration(1000);
		set.addAnimation(am2);
		View c = findViewById(R.id.c);
		c.startAnimation(set);
		c.setVisibility(View.GONE);
	}
	
	/**
	 * Fades and slides the category panel in from above; selectMode is reset here and set to 1 by
	 * the caller afterwards.
	 */
	private void showTradeList() {
		selectMode = 0;
		AlphaAnimation am1 = new AlphaAnimation(0f, 1f);
		am1.setDuration(1000);
		am1.setFillAfter(true);
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(am1);
		TranslateAnimation am2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1f, 
				Animation.RELATIVE_TO_SELF, 0);
		am2.setDuration(1000);
		set.addAnimation(am2);
		View c = findViewById(R.id.c);
		c.startAnimation(set);
		c.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Same motion as hideTradeList for the city panel, but selectMode is left to the callers.
	 */
	private void hideCityList() {
		AlphaAnimation am1 = new AlphaAnimation(1f, 0f);
		am1.setDuration(1000);
		am1.setFillAfter(true);
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(am1);
		TranslateAnimation am2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, -1f);
		am2.setDuration(1000);
		set.addAnimation(am2);
		View d = findViewById(R.id.d);
		d.startAnimation(set);
		d.setVisibility(View.GONE);
	}
	
	/**
	 * Same motion as showTradeList for the city panel; the caller sets selectMode to 2.
	 */
	private void showCityList() {
		AlphaAnimation am1 = new AlphaAnimation(0f, 1f);
		am1.setDuration(1000);
		am1.setFillAfter(true);
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(am1);
		TranslateAnimation am2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1f, 
				Animation.RELATIVE_TO_SELF, 0);
		am2.setDuration(1000);
		set.addAnimation(am2);
		View d = findViewById(R.id.d);
		d.startAnimation(set);
		d.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps at most one filter panel open: checking one box unchecks the other, which fires this
	 * listener again to hide the other panel.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_trade:
			if (isChecked){
				showTradeList();
				cb_city.setChecked(false);
				// Assigned last because unchecking the other box runs its hide path first.
				selectMode = 1;
			} else {
				hideTradeList();
			}
			break;
		case R.id.cb_city:
			if (isChecked){
				showCityList();
				cb_trade.setChecked(false);
				// Assigned last because unchecking cb_trade runs hideTradeList, which resets
				// selectMode to 0.
				selectMode = 2;
			} else {
				hideCityList();
			}
			break;
		}
	}

	private class ViewHolder {
		View convertView;
		CircleImageView iv;
		TextView name;
		TextView intro;
		TextView distance;
	}
	
	private class SelectHolder {
		View convertView;
		TextView name;
	}

	/**
	 * One store row as parsed from the server; coordinates stay as text and are parsed each time a
	 * row is bound.
	 */
	private class StoreBean {
		String logo;
		String name;
		String intro;
		int id;
		String longitude;
		String latitude;
	}
	
	/**
	 * A filter option; id is used for categories, name for cities.
	 */
	private class SelectBean {
		String name;
		int id;
	}

	/**
	 * Backs the store list; getItemId is always 0, so rows are found only by position in
	 * storeBeans.
	 */
	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return storeBeans == null ? 0 : storeBeans.size();
		}

		@Override
		public StoreBean getItem(int position) {
			return storeBeans.get(position);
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
	
	private class TradeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return trades == null ? 0 : trades.size();
		}

		@Override
		public SelectBean getItem(int position) {
			return trades.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SelectHolder holder = createSelectView(convertView, parent);
			getSelectView(getItem(position), holder);
			return holder.convertView;
		}
	}
	
	private class CityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return citys == null ? 0 : citys.size();
		}

		@Override
		public SelectBean getItem(int position) {
			return citys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SelectHolder holder = createSelectView(convertView, parent);
			getSelectView(getItem(position), holder);
			return holder.convertView;
		}
	}

	/**
	 * Fetches one window of ten stores for the current filters and merges it into storeBeans on
	 * the main thread.
	 */
	private class StoreTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				int start;
				// Example: a refresh asks for 1 to 10; a load-more with 20 rows shown asks for 21
				// to 30.
				if (isRefresh) {
					start = 1;
				} else {
					start = adapter.getCount()+1;
				}
				int end = start + 9;
				jsonPost.put("start", start);
				jsonPost.put("end", end);
				// The filter fields themselves are rewritten to empty, not just the values sent.
				if ("全国".equals(citySelect)) {
					citySelect = "";
				}
				jsonPost.put("city", citySelect);
				if ("0".equals(tradeSelect)) {
					tradeSelect = "";
				}
				jsonPost.put("iid", tradeSelect);
			} catch (Exception e) {
				Log.i("《StoreTask》", "doInBackground");
				e.printStackTrace();
				// A null result makes onPostExecute show the network toast.
				return null;
			}
			return HttpUtil
					.postJSON(
							"https://www.store-finder.example/screensec/api/searchm/searchByType",
							jsonPost);
		}

		/**
		 * Stops both pull indicators and closes the dialog first, so the UI settles whatever the
		 * response.
		 */
		@Override
		protected void onPostExecute(String result) {
			list.stopRefresh();
			list.stopLoadMore();
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀，请稍后再试",
						Toast.LENGTH_SHORT).show();
				judgeEmpty();
				storeTask = null;
				return;
			}
			try {
				JSONObject jsonResult = new JSONObject(result);
				// Only this branch clears old rows on refresh; a "noEnterprise" reply keeps the
				// rows that were already shown.
				if ("success".equals(jsonResult.optString("result"))) {
					if (isRefresh)
						storeBeans.clear();
					JSONArray array = jsonResult.optJSONArray("eListJson");
					if (array == null || array.length() == 0) {
						if (!isRefresh)
							Toast.makeText(getApplicationContext(), "没有更多数据",
									Toast.LENGTH_SHORT).show();
						// An empty page ends paging; the early return still runs the finally block
						// below.
						list.setPullLoadEnable(false);
						adapter.notifyDataSetChanged();
						return;
					}
					for (short i = 0; i < array.length(); i++) {
						JSONObject jsonProduct = array.getJSONObject(i);
						StoreBean sb = new StoreBean();
						sb.logo = jsonProduct.optString("logo");
						sb.name = jsonProduct.optString("eName");
						sb.intro = jsonProduct.optString("intro");
						sb.id = jsonProduct.optInt("eid");
						sb.longitude = jsonProduct.optString("longitude");
						sb.latitude = jsonProduct.optString("latitude");
						storeBeans.add(sb);
					}
					// A short page (fewer than ten) is taken as the last one; a full page allows
					// another load-more.
					if (array.length() < 10)
						list.setPullLoadEnable(false);
					else
						list.setPullLoadEnable(true);
					adapter.notifyDataSetChanged();
				} else if ("noEnterprise".equals(jsonResult.optString("result"))) {
					if (!isRefresh)
						Toast.makeText(getApplicationContext(), "没有更多数据",
								Toast.LENGTH_SHORT).show();
					list.setPullLoadEnable(false);
				} else {
					Toast.makeText(getApplicationContext(), "网速不给力呀",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				Log.i("《StoreTask》", "onPostExecute");
				e.printStackTrace();
			} finally {
				// Runs on every exit from the try, so refresh and load-more are allowed again.
				judgeEmpty();
				storeTask = null;
			}
		}
	}

	/**
	 * Loads the category list once, asking for parent id 0, and appends it after the local
	 * placeholder.
	 */
	private class TradeTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("pid", 0);
			} catch (Exception e) {
				Log.i("《TradeTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil
					.postJSON(
							"https://www.store-finder.example/screensec/api/enterprise/industrys",
							jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀，请稍后再试",
						Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonResult = new JSONObject(result);
				if ("success".equals(jsonResult.optString("result"))) {
					JSONArray arrays = jsonResult.optJSONArray("industry");
					if (arrays == null || arrays.length() == 0) {
						Toast.makeText(getApplicationContext(), "没有更多数据了噢",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Each category is appended; nothing checks for duplicates against existing
					// entries.
					for (short i = 0; i < arrays.length(); i++) {
						SelectBean tb = new SelectBean();
						tb.name = arrays.getJSONObject(i).optString("industryName");
						tb.id = arrays.getJSONObject(i).optInt("iid");
						trades.add(tb);
					}
					tradeAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getApplicationContext(), "网速不给力呀",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				Log.i("《StoreTask》", "onPostExecute");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Loads the city list with a GET and builds the letter index for the side slider.
	 */
	private class CityTask extends AsyncTask<Object, Object, JSONObject> {
		@Override
		protected JSONObject doInBackground(Object... params) {
			JSONObject json = null;
			try {
				json = new JSONObject(HttpUtil
						.getJSON("https://www.store-finder.example/screensec/api/area/cityList"));
			} catch (Exception e) {
				Log.i("《CityTask》", "doInBackground");
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			if (json == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				if ("success".equals(json.optString("result"))) {
					JSONArray array = json.optJSONArray("cityList");
					if (array == null || array.length() == 0) {
						Toast.makeText(getApplicationContext(), "没有更多数据了噢",
								Toast.LENGTH_SHORT).show();
						return;
					}

					// 每个城市为"名称-拼音"，按拼音首字母记录索引起始位置
					char[] chars = new char[] { '#', 'A', 'B', 'C', 'D', 'E',
							'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
							'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
					// position[k] is the list position of the first city whose pinyin starts with
					// chars[k]; slot 0 stays 0, the nationwide row.
					int[] position = new int[27];
					int curChar = 0;
					// Example: "A…","B…","B…","D…" sets position[1]=1 and position[2]=2, then for
					// D sets both position[3] and position[4] to 4, so a missing letter points at
					// the next present one. Letters after the last initial stay 0.
					for (int i = 0, l = array.length(); i < l; i++) {
						// An entry without "-" has no c[1], and an initial earlier than the
						// current letter or outside A–Z drives curChar past the array; both throw
						// into the catch below, and cities added so far stay in citys.
						String[] c = array.getString(i).split("-");
						SelectBean sb = new SelectBean();
						sb.name = c[0];
						citys.add(sb);
						char firstChar = c[1].toUpperCase(Locale.getDefault()).charAt(0);
						while (firstChar != chars[curChar]) {
							++curChar;
							position[curChar] = i+1;
						}
					}
					slideImpl.setPosition(position);
					cityAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getApplicationContext(), "没有更多数据了噢",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				Log.i("《CityTask》", "onPostExecute");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts a first-page reload only when nothing is running; otherwise it only stops the pull
	 * spinner. The refresh time is stamped either way.
	 */
	@Override
	public void onRefresh() {
		if (storeTask == null) {
			isRefresh = true;
			AsyncTaskCompat.executeParallel(storeTask = new StoreTask());
		} else {
			list.stopRefresh();
		}
		list.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}

	/**
	 * Appends the next ten only when no request is running; otherwise it ends the load-more state
	 * at once.
	 */
	@Override
	public void onLoadMore() {
		if (storeTask == null) {
			isRefresh = false;
			AsyncTaskCompat.executeParallel(storeTask = new StoreTask());
		} else {
			list.stopLoadMore();
		}
	}

	/**
	 * mLocationClient is always created in onCreate, so it is released here before the activity
	 * ends.
	 */
	@Override
	protected void onDestroy() {
		mLocationClient.unRegisterLocationListener(mMyLocationListener);
		mLocationClient.stop();
		super.onDestroy();
	}

	private void baiduLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
		initLocation();
	}

	/**
	 * High accuracy with GPS, gcj02 coordinates and a 1000 ms interval; the listener stops the
	 * client after its first callback, so only one result is used.
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度
		option.setCoorType("gcj02");
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间，ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(false);
		option.setEnableSimulateGps(false);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * Stores coordinates only for GPS or network fixes; any other result type leaves them as they
	 * were. Every callback stops the client.
	 */
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			switch (location.getLocType()) {
			case BDLocation.TypeGpsLocation: // gps定位
			case BDLocation.TypeNetWorkLocation: // 网络定位
				longitude = String.valueOf(location.getLongitude());
				latitude = String.valueOf(location.getLatitude());
				// Rows are redrawn with distances only when some exist and no request is pending;
				// a pending request redraws when it finishes.
				if (storeBeans != null && storeBeans.size() > 0 && storeTask == null)
					adapter.notifyDataSetChanged();
			default:
				break;
			}
			mLocationClient.stop();
		}
	}

	/**
	 * Degree-to-radian factor and radius in metres used by GetLongDistance, whose result
	 * getItemView compares with 1000 m.
	 */
	double DEF_PI = 3.14159265359; // PI
	double DEF_2PI = 6.28318530712; // 2*PI
	double DEF_PI180 = 0.01745329252; // PI/180.0
	double DEF_R = 6370693.5; // radius of earth

	/**
	 * Great-circle distance in metres by the spherical law of cosines, with longitude before
	 * latitude for each point. Example: two equator points 1° apart give acos(cos 0.01745) ≈
	 * 0.01745 rad, about 111 km; identical points give 0.
	 */
	public double GetLongDistance(double longitude1, double latitude1,
			double longitude2, double latitude2) {
		double ew1, ns1, ew2, ns2;
		double distance;
		ew1 = longitude1 * DEF_PI180;
		ns1 = latitude1 * DEF_PI180;
		ew2 = longitude2 * DEF_PI180;
		ns2 = latitude2 * DEF_PI180;
		distance = Math.sin(ns1) * Math.sin(ns2) + Math.cos(ns1)
				* Math.cos(ns2) * Math.cos(ew1 - ew2);
		// Rounding can push the cosine just past ±1, where Math.acos returns NaN, so it is
		// clamped.
		if (distance > 1.0) {
			distance = 1.0;
		} else if (distance < -1.0) {
			distance = -1.0;
		}
		distance = DEF_R * Math.acos(distance);
		return distance;
	}

}
