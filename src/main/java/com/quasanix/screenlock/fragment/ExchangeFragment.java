/*
 * Drives an exchange home screen: a scrolling list whose header holds an ad carousel, shortcut
 * buttons, five new-product tiles and a horizontal hot-product strip, under a top bar that fades
 * in as the header scrolls away. onCreateView builds everything once, then loadData sends six
 * server requests whose inner listener classes fill the header and the list adapter in whatever
 * order the responses arrive. The list adapter keeps a fixed slot pattern, with a non-product slot
 * at indices 0, 6, 12 and so on. The two in-list ad responses write slots 0 and 6, and the
 * all-goods response fills the product slots, so whichever arrives first creates the slots and the
 * other updates them. Clicks map views and slots to detail screens by ids and jump types. A
 * location client fills the city label when no city is saved, and pull-to-refresh repeats the
 * loading and restarts location.
 */
package com.quasanix.screenlock.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.activity.AnswerListActivity;
import com.quasanix.screenlock.activity.ExchangeHotSearchActivity;
import com.quasanix.screenlock.activity.ExchangeListActivity;
import com.quasanix.screenlock.activity.GiftTypeActivity;
import com.quasanix.screenlock.activity.GuessLikeActivity;
import com.quasanix.screenlock.activity.LocalGoodsDetailActivity;
import com.quasanix.screenlock.activity.MainActivity;
import com.quasanix.screenlock.activity.MessageCentreActivity;
import com.quasanix.screenlock.activity.QRCodeScanActivity;
import com.quasanix.screenlock.activity.ShopListActivity;
import com.quasanix.screenlock.activity.StaticWebActivity;
import com.quasanix.screenlock.activity.StoreIndexDetailActivity;
import com.quasanix.screenlock.UserCitySelectActivity;
import com.quasanix.screenlock.activity.WithdrawalListActivity;
import com.quasanix.screenlock.adapter.AdViewPagerAdapter;
import com.quasanix.screenlock.adapter.ExchangeFragmentHotProductListAdapter;
import com.quasanix.screenlock.adapter.ExchangeFragmentListAdapter;
import com.quasanix.screenlock.bean.AD;
import com.quasanix.screenlock.bean.ExchangeFragmentListItem;
import com.quasanix.screenlock.bean.HomeADList;
import com.quasanix.screenlock.bean.Product;
import com.quasanix.screenlock.bean.ProductList;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.GuiderDialog;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.AdViewPager;
import com.quasanix.screenlock.widget.HorizontalListView;
import com.quasanix.screenlock.widget.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 兑换界面
 * 
 * 
 */
