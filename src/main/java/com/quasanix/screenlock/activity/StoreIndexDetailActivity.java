/*
 * Shows one store's detail page. onCreate reads the store id from the launching intent, nests two
 * inflated headers inside a pull-to-refresh list, and loadData fires four server requests whose
 * callback inner classes fill those views as each reply arrives. The outer header holds the
 * banner, logo, name, rating and an all/new/hot tab group; the "all" tab's list carries a second
 * header with a carousel, intro text and a two-tab group. The fields index and index_second record
 * the tab chosen in each group, so a late callback shows its grid or empty message only if its tab
 * is current. Recommended and coin goods are requested only after the detail call succeeds.
 */
package com.quasanix.screenlock.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.AdViewPagerAdapter;
import com.quasanix.screenlock.adapter.ProductOrCouponDetailActivityMyGridViewAdapter;
import com.quasanix.screenlock.adapter.ShopDetailActivityNewGoodsMyListViewAdapter;
import com.quasanix.screenlock.bean.Product;
import com.quasanix.screenlock.bean.ProductList;
import com.quasanix.screenlock.bean.SearchResultList;
import com.quasanix.screenlock.bean.Shop;
import com.quasanix.screenlock.bean.SimpleResult;
import com.quasanix.screenlock.bean.Store;
import com.quasanix.screenlock.bean.StoreNewGoods;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.util.share.ShareUtils;
import com.quasanix.screenlock.widget.AdViewPager;
import com.quasanix.screenlock.widget.MyGridView;
import com.quasanix.screenlock.widget.MyListView;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One activity object acts as the listener for the scroll, pull-refresh, both radio groups and
 * every click, telling the sources apart by view id.
 */
