/*
 * Shows a pageable list of shops that can be narrowed by industry type and by city, with both
 * choices made from one shared drop-down popup. onCreate shows a progress dialog, loads the first
 * page and fetches both filter lists in the background. A filter header only opens the popup once
 * its list has arrived. Picking a different entry sets iid or city and reloads from the first
 * page, and pull-to-refresh and load-more reuse those same fields. Tapping a shop opens its detail
 * screen with the shop's eid.
 */
package com.quasanix.screenlock.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.ExchangeFilter1LevelListAdapter;
import com.quasanix.screenlock.adapter.ShopListAdapter;
import com.quasanix.screenlock.bean.FilterList;
import com.quasanix.screenlock.bean.Shop;
import com.quasanix.screenlock.bean.ShopFilter;
import com.quasanix.screenlock.bean.ShopList;
import com.quasanix.screenlock.bean.TypeFilterList;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ShopListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView mXListView;
	private ShopListAdapter mShopListAdapter;
	private List<Shop> mList = new ArrayList<>();
	private View mDivider;

	/**
	 * Holds the id of the header row (rl_type or rl_city) whose options the shared popup last
	 * showed. onItemClick and the dismiss listener read it to know which filter a popup tap or
	 * close belongs to.
	 */
	private int currentPopupWindow;

	private TextView mTypeTv, mCityTv;
	private ImageView mTypeIv, mCityIv;

	/**
	 * Stays null until the type request succeeds, so the type header does nothing before then.
	 * Entry 0 is the locally added all-types item.
	 */
	private List<TypeFilterList> mTypeFilterList;
	/**
	 * Stays null until the city request succeeds. Entry 0 is the nationwide item, followed by one
	 * name per server string.
	 */
	private List<FilterList> mCityFilterList;

	private PopupWindow mSinglePopupWindow;
	private ExchangeFilter1LevelListAdapter mLevelListAdapter;
	private ListView mPpwListView;
	private ProgressDialog pd;

	/**
	 * 店铺类型
	 */
	private int currentType;

	/**
	 * 城市
	 */
	private int currentCity;

	/**
	 * 类型
	 */
	private String iid = "";

	/**
	 * 城市
	 */
	private String city = "";

	/**
	 * 起始序号
	 */
	private int start;

	/**
	 * 结束序号
	 */
	private int end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_list);

		findViewById(R.id.iv_back).setOnClickListener(this);
		mDivider = findViewById(R.id.divider);
		mTypeTv = (TextView) findViewById(R.id.tv_type);
		mCityTv = (TextView) findViewById(R.id.tv_city);

		mTypeIv = (ImageView) findViewById(R.id.iv_type);
		mCityIv = (ImageView) findViewById(R.id.iv_city);

		findViewById(R.id.tv_title).setOnClickListener(this);
		findViewById(R.id.iv_search).setOnClickListener(this);
		findViewById(R.id.rl_type).setOnClickListener(this);
		findViewById(R.id.rl_city).setOnClickListener(this);

		mXListView = (XListView) findViewById(R.id.xListView);
		mShopListAdapter = new ShopListAdapter(this, mList);
		mXListView.setAdapter(mShopListAdapter);
		// Load-more stays off until a page comes back with ten shops.
		mXListView.setPullLoadEnable(false); // 先禁用上拉加载更多
		mXListView.setXListViewListener(this); // 设置监听器
		mXListView.setOnItemClickListener(this);

		// 显示加载对话框
		pd = new ProgressDialog(this);
		pd.setMessage("加载中...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		// Requests rows 1 to 10 while iid and city are still empty, the same values the all-types
		// and nationwide entries select.
		loadList(true);

		initPopupWindow();

		serverImpl.getShopType(new ServerCallbackListener<ShopFilter>() {

			@Override
			public void onSuccess(ShopFilter data) {
				// Puts an all-types entry with iid 0 ahead of the server industries, so popup
				// position 0 always means no type filter and position n maps to index n.
				mTypeFilterList = new ArrayList<>();
				TypeFilterList typeFilterList = new TypeFilterList();
				typeFilterList.name = "所有类型";
				typeFilterList.setIid(0);
				mTypeFilterList.add(typeFilterList);
				mTypeFilterList.addAll(data.getIndustry());
			}

			@Override
			public void onFailure(String message) {

			}
		});

		serverImpl.getCityList(new ServerCallbackListener<ShopFilter>() {

			@Override
			public void onSuccess(ShopFilter data) {
				mCityFilterList = new ArrayList<>();
				List<String> list = data.getCityList();
				String name;
				for (int i = 0; i < list.size(); i++) {
					FilterList filterList = new FilterList();
					name = list.get(i);
					// Keeps only the text before the first hyphen as the city name, e.g. "X-Y"
					// gives "X". That name is later sent as the city filter.
					filterList.name = name.substring(0, name.indexOf("-"));
					mCityFilterList.add(filterList);
				}

				FilterList filterList = new FilterList();
				filterList.name = "全国";
				// Inserted at index 0 after the loop so it heads the list, which matches the
				// position-0 check in onItemClick.
				mCityFilterList.add(0, filterList);
			}

			@Override
			public void onFailure(String message) {
			}
		});
	}

	/**
	 * Builds one PopupWindow whose half-screen-wide list serves both filters. onClick slides the
	 * list left or right and swaps its data before showing it.
	 */
	private void initPopupWindow() {
		// 单筛选popupWindow
		View mPPWView1 = getLayoutInflater().inflate(R.layout.ppw_exchange_single_filter, null);
		// The popup content fills the window, so a tap outside the list lands on this parent view
		// and closes the popup.
		mPPWView1.findViewById(R.id.parent).setOnClickListener(this);
		mPpwListView = (ListView) mPPWView1.findViewById(R.id.listView);
		mLevelListAdapter = new ExchangeFilter1LevelListAdapter(context);
		mPpwListView.setAdapter(mLevelListAdapter);
		mPpwListView.setOnItemClickListener(this);

		// Half the display width; with the translation set in onClick, the list sits on the left
		// half for types or the right half for cities.
		mPpwListView.getLayoutParams().width = application.getDisplayMetrics().widthPixels / 2;

		mSinglePopupWindow = new PopupWindow(mPPWView1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mSinglePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mSinglePopupWindow.setFocusable(true);
		mSinglePopupWindow.setAnimationStyle(0);

		// 设置popupWindow为非触摸模态
		try {
			// Makes the popup non-touch-modal by calling the hidden setTouchModal(false) through
			// reflection. If the call fails, the exception is printed and the popup keeps its
			// default behaviour.
			Method method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
			method.setAccessible(true);
			method.invoke(mSinglePopupWindow, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores the normal colour and arrow only on the header whose options were
				// showing.
				switch (currentPopupWindow) {
				case R.id.rl_type:
					mTypeTv.setTextColor(0xff666666);
					mTypeIv.setImageResource(R.drawable.ic_exchange_filter_arrow_normal);
					break;
				case R.id.rl_city:
					mCityTv.setTextColor(0xff666666);
					mCityIv.setImageResource(R.drawable.ic_exchange_filter_arrow_normal);
					break;
				}
			}
		};
		mSinglePopupWindow.setOnDismissListener(dismissListener);
	}

	public void dismissPopupWindow() {
		// Does nothing if the popup was never built or is already hidden.
		if (mSinglePopupWindow != null && mSinglePopupWindow.isShowing())
			mSinglePopupWindow.dismiss();
	}

	/**
	 * Pages are inclusive 1-based row ranges of ten. A refresh asks for 1..10, and each load-more
	 * moves on, e.g. from 1..10 to 11..20.
	 */
	private void loadList(final boolean isRefresh) {
		if (isRefresh) {
			start = 1;
			end = 10;
		} else {
			start = end + 1;
			end = start + 9;
		}

		// Sends the current city and iid fields, so a filter change must set them before calling.
		serverImpl.searchShop(city, iid, start, end, new ServerCallbackListener<ShopList>() {

			@Override
			public void onSuccess(ShopList data) {
				// A missing list is treated as an empty page so the size check and addAll below
				// still work.
				if (data.geteListJson() == null) {
					data.seteListJson(new ArrayList<Shop>());
				}

				// A page shorter than ten rows is taken as the last one and turns load-more off; a
				// full page turns it back on.
				if (data.geteListJson().size() < 10) {
					mXListView.setPullLoadEnable(false);
				} else {
					mXListView.setPullLoadEnable(true);
				}

				// A refresh replaces the rows rather than appending, and scrolls back to the top.
				if (isRefresh) {
					mList.clear();
					mXListView.smoothScrollToPosition(0);
				}

				mList.addAll(data.geteListJson());
				mShopListAdapter.notifyDataSetChanged();
				mXListView.stopRefresh();
				mXListView.stopLoadMore();
				pd.dismiss();
			}

			@Override
			public void onFailure(String message) {
				// Undoes the range advance of a failed load-more. After a failed 11..20, end
				// becomes 10 and start 1, so the next load-more asks for 11..20 again.
				if (!isRefresh) {
					end = start - 1;
					start = end - 9;
				}
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				mXListView.stopRefresh();
				mXListView.stopLoadMore();
				pd.dismiss();
			}
		});
	}

	@Override
	public void onRefresh() {
		loadList(true);
	}

	@Override
	public void onLoadMore() {
		loadList(false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_title:
			dismissPopupWindow();
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_search:
			Intent intent = new Intent(context, SearchShopActivity.class);
			startActivity(intent);
			dismissPopupWindow();
			break;
		case R.id.rl_type:
			if (mTypeFilterList != null) {
				// A second tap on the open header closes the popup. A tap on the other header
				// closes it and reopens it with the other list.
				if (mSinglePopupWindow.isShowing() && currentPopupWindow == id) {
					mSinglePopupWindow.dismiss();
				} else {
					if (mSinglePopupWindow.isShowing()) {
						mSinglePopupWindow.dismiss();
					}
					mTypeTv.setTextColor(0xffff3333);
					mTypeIv.setImageResource(R.drawable.ic_exchange_filter_arrow_checked);
					// No translation keeps the type list on the left half.
					mPpwListView.setTranslationX(0);
					mLevelListAdapter.setData(mTypeFilterList, currentType);
					mSinglePopupWindow.showAsDropDown(mDivider);

					// Assigned after any earlier dismiss, so the dismiss listener resets the
					// previously highlighted header rather than this one.
					currentPopupWindow = id;
				}
			}
			break;
		case R.id.rl_city:
			if (mCityFilterList != null) {
				if (mSinglePopupWindow.isShowing() && currentPopupWindow == id) {
					mSinglePopupWindow.dismiss();
				} else {
					if (mSinglePopupWindow.isShowing()) {
						mSinglePopupWindow.dismiss();
					}
					mCityTv.setTextColor(0xffff3333);
					mCityIv.setImageResource(R.drawable.ic_exchange_filter_arrow_checked);
					mPpwListView.setTranslationX(application.getDisplayMetrics().widthPixels / 2);
					mLevelListAdapter.setData(mCityFilterList, currentCity);
					mSinglePopupWindow.showAsDropDown(mDivider);

					currentPopupWindow = id;
				}
			}
			break;
		case R.id.parent:
			dismissPopupWindow();
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.xListView) {
			// Position 0 is skipped and the rest are shifted by one, so the shop at list index i
			// is at position i+1.
			if (position >= 1) {
				Intent intent = new Intent(context, StoreIndexDetailActivity.class);
				intent.putExtra("eid", mList.get(position - 1).getEid());
				startActivity(intent);
			}
		} else {
			// Taps in the popup list are routed by which header opened it.
			switch (currentPopupWindow) {

			case R.id.rl_type:
				// Reselecting the current entry skips the reload but still updates the label and
				// closes the popup.
				if (currentType != position) {
					currentType = position;
					if (position == 0) {
						iid = "";
					} else {
						// E.g. position 3 uses the iid of mTypeFilterList entry 3, since the list
						// already starts with the all-types item.
						iid = String.valueOf(mTypeFilterList.get(position).getIid());
					}
					pd.show();
					loadList(true);
				}
				// The tapped row is cast to TextView and its text is copied onto the header.
				mTypeTv.setText(((TextView) view).getText());
				mSinglePopupWindow.dismiss();
				break;
			case R.id.rl_city:
				if (currentCity != position) {
					currentCity = position;
					if (position == 0) {
						city = "";
					} else {
						city = mCityFilterList.get(position).name;
					}
					pd.show();
					loadList(true);
				}
				mCityTv.setText(((TextView) view).getText());
				mSinglePopupWindow.dismiss();
				break;
			}
		}
	}
}
