/*
 * Shows a paged list of stores fetched from a server, filtered by an industry and a city picked
 * from two drop-down lists, with each store's distance from the device's location. onCreate starts
 * the location client and three parallel background tasks: StoreTask loads ten stores at a time
 * into sbs, TradeTask fills the industry list, and CityTask fills the city list and the letter
 * positions for the slider. The two check boxes open and close the picker panels and set
 * selectMode, which decides how onItemClick reads a click; picking an entry clears the stores and
 * reloads from row 1. The field st marks a running page load and reachedEnd stops paging once the
 * server has no more rows, while location fixes fill in distances through GetLongDistance.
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
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements all four listener interfaces itself, so the search button, the three lists, the
 * scroll state of the store list and both check boxes all report back to this activity.
 */
public class FindStoreActivity extends CustomActionBarActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Adapter over sbs for the main list; StoreTask reads its count to choose which rows to
	 * request next.
	 */
	private Adapter adapter;
	/**
	 * Non-null while a page load started from onCreate or the scroll handler is running;
	 * StoreTask.onPostExecute sets it back to null.
	 */
	private StoreTask st;
	/**
	 * Stores shown in the main list, in the order the pages arrived; cleared whenever a filter
	 * changes.
	 */
	private List<StoreBean> sbs = new ArrayList<StoreBean>();
	
	private TradeAdapter ta;
	/**
	 * Industry choices; index 0 is the "全部类别" entry with id 0, added in onCreate before TradeTask
	 * appends the server entries.
	 */
	private List<SelectBean> trades = new ArrayList<SelectBean>();
	
	private CityAdapter ca;
	/**
	 * City choices; index 0 is "全国", so the server cities start at index 1, which CityTask allows
	 * for when it fills the slider positions.
	 */
	private List<SelectBean> citys = new ArrayList<SelectBean>();
	
	/**
	 * 0->显示商家；1->显示行业；2->显示城市
	 */
	private short selectMode = 0;
	/**
	 * Set to 1 when a page comes back empty or the server answers "noEnterprise"; while it is 1,
	 * scrolling starts no load. Picking a new filter puts it back to 0.
	 */
	private short reachedEnd = 0;
	
	/**
	 * Industry id sent as "iid"; the value "0" from the all entry is turned into an empty string
	 * by StoreTask before sending.
	 */
	private String tradeSelect = "";
	/**
	 * City name sent as "city"; "全国" is turned into an empty string by StoreTask before sending.
	 */
	private String citySelect = "";
	private CheckBox cb_trade;
	private CheckBox cb_city;
	private CitySlideImpl slideImpl;
	
	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	/**
	 * Device coordinates as decimal strings, set by MyLocationListener; until the first GPS or
	 * network fix they are null and no distances are computed.
	 */
	private String latitude;
	private String longitude;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Location starts before the views exist; its callback only touches rows that StoreTask
        // has already added, and those appear only after the adapter is set below.
        baiduLocation();
		
		setContentView(R.layout.activity_find_store);
		
		/* 搜索按钮 */
		TextView search = (TextView)getActionBar().getCustomView().findViewById(R.id.search);
		search.setVisibility(View.VISIBLE);
		search.setOnClickListener(this);
		
		ListView list = (ListView)findViewById(R.id.lv);
		list.setOnItemClickListener(this);
		list.setOnScrollListener(this);
		list.setAdapter(adapter = new Adapter());
		
		/* 获取首页商家数据 */
		if (st == null && reachedEnd == 0) {
			// Both conditions always hold in onCreate, so the first page, rows 1 to 10, starts
			// loading here. executeParallel uses the thread-pool executor, so the store, industry
			// and city requests run at the same time rather than one after another.
			st = new StoreTask();
			AsyncTaskCompat.executeParallel(st);
		}
		
		/* 初始化行业数据 */
		SelectBean tb = new SelectBean();
		tb.id = 0;
		tb.name = "全部类别";
		trades.add(tb);
		
		ListView lv_trade = (ListView)findViewById(R.id.lv_trade);
		lv_trade.setOnItemClickListener(this);
		lv_trade.setAdapter(ta = new TradeAdapter());
		
		/* 获取所有行业 */
		AsyncTaskCompat.executeParallel(new TradeTask());
		
		/* 初始化城市数据 */
		SelectBean cb = new SelectBean();
		// The id keeps its default of 0; the city filter is built from the name, and no shown code
		// reads a city id.
		cb.name = "全国";
		citys.add(cb);
		
		ListView lv_city = (ListView)findViewById(R.id.lv_city);
		lv_city.setOnItemClickListener(this);
		lv_city.setAdapter(ca = new CityAdapter());
		
		/* city索引 */
		slideImpl = new CitySlideImpl(findViewById(R.id.slider));
		slideImpl.setView((TextView)findViewById(R.id.tag), lv_city);
		
		/* 获取所有城市 */
		AsyncTaskCompat.executeParallel(new CityTask());
		
		cb_trade = (CheckBox)findViewById(R.id.cb_trade);
		cb_trade.setOnCheckedChangeListener(this);
		
		cb_city = (CheckBox)findViewById(R.id.cb_city);
		cb_city.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.search:
			startActivity(new Intent(FindStoreActivity.this.getApplicationContext(), SearchStoreActivity.class));
			break;
		}
	}

	/**
	 * Holder reuse: a new row is inflated and its child views looked up once, with the holder
	 * stored as the view's tag, while a recycled convertView just hands back its tag. Callers
	 * return holder.convertView as the row.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		if (convertView == null) {
			view = View.inflate(getApplicationContext(), R.layout.item_store_list, null);
			
			holder = new ViewHolder();
			
			view.setTag(holder);
			holder.convertView = view;
			
			holder.iv = (ImageView)view.findViewById(R.id.iv);
			holder.name = (TextView)view.findViewById(R.id.name);
			holder.intro = (TextView)view.findViewById(R.id.intro);
			holder.distance = (TextView)view.findViewById(R.id.distance);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		return holder;
	}
	
	/**
	 * An empty logo sets the launcher icon explicitly, so a recycled row does not keep the
	 * previous store's image; otherwise ImageLoader loads the URL into the view. distance is null
	 * for stores without coordinates or before a fix, which shows as empty text.
	 */
	private void getItemView(StoreBean sb, ViewHolder holder) {
		if (TextUtils.isEmpty(sb.logo)) {
			holder.iv.setImageResource(R.drawable.ic_launcher);
		} else {
			ImageLoader.getInstance().displayImage(sb.logo, holder.iv);
		}
		holder.name.setText(sb.name);
		holder.intro.setText(sb.intro);
		holder.distance.setText(sb.distance);
	}
	
	/**
	 * Same holder reuse as createItemView, for the single-text rows of the industry and city
	 * lists.
	 */
	private SelectHolder createSelectView(View convertView, ViewGroup parent) {
		SelectHolder holder = null;
		View view = null;
		if (convertView == null) {
			view = View.inflate(getApplicationContext(), R.layout.item_store_select_list, null);
			
			holder = new SelectHolder();
			
			view.setTag(holder);
			holder.convertView = view;
			
			holder.name = (TextView)view.findViewById(R.id.name);
		} else {
			holder = (SelectHolder)convertView.getTag();
		}
		return holder;
	}
	
	private void getSelectView(SelectBean sb, SelectHolder holder) {
		holder.name.setText(sb.name);
	}
	
	/**
	 * All three lists share this listener and the branch is chosen by selectMode, not by parent,
	 * so position indexes sbs, trades or citys according to the panel that is open.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch(selectMode) {
		case 0:
			// Opens the store's page, passing the store's server id under the "eid" extra.
			Intent intent = new Intent(FindStoreActivity.this.getApplicationContext(), StoreActivity3.class);
			intent.putExtra("eid", sbs.get(position).id);
			startActivity(intent);
			break;
		case 1:
			// Example: picking "全部类别" stores "0", which StoreTask sends as "". Clearing sbs before
			// starting the task makes it see a count of 0 and request rows 1 to 10.
			tradeSelect = String.valueOf(trades.get(position).id);
			cb_trade.setText(trades.get(position).name);
			sbs.clear();
			reachedEnd = 0;
			adapter.notifyDataSetChanged();
			AsyncTaskCompat.executeParallel(new StoreTask());
			// Unchecking runs hideTradeList, which closes the list and resets selectMode.
			cb_trade.setChecked(false);
			selectMode = 0;
			break;
		case 2:
			citySelect = citys.get(position).name;
			cb_city.setText(citySelect);
			sbs.clear();
			reachedEnd = 0;
			adapter.notifyDataSetChanged();
			AsyncTaskCompat.executeParallel(new StoreTask());
			// Unchecking the city box runs hideCityList, which does not touch selectMode, so the
			// mode is put back to 0 on the next line.
			cb_city.setChecked(false);
			selectMode = 0;
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch(scrollState) {
		// The next page loads only once scrolling stops with the last row
		// visible, no load running (st null) and the server not yet out of rows.
		case SCROLL_STATE_IDLE:
			// Example: with 20 stores loaded, stopping with position 19 as the last visible row
			// requests rows 21 to 30.
			int lastposition = view.getLastVisiblePosition();
			int count = adapter == null ? 0 : adapter.getCount();
			if (reachedEnd == 0) {
				if (st == null) {
					if (lastposition == count-1) {
						st = new StoreTask();
						AsyncTaskCompat.executeParallel(st);
					}
				}
			}
			break;
		}
	}

	/**
	 * Fades the view with id c from opaque to clear and slides it up by its own height, both over
	 * 1000 ms in one set, then marks it GONE. It also sets selectMode back to 0, which is why
	 * callers that need another mode assign it afterwards.
	 */
	private void hideTradeList() {
		selectMode = 0;
    	AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setFillAfter(true);
		
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(alphaAnimation);
		
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
		translateAnimation.setDuration(1000);
		
		animationSet.addAnimation(translateAnimation);
		
		View target = findViewById(R.id.c);
		target.startAnimation(animationSet);
		target.setVisibility(View.GONE);
    }
    
    /**
     * Mirror of hideTradeList: slides panel c down from one height above and fades it in.
     */
    private void showTradeList() {
    	selectMode = 0;
    	AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setFillAfter(true);
		
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(alphaAnimation);
		
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(1000);
		
		animationSet.addAnimation(translateAnimation);
		
		View target = findViewById(R.id.c);
		target.startAnimation(animationSet);
		target.setVisibility(View.VISIBLE);
    }
    
    /**
     * Same fade and upward slide as hideTradeList, applied to the view with id d, but selectMode
     * is left unchanged.
     */
    private void hideCityList() {
    	AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setFillAfter(true);
		
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(alphaAnimation);
		
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
		translateAnimation.setDuration(1000);
		
		animationSet.addAnimation(translateAnimation);
		
		View target = findViewById(R.id.d);
		target.startAnimation(animationSet);
		target.setVisibility(View.GONE);
    }
    
    /**
     * Reverse of hideCityList for the view with id d: fades in while sliding down from one height
     * above; selectMode is left unchanged.
     */
    private void showCityList() {
    	AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setFillAfter(true);
		
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(alphaAnimation);
		
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(1000);
		
		animationSet.addAnimation(translateAnimation);
		
		View target = findViewById(R.id.d);
		target.startAnimation(animationSet);
		target.setVisibility(View.VISIBLE);
    }
	
	/**
	 * Checking one box unchecks the other, and that second listener call runs the other box's hide
	 * method, so at most one panel stays open.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()) {
		case R.id.cb_trade:
			if (isChecked) {
				showTradeList();
				cb_city.setChecked(false);
				// showTradeList resets selectMode to 0, so the mode is set after it.
				selectMode = 1;
			} else {
				hideTradeList();
			}
			break;
		case R.id.cb_city:
			if (isChecked) {
				showCityList();
				cb_trade.setChecked(false);
				// Must stay after cb_trade.setChecked(false), because unchecking that box runs
				// hideTradeList, which resets selectMode to 0.
				selectMode = 2;
			} else {
				hideCityList();
			}
			break;
		}
	}
	
	/**
	 * Child views of one store row, cached in the row's tag by createItemView.
	 */
	private class ViewHolder {
		View convertView;
		ImageView iv;
		TextView name;
		TextView intro;
		TextView distance;
	}
	
	/**
	 * Loads the next page of stores: a progress dialog stays up while the request runs, and the
	 * parsed stores are appended to sbs before the list is refreshed.
	 */
	private class StoreTask extends AsyncTask<Object, Object, String> {
		private ProgressDialog pd;
		
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(FindStoreActivity.this);
			pd.setMessage("搜索中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
		
		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				// Paging is 1-based and ten rows wide: with 0 rows loaded it asks for rows 1 to
				// 10; with 20 loaded, start = 21 and end = 30.
				int count = adapter.getCount();
				int start = 1;
				if (count == 0) {
					start = 1;
					sbs.clear();
				} else {
					start = count+1;
				}
				int end = start+9;
				jsonPost.put("start", start);
				jsonPost.put("end", end);
				// These writes change the filter fields themselves, so later pages under the same
				// filter also send the empty value.
				if ("全国".equals(citySelect)) {
					citySelect = "";
				}
				jsonPost.put("city", citySelect);
				if ("0".equals(tradeSelect)) {
					tradeSelect = "";
				}
				jsonPost.put("iid", tradeSelect);
            } catch(Exception e) {
            	Log.i("《StoreTask》", "doInBackground");
            	e.printStackTrace();
            	return null;
            }
			
            // A null result is treated by onPostExecute as a network failure.
            return HttpUtil.postJSON("https://www.lockscreen.example/screensec/api/searchm/searchByType", jsonPost);
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			// On failure st is cleared so that the next idle scroll at the bottom can retry the
			// same page.
			if (result == null) {
				st = null;
				Toast.makeText(getApplicationContext(), "网速不给力呀，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray array = jsonResult.optJSONArray("eListJson");
						// An empty page marks the end of the data; the return still runs the
						// finally block below, so st is cleared as well.
						if (array == null || array.length() == 0) {
							reachedEnd = 1;
							Toast.makeText(getApplicationContext(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
							return;
						}
						short i;
						JSONObject jsonProduct;
						for (i=0;i<array.length();i++) {
							jsonProduct = array.getJSONObject(i);
							StoreBean sb = new StoreBean();
							sb.logo = jsonProduct.optString("logo");
							sb.name = jsonProduct.optString("eName");
							sb.intro = jsonProduct.optString("intro");
							sb.id = jsonProduct.optInt("eid");
							String jlongitude = jsonProduct.optString("longitude");
							sb.longitude = jlongitude;
							String jlatitude = jsonProduct.optString("latitude");
							sb.latitude = jlatitude;
							// Distance is computed only when both the store and the device have
							// coordinates; otherwise it stays null until MyLocationListener gets a
							// fix and fills it in.
							if (!TextUtils.isEmpty(jlongitude) && !TextUtils.isEmpty(jlatitude)) {
								if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
									BigDecimal distance = new BigDecimal(GetLongDistance(Double.valueOf(longitude).doubleValue(), 
											Double.valueOf(latitude).doubleValue(),
											Double.valueOf(jlongitude).doubleValue(),
											Double.valueOf(jlatitude).doubleValue()));
									// Rounds up to the next 100 m below 1 km and to the next whole
									// km from 1 km on. Example: 350.4 m gives sum 450.4 with
									// remainder 50.4, so 450.4 / 100 = 4 and "400米内"; 2500 m gives
									// sum 3500 with remainder 500, so 3 and "3公里内". An exact
									// multiple keeps its own quotient, so 300 m shows 300.
									if (distance.compareTo(new BigDecimal("1000")) < 0) {
										BigDecimal big100 = new BigDecimal("100");
										BigDecimal sum100 = distance.add(big100);
										BigDecimal result100;
										if (sum100.remainder(big100).compareTo(new BigDecimal("0")) > 0) {
											result100 = sum100.divideToIntegralValue(big100);
										} else {
											result100 = distance.divideToIntegralValue(big100);
										}
										sb.distance = "距离商家："+result100.intValue()+"00米内";
									} else {
										BigDecimal big1000 = new BigDecimal("1000");
										BigDecimal sum1000 = distance.add(big1000);
										BigDecimal result1000;
										if (sum1000.remainder(big1000).compareTo(new BigDecimal("0")) > 0) {
											result1000 = sum1000.divideToIntegralValue(big1000);
										} else {
											result1000 = distance.divideToIntegralValue(big1000);
										}
										sb.distance = "距离商家："+result1000.intValue()+"公里内";
									}
								}
							}
							sbs.add(sb);
						}
						adapter.notifyDataSetChanged();
					} else if ("noEnterprise".equals(jsonResult.optString("result"))) {
						// "noEnterprise" also marks the end of the data, stopping further scroll
						// loads.
						reachedEnd = 1;
						Toast.makeText(getApplicationContext(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					}
				} catch(Exception e) {
					Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《StoreTask》", "onPostExecute");
					e.printStackTrace();
				} finally {
					// st is cleared here for every parsed outcome, including the early return
					// above and any exception.
					st = null;
				}
			}
		}
	}
	
	/**
	 * getItemId returns 0 for every row; the click handler works from position, never from id.
	 */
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
			ViewHolder holder = createItemView(convertView, parent);
			getItemView(getItem(position), holder);
			return holder.convertView;
		}
	}
	
	private class SelectHolder {
		View convertView;
		TextView name;
	}
	
	/**
	 * Fetches the top-level industries (pid 0) and appends them after the "全部类别" entry; unlike
	 * StoreTask it shows no dialog and does not use st.
	 */
	private class TradeTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				/* 获取所有一级类别 */
				jsonPost.put("pid", 0);
            } catch(Exception e) {
            	Log.i("《TradeTask》", "doInBackground");
            	e.printStackTrace();
            	return null;
            }
            return HttpUtil.postJSON("https://www.lockscreen.example/screensec/api/enterprise/industrys", jsonPost);
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray arrays = jsonResult.optJSONArray("industry");
						if (arrays == null || arrays.length() == 0) {
							Toast.makeText(getApplicationContext(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
							return;
						}
						short i;
						for (i=0;i<arrays.length();i++) {
							SelectBean tb = new SelectBean();
							tb.name = arrays.getJSONObject(i).optString("industryName");
							tb.id = arrays.getJSONObject(i).optInt("iid");
							trades.add(tb);
						}
						ta.notifyDataSetChanged();
					} else {
						Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					}
				} catch(Exception e) {
					Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《StoreTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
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
	
	/**
	 * Fetches the city list with a GET and parses it in the background; any network or parse error
	 * returns null, which onPostExecute reports with a toast.
	 */
	private class CityTask extends AsyncTask<Object, Object, JSONObject> {
		@Override
		protected JSONObject doInBackground(Object... object) {
            try {
            	/* 获取所有城市类别 */
            	String result = HttpUtil.getJSON("https://www.lockscreen.example/screensec/api/area/cityList");
            	return new JSONObject(result);
            } catch(Exception e) {
            	Log.i("《CityTask》", "doInBackground");
            	e.printStackTrace();
            	return null;
            }
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				try {
					if ("success".equals(result.optString("result"))) {
						JSONArray array = result.optJSONArray("cityList");
						if (array == null || array.length() == 0) {
							Toast.makeText(getApplicationContext(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
							return;
						}
						// Index letters for the slider: '#' at slot 0, then A to Z at slots 1 to
						// 26, matching the 27 slots of position.
						char[] chars = {'#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 
								'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
						int i = 0;
						int[] position = new int[27];
						int curChar = 0;
						int l = array.length();
						String[] splits;
						SelectBean sb;
						// Each entry is split on "-": part 0 is the city name and the first
						// character of part 1, upper-cased, is its index letter. The loop expects
						// entries grouped by letter in the order of chars.
						for (i = 0; i < l; i++) {
							splits = array.getString(i).split("-");
							sb = new SelectBean();
							sb.name = splits[0];
							citys.add(sb);
							// Each time the letter advances, every slot passed records the current
							// row, so a skipped letter points at the next letter's first city.
							// Example: a first 'A' city at i = 0 sets position[1] = 1; if the next
							// letter is 'D' at i = 3, slots 2, 3 and 4 all get 4. Slot 0 stays 0,
							// the "全国" row. A letter not in chars, or one arriving out of order,
							// runs curChar past 26 and throws, which the catch below reports with
							// a toast.
							char c = splits[1].toUpperCase(Locale.getDefault()).charAt(0);
							/* 列表首项为“全国”，故城市下标为 i + 1 */
							while (c != chars[curChar]) {
								curChar++;
								position[curChar] = i + 1;
							}
						}
						// Handed over only after every row has been added, together with the city
						// adapter refresh.
						slideImpl.setPosition(position);
						ca.notifyDataSetChanged();
					} else {
						Toast.makeText(getApplicationContext(), "没有更多数据了噢", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《CityTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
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
	 * One entry of the industry or city list; city entries only fill name.
	 */
	private class SelectBean {
		int id;
		String name;
	}
	
	/**
	 * One store row; longitude and latitude are kept as strings so that distances can be
	 * recomputed when a later fix arrives.
	 */
	private class StoreBean {
		int id;
		String logo;
		String name;
		String intro;
		String distance;
		String longitude;
		String latitude;
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the listener and stops the client, undoing what baiduLocation set up in
		// onCreate.
		mLocationClient.unRegisterLocationListener(mMyLocationListener);
		mLocationClient.stop();
		super.onDestroy();
	}

	private void baiduLocation() {
		/* 百度定位 */
        mLocationClient = new LocationClient(getApplicationContext());
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);
        initLocation();
	}
	
	/**
	 * start() at the end begins the requests; the listener stops the client again after its first
	 * report.
	 */
	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
		option.setCoorType("gcj02");//设置返回的定位结果坐标系
		int span=1000;
		option.setScanSpan(span);//设置发起定位请求的间隔(ms)
		option.setIsNeedAddress(true);//设置需要地址信息
		option.setOpenGps(true);//设置使用gps
		option.setLocationNotify(true);//设置当gps有效时输出GPS结果
		option.setIgnoreKillProcess(false);//设置在stop的时候杀死定位进程
		option.setEnableSimulateGps(false);//设置过滤gps仿真结果
		option.setIsNeedLocationDescribe(true);//设置需要位置语义化结果
		option.setIsNeedLocationPoiList(true);//设置需要POI结果
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only GPS and network fixes update the coordinates; other result types leave them
            // unchanged, but the client is still stopped below.
            int locType = location.getLocType();
            switch(locType) {
            case BDLocation.TypeGpsLocation:
            case BDLocation.TypeNetWorkLocation:
            	longitude = String.valueOf(location.getLongitude());
            	latitude = String.valueOf(location.getLatitude());

    			// Recomputes the distance text of every loaded store that has coordinates, using
    			// the same rounding as StoreTask, then refreshes the list.
    			if (sbs != null && sbs.size() > 0) {
    				for (short i=0;i<sbs.size();i++) {
    					if (!TextUtils.isEmpty(sbs.get(i).longitude) && !TextUtils.isEmpty(sbs.get(i).latitude)) {
    						BigDecimal distance = new BigDecimal(GetLongDistance(Double.valueOf(longitude).doubleValue(), 
    								Double.valueOf(latitude).doubleValue(),
    								Double.valueOf(sbs.get(i).longitude).doubleValue(),
    								Double.valueOf(sbs.get(i).latitude).doubleValue()));
    						if (distance.compareTo(new BigDecimal("1000")) < 0) {
    							BigDecimal big100 = new BigDecimal("100");
    							BigDecimal sum100 = distance.add(big100);
    							BigDecimal result100;
    							if (sum100.remainder(big100).compareTo(new BigDecimal("0")) > 0) {
    								result100 = sum100.divideToIntegralValue(big100);
    							} else {
    								result100 = distance.divideToIntegralValue(big100);
    							}
    							sbs.get(i).distance = "距离商家："+result100.intValue()+"00米内";
    						} else {
    							BigDecimal big1000 = new BigDecimal("1000");
    							BigDecimal sum1000 = distance.add(big1000);
    							BigDecimal result1000;
    							if (sum1000.remainder(big1000).compareTo(new BigDecimal("0")) > 0) {
    								result1000 = sum1000.divideToIntegralValue(big1000);
    							} else {
    								result1000 = distance.divideToIntegralValue(big1000);
    							}
    							sbs.get(i).distance = "距离商家："+result1000.intValue()+"公里内";
    						}
    					}
    				}
    				adapter.notifyDataSetChanged();
    			}
    			break;
    		default:
            	break;
            }
            // Runs after every report, whatever its type, so another fix would need start() to be
            // called again.
            mLocationClient.stop();
        }
    }
	
    /**
     * Set in the constructor; GetLongDistance reads DEF_PI180, the degrees-to-radians factor, and
     * DEF_R, the earth radius in metres.
     */
    double DEF_PI ; // PI  
    double DEF_2PI ; // 2*PI  
    double DEF_PI180 ; // PI/180.0  
    double DEF_R ; // 平均半径  
    public FindStoreActivity() {  
        DEF_PI = 3.14159265359;  
        DEF_2PI = 6.28318530712;  
        DEF_PI180 = 0.01745329252;  
        DEF_R = 6370693.5;  
    }  
    /* 
     * 通过经纬度获取距离(单位：米) 
     */  
    public double GetLongDistance (double lon1, double lat1, double lon2, double lat2) {   
        // Great-circle distance by the spherical law of cosines: the cosine of the central angle
        // is clamped to [-1, 1] because rounding can push it just outside, where Math.acos returns
        // NaN, and the angle is scaled by DEF_R. Longitude comes before latitude in each pair.
        // Example: two equator points one degree of longitude apart give an angle of 0.01745 rad,
        // about 111,190 m.
        double ew1, ns1, ew2, ns2;   
        double distance;   
        // 角度转换为弧度   
        ew1 = lon1 * DEF_PI180;   
        ns1 = lat1 * DEF_PI180;   
        ew2 = lon2 * DEF_PI180;   
        ns2 = lat2 * DEF_PI180;   
        double sum = Math.sin(ns1) * Math.sin(ns2) + Math.cos(ns1) * Math.cos(ns2) * Math.cos(ew1 - ew2);
        if(sum > 1) {
        	sum = 1;
        } else if(sum < -1) {
        	sum = -1;
        }
        distance = DEF_R * Math.acos(sum);
        return distance;   
    }
	
}