public class StoreIndexDetailActivity extends BaseActivity implements AbsListView.OnScrollListener, XListView.IXListViewListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private SimpleDraweeView sdv_banner, sdv_logo;
	private TextView tv_name, tv_fav, tv_favorites, tv_empty_second, tv_empty, tv_post_content;
	private RatingBar rb_star;
	private RadioGroup main_exchange_tab, main_exchange_tab_second;
	private RadioButton exchange_tab_1, exchange_tab_2, exchange_tab_3, exchange_tab_1_second;
	private View ll_v_line, ll_footer, tab_underLine;
	private MyListView mlv_all, mlv_new;

	private View tab_underLine_second;
	private MyGridView mgv_all, mgv_coin, mgv_hot;

	private AdViewPager mAdViewPager;
	/**
	 * Number of carousel images in the last detail reply that had any.
	 */
	private int page;

	private XListView xListView;

	private Intent intent;
	/**
	 * Store id from the "eid" extra, or -1 when the extra is absent; it is sent with every store
	 * request and forwarded to the comment and goods screens.
	 */
	private int eid;
	/**
	 * Set true when the favourites list contains eid, and flipped by each successful add or
	 * delete; it decides which request a favourite click sends.
	 */
	private boolean isShopFavorites;
	private String logo;

	/**
	 * Fixed at 20 in onCreate and passed as the "type" extra to CommentActivity.
	 */
	private int type;

	private DetailListener mDetailListener;
	private AddShopFavoritesListener mAddShopFavoritesListener;
	private DelShopFavoritesListener mDelShopFavoritesListener;
	private ShopFavoritesListener mShopFavoritesListener;
	private ShopRecommendGoodsListener mShopRecommendGoodsListener;
	private ShopCoinGoodsListener mShopCoinGoodsListener;
	private ShopNewGoodsListener mShopNewGoodsListener;
	private ShopHotGoodsListener mShopHotGoodsListener;
	private AdViewPagerAdapter mAdViewPagerAdapter;

	private List<Product> recommendList, coinList, hotList;
	private List<StoreNewGoods> newList;

	private ProductOrCouponDetailActivityMyGridViewAdapter mRecommendGoodsAdapter, mCoinGoodsAdapter, mHotGoodsAdapter;

	/**
	 * Selected tab in each group: index is 0..2 for all/new/hot, and index_second is 0..1 for
	 * recommended/coin. Both start at 0, matching the buttons checked in initView.
	 */
	private int index, index_second;

	private String banner;
	private String tel;

	private ShareUtils mShareUtils;
	private String uid;

	private View mHeaderView, mHeaderViewSecond;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only DetailListener dismisses this dialog, on success or failure, so it stays up until
		// the detail reply arrives.
		showPD();
		setContentView(R.layout.activity_shop_index_detail);

		intent = getIntent();
		type = 20;

		eid = intent.getIntExtra("eid", -1);

		Settings settings = new Settings(context);
		uid = settings.getUid();

		mShareUtils = new ShareUtils(this);
		mShareUtils.setShareType(new short[] { 0, 2, 5, 1, 3, 4 });

		// Each listener is created once and reused by every refresh, so repeated loads write to
		// the same fields and views.
		mDetailListener = new DetailListener();
		mShopFavoritesListener = new ShopFavoritesListener();
		mShopRecommendGoodsListener = new ShopRecommendGoodsListener();
		mShopCoinGoodsListener = new ShopCoinGoodsListener();
		mShopNewGoodsListener = new ShopNewGoodsListener();
		mShopHotGoodsListener = new ShopHotGoodsListener();
		mAddShopFavoritesListener = new AddShopFavoritesListener();
		mDelShopFavoritesListener = new DelShopFavoritesListener();

		// initView must run before loadData, because the callbacks write into the views it looks
		// up.
		initView();
		loadData();
	}

	private void initView() {
		ll_footer = findViewById(R.id.ll_footer);
		ll_v_line = findViewById(R.id.ll_v_line);
		tv_favorites = (TextView) findViewById(R.id.tv_favorites);
		tv_favorites.setOnClickListener(this);
		findViewById(R.id.tv_comment).setOnClickListener(this);
		findViewById(R.id.tv_favorites).setOnClickListener(this);
		findViewById(R.id.tv_share).setOnClickListener(this);

		// All header sizes come from the screen width. For example, 1080 px gives a 1080x720
		// banner, a 180x180 logo with a 90 px top margin, a 360 px underline for three tabs and a
		// 540 px underline for two.
		int width = getResources().getDisplayMetrics().widthPixels;
		LayoutInflater inflater = getLayoutInflater();
		mHeaderView = inflater.inflate(R.layout.activity_shop_index_detail_header, null);

		sdv_banner = (SimpleDraweeView) mHeaderView.findViewById(R.id.sdv_banner);
		ViewGroup.LayoutParams sdvBannerLayoutParams = sdv_banner.getLayoutParams();
		sdvBannerLayoutParams.width = width;
		sdvBannerLayoutParams.height = width * 2 / 3;
		sdv_banner.setLayoutParams(sdvBannerLayoutParams);

		sdv_logo = (SimpleDraweeView) mHeaderView.findViewById(R.id.sdv_logo);
		RelativeLayout.LayoutParams sdvLogoLayoutParams = (RelativeLayout.LayoutParams) sdv_logo.getLayoutParams();
		sdvLogoLayoutParams.setMargins(0, width / 12, 0, 0);
		sdvLogoLayoutParams.width = width / 6;
		sdvLogoLayoutParams.height = width / 6;
		sdv_logo.setLayoutParams(sdvLogoLayoutParams);

		tv_fav = (TextView) mHeaderView.findViewById(R.id.tv_fav);
		tv_fav.setOnClickListener(this);

		tv_name = (TextView) mHeaderView.findViewById(R.id.tv_name);
		rb_star = (RatingBar) mHeaderView.findViewById(R.id.rb_star);
		mHeaderView.findViewById(R.id.iv_back).setOnClickListener(this);
		mHeaderView.findViewById(R.id.iv_share).setOnClickListener(this);
		mHeaderView.findViewById(R.id.tv_call).setOnClickListener(this);

		main_exchange_tab = (RadioGroup) mHeaderView.findViewById(R.id.main_exchange_tab);
		exchange_tab_1 = (RadioButton) main_exchange_tab.findViewById(R.id.exchange_tab_1);
		exchange_tab_2 = (RadioButton) main_exchange_tab.findViewById(R.id.exchange_tab_2);
		exchange_tab_3 = (RadioButton) main_exchange_tab.findViewById(R.id.exchange_tab_3);
		tab_underLine = mHeaderView.findViewById(R.id.tab_underLine);
		ViewGroup.LayoutParams tab_underLine_params = tab_underLine.getLayoutParams();
		tab_underLine_params.width = width / 3;
		tab_underLine.setLayoutParams(tab_underLine_params);
		// The first tab is checked before the listener is attached, so no onCheckedChanged call or
		// underline animation runs at startup.
		exchange_tab_1.setChecked(true);
		main_exchange_tab.setOnCheckedChangeListener(this);

		mlv_all = (MyListView) mHeaderView.findViewById(R.id.mlv_all);
		mlv_new = (MyListView) mHeaderView.findViewById(R.id.mlv_new);
		mgv_hot = (MyGridView) mHeaderView.findViewById(R.id.mgv_hot);
		tv_empty = (TextView) mHeaderView.findViewById(R.id.tv_empty);

		xListView = (XListView) findViewById(R.id.xlv_shop_index_detail);
		xListView.setPullRefreshEnable(true);
		// Load-more is off, so only pull-to-refresh, through onRefresh, reloads data.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setOnScrollListener(this);
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
		// The header is added before setAdapter, which ListView requires on older platform
		// versions. The null adapter still lets the header and footer show.
		xListView.addHeaderView(mHeaderView);
		xListView.setAdapter(null);
		xListView.addFooterView(inflater.inflate(R.layout.activity_shop_index_detail_footer, null));

		// This header goes into mlv_all, so the carousel, intro and recommended/coin tabs are
		// visible only while the "all" tab shows mlv_all.
		mHeaderViewSecond = inflater.inflate(R.layout.activity_shop_index_all_detail_header, null);

		mAdViewPager = (AdViewPager) mHeaderViewSecond.findViewById(R.id.mAdViewPager);
		// The view uses this width-to-height ratio to size the carousel.
		mAdViewPager.setWidthHeightRatio(2.0769231f);

		tv_post_content = (TextView) mHeaderViewSecond.findViewById(R.id.tv_post_content);

		main_exchange_tab_second = (RadioGroup) mHeaderViewSecond.findViewById(R.id.main_exchange_tab_second);
		exchange_tab_1_second = (RadioButton) main_exchange_tab_second.findViewById(R.id.exchange_tab_1_second);
		tab_underLine_second = mHeaderViewSecond.findViewById(R.id.tab_underLine_second);
		ViewGroup.LayoutParams tab_underLine_second_params = tab_underLine_second.getLayoutParams();
		tab_underLine_second_params.width = width / 2;
		tab_underLine_second.setLayoutParams(tab_underLine_second_params);
		exchange_tab_1_second.setChecked(true);
		main_exchange_tab_second.setOnCheckedChangeListener(this);

		mgv_all = (MyGridView) mHeaderViewSecond.findViewById(R.id.mgv_all);
		mgv_coin = (MyGridView) mHeaderViewSecond.findViewById(R.id.mgv_coin);
		tv_empty_second = (TextView) mHeaderViewSecond.findViewById(R.id.tv_empty_second);

		mlv_all.addHeaderView(mHeaderViewSecond);
		mlv_all.setAdapter(null);
	}

	/**
	 * The four requests run independently and can finish in any order, which is why each callback
	 * checks the current tab before changing visibility.
	 */
	private void loadData() {
		serverImpl.getStoreIndexDetail(eid, uid, mDetailListener);
		serverImpl.getShopFavoritesList(uid, mShopFavoritesListener);
		serverImpl.getShopNewGoods(eid, mShopNewGoodsListener);
		serverImpl.getShopHotGoods(eid, mShopHotGoodsListener);
	}

	@Override
	public void onRefresh() {
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
		loadData();
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Both radio groups call this method, and the checked id tells them apart. The first three
	 * cases show one of mlv_all, mlv_new or mgv_hot; the last two switch the grids inside
	 * mlv_all's header.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.exchange_tab_1:
			index = 0;
			// Tab 1 always shows mlv_all with no empty check, because that list carries the second
			// header.
			mlv_all.setVisibility(View.VISIBLE);
			tv_empty.setVisibility(View.GONE);
			mlv_new.setVisibility(View.GONE);
			mgv_hot.setVisibility(View.GONE);

			moveUnderLine(group, checkedId);
			break;
		case R.id.exchange_tab_2:
			index = 1;
			// The list is whatever the last callback stored. If the request is still pending, the
			// empty message shows now, and the callback swaps it for the list later because index
			// is already 1.
			if (newList != null && newList.size() > 0) {
				mlv_new.setVisibility(View.VISIBLE);
				tv_empty.setVisibility(View.GONE);
			} else {
				tv_empty.setText("没有新上架商品噢");
				tv_empty.setVisibility(View.VISIBLE);
			}
			mlv_all.setVisibility(View.GONE);
			mgv_hot.setVisibility(View.GONE);

			moveUnderLine(group, checkedId);
			break;
		case R.id.exchange_tab_3:
			index = 2;
			if (hotList != null && hotList.size() > 0) {
				mgv_hot.setVisibility(View.VISIBLE);
				tv_empty.setVisibility(View.GONE);
			} else {
				tv_empty.setText("没有热销商品噢");
				tv_empty.setVisibility(View.VISIBLE);
			}
			mlv_all.setVisibility(View.GONE);
			mlv_new.setVisibility(View.GONE);

			moveUnderLine(group, checkedId);
			break;
		case R.id.exchange_tab_1_second:
			index_second = 0;
			// Same pattern for the inner group, using tv_empty_second and the recommended list
			// filled by ShopRecommendGoodsListener.
			if (recommendList != null && recommendList.size() > 0) {
				mgv_all.setVisibility(View.VISIBLE);
				tv_empty_second.setVisibility(View.GONE);
			} else {
				tv_empty_second.setText("没有推荐商品噢");
				tv_empty_second.setVisibility(View.VISIBLE);
			}
			mgv_coin.setVisibility(View.GONE);

			moveUnderLineSecond(group, checkedId);
			break;
		case R.id.exchange_tab_2_second:
			index_second = 1;
			if (coinList != null && coinList.size() > 0) {
				mgv_coin.setVisibility(View.VISIBLE);
				tv_empty_second.setVisibility(View.GONE);
			} else {
				tv_empty_second.setText("没有银元商品噢");
				tv_empty_second.setVisibility(View.VISIBLE);
			}
			mgv_all.setVisibility(View.GONE);

			moveUnderLineSecond(group, checkedId);
			break;
		}
	}

	/**
	 * The underline's tag holds the button checked before. The animation runs from that button's
	 * left edge to the new one's. If the three buttons split a 1080 px width equally, going from
	 * tab 1 to tab 3 animates from 0 to 720.
	 */
	private void moveUnderLine(RadioGroup group, int checkedId) {
		View tag = (View) tab_underLine.getTag();
		int i = 0;
		// With no tag yet, no tab has been animated, so the start is 0, the first tab's position.
		if (tag == null) {
			i = 0;
		} else {
			i = tag.getLeft();
		}
		tag = group.findViewById(checkedId);
		int toXDelta = tag.getLeft();
		tab_underLine.setTag(tag);
		TranslateAnimation animation = new TranslateAnimation(i, toXDelta, 0, 0);
		animation.setDuration(300);
		// A TranslateAnimation does not move the view's layout position, so fill-after is what
		// keeps the underline under the new tab.
		animation.setFillAfter(true);
		tab_underLine.startAnimation(animation);
	}

	/**
	 * Mirror of moveUnderLine for the two-tab inner group. With a 1080 px width split into two
	 * equal buttons, switching to the second tab animates from 0 to 540.
	 */
	private void moveUnderLineSecond(RadioGroup group, int checkedId) {
		View tag = (View) tab_underLine_second.getTag();
		int i = 0;
		if (tag == null) {
			i = 0;
		} else {
			i = tag.getLeft();
		}
		tag = group.findViewById(checkedId);
		int toXDelta = tag.getLeft();
		tab_underLine_second.setTag(tag);
		TranslateAnimation animation = new TranslateAnimation(i, toXDelta, 0, 0);
		animation.setDuration(300);
		animation.setFillAfter(true);
		tab_underLine_second.startAnimation(animation);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_share:
		case R.id.tv_share:
			mShareUtils.showShare();
			break;
		case R.id.tv_favorites:
		case R.id.tv_fav:
			// Both favourite buttons are disabled until a reply, so repeated taps cannot send
			// overlapping add or delete requests. Each listener re-enables them in both its
			// success and failure paths.
			tv_fav.setClickable(false);
			tv_favorites.setClickable(false);
			if (isShopFavorites) {
				serverImpl.delShopFavorites(eid, uid, mDelShopFavoritesListener);
			} else {
				serverImpl.addShopFavorites(eid, uid, mAddShopFavoritesListener);
			}
			break;
		case R.id.tv_comment:
		case R.id.tv_comment_more:
			// CommentActivity receives the fixed type and this store's id.
			Intent intent = new Intent(context, CommentActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("id", eid);
			startActivity(intent);
			break;
		case R.id.tv_call:
			// tel stays null until a detail reply sets it, so a tap before then shows the toast.
			if(TextUtils.isEmpty(tel)){
				Toast.makeText(context, "没有商家电话，无法联系商家", Toast.LENGTH_SHORT).show();
			}else{
				// ACTION_DIAL only opens the dialer with the number filled in; it does not place
				// the call.
				Intent intent1 = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + tel);
				intent1.setData(data);
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent1);
			}
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Shows ll_v_line and ll_footer once list position 1 has scrolled partly above the top, or
	 * once any later position is first visible. For example, position 1 with top -10 shows them,
	 * and top 0 hides them. Position 0 also hides them.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int position = view.getFirstVisiblePosition();
		if (position == 1) {
			// Child 0 is the first visible row, which is position 1 in this branch.
			View v = view.getChildAt(0);
			int top = v.getTop();
			if (top < 0) {
				ll_v_line.setVisibility(View.VISIBLE);
				ll_footer.setVisibility(View.VISIBLE);
			} else {
				ll_v_line.setVisibility(View.GONE);
				ll_footer.setVisibility(View.GONE);
			}
		} else if (position > 1) {
			ll_v_line.setVisibility(View.VISIBLE);
			ll_footer.setVisibility(View.VISIBLE);
		} else {
			ll_v_line.setVisibility(View.GONE);
			ll_footer.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the outer header, the carousel, the intro and the share content from the store detail,
	 * then starts the two inner-grid requests.
	 */
	private class DetailListener implements ServerCallbackListener<Store> {

		@Override
		public void onSuccess(Store data) {
			// The spinner and progress dialog are cleared before the null check, so a null reply
			// still ends loading but leaves the views as they were.
			xListView.stopRefresh();
			dismissPD();
			if (null != data) {

				banner = data.getBanner();
				logo = data.getLogo();
				if (!TextUtils.isEmpty(logo)) {
					sdv_logo.setImageURI(Uri.parse(logo));
				}

				// The list is copied into an array for handleAdImgUrl. The adapter is replaced
				// only when images exist, so a refresh with none keeps the old carousel.
				List<String> picList = data.getCarouselPicArray();
				if (picList != null && picList.size() > 0) {
					page = picList.size();

					String[] img = new String[page];
					for (int i = 0; i < page; i++) {
						img[i] = picList.get(i);
					}
					mAdViewPagerAdapter = new AdViewPagerAdapter(mAdViewPager.handleAdImgUrl(img), context);
					mAdViewPager.setAdapter(mAdViewPagerAdapter);
				}

				// These requests depend on this reply, so they run again on every successful
				// refresh.
				serverImpl.getShopRecommendGoods(eid, mShopRecommendGoodsListener);
				serverImpl.getShopCoinGoods(eid, mShopCoinGoodsListener);

				tv_name.setText(data.getEnterpriseName());
				rb_star.setRating(Float.parseFloat(data.getStar()));

				// Each tab label is a count from the reply on one line and a caption on the next.
				exchange_tab_1.setText(data.getAllCount() + "\n全部商品");
				exchange_tab_2.setText(data.getEveryCount() + "\n新品上架");
				exchange_tab_3.setText(data.getHotCount() + "\n热销");

				tv_post_content.setText(data.getIntro());

				// Saved for the tv_call handler in onClick.
				tel = data.getTel();
				mShareUtils.setShareContent(data.getLogo(), data.getEnterpriseName(), data.getIntro(), data.getUrl());

			}
		}

		@Override
		public void onFailure(String message) {
			// A failed detail load closes the screen and shows the server message as a toast.
			dismissPD();
			finish();
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * A non-null reply switches both buttons to the favourited icon, colour and text. Any reply,
	 * null or not, and any failure re-enables them.
	 */
	private class AddShopFavoritesListener implements ServerCallbackListener<SimpleResult> {

		@Override
		public void onSuccess(SimpleResult data) {
			if (null != data) {
				BitmapDrawable draw = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_favorite_pressed);
				draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
				tv_favorites.setCompoundDrawables(null, draw, null, null);
				tv_favorites.setTextColor(0xfff84e4e);

				BitmapDrawable draw1 = (BitmapDrawable) getResources().getDrawable(R.drawable.tv_fav_cancel);
				draw1.setBounds(0, 0, draw1.getMinimumWidth(), draw1.getMinimumHeight());
				tv_fav.setCompoundDrawables(draw1, null, null, null);
				tv_fav.setText("取消收藏");

				// The flag is toggled, not set to true, which relies on it having been false when
				// the add was sent.
				isShopFavorites = !isShopFavorites;
			}
			tv_fav.setClickable(true);
			tv_favorites.setClickable(true);
		}

		@Override
		public void onFailure(String message) {
			tv_favorites.setClickable(true);
			tv_fav.setClickable(true);
		}

	}

	/**
	 * Mirror of AddShopFavoritesListener that restores the unfavourited icon, colour and text.
	 */
	private class DelShopFavoritesListener implements ServerCallbackListener<SimpleResult> {

		@Override
		public void onSuccess(SimpleResult data) {
			if (null != data) {
				BitmapDrawable draw = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_favorite_normal);
				draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
				tv_favorites.setCompoundDrawables(null, draw, null, null);
				tv_favorites.setTextColor(0xff626670);

				BitmapDrawable draw1 = (BitmapDrawable) getResources().getDrawable(R.drawable.tv_fav_ok);
				draw1.setBounds(0, 0, draw1.getMinimumWidth(), draw1.getMinimumHeight());
				tv_fav.setCompoundDrawables(draw1, null, null, null);
				tv_fav.setText("收藏店铺");

				isShopFavorites = !isShopFavorites;
			}
			tv_favorites.setClickable(true);
			tv_fav.setClickable(true);
		}

		@Override
		public void onFailure(String message) {
			tv_favorites.setClickable(true);
			tv_fav.setClickable(true);
		}

	}

	/**
	 * Scans the user's favourite shops for eid. The first match applies the favourited look, sets
	 * the flag and returns. With no match the views and flag are left as they were.
	 */
	private class ShopFavoritesListener implements ServerCallbackListener<SearchResultList> {

		@Override
		public void onSuccess(SearchResultList data) {
			if (null != data) {
				List<Shop> mSearchResultList = data.getShopList();
				if (mSearchResultList != null && mSearchResultList.size() > 0) {
					for (short i = 0; i < mSearchResultList.size(); i++) {
						if (eid == mSearchResultList.get(i).getEid()) {
							BitmapDrawable draw = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_favorite_pressed);
							draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
							tv_favorites.setCompoundDrawables(null, draw, null, null);
							tv_favorites.setTextColor(0xfff84e4e);

							BitmapDrawable draw1 = (BitmapDrawable) getResources().getDrawable(R.drawable.tv_fav_cancel);
							draw1.setBounds(0, 0, draw1.getMinimumWidth(), draw1.getMinimumHeight());
							tv_fav.setCompoundDrawables(draw1, null, null, null);
							tv_fav.setText("取消收藏");

							isShopFavorites = true;
							return;
						}
					}
				}
			}
		}

		@Override
		public void onFailure(String message) {

		}

	}

	/**
	 * Stores the recommended list and binds it to mgv_all. The grid or the empty message becomes
	 * visible only when the inner group's first tab is selected.
	 */
	private class ShopRecommendGoodsListener implements ServerCallbackListener<ProductList> {

		@Override
		public void onSuccess(ProductList data) {
			if (null != data) {
				recommendList = data.getProductList();

				if (recommendList != null && recommendList.size() > 0) {
					mRecommendGoodsAdapter = new ProductOrCouponDetailActivityMyGridViewAdapter(context);
					mRecommendGoodsAdapter.setList(recommendList);
					mgv_all.setAdapter(mRecommendGoodsAdapter);
					mgv_all.setOnItemClickListener(new AllOnItemClickListener());

					if (index_second == 0) {
						mgv_all.setVisibility(View.VISIBLE);
						tv_empty_second.setVisibility(View.GONE);
					}
				} else {
					// An empty list hides the grid even when its tab is not selected, so switching
					// to that tab later finds it hidden.
					mgv_all.setVisibility(View.GONE);
					if (index_second == 0) {
						tv_empty_second.setText("没有推荐商品噢");
						tv_empty_second.setVisibility(View.VISIBLE);
					}
				}

			}
		}

		@Override
		public void onFailure(String message) {
			if (index_second == 0) {
				tv_empty_second.setText("没有推荐商品噢");
				tv_empty_second.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Opens the goods detail for the tapped item. position indexes recommendList, the list given
	 * to the adapter.
	 */
	private class AllOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Product product = recommendList.get(position);
			Intent intent = new Intent(context, LocalGoodsDetailActivity.class);
			intent.putExtra("id", product.getId());
			intent.putExtra("type", product.getType());
			intent.putExtra("eid", eid);
			startActivity(intent);
		}

	}

	/**
	 * Same flow as the recommended listener, for coinList, mgv_coin and inner tab 1.
	 */
	private class ShopCoinGoodsListener implements ServerCallbackListener<ProductList> {

		@Override
		public void onSuccess(ProductList data) {
			if (null != data) {
				coinList = data.getProductList();

				if (coinList != null && coinList.size() > 0) {
					mCoinGoodsAdapter = new ProductOrCouponDetailActivityMyGridViewAdapter(context);
					mCoinGoodsAdapter.setList(coinList);
					mgv_coin.setAdapter(mCoinGoodsAdapter);
					mgv_coin.setOnItemClickListener(new CoinOnItemClickListener());

					if (index_second == 1) {
						mgv_coin.setVisibility(View.VISIBLE);
						tv_empty_second.setVisibility(View.GONE);
					}
				} else {
					mgv_coin.setVisibility(View.GONE);
					if (index_second == 1) {
						tv_empty_second.setText("没有银元商品噢");
						tv_empty_second.setVisibility(View.VISIBLE);
					}
				}

			}
		}

		@Override
		public void onFailure(String message) {
			if (index_second == 1) {
				tv_empty_second.setText("没有银元商品噢");
				tv_empty_second.setVisibility(View.VISIBLE);
			}
		}

	}

	private class CoinOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Product product = coinList.get(position);
			Intent intent = new Intent(context, LocalGoodsDetailActivity.class);
			intent.putExtra("id", product.getId());
			intent.putExtra("type", product.getType());
			intent.putExtra("eid", eid);
			startActivity(intent);
		}

	}

	/**
	 * Builds up to two dated sections, one for today's products and one for yesterday's, and binds
	 * them to mlv_new.
	 */
	private class ShopNewGoodsListener implements ServerCallbackListener<StoreNewGoods> {

		@Override
		public void onSuccess(StoreNewGoods data) {
			if (null != data) {
				Calendar calendar = Calendar.getInstance();
				// Calendar.MONTH is zero-based, so 1 is added to get the month as shown.
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);

				newList = new ArrayList<StoreNewGoods>();
				List<Product> today = data.getToListJson();
				if (today != null && today.size() > 0) {
					StoreNewGoods mStoreNewGoods = new StoreNewGoods();
					mStoreNewGoods.setData(month + "月" + String.valueOf(day) + "日");
					mStoreNewGoods.setList(today);
					newList.add(mStoreNewGoods);
				}
				List<Product> yesterday = data.getYeListJson();
				if (yesterday != null && yesterday.size() > 0) {
					StoreNewGoods mStoreNewGoods = new StoreNewGoods();
					// On the 1st, yesterday falls in the previous month. Calendar.add moves back
					// one month, rolling the year back from January, and getActualMaximum gives
					// that month's last day. For example, March 1 yields month 2 with 28 or 29
					// days.
					if (day == 1) {
						calendar.add(Calendar.MONTH, -1);
						mStoreNewGoods.setData(calendar.get(Calendar.MONTH) + 1 + "月" + calendar.getActualMaximum(Calendar.DATE) + "日");
					} else {
						mStoreNewGoods.setData(month + "月" + String.valueOf(day - 1) + "日");
					}
					mStoreNewGoods.setList(yesterday);
					newList.add(mStoreNewGoods);
				}

				// newList was just created, so only its size matters here: 0, 1 or 2 sections.
				if (newList != null && newList.size() > 0) {
					ShopDetailActivityNewGoodsMyListViewAdapter mNewGoodsAdapter = new ShopDetailActivityNewGoodsMyListViewAdapter(context);
					mNewGoodsAdapter.setData(newList, eid);
					mlv_new.setAdapter(mNewGoodsAdapter);

					if (index == 1) {
						mlv_new.setVisibility(View.VISIBLE);
						tv_empty.setVisibility(View.GONE);
					}
				} else {
					mlv_new.setVisibility(View.GONE);
					if (index == 1) {
						tv_empty.setText("没有新上架商品噢");
						tv_empty.setVisibility(View.VISIBLE);
					}
				}

			}
		}

		@Override
		public void onFailure(String message) {
			if (index == 1) {
				tv_empty.setText("没有新上架商品噢");
				tv_empty.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Same flow as the recommended listener, for hotList, mgv_hot and outer tab 2, using tv_empty.
	 */
	private class ShopHotGoodsListener implements ServerCallbackListener<ProductList> {

		@Override
		public void onSuccess(ProductList data) {
			if (null != data) {
				hotList = data.getProductList();

				if (hotList != null && hotList.size() > 0) {
					mHotGoodsAdapter = new ProductOrCouponDetailActivityMyGridViewAdapter(context);
					mHotGoodsAdapter.setList(hotList);
					mgv_hot.setAdapter(mHotGoodsAdapter);
					mgv_hot.setOnItemClickListener(new HotOnItemClickListener());

					if (index == 2) {
						mgv_hot.setVisibility(View.VISIBLE);
						tv_empty.setVisibility(View.GONE);
					}
				} else {
					mgv_hot.setVisibility(View.GONE);
					if (index == 2) {
						tv_empty.setText("没有热销商品噢");
						tv_empty.setVisibility(View.VISIBLE);
					}
				}

			}
		}

		@Override
		public void onFailure(String message) {
			if (index == 2) {
				tv_empty.setText("没有热销商品噢");
				tv_empty.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Opens the goods detail for the tapped hot item, passing its id, its type and this store's
	 * eid.
	 */
	private class HotOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Product product = hotList.get(position);
			Intent intent = new Intent(context, LocalGoodsDetailActivity.class);
			intent.putExtra("id", product.getId());
			intent.putExtra("type", product.getType());
			intent.putExtra("eid", eid);
			startActivity(intent);
		}

	}

}
