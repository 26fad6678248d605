/*
 * Shows one product's detail screen: a list whose header holds an image pager and text fields,
 * loaded by a background POST keyed on the "pid" intent extra. The task is started from onCreate
 * and again from a swipe-to-refresh, and its onPostExecute fills the pager's URL list, the header
 * views and a Bundle of order data. Pressing the apply button passes that Bundle to
 * ProductOrderActivity, so nothing opens until one load has succeeded. The ImageLoader singleton,
 * initialised first in onCreate, is shared with the pager adapter that draws each image.
 */
package com.quasanix.screenlock.exchange;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.obvalix.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailActivity0 extends ListActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener {

	private SwipeRefreshLayout swip;
	private Adapter adapter;
	private ImagePagerAdapter ipa;
	private ViewPager pager;
	private ImageLoader loader;
	private Bundle bundle;
	private View header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loader must be initialised before the pager adapter can ask it for images in
		// instantiateItem.
		loader = ImageLoader.getInstance().init(this);

		setContentView(R.layout.activity_exchange_detail);
		swip = (SwipeRefreshLayout) findViewById(R.id.swipe);
		swip.setOnRefreshListener(this);

		// The header is inflated with no parent, and the load task later writes title, price,
		// number, intro, tel and addr into it by id.
		header = View.inflate(this, R.layout.header_product_detail, null);
		pager = (ViewPager) header.findViewById(R.id.pager);
		ipa = new ImagePagerAdapter();
		pager.setAdapter(ipa);

		((TextView) header.findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));

		// The header is added before setListAdapter is called, so the list shows it above the
		// comment rows.
		getListView().addHeaderView(header);
		getListView().setOnScrollListener(this);

		setListAdapter(adapter = new Adapter());
		findViewById(R.id.btn_apply_exchange).setOnClickListener(this);

		// 加载商品详细
		AsyncTaskCompat.executeParallel(new ProductDetailTask(ipa));
	}

	@Override
	public void onRefresh() {
		// A new load starts only while the list adapter is disabled; otherwise nothing here clears
		// the refresh spinner.
		if (!adapter.isEnable())
			AsyncTaskCompat.executeParallel(new ProductDetailTask(ipa));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_apply_exchange:
			// The bundle stays null until a load reaches the success branch, so taps before that
			// do nothing.
			if (bundle == null)
				break;
			Intent intent = new Intent(this, ProductOrderActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adapter.isEnable()) {
			int last = view.getLastVisiblePosition();
			int count = adapter.getCount();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	private class Adapter extends BaseAdapter {
		/**
		 * With enable false, getCount returns 0 whatever array holds, so the list shows only its
		 * header.
		 */
		boolean enable = false;
		JSONArray array;

		public boolean isEnable() {
			return enable;
		}

		public void setEnable(boolean enable) {
			this.enable = enable;
		}

		@Override
		public int getCount() {
			return enable && array != null ? array.length() : 0;
		}

		@Override
		public JSONObject getItem(int position) {
			// Callers must keep position below getCount; rows are read with optJSONObject from the
			// array.
			return array.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports the same id, 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.li_exchange_comment, null);
				holder = new ViewHolder();
				convertView.setTag(holder);

				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.createTime = (TextView) convertView.findViewById(R.id.time);
				holder.userName = (TextView) convertView.findViewById(R.id.userName);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are filled with optString, so a missing key shows as an empty string and not as
			// an error.
			JSONObject item = getItem(position);

			holder.content.setText(item.optString("content"));
			holder.createTime.setText(item.optString("createTime"));
			holder.userName.setText(item.optString("userName"));
			return convertView;
		}
	}

	private class ViewHolder {
		TextView content;
		TextView createTime;
		TextView userName;
	}

	private class ProductDetailTask extends AsyncTask<Object, Object, String> {
		private ImagePagerAdapter ipa;

		public ProductDetailTask(ImagePagerAdapter ipa) {
			this.ipa = ipa;
		}

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			String s = null;
			try {
				// The pid is read from the activity's intent on the worker thread; a failing put
				// or post is logged and leaves s null.
				jsonPost.put("pid", ProductDetailActivity0.this.getIntent().getStringExtra("pid"));
				s = HttpUtil.postJSON("https://www.screenlock.example/mqscreensec/api/product/productDetail", jsonPost);
			} catch (Exception e) {
				Log.i("ProductDetailTask", "doInBackground");
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			// The spinner is stopped first, so it ends on every outcome, including failure.
			swip.setRefreshing(false);
			if (result == null) {
				Toast.makeText(ProductDetailActivity0.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject json = new JSONObject(result);
					// Any reply whose "result" field is not "success" gets a toast and leaves the
					// header and bundle unchanged.
					if (!"success".equals(json.optString("result"))){
						Toast.makeText(ProductDetailActivity0.this, R.string.http_fail, Toast.LENGTH_SHORT).show();
					}else{
						bundle = new Bundle();
						int n = 1;
						JSONArray array = json.optJSONArray("picList");
						// Old image URLs are replaced only when picList is present and non-empty;
						// an empty list keeps the previous images.
						if(null != array && array.length() != 0){
							ipa.imageUrl.clear();
							for (int i = 0; i < array.length(); i++) {
								ipa.imageUrl.add(array.getString(i));
								n++;
							}
						}
						ipa.notifyDataSetChanged();
						((TextView) header.findViewById(R.id.title)).setText(json.optString("title"));
						bundle.putString("title", json.optString("title"));
						bundle.putString("pid", json.optString("pid"));
						
						SpannableStringBuilder price = new SpannableStringBuilder();
						// optInt yields 0 for a missing key, so absent prices are skipped. For
						// needMoney 5 and needCoin 20 the text reads the money label, "5元", a grey
						// separator, the coin label, then "20个".
						int money = json.optInt("needMoney");
						if(money > 0){
							price.append(getString(R.string.needMoney));
							SpannableString sp = new SpannableString(money + "元");
							sp.setSpan(new ForegroundColorSpan(0xFFFF4E49), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							price.append(sp);
							bundle.putInt("money", money);
						}
						
						int coin = json.optInt("needCoin");
						if(coin > 0){
							// The separator is added only when a money part already precedes the
							// coin part.
							if(price.length() > 0){
								SpannableString sp = new SpannableString("  ·  ");
								sp.setSpan(new ForegroundColorSpan(0xFF999999), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								price.append(sp);
							}
							price.append(getString(R.string.needCoin));
							SpannableString sp = new SpannableString(coin + "个");
							sp.setSpan(new ForegroundColorSpan(0xFFFF3333), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							price.append(sp);
							bundle.putInt("coin", coin);
						}
						((TextView) header.findViewById(R.id.price)).setText(price);
						
						String number = getString(R.string.exchange_number);
						// Each '0' character in the resource text becomes a %d. A template like "0
						// of 0" becomes "%d of %d", then is filled with exchangeCounts and
						// isExchange in that order; a third '0' makes String.format throw, which
						// lands in the catch below.
						number = number.replace("0", "%d");
						number = String.format(number, json.optInt("exchangeCounts"), json.optInt("isExchange"));
						bundle.putInt("exchangeCounts", json.optInt("exchangeCounts"));
						((TextView) header.findViewById(R.id.number)).setText(number);

						((TextView) header.findViewById(R.id.intro)).setText(json.optString("intro"));

						// The number is captured as final so the click listener below can dial it;
						// tapping opens the dialer with "tel:" plus this value.
						final String tel = json.optString("enterpriseTel");
						StringBuilder tels = new StringBuilder(getString(R.string.exchange_tel));
						if (tel.length() > 0) {
							tels.append(tel);
						} else {
							tels.append('-');
						}
						TextView tv_tel = (TextView) header.findViewById(R.id.tel);
						tv_tel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(Intent.ACTION_DIAL);
								intent.setData(Uri.parse("tel:" + tel));
								// The start uses the view's context, and the flag lets it start a
								// new task from that context.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								v.getContext().startActivity(intent);
							}
						});
						tv_tel.setText(tels);

						// A missing address shows the label followed by '-', like the phone line
						// above.
						String addr = json.optString("enterpriseAddress");
						if (addr.length() > 0) {
							addr = getString(R.string.exchange_addr) + addr;
						} else {
							addr = getString(R.string.exchange_addr) + '-';
						}
						((TextView) header.findViewById(R.id.addr)).setText(addr);
						
					}
					
				} catch (Exception e) {
					// Bad JSON or any exception while filling the header shows the same toast as a
					// null reply, after the fields already set have been kept.
					Toast.makeText(ProductDetailActivity0.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("ProductDetailTask", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {

		/**
		 * Filled only by the load task on the main thread; its size is the number of pager pages.
		 */
		private List<String> imageUrl = new ArrayList<String>();

		@Override
		public int getCount() {
			return imageUrl.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a fresh ImageView built on the application context, filled from the URL
			// at that position by the shared loader and returned as the page key.
			ImageView siv = new ImageView(getApplicationContext());
			loader.get(imageUrl.get(position), siv);
			container.addView(siv);
			return siv;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page key is the view itself, so the match is by identity.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

}
