/*
 * Shows a gift-street item's detail screen: a banner pager, title, intro, price and a list of
 * detail images, plus favorite, comment and buy actions. onCreate reads the item id from the
 * intent and builds the views. loadData then sends two server requests whose callbacks fill the
 * screen independently. DetailListener fills in the content and stores type and pid, while
 * FavoritesListener marks the item as a favorite if the user's favorites list holds its id. The
 * favorite button adds or deletes based on the shared isFavorites flag and stays disabled until
 * the reply arrives. The buy button needs pid from the detail reply before it can open the item
 * through the Alibaba trade SDK.
 */
package com.quasanix.screenlock.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.trade.ItemService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.AdViewPagerAdapter;
import com.quasanix.screenlock.adapter.ProductOrCouponDetailActivityMyListViewAdapter;
import com.quasanix.screenlock.bean.GiftStreetGoods;
import com.quasanix.screenlock.bean.Product;
import com.quasanix.screenlock.bean.ProductList;
import com.quasanix.screenlock.bean.SimpleResult;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.AdViewPager;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftStreetGoodsDetailActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {

	private XListView xListView;
	private View mHeaderView;
	private AdViewPager mAdViewPager;
	private AdViewPagerAdapter mAdViewPagerAdapter;
	private TextView tv_title;
	private TextView tv_intro;
	private TextView tv_price;
	private TextView tv_empty;
	private TextView tv_page;
	private TextView btn_apply_exchange;
	private TextView tv_favorites;
	/**
	 * -1 when the starting intent has no "id" extra; it is sent with every request and compared
	 * against the ids in the favorites list.
	 */
	private int id;
	private int page;//banner大图的张数，也是viewpage的页数
	private List<String> detailPicList;
	private ProductOrCouponDetailActivityMyListViewAdapter mProductOrCouponDetailActivityMyListViewAdapter;
	/**
	 * Starts false and becomes true when the favorites list contains this id or an add request
	 * succeeds; only a successful delete sets it back to false. onClick reads it to choose between
	 * adding and deleting.
	 */
	private boolean isFavorites;
	private Settings settings;
	private Intent intent;
	private AddFavoritesListener mAddFavoritesListener;
	private DelFavoritesListener mDelFavoritesListener;
	private int type;//1表示淘宝，2表示天猫
	/**
	 * Null until the detail reply arrives, and the buy button ignores taps while it is null. It
	 * must hold a numeric string because onClick parses it with Long.valueOf.
	 */
	private String pid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_street_goods_detail);

		settings = new Settings(context);
		intent = getIntent();
		id = intent.getIntExtra("id", -1);

		mProductOrCouponDetailActivityMyListViewAdapter = new ProductOrCouponDetailActivityMyListViewAdapter(context);
		mAddFavoritesListener = new AddFavoritesListener();
		mDelFavoritesListener = new DelFavoritesListener();

		initView();
		loadData();
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_comment).setOnClickListener(this);
		tv_favorites = (TextView) findViewById(R.id.tv_favorites);
		tv_favorites.setOnClickListener(this);
		btn_apply_exchange = (TextView) findViewById(R.id.btn_apply_exchange);
		btn_apply_exchange.setOnClickListener(this);
		
		// The header is inflated without a parent and added before setAdapter below, because older
		// ListView versions reject addHeaderView once an adapter is set.
		mHeaderView = getLayoutInflater().inflate(
				R.layout.activity_gift_street_goods_detail_header, null);
		mAdViewPager = (AdViewPager) mHeaderView.findViewById(R.id.mAdViewPager);
		tv_page = (TextView) mHeaderView.findViewById(R.id.tv_page);
		tv_title = (TextView) mHeaderView.findViewById(R.id.tv_title);
		tv_intro = (TextView) mHeaderView.findViewById(R.id.tv_intro);
		tv_price = (TextView) mHeaderView.findViewById(R.id.tv_price);
		tv_empty = (TextView) mHeaderView.findViewById(R.id.tv_empty);

		xListView = (XListView) findViewById(R.id.xListView);
		xListView.addHeaderView(mHeaderView);
		xListView.setAdapter(mProductOrCouponDetailActivityMyListViewAdapter);
		// XListView下拉刷新上拉加载
		xListView.setPullRefreshEnable(true);
		// Only pull-to-refresh is enabled, and onRefresh repeats both requests in loadData.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
	}

	private void loadData() {
		serverImpl.getGiftStreetGoodsDetail(id, settings.getUid(), new DetailListener());
		// 21 is the category code this screen uses for favorites; the same code goes to the add
		// and delete requests and to CommentActivity.
		serverImpl.getFavoritesList(21, settings.getUid(), new FavoritesListener());
	}

	@Override
	public void onRefresh() {
		loadData();
		xListView.stopRefresh();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_favorites:
			// The button stays disabled until Add/DelFavoritesListener re-enables it in either
			// callback, so repeated taps cannot send overlapping add and delete requests.
			tv_favorites.setClickable(false);
			if (isFavorites) {
				serverImpl.delFavorites(21, id, settings.getUid(), mDelFavoritesListener);
			} else {
				serverImpl.addFavorites(21, id, settings.getUid(), mAddFavoritesListener);
			}
			break;
		case R.id.tv_comment:
			Intent intent = new Intent(context, CommentActivity.class);
			intent.putExtra("type", 21);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		case R.id.btn_apply_exchange:
			// A tap before the detail reply has set pid does nothing.
			if(pid != null){
				Map<String, String> exParams = new HashMap<String, String>();
				exParams.put("itemDetailViewType", "taobaoNative");// 必填参数，意思是如果手机有安装淘宝，则在淘宝打开该商品详情页。

				TaokeParams taokeParams = new TaokeParams();
				taokeParams.pid = "YOUR_TAOKE_PID";// 打开详情页面的时候，会把您的taokeParams参数传进来

				ItemService itemService = AlibabaSDK.getService(ItemService.class);
				// The store code in type and the parsed pid come from the last detail reply.
				itemService.showTaokeItemDetailByItemId(
						GiftStreetGoodsDetailActivity.this, // 跳转详情页唤起手机淘宝

						new TradeProcessCallback() {// 购买流程需要用到，详情展示过程不需要

							@Override
							public void onPaySuccess(TradeResult tradeResult) {
								Toast.makeText(getApplicationContext(), "下单成功", Toast.LENGTH_LONG).show();
							}

							@Override
							public void onFailure(int code, String msg) {
								Toast.makeText(getApplicationContext(), "购买失败", Toast.LENGTH_LONG).show();
							}
						},

						null,

						Long.valueOf(pid), // 商品ID

						type, // 1:淘宝  2：天猫

						exParams, taokeParams);
			};
			break;
		default:
			break;
		}

	}

	/**
	 * 礼包详情
	 */
	private class DetailListener implements ServerCallbackListener<GiftStreetGoods> {

		@Override
		public void onSuccess(GiftStreetGoods data) {
			if (data != null) {
				List<GiftStreetGoods.AdvPic> picList = data.getBannerList();
				if (picList != null && picList.size() > 0) {
					// page keeps the banner count for the page label; for example, three banners
					// give page = 3 and a three-element URL array.
					page = picList.size();
					String[] img = new String[page];
					for (int i = 0; i < page; i++) {
						img[i] = picList.get(i).getAdvPic();
					}
					// The URLs go through handleAdImgUrl before reaching the adapter. A new page
					// listener is registered on each successful load.
					mAdViewPagerAdapter = new AdViewPagerAdapter(mAdViewPager.handleAdImgUrl(img), context);
					mAdViewPager.setAdapter(mAdViewPagerAdapter);
					mAdViewPager.addOnPageChangeListener(new AdViewPagerOnPageChangeListener());
				}
				detailPicList = data.getDetailsPic();
				// A missing or empty detail list shows tv_empty instead of images, and the adapter
				// keeps whatever it held before.
				if (detailPicList != null && detailPicList.size() > 0) {
					tv_empty.setVisibility(View.GONE);
					mProductOrCouponDetailActivityMyListViewAdapter.setList(detailPicList);
					xListView.setAdapter(mProductOrCouponDetailActivityMyListViewAdapter);
				} else {
					tv_empty.setVisibility(View.VISIBLE);
				}
				
				// The store code is read from getSize. Values other than 1 or 2 leave the button
				// text as it was.
				type = data.getSize();
				pid = data.getPid();
				//跳转按钮文字   1:淘宝  2：天猫
				switch(type){
				case 1:
					btn_apply_exchange.setText("跳转到淘宝购买");
					break;
				case 2:
					btn_apply_exchange.setText("跳转到天猫购买");
					break;
				}
				
				// The price gets a fullwidth yen/yuan sign in front of it.
				tv_price.setText("\uffe5"+data.getPrice());
				tv_intro.setText(data.getIntro());
				tv_title.setText(data.getTitle());
			}
		}

		@Override
		public void onFailure(String message) {

		}

	}

	private class FavoritesListener implements ServerCallbackListener<ProductList> {

		@Override
		public void onSuccess(ProductList data) {
			if (data != null) {
				List<Product> productList = data.getProductList();
				if (productList != null && productList.size() > 0) {
					for (int i = 0; i < productList.size(); i++) {
						// Each favorite's id is compared with this item's id; a match applies the
						// highlighted icon and colour, sets the flag and ends the loop. With no
						// match, isFavorites keeps its current value.
						if (id == productList.get(i).getId()) {
							BitmapDrawable draw = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_favorite_pressed);
							// setCompoundDrawables draws with the drawable's current bounds, so
							// they are set to its own size first; without this the icon would not
							// appear.
							draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
							tv_favorites.setCompoundDrawables(null, draw, null, null);
							tv_favorites.setTextColor(0xfff84e4e);
							isFavorites = true;
							break;
						}
					}
				}
			}
		}

		@Override
		public void onFailure(String message) {

		}
	}

	private class AddFavoritesListener implements ServerCallbackListener<SimpleResult> {

		@Override
		public void onSuccess(SimpleResult data) {
			// A null reply leaves the icon and flag unchanged, but the button is still re-enabled
			// below.
			if (data != null) {
				BitmapDrawable draw = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_favorite_pressed);
				draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
				tv_favorites.setCompoundDrawables(null, draw, null, null);
				tv_favorites.setTextColor(0xfff84e4e);
				isFavorites = true;
			}
			tv_favorites.setClickable(true);
		}

		@Override
		public void onFailure(String message) {
			tv_favorites.setClickable(true);
		}
	}

	private class DelFavoritesListener implements ServerCallbackListener<SimpleResult> {

		@Override
		public void onSuccess(SimpleResult data) {
			if (data != null) {
				// Restores the normal icon and default colour, reversing what AddFavoritesListener
				// and FavoritesListener apply.
				BitmapDrawable draw = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_favorite_normal);
				draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
				tv_favorites.setCompoundDrawables(null, draw, null, null);
				tv_favorites.setTextColor(0xff626670);
				isFavorites = false;
			}
			tv_favorites.setClickable(true);
		}

		@Override
		public void onFailure(String message) {
			tv_favorites.setClickable(true);
		}
	}

	private class AdViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The label updates only when the pager has settled with no pixel offset on a position
			// from 1 through page. For example, with page = 3, resting at position 2 shows "2/3",
			// while positions 0 and 4 leave the label unchanged.
			if (positionOffsetPixels == 0) {
				if (position > 0 && position < page + 1) {
					if (page == 1) {
						tv_page.setText("1/1");
					} else {
						tv_page.setText(position + "/" + page);
					}
				}
			}
		}

		@Override
		public void onPageSelected(int position) {

		}
	}

}
