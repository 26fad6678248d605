/*
 * Shows one store's page, picked by the int extra "eid" (-1 if absent), as a two-column
 * RecyclerView. The first row of the list is an inflated header with the store details, a favorite
 * toggle and a copy of the tab bar. onCreate starts two background requests: one fills the header,
 * and the other checks the toggle when the user's favorite-shop list contains this eid. Checking a
 * tab in either bar mirrors the choice into the other bar and starts an IndexTask, which loads
 * that tab's products into the adapter. Running tasks are kept in fields so that onDestroy can
 * cancel them.
 */
package com.quasanix.screenlock.store;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.me.CircleImageView;
import com.obvalix.imageloader.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreActivity extends Activity implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener {

	/**
	 * Handles to the background requests, kept so onDestroy can cancel them and onCheckedChanged
	 * can cancel an outdated IndexTask before starting another.
	 */
	private EnterpriseMsgTask emt;
	private StoreFavoritesListTask sflt;
	private IndexTask it;

	private RecyclerView recyclerView;
	private StoreAdapter adapter;
	private ImageLoader loader;
	/**
	 * Header rows that only the first tab shows; IndexTask.onPostExecute hides them for the other
	 * two tabs.
	 */
	private View headerView, tv, intro, content, v0;
	private TextView title_product;
	private CompoundButton store_favorites;

	/**
	 * Index 0 is the tab bar inside the list header. Index 1 is the copy in the activity layout,
	 * which OnScrollListener shows once the header bar scrolls away. Both groups are kept on the
	 * same checked id.
	 */
	private View[] tabView = new View[2];
	private RadioGroup[] tabs = new RadioGroup[2];
	/**
	 * Selected tab, read on the background thread in IndexTask.doInBackground to pick the endpoint
	 * and again in onPostExecute to lay out the header.
	 */
	private int checkedId = R.id.exchange_tab_1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_store);
		// exchange_tab
		tabView[1] = findViewById(R.id.topView);
		tabView[1].findViewById(R.id.tab_underLine).setVisibility(View.GONE);
		tabs[1] = (RadioGroup) tabView[1].findViewById(R.id.main_exchange_tab);
		tabs[1].setOnCheckedChangeListener(this);

		loader = ImageLoader.getInstance();

		headerView = View.inflate(this, R.layout.activity_store_top, null);
		// The adapter shows headerView as position 0, so the header scrolls together with the
		// products.
		adapter = new StoreAdapter(loader, headerView);

		tv = headerView.findViewById(R.id.tv);
		intro = headerView.findViewById(R.id.intro);
		content = headerView.findViewById(R.id.content);
		title_product = (TextView) headerView.findViewById(R.id.title_product);
		v0 = headerView.findViewById(R.id.v0);

		store_favorites = (CompoundButton) headerView
				.findViewById(R.id.store_favorites);

		// The listener is attached here, so the later setChecked(true) from StoreFavoritesListTask
		// also fires AddFavoritesTask, which accepts an "exist" reply.
		StoreFavoritesImpl storeFavoImpl = new StoreFavoritesImpl();
		storeFavoImpl.setView(store_favorites);
		storeFavoImpl.setData(new Settings(this).getUid(), getIntent()
				.getIntExtra("eid", -1));

		if (sflt == null) {
			sflt = new StoreFavoritesListTask();
			AsyncTaskCompat.executeParallel(sflt);
		}

		headerView.findViewById(R.id.back).setOnClickListener(this);
		// exchange_tab
		tabView[0] = headerView.findViewById(R.id.topView);
		tabView[0].findViewById(R.id.tab_underLine).setVisibility(View.GONE);
		tabs[0] = (RadioGroup) tabView[0].findViewById(R.id.main_exchange_tab);
		// The listener is set before tab 1 is checked, so that check goes through
		// onCheckedChanged. If the matching button in tabs[1] is not already checked,
		// onCheckedChanged mirrors it and starts the first IndexTask.
		tabs[0].setOnCheckedChangeListener(this);
		((RadioButton) tabs[0].findViewById(R.id.exchange_tab_1))
				.setChecked(true);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new OnScrollListener());
		// Two-span grid where SizeLookup gives position 0 both spans, so the header is full width
		// and products sit two to a row.
		recyclerView.setLayoutManager(new LayoutManager(this));

		if (emt == null) {
			emt = new EnterpriseMsgTask();
			AsyncTaskCompat.executeParallel(emt);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) makes AsyncTask skip onPostExecute, so no callback touches these views
		// after the activity is destroyed.
		if (emt != null)
			emt.cancel(true);
		emt = null;
		if (sflt != null)
			sflt.cancel(true);
		sflt = null;
		if (it != null)
			it.cancel(true);
		it = null;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioGroup anotherGroup;
		if (group.equals(tabs[0])) {
			anotherGroup = tabs[1];
		} else {
			anotherGroup = tabs[0];
		}
		RadioButton anotherRadio = (RadioButton) anotherGroup
				.findViewById(checkedId);
		if (!anotherRadio.isChecked()) {
			anotherRadio.setChecked(true);
			this.checkedId = checkedId;
			if (it != null)
				it.cancel(true);
			it = new IndexTask();
			AsyncTaskCompat.executeParallel(it);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	/**
	 * Posts the user id and checks the favorite toggle when any returned shop has this activity's
	 * eid. A null or unparsable reply shows the error toast and leaves the toggle unchanged.
	 */
	private class StoreFavoritesListTask extends AsyncTask<Object, Object,
			String> {

		@Override
		protected String doInBackground(Object... object) {
			JSONObject json = new JSONObject();
			try {
				json.put("uid", new Settings(StoreActivity.this).getUid());
			} catch (Exception e) {
				Log.i("《StoreFavoritesListTask》", "doInBackground");
				e.printStackTrace();
			}
			return HttpUtil.postJSON(
					"https://api.example/screensec/api/favorites/FavShopList",
					json);
		}

		@Override
		protected void onPostExecute(String s) {
			if (s == null) {
				Toast.makeText(StoreActivity.this, "网速不给力呀",
						Toast.LENGTH_SHORT).show();
			} else {
				JSONObject jsonResult;
				try {
					jsonResult = new JSONObject(s);
					if ("success".equals(jsonResult.optString("result"))) {
						// 获取收藏商家列表
						JSONArray array = jsonResult.optJSONArray("shopList");
						// The loop only ever checks the toggle; a missing or empty shopList leaves
						// it as it was.
						if (array != null && array.length() != 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonCoupon = array.getJSONObject(i);
								if (getIntent().getIntExtra("eid", -1) == jsonCoupon
										.optInt("eid")) {
									store_favorites.setChecked(true);
								}
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(StoreActivity.this, "网速不给力呀",
							Toast.LENGTH_SHORT).show();
					Log.i("《StoreFavoritesListTask》", "onPostExecute");
					e.printStackTrace();
				}
				sflt = null;
			}
		}
	}

	/**
	 * On "success" fills the header texts and starts loading the logo, with the launcher icon as
	 * fallback, and the banner. On "failure" shows a fixed toast, and for any other result shows
	 * the raw reply. A null reply is ignored without a message.
	 */
	private class EnterpriseMsgTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... object) {
			String result = null;
			JSONObject json = new JSONObject();
			try {
				json.put("eid", getIntent().getIntExtra("eid", -1));
				json.put("userid", new Settings(StoreActivity.this).getUid());
			} catch (Exception e) {
				Log.i("《EnterpriseMsgTask》", "JSONException");
				e.printStackTrace();
				return result;
			}
			result = HttpUtil
					.postJSON(
							"https://api.example/screensec/api/enterprise/enterpriseMsg",
							json);
			return result;
		}

		@Override
		protected void onPostExecute(String s) {
			if (s != null) {
				JSONObject jsonResult;
				try {
					jsonResult = new JSONObject(s);
					if ("success".equals(jsonResult.optString("result"))) {
						((TextView) headerView.findViewById(R.id.enterpriseName))
								.setText(jsonResult.optString("enterpriseName"));
						((TextView) headerView.findViewById(R.id.content))
								.setText("联系电话：" + jsonResult.optString("tel")
										+ "\n\n商家地址："
										+ jsonResult.optString("address"));
						((TextView) headerView.findViewById(R.id.intro))
								.setText(jsonResult.optString("intro"));
						loader.get(jsonResult.optString("logo"),
								(CircleImageView) headerView
										.findViewById(R.id.civ), getResources()
										.getDrawable(R.drawable.ic_launcher));
						loader.get(jsonResult.optString("banner"),
								(ImageView) headerView.findViewById(R.id.iv));
					} else if ("failure".equals(jsonResult.optString("result"))) {
						Toast.makeText(StoreActivity.this, "获取失败",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(StoreActivity.this, s,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(StoreActivity.this, "网速不给力呀",
							Toast.LENGTH_SHORT).show();
					Log.i("《EnterpriseMsgTask》", "Exception");
					e.printStackTrace();
				}
				emt = null;
			}
		}
	}

	/**
	 * The request body holds only the eid. The endpoint depends on checkedId, and an id outside
	 * the three tabs leaves the result null.
	 */
	private class IndexTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... object) {
			String result = null;
			JSONObject json = new JSONObject();
			try {
				json.put("eid", getIntent().getIntExtra("eid", -1));
			} catch (Exception e) {
				Toast.makeText(StoreActivity.this, "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				Log.i("《IndexTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			switch (checkedId) {
			case R.id.exchange_tab_1:
				result = HttpUtil.postJSON(
						"https://api.example/screensec/api/enterprise/index",
						json);
				break;
			case R.id.exchange_tab_2:
				result = HttpUtil.postJSON(
						"https://api.example/screensec/api/enterprise/allProduct",
						json);
				break;
			case R.id.exchange_tab_3:
				result = HttpUtil.postJSON(
						"https://api.example/screensec/api/enterprise/newActivity",
						json);
				break;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String s) {
			// The list is emptied before the reply is examined, so a failed load leaves only the
			// header on screen.
			adapter.clean();
			adapter.notifyDataSetChanged();
			if (s == null) {
				Toast.makeText(StoreActivity.this, "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Tab 1 shows the contact and intro rows; tabs 2 and 3 hide them so only the
				// section title and products follow the tab bar.
				switch (checkedId) {
				case R.id.exchange_tab_1:
					v0.setVisibility(View.VISIBLE);
					tv.setVisibility(View.VISIBLE);
					intro.setVisibility(View.VISIBLE);
					content.setVisibility(View.VISIBLE);
					title_product.setText("推荐商品");
					break;
				case R.id.exchange_tab_2:
					v0.setVisibility(View.GONE);
					tv.setVisibility(View.GONE);
					intro.setVisibility(View.GONE);
					content.setVisibility(View.GONE);
					title_product.setText("兑换商品");
					break;
				case R.id.exchange_tab_3:
					v0.setVisibility(View.GONE);
					tv.setVisibility(View.GONE);
					intro.setVisibility(View.GONE);
					content.setVisibility(View.GONE);
					title_product.setText("更新");
					break;
				}
			}
			if (s != null) {
				JSONObject jsonResult;
				try {
					jsonResult = new JSONObject(s);
					if ("success".equals(jsonResult.optString("result"))) {
						ArrayList<StoreAdapter.ProductBean> beans = new ArrayList<StoreAdapter.ProductBean>();
						// 获取商品列表
						JSONArray productList = jsonResult
								.optJSONArray("productList");
						// needCoin is read with optInt, so a missing value shows as "0". An empty
						// productList leaves the list cleared.
						if (productList != null && productList.length() > 0) {
							for (int i = 0; i < productList.length(); i++) {
								StoreAdapter.ProductBean bean = new StoreAdapter.ProductBean();
								JSONObject item = productList.optJSONObject(i);
								bean.id = item.optInt("id");
								bean.type = item.optInt("type");
								bean.name = item.optString("title");
								bean.money = item.optString("needMoney");
								bean.coin = String.valueOf(item
										.optInt("needCoin"));
								bean.pic = item.optString("smallPic");
								beans.add(bean);
							}
							// setData swaps in this new list as the adapter's list rather than
							// copying entries into the old one.
							adapter.setData(beans);
							adapter.notifyDataSetChanged();
						}
					} else if ("failure".equals(jsonResult.optString("result"))) {
						Toast.makeText(StoreActivity.this, "获取失败",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(StoreActivity.this, s,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(StoreActivity.this, "网速不给力呀",
							Toast.LENGTH_SHORT).show();
					Log.i("《IndexTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
			// Reached on every path except the early return for a null reply.
			it = null;
		}
	}

	/**
	 * Gives the header at position 0 both of the grid's two spans and each product one span.
	 */
	private class SizeLookup extends GridLayoutManager.SpanSizeLookup {

		@Override
		public int getSpanSize(int position) {
			return position == 0 ? 2 : 1;
		}
	}

	private class LayoutManager extends GridLayoutManager {

		public LayoutManager(Context context) {
			super(context, 2);
			setSpanSizeLookup(new SizeLookup());
		}
	}

	private class OnScrollListener extends RecyclerView.OnScrollListener {

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			// tabView[0].getTop() is measured within the header and headerView.getTop() within the
			// list, so the sum is the bar's offset from the list top. For example, a header top of
			// -300 plus a bar at 250 gives -50, so the fixed copy is shown.
			int top = tabView[0].getTop() + headerView.getTop();
			if (top <= 0) {
				tabView[1].setVisibility(View.VISIBLE);
			} else {
				tabView[1].setVisibility(View.GONE);
			}
		}
	}
}