public class ExchangeFragment extends BaseFragment
		implements AbsListView.OnScrollListener, XListView.IXListViewListener, Runnable, XListView.DropListener, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Main list backed by mExchangeFragmentListAdapter; its added header holds the carousel,
	 * shortcuts, tiles and hot strip, so list positions are offset from adapter indices (see
	 * onItemClick).
	 */
	private XListView xListView;

	// 用于viewpager广告轮播
	private AdViewPager mAdViewPager;

	// 用于搜索界面隐藏显示
	private View rl_search;
	/**
	 * Light and dark variants of the top-bar icons and city label come in pairs; onScroll switches
	 * between the two of each pair as the header scrolls, and onClick treats both of a pair the
	 * same.
	 */
	private View iv_message_light;
	private View iv_richscan_light;
	private View iv_message_dark;
	private TextView tv_city_light;
	private TextView tv_city_dark;
	private View iv_richscan_dark;
	private TextView tv_search;
	/**
	 * Background behind the search bar; initView sets its alpha to 0, and onScroll raises it to 1
	 * as the header scrolls up.
	 */
	private View v_search;
	/**
	 * Divider under the top bar, shown only when the header has scrolled up 200 px or more or is
	 * off screen.
	 */
	private View v_line;
	/**
	 * Floating button shown while touch-scrolling and hidden by run() about two seconds after
	 * scrolling stops.
	 */
	private ImageView iv_like;
	/**
	 * Tick counter for run(); each touch-scroll resets it to 0.
	 */
	private int time;
	/**
	 * Created lazily on the first scroll-state change; run() is only ever posted through it.
	 */
	private Handler handler;
	
	/**
	 * Progress dialog set up in initView; of the listeners, only the carousel listener dismisses
	 * it.
	 */
	protected ProgressDialog pd;
	private AdvOnItemClickListener mAdvOnItemClickListener;
	private Settings settings;
	private TopAdlistListListener mTopAdlistListListener;
	private TopAdlistListListener1 mTopAdlistListListener1;
	private TopAdlistListListener2 mTopAdlistListListener2;
	private ExchangeFragmentListAdapter mExchangeFragmentListAdapter;
	private ExchangeFragmentHotProductListAdapter mExchangeFragmentHotProductListAdapter;
	
	/**
	 * Type code for goods, sent as the "type" extra to list and detail screens; it matches case 16
	 * of the product types and jump types handled below.
	 */
	private final int GOODS_TYPE = 16;

	/**
	 * 1-based index of the first product on the next new-product page; each request asks for start
	 * to start+4, which is five products.
	 */
	private int start = 1;
	private ExchangeNewProductListListener mExchangeNewProductListListener;
	/**
	 * One entry per header tile, built in initView in the same order as the id arrays below.
	 */
	private List<NewProductViewBean> mNewProductViewBeanList = new ArrayList<NewProductViewBean>();
	/**
	 * Parallel id arrays: index i in each array names a part of tile i. Their length of five sets
	 * the tile count, which matches the page size used with start.
	 */
	private int[] mLinearLayoutId = new int[] {R.id.ll_product_0,R.id.ll_product_1,R.id.ll_product_2,R.id.ll_product_3,R.id.ll_product_4};
	private int[] mSimpleDraweeViewId = new int[] {R.id.sdv_product_0,R.id.sdv_product_1,R.id.sdv_product_2,R.id.sdv_product_3,R.id.sdv_product_4};
	private int[] mNameViewId = new int[] {R.id.tv_name_0,R.id.tv_name_1,R.id.tv_name_2,R.id.tv_name_3,R.id.tv_name_4};
	private int[] mCoinViewId = new int[] {R.id.tv_coin_0,R.id.tv_coin_1,R.id.tv_coin_2,R.id.tv_coin_3,R.id.tv_coin_4};
	private ExchangeAllGoodsListListener mExchangeAllGoodsListListener;
	private ExchangeHotProductListListener mExchangeHotProductListListener;
	private AdViewPagerAdapter mAdViewPagerAdapter;
	/**
	 * Carousel ads from the last non-empty response; carousel clicks index into this list by pager
	 * position.
	 */
	private List<AD> homeADList;
	/**
	 * City from the last GPS or network fix; it reaches the labels and settings only when no city
	 * is saved.
	 */
	private String city;
	
	public MyLocationListener mMyLocationListener;
	/**
	 * Created in baiduLocation and configured in initLocation; changeCity and onRefresh start it,
	 * and the listener stops it after handling a result.
	 */
	private LocationClient mLocationClient;

	
	/**
	 * The view and all state are built only while mParentView is null; later calls reuse the
	 * cached view and only refresh the city through changeCity. The listeners and adapters are
	 * made before initView, which attaches the adapters. The location client is made before
	 * initLocation configures it. loadData comes last because its callbacks touch views found in
	 * initView.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (null == mParentView) {
        	pd = new ProgressDialog(activity);
			mParentView = inflater.inflate(R.layout.fragment_exchange_2, null);
			settings = new Settings(context);
			// The guide dialog appears on the first run only; the flag is cleared right after
			// showing it.
			if(settings.isFirstExchangeRun()){
				GuiderDialog mGuiderDialog = new GuiderDialog(activity);
				mGuiderDialog.setGuiderType((short) 1);
				mGuiderDialog.show();
				settings.setFirstExchangeRun(false);
			}
	        mTopAdlistListListener = new TopAdlistListListener();
	        mTopAdlistListListener1 = new TopAdlistListListener1();
	        mTopAdlistListListener2 = new TopAdlistListListener2();
	        mExchangeNewProductListListener = new ExchangeNewProductListListener();
	        mExchangeAllGoodsListListener = new ExchangeAllGoodsListListener();
	        mExchangeHotProductListListener = new ExchangeHotProductListListener();
	        mExchangeFragmentListAdapter = new ExchangeFragmentListAdapter(context);
	        mExchangeFragmentHotProductListAdapter = new ExchangeFragmentHotProductListAdapter(context);
	        mAdvOnItemClickListener = new AdvOnItemClickListener();
	        
	        initView(inflater);
	        baiduLocation();
	        initLocation();
	        loadData();
		}
        changeCity();
        return mParentView;
    }

	/**
	 * Looks up the top bar, list and header views, sends their clicks to this fragment's onClick,
	 * and sizes the tiles and hot strip from the screen width. The header is added before
	 * setAdapter. The tile beans are created here so that mNewProductViewBeanList holds five
	 * entries before any product response can arrive.
	 */
	private void initView(LayoutInflater inflater) {
		pd.setMessage("加载中");
		pd.setCanceledOnTouchOutside(false);
		
		rl_search = mParentView.findViewById(R.id.rl_search);
		tv_search = (TextView) mParentView.findViewById(R.id.tv_search);
		// Search text starts at 0.6 alpha and the bar background at 0, which is the rest state
		// onScroll restores when the list is at the top.
		tv_search.setAlpha(0.6f);
		tv_search.setOnClickListener(this);
		tv_city_light = (TextView) mParentView.findViewById(R.id.tv_city_light);
		tv_city_light.setOnClickListener(this);
		tv_city_dark = (TextView) mParentView.findViewById(R.id.tv_city_dark);
		tv_city_dark.setOnClickListener(this);
		iv_richscan_light = mParentView.findViewById(R.id.iv_richscan_light);
		iv_richscan_light.setOnClickListener(this);
		iv_richscan_dark = mParentView.findViewById(R.id.iv_richscan_dark);
		iv_richscan_dark.setOnClickListener(this);
		iv_message_light = mParentView.findViewById(R.id.iv_message_light);
		iv_message_light.setOnClickListener(this);
		iv_message_dark = mParentView.findViewById(R.id.iv_message_dark);
		iv_message_dark.setOnClickListener(this);
		v_search = mParentView.findViewById(R.id.v_search);
		v_search.setAlpha(0);
		v_line = mParentView.findViewById(R.id.v_line);
		iv_like = (ImageView) mParentView.findViewById(R.id.iv_like);
		iv_like.setOnClickListener(this);
		xListView = (XListView) mParentView.findViewById(R.id.xlv_exchange);
		View mHeaderView = inflater.inflate(R.layout.fragment_exchange_header, null);
		xListView.addHeaderView(mHeaderView);
		xListView.setAdapter(mExchangeFragmentListAdapter);
		xListView.setPullRefreshEnable(true);
		// Pulling down calls onRefresh; load-more is switched off here, and onLoadMore has an
		// empty body.
		xListView.setPullLoadEnable(false);
		xListView.setOnScrollListener(this);
		xListView.setXListViewListener(this);
		xListView.setDropListener(this);
		xListView.setOnItemClickListener(this);
		// The refresh label starts with the local time of creation; onRefresh updates it.
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
		mAdViewPager = (AdViewPager) mHeaderView.findViewById(R.id.mAdViewPager);
		mAdViewPager.setWidthHeightRatio(2.0769231f);
		mHeaderView.findViewById(R.id.tv_local_service).setOnClickListener(this);
		mHeaderView.findViewById(R.id.tv_gift_street).setOnClickListener(this);
		mHeaderView.findViewById(R.id.tv_search_shop).setOnClickListener(this);
		mHeaderView.findViewById(R.id.tv_withdrawal).setOnClickListener(this);
		// Tile i takes its parts from index i of each id array, and its outer layout is the click
		// target.
		for (int i = 0; i < mLinearLayoutId.length; i++) {
			NewProductViewBean mNewProductViewBean = new NewProductViewBean();
			mNewProductViewBean.ll_item = mHeaderView.findViewById(mLinearLayoutId[i]);
			mNewProductViewBean.ll_item.setOnClickListener(this);
			mNewProductViewBean.sdv_pic = (SimpleDraweeView) mHeaderView.findViewById(mSimpleDraweeViewId[i]);
			mNewProductViewBean.tv_name = (TextView) mHeaderView.findViewById(mNameViewId[i]);
			mNewProductViewBean.tv_coin = (TextView) mHeaderView.findViewById(mCoinViewId[i]);
			mNewProductViewBeanList.add(mNewProductViewBean);
		}
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics  metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;  // 屏幕宽度（像素）
		
		// The two large tiles get width/3 by width*20/79 px; on a 1080 px wide screen that is 360
		// by 273, since 21600/79 is truncated.
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(width/3, width*20/79);
		mNewProductViewBeanList.get(0).sdv_pic.setLayoutParams(mLayoutParams);
		mNewProductViewBeanList.get(1).sdv_pic.setLayoutParams(mLayoutParams);
		
		// The three small tiles get width/4 by width*15/79 px; at 1080 px wide that is 270 by 205.
		LinearLayout.LayoutParams mLayoutParams2 = new LinearLayout.LayoutParams(width/4, width*15/79);
		mNewProductViewBeanList.get(2).sdv_pic.setLayoutParams(mLayoutParams2);
		mNewProductViewBeanList.get(3).sdv_pic.setLayoutParams(mLayoutParams2);
		mNewProductViewBeanList.get(4).sdv_pic.setLayoutParams(mLayoutParams2);
		
		mHeaderView.findViewById(R.id.tv_change).setOnClickListener(this);
		mHeaderView.findViewById(R.id.tv_all).setOnClickListener(this);
		HorizontalListView mHorizontalListView = (HorizontalListView) mHeaderView.findViewById(R.id.mHorizontalListView);
		// Hot strip minimum height is 3/7 of the width, for example 462 px at 1080, since 3240/7
		// is truncated.
		mHorizontalListView.setMinimumHeight(width*3/7);
		mHorizontalListView.setOnItemClickListener(new HorizontalListViewOnItemClickListener());
		mHorizontalListView.setAdapter(mExchangeFragmentHotProductListAdapter);
	}

	/**
	 * Sends six independent requests: carousel ads (position 15), the two in-list ads (16 for slot
	 * 0 and 17 for slot 6), the first page of new products, the hot strip, and the full goods
	 * list. start is reset to 1 first, so a refresh shows the first new-product page again.
	 */
	private void loadData() {
		serverImpl.getADListByPositionId(15, mTopAdlistListListener);
		serverImpl.getADListByPositionId(16, mTopAdlistListListener1);
		serverImpl.getADListByPositionId(17, mTopAdlistListListener2);
		start = 1;
		serverImpl.getExchangeNewProductList(start, start + 4, mExchangeNewProductListListener);
		serverImpl.getExchangeHotProductList(mExchangeHotProductListListener);
		serverImpl.getExchangeAllGoodsList(mExchangeAllGoodsListListener);
	}
	
	/**
	 * Routes each click by view id. Search, list, city, message, scan and shortcut views open
	 * other screens, tv_change asks for the next new-product page, and tile clicks open goods
	 * detail.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search: {
			Intent intent = new Intent(context, ExchangeHotSearchActivity.class);
			intent.putExtra("from", 0);
			startActivity(intent);
			break;
		}
		case R.id.tv_all:
			Intent intent2 = new Intent(context, ExchangeListActivity.class);
			intent2.putExtra("type", GOODS_TYPE);
			startActivity(intent2);
			break;
		case R.id.tv_withdrawal:
			startActivity(new Intent(context, WithdrawalListActivity.class));
			break;
		case R.id.tv_city_light:
		case R.id.tv_city_dark:
			// Started on the host activity with MainActivity.TAKE_CITY, so the result goes back to
			// the activity rather than to this fragment.
			activity.startActivityForResult(new Intent(context, UserCitySelectActivity.class), MainActivity.TAKE_CITY);
			break;
		case R.id.iv_message_light:
		case R.id.iv_message_dark:
			activity.startActivity(new Intent(context, MessageCentreActivity.class));
			break;
		case R.id.iv_richscan_light:
		case R.id.iv_richscan_dark:
			activity.startActivity(new Intent(context, QRCodeScanActivity.class));
			break;
			
		case R.id.iv_like:
			startActivity(new Intent(context, GuessLikeActivity.class));
			break;
			
		case R.id.tv_local_service:
			startActivity(new Intent(context, ExchangeListActivity.class));
			break;
		case R.id.tv_gift_street:
			startActivity(new Intent(context, GiftTypeActivity.class));
			break;
		case R.id.tv_search_shop:
			startActivity(new Intent(context, ShopListActivity.class));
			break;
			
		case R.id.tv_change:
			// Requests the page beginning at start, which the new-product listener moved after the
			// last page; with start at 6 it asks for products 6 to 10.
			serverImpl.getExchangeNewProductList(start, start + 4, mExchangeNewProductListListener);
			break;
			
		// Each tile case checks that the bean exists and that pid is not -1, the value the
		// new-product listener gives tiles left empty by a short page.
		case R.id.ll_product_0:
			if(mNewProductViewBeanList.size() > 0) {
				if(mNewProductViewBeanList.get(0).pid > -1){
					Intent intent = new Intent(context, LocalGoodsDetailActivity.class);
					intent.putExtra("id", mNewProductViewBeanList.get(0).pid);
					intent.putExtra("type", GOODS_TYPE);
					intent.putExtra("eid", mNewProductViewBeanList.get(0).eid);
					intent.putExtra("isCanShop", true);
					startActivity(intent);
				}
			}
			break;
		case R.id.ll_product_1:
			if(mNewProductViewBeanList.size() > 1) {
				if(mNewProductViewBeanList.get(1).pid > -1){
					Intent intent = new Intent(context, LocalGoodsDetailActivity.class);
					intent.putExtra("id", mNewProductViewBeanList.get(1).pid);
					intent.putExtra("type", GOODS_TYPE);
					intent.putExtra("eid", mNewProductViewBeanList.get(1).eid);
					intent.putExtra("isCanShop", true);
					startActivity(intent);
				}
			}
			break;
		case R.id.ll_product_2:
			if(mNewProductViewBeanList.size() > 2) {
				if(mNewProductViewBeanList.get(2).pid > -1){
					Intent intent = new Intent(context, LocalGoodsDetailActivity.class);
					intent.putExtra("id", mNewProductViewBeanList.get(2).pid);
					intent.putExtra("type", GOODS_TYPE);
					intent.putExtra("eid", mNewProductViewBeanList.get(2).eid);
					intent.putExtra("isCanShop", true);
					startActivity(intent);
				}
			}
			break;
		case R.id.ll_product_3:
			if(mNewProductViewBeanList.size() > 3) {
				if(mNewProductViewBeanList.get(3).pid > -1){
					Intent intent = new Intent(context, LocalGoodsDetailActivity.class);
					intent.putExtra("id", mNewProductViewBeanList.get(3).pid);
					intent.putExtra("type", GOODS_TYPE);
					intent.putExtra("eid", mNewProductViewBeanList.get(3).eid);
					intent.putExtra("isCanShop", true);
					startActivity(intent);
				}
			}
			break;
		case R.id.ll_product_4:
			if(mNewProductViewBeanList.size() > 4) {
				if(mNewProductViewBeanList.get(4).pid > -1){
					Intent intent = new Intent(context, LocalGoodsDetailActivity.class);
					intent.putExtra("id", mNewProductViewBeanList.get(4).pid);
					intent.putExtra("type", GOODS_TYPE);
					intent.putExtra("eid", mNewProductViewBeanList.get(4).eid);
					intent.putExtra("isCanShop", true);
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the carousel ads (position 15). It is the only listener that ends the pull-refresh
	 * animation and dismisses the progress dialog, on both success and failure. A non-empty list
	 * replaces homeADList and builds a new pager adapter from the ad pictures. A null or empty
	 * response leaves the previous carousel in place.
	 */
	private class TopAdlistListListener implements ServerCallbackListener<HomeADList> {

		@Override
		public void onSuccess(HomeADList data) {
			if (pd != null & pd.isShowing()) {
				pd.dismiss();
			}
			xListView.stopRefresh();
			if (null != data) {
				List<AD> adList = data.getAdvListJson();
				if (null != adList && adList.size() > 0) {
					homeADList = adList;
					String[] img = new String[homeADList.size()];
					for (int i = 0; i < img.length; i++) {
						img[i] = homeADList.get(i).getAdvPic();
					}
					// The click listener takes pager index i to mean homeADList.get(i), so the
					// picture array is built in list order.
					mAdViewPagerAdapter = new AdViewPagerAdapter(mAdViewPager.handleAdImgUrl(img), context);
					mAdViewPager.setAdapter(mAdViewPagerAdapter);
					
					mAdViewPager.setOnItemClickListener(mAdvOnItemClickListener);
				}
			}
		}

		@Override
		public void onFailure(String message) {
			if (pd != null & pd.isShowing()) {
				pd.dismiss();
			}
			xListView.stopRefresh();
		}

	}

	/**
	 * Puts the first ad of position 16 into list slot 0. The first screen of the list uses twelve
	 * slots: non-product slots 0 and 6, and products in 1 to 5 and 7 to 11. When the adapter is
	 * empty, all twelve are built, and blank product placeholders get id and type -1 until the
	 * goods listener fills them. Otherwise slot 0 is overwritten in place, and any slots past the
	 * current count are appended.
	 */
	private class TopAdlistListListener1 implements ServerCallbackListener<HomeADList> {

		@Override
		public void onSuccess(HomeADList data) {
			if (null != data) {
				// This local list shadows the homeADList field, so the carousel's list is left
				// untouched.
				List<AD> homeADList = data.getAdvListJson();
				if (null != homeADList && homeADList.size() > 0) {
					int size = mExchangeFragmentListAdapter.getCount();
					if (0 == size) {
						ExchangeFragmentListItem mExchangeFragmentListItem;
						for (int i = 0; i < 12; i++) {
							mExchangeFragmentListItem = new ExchangeFragmentListItem();
							if(i == 0){
								mExchangeFragmentListItem.setItem(false);
								mExchangeFragmentListItem.setUid(homeADList.get(0).getUid());
								mExchangeFragmentListItem.setPic(homeADList.get(0).getAdvPic());
								mExchangeFragmentListItem.setEid(homeADList.get(0).getEid());
								mExchangeFragmentListItem.setDescrib(homeADList.get(0).getDescrib());
								// Slot id and jump type come from the ad's string fields and are
								// parsed only when non-empty; a non-numeric value makes
								// Integer.parseInt throw.
								String advId = homeADList.get(0).getAdvId();
								if(!TextUtils.isEmpty(advId)) {
									mExchangeFragmentListItem.setId(Integer.parseInt(advId));
								}
								String jumpType = homeADList.get(0).getJumpType();
								if(!TextUtils.isEmpty(jumpType)) {
									mExchangeFragmentListItem.setJumpType(Integer.parseInt(jumpType));
								}
							} else if(i == 6){
								mExchangeFragmentListItem.setItem(false);
								mExchangeFragmentListItem.setPic("");
							} else {
								mExchangeFragmentListItem.setItem(true);
								mExchangeFragmentListItem.setCoupon(false);
								mExchangeFragmentListItem.setPic("");
								mExchangeFragmentListItem.setTitle("");
								mExchangeFragmentListItem.setContent("");
								mExchangeFragmentListItem.setCoin("");
								mExchangeFragmentListItem.setStar(0);
								mExchangeFragmentListItem.setId(-1);
								mExchangeFragmentListItem.setType(-1);
							}
							mExchangeFragmentListAdapter.addExchangeFragmentListItem(mExchangeFragmentListItem);
						}
					} else {
						ExchangeFragmentListItem mExchangeFragmentListItem;
						for (int i = 0; i < 12; i++) {
							// Existing slots are reused, so product data already written by the
							// goods listener is kept; only slot 0 is rewritten with the ad.
							if (i < size) {
								mExchangeFragmentListItem = mExchangeFragmentListAdapter.getItem(i);
								if(i == 0){
									mExchangeFragmentListItem.setItem(false);
									mExchangeFragmentListItem.setUid(homeADList.get(0).getUid());
									mExchangeFragmentListItem.setPic(homeADList.get(0).getAdvPic());
									mExchangeFragmentListItem.setEid(homeADList.get(0).getEid());
									mExchangeFragmentListItem.setDescrib(homeADList.get(0).getDescrib());
									String advId = homeADList.get(0).getAdvId();
									if(!TextUtils.isEmpty(advId)) {
										mExchangeFragmentListItem.setId(Integer.parseInt(advId));
									}
									String jumpType = homeADList.get(0).getJumpType();
									if(!TextUtils.isEmpty(jumpType)) {
										mExchangeFragmentListItem.setJumpType(Integer.parseInt(jumpType));
									}
								} else if(i == 6){
									if(null == mExchangeFragmentListItem) {
										mExchangeFragmentListItem = new ExchangeFragmentListItem();
										mExchangeFragmentListItem.setItem(false);
										mExchangeFragmentListItem.setPic("");
										mExchangeFragmentListAdapter.addExchangeFragmentListItem(mExchangeFragmentListItem);
									}
								} else {
									if(null == mExchangeFragmentListItem) {
										mExchangeFragmentListItem = new ExchangeFragmentListItem();
										mExchangeFragmentListItem.setItem(true);
										mExchangeFragmentListItem.setCoupon(false);
										mExchangeFragmentListItem.setPic("");
										mExchangeFragmentListItem.setTitle("");
										mExchangeFragmentListItem.setContent("");
										mExchangeFragmentListItem.setCoin("");
										mExchangeFragmentListItem.setStar(0);
										mExchangeFragmentListItem.setId(-1);
										mExchangeFragmentListItem.setType(-1);
										mExchangeFragmentListAdapter.addExchangeFragmentListItem(mExchangeFragmentListItem);
									}
								}
							} else {
								mExchangeFragmentListItem = new ExchangeFragmentListItem();
								if(i == 0){
									mExchangeFragmentListItem.setItem(false);
									mExchangeFragmentListItem.setUid(homeADList.get(0).getUid());
									mExchangeFragmentListItem.setPic(homeADList.get(0).getAdvPic());
									mExchangeFragmentListItem.setEid(homeADList.get(0).getEid());
									mExchangeFragmentListItem.setDescrib(homeADList.get(0).getDescrib());
									String advId = homeADList.get(0).getAdvId();
									if(!TextUtils.isEmpty(advId)) {
										mExchangeFragmentListItem.setId(Integer.parseInt(advId));
									}
									String jumpType = homeADList.get(0).getJumpType();
									if(!TextUtils.isEmpty(jumpType)) {
										mExchangeFragmentListItem.setJumpType(Integer.parseInt(jumpType));
									}
								} else if(i == 6){
									mExchangeFragmentListItem.setItem(false);
									mExchangeFragmentListItem.setPic("");
								} else {
									mExchangeFragmentListItem.setItem(true);
									mExchangeFragmentListItem.setCoupon(false);
									mExchangeFragmentListItem.setPic("");
									mExchangeFragmentListItem.setTitle("");
									mExchangeFragmentListItem.setContent("");
									mExchangeFragmentListItem.setCoin("");
									mExchangeFragmentListItem.setStar(0);
									mExchangeFragmentListItem.setId(-1);
									mExchangeFragmentListItem.setType(-1);
								}
								mExchangeFragmentListAdapter.addExchangeFragmentListItem(mExchangeFragmentListItem);
							}
						}
					}
	
					mExchangeFragmentListAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onFailure(String message) {
		}

	}

	/**
	 * Same pattern as TopAdlistListListener1, but the first ad of position 17 goes into slot 6,
	 * and slot 0 is created empty when this response builds the list first.
	 */
	private class TopAdlistListListener2 implements ServerCallbackListener<HomeADList> {

		@Override
		public void onSuccess(HomeADList data) {
			if (null != data) {
				// Local list shadowing the homeADList field, as in the slot-0 listener.
				List<AD> homeADList = data.getAdvListJson();
				if (null != homeADList && homeADList.size() > 0) {
					int size = mExchangeFragmentListAdapter.getCount();
					if (0 == size) {
						ExchangeFragmentListItem mExchangeFragmentListItem;
						for (int i = 0; i < 12; i++) {
							mExchangeFragmentListItem = new ExchangeFragmentListItem();
							if(i == 0){
								mExchangeFragmentListItem.setItem(false);
								mExchangeFragmentListItem.setPic("");
							} else if(i == 6){
								mExchangeFragmentListItem.setItem(false);
								mExchangeFragmentListItem.setUid(homeADList.get(0).getUid());
								mExchangeFragmentListItem.setPic(homeADList.get(0).getAdvPic());
								mExchangeFragmentListItem.setEid(homeADList.get(0).getEid());
								mExchangeFragmentListItem.setDescrib(homeADList.get(0).getDescrib());
								String advId = homeADList.get(0).getAdvId();
								if(!TextUtils.isEmpty(advId)) {
									mExchangeFragmentListItem.setId(Integer.parseInt(advId));
								}
								String jumpType = homeADList.get(0).getJumpType();
								if(!TextUtils.isEmpty(jumpType)) {
									mExchangeFragmentListItem.setJumpType(Integer.parseInt(jumpType));
								}
							} else {
								mExchangeFragmentListItem.setItem(true);
								mExchangeFragmentListItem.setCoupon(false);
								mExchangeFragmentListItem.setPic("");
								mExchangeFragmentListItem.setTitle("");
								mExchangeFragmentListItem.setContent("");
								mExchangeFragmentListItem.setCoin("");
								mExchangeFragmentListItem.setStar(0);
								mExchangeFragmentListItem.setId(-1);
								mExchangeFragmentListItem.setType(-1);
							}
							mExchangeFragmentListAdapter.addExchangeFragmentListItem(mExchangeFragmentListItem);
						}
					} else {
						ExchangeFragmentListItem mExchangeFragmentListItem;
						for (int i = 0; i < 12; i++) {
							// For existing slots, slot 6 is rewritten with the ad and the others
							// are left as they are.
							if (i < size) {
								mExchangeFragmentListItem = mExchangeFragmentListAdapter.getItem(i);
								if(i == 0){
									if(null == mExchangeFragmentListItem) {
										mExchangeFragmentListItem = new ExchangeFragmentListItem();
										mExchangeFragmentListItem.setItem(false);
										mExchangeFragmentListItem.setPic("");
									}
								} else if(i == 6){
									mExchangeFragmentListItem.setItem(false);
									mExchangeFragmentListItem.setUid(homeADList.get(0).getUid());
									mExchangeFragmentListItem.setPic(homeADList.get(0).getAdvPic());
									mExchangeFragmentListItem.setEid(homeADList.get(0).getEid());
									mExchangeFragmentListItem.setDescrib(homeADList.get(0).getDescrib());
									String advId = homeADList.get(0).getAdvId();
									if(!TextUtils.isEmpty(advId)) {
										mExchangeFragmentListItem.setId(Integer.parseInt(advId));
									}
									String jumpType = homeADList.get(0).getJumpType();
									if(!TextUtils.isEmpty(jumpType)) {
										mExchangeFragmentListItem.setJumpType(Integer.parseInt(jumpType));
									}
								} else {
									if(null == mExchangeFragmentListItem) {
										mExchangeFragmentListItem = new ExchangeFragmentListItem();
										mExchangeFragmentListItem.setItem(true);
										mExchangeFragmentListItem.setCoupon(false);
										mExchangeFragmentListItem.setPic("");
										mExchangeFragmentListItem.setTitle("");
										mExchangeFragmentListItem.setContent("");
										mExchangeFragmentListItem.setCoin("");
										mExchangeFragmentListItem.setStar(0);
										mExchangeFragmentListItem.setId(-1);
										mExchangeFragmentListItem.setType(-1);
										mExchangeFragmentListAdapter.addExchangeFragmentListItem(mExchangeFragmentListItem);
									}
								}
							} else {
								mExchangeFragmentListItem = new ExchangeFragmentListItem();
								if(i == 0){
									mExchangeFragmentListItem.setItem(false);
									mExchangeFragmentListItem.setPic("");
								} else if(i == 6){
									mExchangeFragmentListItem.setItem(false);
									mExchangeFragmentListItem.setUid(homeADList.get(0).getUid());
									mExchangeFragmentListItem.setPic(homeADList.get(0).getAdvPic());
									mExchangeFragmentListItem.setEid(homeADList.get(0).getEid());
									mExchangeFragmentListItem.setDescrib(homeADList.get(0).getDescrib());
									String advId = homeADList.get(0).getAdvId();
									if(!TextUtils.isEmpty(advId)) {
										mExchangeFragmentListItem.setId(Integer.parseInt(advId));
									}
									String jumpType = homeADList.get(0).getJumpType();
									if(!TextUtils.isEmpty(jumpType)) {
										mExchangeFragmentListItem.setJumpType(Integer.parseInt(jumpType));
									}
								} else {
									mExchangeFragmentListItem.setItem(true);
									mExchangeFragmentListItem.setCoupon(false);
									mExchangeFragmentListItem.setPic("");
									mExchangeFragmentListItem.setTitle("");
									mExchangeFragmentListItem.setContent("");
									mExchangeFragmentListItem.setCoin("");
									mExchangeFragmentListItem.setStar(0);
									mExchangeFragmentListItem.setId(-1);
									mExchangeFragmentListItem.setType(-1);
								}
								mExchangeFragmentListAdapter.addExchangeFragmentListItem(mExchangeFragmentListItem);
							}
						}
					}
					mExchangeFragmentListAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onFailure(String message) {
		}

	}
	
	
    // 刷新数据
    @Override
    public void onRefresh() {
        // Updates the time label, sends all six requests again and restarts location. The saved
        // city is deleted before the client starts, so the next result is written to the labels
        // and settings again and replaces any city chosen earlier. The client is stopped first if
        // it is running, then started again.
        xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
        loadData();
        if(mLocationClient.isStarted()){
			mLocationClient.stop();
		}
		settings.delInfo("userCity");
		mLocationClient.start();
    }

    // 加载更多
    @Override
    public void onLoadMore() {
    }

    
	
	
	/**
	 * Hides iv_like about two seconds after scrolling stops. It is posted once at idle with time
	 * at 0. The first run sees 0, reposts after 1 s and sets time to 1. The second run sees 1,
	 * reposts and sets time to 2. The third run sees 2 and hides the button without reposting.
	 * time is then reset to 0 and incremented, so it rests at 1 until the next touch-scroll.
	 */
	@Override
	public void run() {
		if (time < 2) {
			handler.postDelayed(this, 1000);
		}else{
			iv_like.setVisibility(View.GONE);
			handler.removeCallbacks(this);
			time = 0;
		}
		time++;
	}

	/**
	 * Touch-scrolling cancels a pending hide, resets the counter and shows iv_like; going idle
	 * starts the hide countdown in run(). Other states such as flinging change nothing.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 滑动
			if(null == handler){
				handler = new Handler();
			}
			handler.removeCallbacks(this);
			time = 0;
			iv_like.setVisibility(View.VISIBLE);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 空闲
			if(null == handler){
				handler = new Handler();
			}
			handler.post(this);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Cross-fades the top bar from its dark-icon look over the header to its light-icon look once
	 * the header is gone. It uses the first visible list position and, when that is position 1,
	 * the row's top offset in px.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int position = view.getFirstVisiblePosition();
		// Position 1 is the added header; the top of child 0 goes negative as the header scrolls
		// up.
		if(position == 1){
			v_line.setVisibility(View.GONE);
			View v = view.getChildAt(0);
			int top = v.getTop();
			// Between 0 and -200 px the bar background fades in linearly; for example, a top of
			// -50 gives alpha 0.25. In this range the icon variants keep whatever the last
			// out-of-range scroll set.
			if( top < 0 && top > -200){
				v_search.setAlpha(-top/200.0f);
			}else if(top >= 0){
				tv_city_light.setVisibility(View.GONE);
				tv_city_dark.setVisibility(View.VISIBLE);
				iv_richscan_light.setVisibility(View.GONE);
				iv_richscan_dark.setVisibility(View.VISIBLE);
				iv_message_light.setVisibility(View.GONE);
				iv_message_dark.setVisibility(View.VISIBLE);
				v_search.setAlpha(0);
			} else if(top <= -200) {
				tv_city_light.setVisibility(View.VISIBLE);
				tv_city_dark.setVisibility(View.GONE);
				iv_richscan_light.setVisibility(View.VISIBLE);
				iv_richscan_dark.setVisibility(View.GONE);
				iv_message_light.setVisibility(View.VISIBLE);
				iv_message_dark.setVisibility(View.GONE);
				v_search.setAlpha(1);
				v_line.setVisibility(View.VISIBLE);
			}
			// Search text alpha stays at 0.6 down to -60 px, then follows -top/100 until -100 px,
			// so -80 gives 0.8, and is 1 from -100 px on.
			if( top < -60 && top > -100){
				tv_search.setAlpha(-top/100.0f);
			}else if(top >= -60){
				tv_search.setAlpha(0.6f);
			}else if(top <= -100) {
				tv_search.setAlpha(1f);
			}
		}else if(position > 1){
			tv_city_light.setVisibility(View.VISIBLE);
			tv_city_dark.setVisibility(View.GONE);
			iv_richscan_light.setVisibility(View.VISIBLE);
			iv_richscan_dark.setVisibility(View.GONE);
			iv_message_light.setVisibility(View.VISIBLE);
			iv_message_dark.setVisibility(View.GONE);
			v_search.setAlpha(1);
			tv_search.setAlpha(1f);
			v_line.setVisibility(View.VISIBLE);
		}else {
			tv_city_light.setVisibility(View.GONE);
			tv_city_dark.setVisibility(View.VISIBLE);
			iv_richscan_light.setVisibility(View.GONE);
			iv_richscan_dark.setVisibility(View.VISIBLE);
			iv_message_light.setVisibility(View.GONE);
			iv_message_dark.setVisibility(View.VISIBLE);
			v_search.setAlpha(0);
			tv_search.setAlpha(0.6f);
			v_line.setVisibility(View.GONE);
		}
	}

	/**
	 * While the list is being pulled down the search bar is hidden, and onUnDrop shows it again.
	 */
	@Override
	public void onDrop() {
		rl_search.setVisibility(View.GONE);
	}

	@Override
	public void onUnDrop() {
		rl_search.setVisibility(View.VISIBLE);
	}
	
	/**
	 * List position p maps to adapter item p-2. Positions 2 and 8 are ad slots 0 and 6 and open
	 * the screen chosen by the slot's jump type. Other product positions open goods detail.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 2:
		case 8:
			ExchangeFragmentListItem mExchangeFragmentListItem = mExchangeFragmentListAdapter.getItem(position - 2);
			int jumpType = mExchangeFragmentListItem.getJumpType();
			// A jump type of 0 or less skips both the navigation and the click report.
			if(jumpType > 0){
				switch (jumpType) {
				case 1:
					String item_eid = mExchangeFragmentListItem.getEid();
					if (!TextUtils.isEmpty(item_eid)) {
						int eid = Integer.parseInt(item_eid);
						Intent intent = new Intent(context, StoreIndexDetailActivity.class);
						intent.putExtra("eid", eid);
						startActivity(intent);
					}
					break;
				case 2:
					String item_eid2 = mExchangeFragmentListItem.getEid();
					if (!TextUtils.isEmpty(item_eid2)) {
						int eid = Integer.parseInt(item_eid2);
						Intent intent = new Intent(context, AnswerListActivity.class);
						intent.putExtra("eid", eid);
						startActivity(intent);
					}
					break;
				case 3:
					// Type 3 passes the ad description to the web screen in its AD_URL mode.
					Intent intent2 = new Intent(context, StaticWebActivity.class);
					intent2.putExtra("goto", StaticWebActivity.AD_URL);
					intent2.putExtra("adv", mExchangeFragmentListItem.getDescrib());
					startActivity(intent2);
					break;
				case 15://代金劵
					// The slot id here is the value the ad listener parsed from the ad's advId,
					// and the type extra is fixed at 15.
					Intent intent3 = new Intent(context, LocalGoodsDetailActivity.class);
					intent3.putExtra("id", mExchangeFragmentListItem.getId());
					intent3.putExtra("type", 15);
					String item_eid3 = mExchangeFragmentListItem.getEid();
					if (!TextUtils.isEmpty(item_eid3)) {
						int eid = Integer.parseInt(item_eid3);
						intent3.putExtra("eid", eid);
					}
					intent3.putExtra("isCanShop", true);
					startActivity(intent3);
					break;
				case 16://商品
					Intent intent4 = new Intent(context, LocalGoodsDetailActivity.class);
					intent4.putExtra("id", mExchangeFragmentListItem.getId());
					intent4.putExtra("type", GOODS_TYPE);
					String item_eid4 = mExchangeFragmentListItem.getEid();
					if (!TextUtils.isEmpty(item_eid4)) {
						int eid = Integer.parseInt(item_eid4);
						intent4.putExtra("eid", eid);
					}
					intent4.putExtra("isCanShop", true);
					startActivity(intent4);
					break;
				default:
					break;
				}
				// Any positive jump type is reported when the slot has an eid, including types
				// that open no screen; both callbacks ignore the outcome.
				String item_eid5 = mExchangeFragmentListItem.getEid();
				if (!TextUtils.isEmpty(item_eid5)) {
					int eid = Integer.parseInt(item_eid5);
					serverImpl.onAdClick(mExchangeFragmentListItem.getId(), eid, mExchangeFragmentListItem.getUid(), settings.getUid(), new ServerCallbackListener<JSONObject>() {

						@Override
						public void onSuccess(JSONObject data) {
						}

						@Override
						public void onFailure(String message) {
						}
					});
				}
			}
			break;
		default:
			// Positions past 2, other than 8, 14, 20, ..., are product rows; positions 0 and 1 come
			// before the adapter and are ignored.
			if(position > 2 && (position - 2) % 6 != 0){
				ExchangeFragmentListItem mExchangeFragmentListItem2 = mExchangeFragmentListAdapter.getItem(position - 2);
				// Product slots carry the product's own type, so coupons (15) and goods (16) both
				// open the same detail screen with that type.
				Intent intent4 = new Intent(context, LocalGoodsDetailActivity.class);
				intent4.putExtra("id", mExchangeFragmentListItem2.getId());
				intent4.putExtra("type", mExchangeFragmentListItem2.getType());
				intent4.putExtra("eid", mExchangeFragmentListItem2.getEid());
				intent4.putExtra("isCanShop", true);
				startActivity(intent4);
			}
			break;
		}
	}
	
	/**
	 * View holder for one header tile plus the product it shows; the new-product listener sets pid
	 * to -1 and eid to empty on tiles with no product, and onClick ignores those tiles.
	 */
	private class NewProductViewBean {
		private int pid;
		private String eid;

		private View ll_item;
		private SimpleDraweeView sdv_pic;
		private TextView tv_name;
		private TextView tv_coin;
	}
	
	/**
	 * Fills the five header tiles with one page of new products and moves start. All tiles are
	 * cleared first, so a short page leaves the remaining tiles blank. A full page of 5 moves
	 * start forward by 5, and a shorter page sends it back to 1. For example, pages 1-5 and 6-10
	 * are full, then a page of 3 at 11 resets start to 1.
	 */
	private class ExchangeNewProductListListener implements ServerCallbackListener<ProductList> {

		@Override
		public void onSuccess(ProductList data) {
			if(null != data){
				List<Product> pListJson = data.getpListJson();
				if(null != pListJson && pListJson.size() > 0){
					for(int i=0; i < mNewProductViewBeanList.size(); i++){
						NewProductViewBean mNewProductViewBean = mNewProductViewBeanList.get(i);
						mNewProductViewBean.sdv_pic.setImageURI(Uri.parse(""));
						mNewProductViewBean.tv_name.setText("");
						mNewProductViewBean.tv_coin.setText("");
						mNewProductViewBean.pid = -1;
						mNewProductViewBean.eid = "";
					}
					Product product;
					NewProductViewBean mNewProductViewBean;
					int size = pListJson.size();
					for(int i=0; i < size; i++){
						product = pListJson.get(i);
						mNewProductViewBean = mNewProductViewBeanList.get(i);
						mNewProductViewBean.sdv_pic.setImageURI(Uri.parse(product.getSmallPic()));
						mNewProductViewBean.tv_name.setText(product.getProductName());
						mNewProductViewBean.tv_coin.setText(new StringBuilder(product.getNeedCoin()).append("银元"));
						mNewProductViewBean.pid = product.getPid();
						mNewProductViewBean.eid = product.getEid();
					}
					if(size < 5){
						start = 1;
					} else {
						start += 5;
					}
				} else {
					// An empty later page restarts from 1 and requests again at once; an empty
					// first page stops here.
					if (start != 1) {
						start = 1;
						serverImpl.getExchangeNewProductList(start, start + 4, mExchangeNewProductListListener);
					}
				}
			}
		}

		@Override
		public void onFailure(String message) {
			// A failure shows the server message as a short toast, and the tiles keep their
			// previous content.
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Writes the goods list into the adapter in the slot pattern, with a non-product item before
	 * every group of five products. Product i goes to index i + j, where j counts the separators
	 * so far (i/5 + 1). For example, products 0-4 land at 1-5, product 5 lands at 7 after the
	 * separator at 6, and product 10 lands at 13 after the one at 12.
	 */
	private class ExchangeAllGoodsListListener implements ServerCallbackListener<ProductList> {

		@Override
		public void onSuccess(ProductList data) {
			if(null != data){
				List<Product> pListJson = data.getpListJson();
				if(null != pListJson && pListJson.size() > 0){
					ExchangeFragmentListItem mExchangeFragmentListItem;
					Product product;
					// If the ad listeners already built slots, existing items are updated in place
					// and separators are added only where missing; otherwise everything is
					// appended in order.
					if(mExchangeFragmentListAdapter.getCount() > 0){
						int j = 0;
						for (int i = 0; i < pListJson.size(); i++) {
							if(i % 5 == 0){
								// At each group start, the item at the separator index is reused
								// if present, or a new non-product item is appended there; j then
								// counts it.
								mExchangeFragmentListItem = i + j < mExchangeFragmentListAdapter.getCount() ? mExchangeFragmentListAdapter.getItem(i + j) : null;
								if(null == mExchangeFragmentListItem) {
									mExchangeFragmentListItem = new ExchangeFragmentListItem();
									mExchangeFragmentListItem.setItem(false);
									mExchangeFragmentListAdapter.addExchangeFragmentListItem(mExchangeFragmentListItem);
								}
								j++;
							}
							product = pListJson.get(i);
							// the adapter count is read each time, since items may be appended in this loop
							if(i + j < mExchangeFragmentListAdapter.getCount()) {
								mExchangeFragmentListItem = mExchangeFragmentListAdapter.getItem(i + j);
								mExchangeFragmentListItem.setPic(product.getSmallPic());
								mExchangeFragmentListItem.setTitle(product.getEnterName());
								mExchangeFragmentListItem.setType(product.getType());
								mExchangeFragmentListItem.setId(product.getId());
								mExchangeFragmentListItem.setEid(product.getEid());
								
								// Type 15 is shown as a coupon, with the product title as its
								// text. Type 16 shows the market price and exchange count. For
								// other types, the slot keeps its earlier coupon flag and text.
								switch (product.getType()) {
								case 15:
									mExchangeFragmentListItem.setCoupon(true);
									mExchangeFragmentListItem.setContent(product.getTitle());
									break;
								case 16:
									mExchangeFragmentListItem.setCoupon(false);
									mExchangeFragmentListItem.setContent(new StringBuilder().append("市场价：￥").append(product.getMarketPrice()).append(" 可兑换：").append(product.getExchangeCounts()).toString());
									break;
								default:
									break;
								}
								
								
								mExchangeFragmentListItem.setCoin(product.getNeedCoin());
								// Star arrives as a string; a non-numeric value makes
								// Float.parseFloat throw out of the loop, so notifyDataSetChanged
								// is not reached.
								mExchangeFragmentListItem.setStar(Float.parseFloat(product.getStar()));
							}else{
								mExchangeFragmentListAdapter.addExchangeFragmentListItem(newExchangeFragmentListItem(product));
							}
						}
					}else{
						for (int i = 0; i < pListJson.size(); i++) {
							if(i % 5 == 0){
								mExchangeFragmentListItem = new ExchangeFragmentListItem();
								mExchangeFragmentListItem.setItem(false);
								mExchangeFragmentListAdapter.addExchangeFragmentListItem(mExchangeFragmentListItem);
							}
							mExchangeFragmentListAdapter.addExchangeFragmentListItem(newExchangeFragmentListItem(pListJson.get(i)));
						}
					}
					
					mExchangeFragmentListAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onFailure(String message) {
		}
		
		/**
		 * Builds a new product item for slots past the current count, with the same field mapping
		 * as the in-place update; the coupon flag is set only for type 15.
		 */
		private ExchangeFragmentListItem newExchangeFragmentListItem(Product product){
			ExchangeFragmentListItem mExchangeFragmentListItem = new ExchangeFragmentListItem();
			mExchangeFragmentListItem.setItem(true);
			mExchangeFragmentListItem.setCoupon(false);
			mExchangeFragmentListItem.setPic(product.getSmallPic());
			mExchangeFragmentListItem.setTitle(product.getEnterName());
			
			mExchangeFragmentListItem.setType(product.getType());
			mExchangeFragmentListItem.setId(product.getId());
			mExchangeFragmentListItem.setEid(product.getEid());
			
			switch (product.getType()) {
			case 15:
				mExchangeFragmentListItem.setCoupon(true);
				mExchangeFragmentListItem.setContent(product.getTitle());
				break;
			case 16:
				mExchangeFragmentListItem.setContent(new StringBuilder().append("市场价：￥").append(product.getMarketPrice()).append(" 可兑换：").append(product.getExchangeCounts()).toString());
				break;
			default:
				break;
			}
			
			
			mExchangeFragmentListItem.setCoin(product.getNeedCoin());
			mExchangeFragmentListItem.setStar(Float.parseFloat(product.getStar()));
			return mExchangeFragmentListItem;
		}
		
	}
	
	private class ExchangeHotProductListListener implements ServerCallbackListener<ProductList> {

		@Override
		public void onSuccess(ProductList data) {
			if(null != data){
				List<Product> pListJson = data.getpListJson();
				if(null != pListJson && pListJson.size() > 0){
					// a refresh replaces the strip instead of adding to it
					mExchangeFragmentHotProductListAdapter.setList(new ArrayList<Product>());
					// Products are added in response order, so strip index i is pListJson.get(i);
					// a null or empty response leaves the previous strip.
					for (int i = 0; i < pListJson.size(); i++) {
						mExchangeFragmentHotProductListAdapter.addProduct(pListJson.get(i));
					}
					mExchangeFragmentHotProductListAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onFailure(String message) {
		}
		
	}
	
	private class HorizontalListViewOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Hot strip clicks open goods detail with the product's pid as the id and the fixed
			// goods type.
			Product product = mExchangeFragmentHotProductListAdapter.getItem(position);
			Intent intent = new Intent(context, LocalGoodsDetailActivity.class);
			intent.putExtra("id", product.getPid());
			intent.putExtra("type", GOODS_TYPE);
			intent.putExtra("eid", product.getEid());
			intent.putExtra("isCanShop", true);
			startActivity(intent);
		}

	}
	
	private class AdvOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Carousel clicks look up the ad at the same index in homeADList. The jump type is
			// parsed from a string; an empty value does nothing, and only values 1 to 16 are acted
			// on.
			AD ad = homeADList.get(position);
			String jumpTypeText = ad.getJumpType();
			if(!TextUtils.isEmpty(jumpTypeText)) {
				int jumpType = Integer.parseInt(jumpTypeText);
				// Types 1 and 2 need an eid, 3 opens the web screen with the description, and 15
				// and 16 need an advId, which is used as the detail id. Other values in range open
				// nothing but are still reported.
				if(jumpType > 0 && jumpType < 17){
					switch (jumpType) {
					case 1:
						String item_eid = ad.getEid();
						if (!TextUtils.isEmpty(item_eid)) {
							Intent intent = new Intent(context, StoreIndexDetailActivity.class);
							intent.putExtra("eid", Integer.parseInt(item_eid));
							startActivity(intent);
						}
						break;
					case 2:
						String item_eid2 = ad.getEid();
						if (!TextUtils.isEmpty(item_eid2)) {
							Intent intent = new Intent(context, AnswerListActivity.class);
							intent.putExtra("eid", Integer.parseInt(item_eid2));
							startActivity(intent);
						}
						break;
					case 3:
						Intent intent2 = new Intent(context, StaticWebActivity.class);
						intent2.putExtra("goto", StaticWebActivity.AD_URL);
						intent2.putExtra("adv", ad.getDescrib());
						startActivity(intent2);
						break;
					case 15://代金劵
						String item_advId = ad.getAdvId();
						if (!TextUtils.isEmpty(item_advId)) {
							Intent intent5 = new Intent(context, LocalGoodsDetailActivity.class);
							intent5.putExtra("id", Integer.parseInt(item_advId));
							intent5.putExtra("type", 15);
							String item_eid3 = ad.getEid();
							if (!TextUtils.isEmpty(item_eid3)) {
								int eid = Integer.parseInt(item_eid3);
								intent5.putExtra("eid", eid);
							}
							intent5.putExtra("isCanShop", true);
							startActivity(intent5);
						}
						break;
					case 16://商品
						String item_advId3 = ad.getAdvId();
						if (!TextUtils.isEmpty(item_advId3)) {
							Intent intent6 = new Intent(context, LocalGoodsDetailActivity.class);
							intent6.putExtra("id", Integer.parseInt(item_advId3));
							intent6.putExtra("type", GOODS_TYPE);
							String item_eid4 = ad.getEid();
							if (!TextUtils.isEmpty(item_eid4)) {
								int eid = Integer.parseInt(item_eid4);
								intent6.putExtra("eid", eid);
							}
							intent6.putExtra("isCanShop", true);
							startActivity(intent6);
						}
						break;
					default:
						break;
					}
					//广告跳转计数+1
					String eid = ad.getEid();
					String advId = ad.getAdvId();
					// The report needs both advId and eid, and it is sent whether or not a screen
					// was opened.
					if(!TextUtils.isEmpty(advId) && !TextUtils.isEmpty(eid)){
						serverImpl.onAdClick(Integer.parseInt(advId), Integer.parseInt(eid), ad.getUid(), settings.getUid(), new ServerCallbackListener<JSONObject>() {

							@Override
							public void onSuccess(JSONObject data) {
							}

							@Override
							public void onFailure(String message) {
							}
						});
					}
				}
			}
		}

	}
	
	/**
	 * Shows the saved city on both labels and restarts location. The mParentView check keeps it
	 * from running before onCreateView has created settings and the location client alongside the
	 * view. A saved city stays on the labels, because the location listener writes only when none
	 * is saved.
	 */
	public void changeCity(){
		if (mParentView != null) {
			if(mLocationClient.isStarted()){
				mLocationClient.stop();
			}
			String userCity = settings.getUserInfo("userCity");
			if(!TextUtils.isEmpty(userCity)){
				tv_city_light.setText(userCity);
				tv_city_dark.setText(userCity);
			}
			mLocationClient.start();
		}
	}
	
	
	
	/**
	 * Creates the location client and registers the listener; it must run before initLocation,
	 * which sets options on this client.
	 */
	private void baiduLocation() {
		// 定位初始化
		mLocationClient = new LocationClient(context);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
	}
	
	private class MyLocationListener implements BDLocationListener{

		/**
		 * GPS and network fixes supply the located city, and any other result type falls back to a
		 * fixed city string. In both cases, the labels and settings change only when no city is
		 * saved, and the client is stopped after handling the result.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			switch (location.getLocType()) {
			case BDLocation.TypeGpsLocation:// GPS定位结果
			case BDLocation.TypeNetWorkLocation:// 网络定位结果
				city = location.getCity();
				if(TextUtils.isEmpty(settings.getUserInfo("userCity"))){
					tv_city_dark.setText(city);
					tv_city_light.setText(city);
					settings.modifyUserInfo("userCity", city);
				}
				
				break;
			default:
				if(TextUtils.isEmpty(settings.getUserInfo("userCity"))){
					tv_city_dark.setText("汕头市");
					tv_city_light.setText("汕头市");
					settings.modifyUserInfo("userCity", "汕头市");
				}
				break;
			}
			mLocationClient.stop();
		}

	}
	
	private void initLocation() {
		// Options for continuous high-accuracy location at a 1000 ms interval; address lookup is
		// enabled, which the listener's getCity() reads.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式：高精度
		option.setCoorType("gcj02");// 设置返回的定位结果坐标系
		int span = 1000;
		option.setScanSpan(span);// 设置发起连续定位请求的间隔
		option.setIsNeedAddress(true);// 设置需要地址信息
		option.setOpenGps(true);// 设置使用gps
		option.setLocationNotify(true);// 设置gps有效时输出GPS结果
		option.setIgnoreKillProcess(false);// 设置stop时不忽略杀死定位进程
		option.setEnableSimulateGps(false);// 设置是否需要gps仿真结果
		// 设置是否需要位置描述
		option.setIsNeedLocationDescribe(true);
		// 设置是否需要周边poi的信息
		option.setIsNeedLocationPoiList(true);
		mLocationClient.setLocOption(option);
	}
	
	/**
	 * Page tracking starts here and ends in onPause; both calls use this class's name, so they
	 * pair up.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}
	
}
