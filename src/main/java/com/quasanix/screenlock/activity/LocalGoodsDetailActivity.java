/*
 * Shows the detail screen for one coupon or product chosen by intent extras, and lets the user
 * favorite it, favorite its shop, pick a quantity and go on to the order screen. onCreate builds
 * the views, then loadData sends several server requests at once, and each listener inner class
 * fills one part of a header view placed inside a pull-to-refresh XListView. The fields id, type
 * and eid are the shared key for these requests. The two grid click listeners change id and type
 * and call loadData again, so another item is shown in the same screen. The int field index
 * records the checked tab, so answers that arrive late show their list only when their tab is
 * visible.
 */
package com.quasanix.screenlock.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.AdViewPagerAdapter;
import com.quasanix.screenlock.adapter.ProductOrCouponDetailActivityCommentAdapter;
import com.quasanix.screenlock.adapter.ProductOrCouponDetailActivityMyGridViewAdapter;
import com.quasanix.screenlock.adapter.ProductOrCouponDetailActivityMyListViewAdapter;
import com.quasanix.screenlock.bean.Comment;
import com.quasanix.screenlock.bean.CommentList;
import com.quasanix.screenlock.bean.Product;
import com.quasanix.screenlock.bean.ProductList;
import com.quasanix.screenlock.bean.SearchResultList;
import com.quasanix.screenlock.bean.Shop;
import com.quasanix.screenlock.bean.SimpleResult;
import com.quasanix.screenlock.bean.User;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.CheckMobileUtils;
import com.quasanix.screenlock.util.SelectCountUtils;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.util.share.ShareUtils;
import com.quasanix.screenlock.widget.AdViewPager;
import com.quasanix.screenlock.widget.MyGridView;
import com.quasanix.screenlock.widget.MyListView;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own pull-to-refresh, tab, click and quantity-dialog listener; the server listeners
 * are inner classes so they can write the activity's fields directly.
 */
public class LocalGoodsDetailActivity extends BaseActivity implements XListView.IXListViewListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener, SelectCountUtils.SelectCountListener {
	private Settings settings;
	/**
	 * Key of the shown item; -1 when the extra is missing, and replaced when a grid item is
	 * tapped.
	 */
	private int id;
	/**
	 * Selects the detail request in loadData and the title field in DetailListener; only 15 and 16
	 * are handled there.
	 */
	private int type;
	/**
	 * 0 means not yet known; DetailListener then reads it from the detail and starts the shop
	 * requests itself.
	 */
	private int eid;
	private Intent intent;
	private String uid;
	private ShareUtils mShareUtils;
	private SelectCountUtils mSelectCountUtils;
	private CheckMobileUtils mCheckMobileUtils;
	private LookLikeGoodsListener mLookLikeGoodsListener;
	private DetailListener mDetailListener;
	private CommentListener mCommentListener;
	private FavoritesListener mFavoritesListener;
	private ShopAllGoodsListener mShopAllGoodsListener;
	private ShopFavoritesListener mShopFavoritesListener;
	private AddShopFavoritesListener mAddShopFavoritesListener;
	private DelShopFavoritesListener mDelShopFavoritesListener;
	private AddFavoritesListener mAddFavoritesListener;
	private DelFavoritesListener mDelFavoritesListener;
	private AdViewPagerAdapter mAdViewPagerAdapter;
	private ProductOrCouponDetailActivityCommentAdapter mProductOrCouponDetailActivityCommentAdapter;
	private ProductOrCouponDetailActivityMyListViewAdapter mProductOrCouponDetailActivityMyListViewAdapter;
	private ProductOrCouponDetailActivityMyGridViewAdapter mRelatedMyGridViewAdapter;
	private ProductOrCouponDetailActivityMyGridViewAdapter mLikeMyGridViewAdapter;
	private XListView xListView;
	private View mHeaderView;
	private AdViewPager mAdViewPager;
	private TextView tv_page;
	/**
	 * Number of ad pictures, used as the denominator of the n/page label.
	 */
	private int page;
	private View tab_underLine;
	/**
	 * Checked tab: 0 detail pictures, 1 similar goods, 2 shop goods; the async listeners read it
	 * to decide whether to show their list right away.
	 */
	private int index;
	/**
	 * Chosen quantity passed as the select extra; starts at 1 until the count dialog reports
	 * another value.
	 */
	private int select = 1;
	private String money;
	private int exchangeTimes;
	private String coin;
	private String enterpriseName;
	/**
	 * Remaining stock, exchange counts minus already exchanged; 0 blocks both the order button and
	 * the quantity dialog.
	 */
	private int count;
	private boolean isCanShop;
	private String pic;
	private String title; //商品或优惠券的名称
	private List<String> detailPicList;
	private List<Product> GYLListJson;
	private List<Product> productList;
	private String intro;
	private String url;
  private TextView tv_favorites;
	private TextView tv_title;
	private TextView tv_intro;
	private TextView tv_price;
	private TextView ll_tv_market;
	private TextView ll_tv_isexchange;
	private TextView ll_tv_isntexchange;
	private TextView tv_count;
	private TextView tv_comment_count;
	private TextView rl_tv_favorites;
	private SimpleDraweeView mSimpleDraweeView;
	private TextView ll_tv_title;
	private TextView ll_tv_intro;
	private RadioGroup main_exchange_tab;
	private MyListView mlv_detail;
	private MyGridView mgv_like;
	private MyGridView mgv_related;
	private MyListView mlv_comment;
	private TextView tv_empty;
	private RadioButton exchange_tab_1;
	/**
	 * Mirrors the favorite icon and decides whether a tap on tv_favorites sends a delete or an
	 * add.
	 */
	private boolean isFavorites;
	private boolean isShopFavorites;
	private String mobilecheck;
	
	@Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The progress dialog opened here is closed by DetailListener, on success or on failure.
      showPD();
      setContentView(R.layout.activity_local_goods_detail);
      settings = new Settings(context);
      uid = settings.getUid();
      intent = getIntent();
      id = intent.getIntExtra("id", -1);
      type = intent.getIntExtra("type", -1);
      isCanShop = intent.getBooleanExtra("isCanShop", false);
      // eid arrives as an int from most senders and as a string from some; it stays 0 when absent or empty.
      Object intent_eid = intent.getExtras() == null ? null : intent.getExtras().get("eid");
      if(intent_eid != null && !TextUtils.isEmpty(intent_eid.toString()))
    	eid = Integer.parseInt(intent_eid.toString());
      mShareUtils  = new ShareUtils(this);
      mShareUtils.setShareType(new short[] {0, 1, 4, 3, 2});//分享平台类型
	 	  mSelectCountUtils = new SelectCountUtils(this);
	 	  mSelectCountUtils.setSelectCountListener(this);
	 	  mCheckMobileUtils = new CheckMobileUtils(this);
	 	  // Listener objects are made once and reused on every reload, so they must exist before
	 	  // loadData passes them to the server calls.
	 	  mDetailListener = new DetailListener();
	 	  mCommentListener = new CommentListener();
	 	  mFavoritesListener = new FavoritesListener();
	 	  mShopAllGoodsListener = new ShopAllGoodsListener();
	 	  mShopFavoritesListener = new ShopFavoritesListener();
	 	  mAddShopFavoritesListener = new AddShopFavoritesListener();
	 	  mDelShopFavoritesListener = new DelShopFavoritesListener();
	 	  mAddFavoritesListener = new AddFavoritesListener();
	 	  mDelFavoritesListener = new DelFavoritesListener();
	 	  mLookLikeGoodsListener = new LookLikeGoodsListener();
	 	  // initView must run before loadData because the listeners write into the views it looks
	 	  // up.
	 	  initView();
	 	  loadData();
  }
	
	private void initView() {
		tv_favorites = (TextView)findViewById(R.id.tv_favorites); tv_favorites.setOnClickListener(this);
		findViewById(R.id.tv_comment).setOnClickListener(this);
		findViewById(R.id.tv_store).setOnClickListener(this);
		findViewById(R.id.btn_apply_exchange).setOnClickListener(this);
		// The header is inflated without a parent and then added to the list, so all detail
		// content scrolls inside the pull-to-refresh list.
		mHeaderView = getLayoutInflater().inflate(R.layout.activity_local_goods_detail_header, null);
		mAdViewPager = (AdViewPager)mHeaderView.findViewById(R.id.mAdViewPager);
		mAdViewPager.setWidthHeightRatio(13.5f / 7f);//设置高宽比例
		mHeaderView.findViewById(R.id.iv_back).setOnClickListener(this);
		mHeaderView.findViewById(R.id.iv_share).setOnClickListener(this);
		mHeaderView.findViewById(R.id.tv_comment_more).setOnClickListener(this);
		tv_page = (TextView)mHeaderView.findViewById(R.id.tv_page);
		tv_title = (TextView)mHeaderView.findViewById(R.id.tv_title);
		tv_intro = (TextView)mHeaderView.findViewById(R.id.tv_intro);
		tv_price = (TextView)mHeaderView.findViewById(R.id.tv_price);
		ll_tv_market = (TextView)mHeaderView.findViewById(R.id.ll_tv_market);
		ll_tv_isntexchange = (TextView)mHeaderView.findViewById(R.id.ll_tv_isntexchange);
		ll_tv_isexchange = (TextView)mHeaderView.findViewById(R.id.ll_tv_isexchange);
		tv_count = (TextView)mHeaderView.findViewById(R.id.tv_count); tv_count.setOnClickListener(this);
		tv_comment_count = (TextView)mHeaderView.findViewById(R.id.tv_comment_count);
		rl_tv_favorites = (TextView)mHeaderView.findViewById(R.id.rl_tv_favorites);rl_tv_favorites.setOnClickListener(this);
    mlv_comment = (MyListView)mHeaderView.findViewById(R.id.mlv_comment);
		int width = getResources().getDisplayMetrics().widthPixels;
		mSimpleDraweeView = (SimpleDraweeView)mHeaderView.findViewById(R.id.mSimpleDraweeView);
		ViewGroup.LayoutParams mSimpleDraweeViewLayoutParams = mSimpleDraweeView.getLayoutParams();
		// The shop picture is a square a sixth of the screen width, e.g. 180 by 180 pixels on a
		// 1080-pixel-wide screen.
		mSimpleDraweeViewLayoutParams.height = width / 6;
		mSimpleDraweeViewLayoutParams.width = width / 6;
		mSimpleDraweeView.setLayoutParams(mSimpleDraweeViewLayoutParams);
		ll_tv_title = (TextView)mHeaderView.findViewById(R.id.ll_tv_title);
		ll_tv_intro = (TextView)mHeaderView.findViewById(R.id.ll_tv_intro);
		main_exchange_tab = (RadioGroup)mHeaderView.findViewById(R.id.main_exchange_tab);
		// Checked before the change listener is attached, so onCheckedChanged is not called here
		// and index keeps its default 0.
		exchange_tab_1 = (RadioButton)main_exchange_tab.findViewById(R.id.exchange_tab_1); exchange_tab_1.setChecked(true);
		main_exchange_tab.setOnCheckedChangeListener(this);
		tab_underLine = mHeaderView.findViewById(R.id.tab_underLine);
		ViewGroup.LayoutParams tab_underLine_params = tab_underLine.getLayoutParams();
		int tabCount = main_exchange_tab.getChildCount();
		// Underline width is one tab's share of the screen width, e.g. 1080 px over 3 tabs gives
		// 360 px.
		tab_underLine_params.width = getResources().getDisplayMetrics().widthPixels / tabCount ;
		tab_underLine.setLayoutParams(tab_underLine_params);
    mlv_detail = (MyListView)mHeaderView.findViewById(R.id.mlv_detail);
    mgv_like = (MyGridView)mHeaderView.findViewById(R.id.mgv_like);
    mgv_related = (MyGridView)mHeaderView.findViewById(R.id.mgv_related);
    tv_empty = (TextView)mHeaderView.findViewById(R.id.tv_empty);
		xListView = (XListView)findViewById(R.id.xListView);
		xListView.addHeaderView(mHeaderView);
		// With a null adapter the list shows only its header; load-more is off, which matches the
		// empty onLoadMore.
		xListView.setAdapter(null);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}
	
	/**
	 * Sends every request for the current id, type and eid without waiting; answers can arrive in
	 * any order, and each listener touches only its own views and fields.
	 */
	private void loadData() {
		switch (type) {
			case 15://优惠券
				serverImpl.getCouponDetail(id, uid, mDetailListener);
				break;
			case 16://商品
				serverImpl.getProductDetail(id, uid, mDetailListener);
				break;
		}
		// Comments and the favorites list are fetched for every type; FavoritesListener compares
		// the returned items against id.
		serverImpl.getCommentList(type, id, 1, 2, uid, mCommentListener);
		serverImpl.getFavoritesList(type, uid, mFavoritesListener);
		// When eid is still 0, DetailListener sends these two shop requests once the detail
		// supplies an eid.
		if(eid > 0) {
			serverImpl.getShopAllGoods(eid, mShopAllGoodsListener);
			serverImpl.getShopFavoritesList(uid, mShopFavoritesListener);
		}
	}
	
	@Override
  public void onRefresh() {
	  // A pull refresh stamps the time and repeats the full load; DetailListener stops the refresh
	  // indicator.
	  xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	  loadData();
  }

	@Override
  public void onLoadMore() {
  }

	/**
	 * Switches the visible list below the tabs and slides the underline. Each case shows its list
	 * only when its data is present, otherwise tv_empty with a message, and hides the other two
	 * lists.
	 */
	@Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.exchange_tab_1: 
				index = 0;
				if(detailPicList != null && detailPicList.size() > 0) {
					mlv_detail.setVisibility(View.VISIBLE);
					tv_empty.setVisibility(View.GONE);
				}
				else {
					tv_empty.setText("没有详情噢");
					tv_empty.setVisibility(View.VISIBLE);
				}
				mgv_like.setVisibility(View.GONE);
				mgv_related.setVisibility(View.GONE);
				break;
			case R.id.exchange_tab_2: 
				index = 1;
				if(GYLListJson != null && GYLListJson.size() > 0) {
					mgv_like.setVisibility(View.VISIBLE);
					tv_empty.setVisibility(View.GONE);
				}
				else {
					tv_empty.setText("没有相似商品噢");
					tv_empty.setVisibility(View.VISIBLE);
				}
				mlv_detail.setVisibility(View.GONE);
				mgv_related.setVisibility(View.GONE);
				break;
			case R.id.exchange_tab_3: 
				index = 2;
				if(productList != null&& productList.size() > 0) {
					mgv_related.setVisibility(View.VISIBLE);
					tv_empty.setVisibility(View.GONE);
				}
				else {
					tv_empty.setText("没有相关商品噢");
					tv_empty.setVisibility(View.VISIBLE);
				}
				mlv_detail.setVisibility(View.GONE);
				mgv_like.setVisibility(View.GONE);
				break;
		}
		// The tag holds the button checked last, and its left edge is where the underline starts;
		// on the first change there is no tag, so the slide starts at 0.
		int fromX = 0;
		View view;
		if((view = (View) tab_underLine.getTag()) != null) {
		  fromX = view.getLeft();
		}
		view = group.findViewById(checkedId);
		int toXDelta = view.getLeft();
		tab_underLine.setTag(view);
		// Example with 360 px tabs: moving from tab 1 to tab 3 slides from 0 to 720; fill-after
		// keeps the underline at 720 once the 300 ms animation ends.
		TranslateAnimation animation = new TranslateAnimation(fromX, toXDelta, 0, 0);
		animation.setDuration(300);
		animation.setFillAfter(true);
		tab_underLine.startAnimation(animation );
  }

	@Override
  public void onClick(View v) {
  	switch(v.getId()) {
  		case R.id.iv_back:
  			finish();
  			break;
  		case R.id.iv_share:
  	  	 mShareUtils.showShare();
   			break;
  		case R.id.tv_favorites:
  	  	 // Stays unclickable until the add or delete callback answers, so a second tap cannot send
  	  	 // a second request.
  	  	 tv_favorites.setClickable(false);
  			 if(isFavorites)
  	  		 serverImpl.delFavorites(type, id, uid, mDelFavoritesListener);
  	  		else
  	  		 serverImpl.addFavorites(type, id, uid, mAddFavoritesListener);
   			break;
  		case R.id.tv_comment://商品评价
  		case R.id.tv_comment_more: {
  		  Intent intent = new Intent(context, CommentActivity.class);
  		  intent.putExtra("type", type);
  		  intent.putExtra("id", id);
  		  startActivity(intent);
      	break;
  		}
  		case R.id.btn_apply_exchange://申请兑换
  			//检查是否有绑定手机号
  			mobilecheck = settings.getUserInfo("mobilecheck");
  			if(!TextUtils.isEmpty(mobilecheck)) {
      		// Only the value 1 leads to the order screen; any other number opens the phone-binding
      		// dialog.
      		switch (Integer.parseInt(mobilecheck)) {
						case 1://已经绑定手机号,进入支付订单界面
							// pic and title are set by DetailListener, so empty values mean the
							// detail has not arrived yet.
							if(!TextUtils.isEmpty(pic) && !TextUtils.isEmpty(title)) {
								if(count == 0) {
									Toast.makeText(context, "该商品已售完", Toast.LENGTH_SHORT).show();
									return;
								}
								Intent intent = new Intent(context, LocalGoodsOrderActivity.class);
								intent.putExtra("type", type);
								intent.putExtra("id", id);
								intent.putExtra("pic", pic);
								intent.putExtra("title", title);
								intent.putExtra("money", money);
								intent.putExtra("coin", coin);
								intent.putExtra("exchangeTimes", exchangeTimes);
								intent.putExtra("select", select);
								intent.putExtra("enterpriseName", enterpriseName);
					      // Request code 0 is the one onActivityResult reloads on.
					      startActivityForResult(intent, 0);
							}
							else {
								Toast.makeText(context, "数据未加载完，请稍后再试", Toast.LENGTH_SHORT).show();
							}
							break;
						default://没有绑定手机号，显示绑定手机号弹出框
							mCheckMobileUtils.show();
							break;
					}
  			}
  			else {//没有绑定手机号，显示绑定手机号弹出框
					mCheckMobileUtils.show();
				}	 
      	break;
  		case R.id.tv_count://选择兑换数量
				if(!TextUtils.isEmpty(pic) && !TextUtils.isEmpty(title)) {
					if(count == 0) {
						Toast.makeText(context, "该商品已售完", Toast.LENGTH_SHORT).show();
						return;
					}
					mSelectCountUtils.show();
				}
				else {
					Toast.makeText(context, "数据未加载完，请稍后再试", Toast.LENGTH_SHORT).show();
				}
	     break;
  		case R.id.tv_store://进入店铺首页
  			// Without isCanShop the store button only closes this screen.
  			if(isCanShop) {
  				Intent intent = new Intent(context, StoreIndexDetailActivity.class);
  				intent.putExtra("eid", eid);
  				startActivity(intent);
  			}
  			else {
  				finish();
  			}
  			break;
  		case R.id.rl_tv_favorites://店铺收藏
  			// Blocked until the add or delete shop-favorite callback restores it, which prevents
  			// duplicate requests.
  			rl_tv_favorites.setClickable(false);
  			if(isShopFavorites) {//已经收藏
  				serverImpl.delShopFavorites(eid, uid, mDelShopFavoritesListener);
  			}
  			else {//暂未收藏
  				serverImpl.addShopFavorites(eid, uid, mAddShopFavoritesListener);
  			}
  			break;
  	}

  }
  
  @Override
  public void onSelectCountPay(int count) {
  	this.select = count;
  	tv_count.setText("已选择：" + String.valueOf(select) + "件");
  	//申请兑换
  	Intent intent = new Intent(context, LocalGoodsOrderActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("id", id);
		intent.putExtra("pic", pic);
		intent.putExtra("title", title);
		intent.putExtra("money", money);
		intent.putExtra("coin", coin);
		intent.putExtra("exchangeTimes", exchangeTimes);
		intent.putExtra("select", select);
		intent.putExtra("enterpriseName", enterpriseName);
    startActivityForResult(intent, 0);
  }
  
  @Override
  public void onSelectCountClose(int count) {
  	this.select = count;
  	tv_count.setText("已选择：" + String.valueOf(select) + "件");
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
			case 0://兑换页面返回成功后，重新刷新商品数据
				// After a successful order, both the detail (its stock counts) and the user's
				// money and coin balances are fetched again.
				if(resultCode == RESULT_OK) {
					showPD();
    			loadData();
    			serverImpl.getUserInfo(uid, new GetUserInfoListener());//获取用户信息
				}
				break;
		}
  }
  
  private class AdViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

  	@Override
    public void onPageScrollStateChanged(int arg0) {
    }

  	@Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    	// The label changes only when the offset in pixels is 0, that is, once the page has
    	// settled. Positions 1 to page show their own number, e.g. page 3 at position 2 gives 2/3;
    	// positions 0 and page+1 leave the label unchanged.
    	if(arg2 == 0) {
    		if(arg0 > 0 && arg0 < page + 1) {
    			if(page == 1) 
    				tv_page.setText("1/1");
    			else
    				tv_page.setText(arg0 + "/" + page);
    		}
    	}
    }

  	@Override
    public void onPageSelected(int arg0) {
    }
  }
  
  private class GetUserInfoListener implements ServerCallbackListener<User> {

		@Override
    public void onSuccess(User data) {
			// Writes the fresh balances into settings as strings; a failure leaves the stored
			// values as they were.
			if(data != null) {
      	settings.modifyUserInfo("money", String.valueOf(data.getMoney()));//人民币
      	settings.modifyUserInfo("coin", String.valueOf(data.getCoin()));//银币
			}
    }

		@Override
    public void onFailure(String message) {
    }
  	
  }
  
	/**
	 * Fills the header from one detail answer, then starts the requests that depend on it: shop
	 * goods when eid was unknown, and similar goods.
	 */
	private class DetailListener implements ServerCallbackListener<Product> {

		@Override
    public void onSuccess(Product data) {
			// Ends both the pull refresh and the dialog opened in onCreate or before a reload.
			xListView.stopRefresh();
			dismissPD();
			if(data != null) {
				List<String> picList = data.getPicList();
        if(picList != null && picList.size() > 0) {
        	// page is set only when pictures exist, so a detail without pictures keeps the earlier
        	// count and pager.
        	page = picList.size();
        	String[] img = new String[page];
        	for(int i = 0; i < page; i++) {
        		img[i] = picList.get(i);
        	}
        	mAdViewPagerAdapter = new AdViewPagerAdapter(mAdViewPager.handleAdImgUrl(img), context);
          mAdViewPager.setAdapter(mAdViewPagerAdapter);
          mAdViewPager.addOnPageChangeListener(new AdViewPagerOnPageChangeListener());
      	}
        mSimpleDraweeView.setImageURI(Uri.parse(data.getEnterprisePic()));
        pic = data.getSmallPic();
  	    intro = data.getIntro();
  	    tv_intro.setText(intro);
  	    url = data.getUrl();
  	    switch (type) {
          case 15://优惠券
          	title = data.getVochersName();
      	    break;
          case 16://商品
          	title = data.getProductName();
      	    break;
  	    }
  	    tv_title.setText(title);
  		  mShareUtils.setShareContent(pic, title, intro, url);
  		  // Price text: money 20 and coin 500 give ￥ 20+500银元; money 0 and coin 500 give 500银元;
  		  // the plus sign appears only when both parts are shown.
  		  StringBuilder sb = new StringBuilder();
  		  money = data.getNeedMoney();
  		  if(!TextUtils.isEmpty(money) && !"0".equals(money)) {
  		  	sb.append("￥ ").append(money);
  		  }
  		  coin = data.getNeedCoin();
  		  if(!TextUtils.isEmpty(coin) && !"0".equals(coin)) {
  		  	if(!TextUtils.isEmpty(money) && !"0".equals(money)) {
  		  		sb.append("+");
  		  	}
  		  	sb.append(coin).append("银元");
  		  }
  	    tv_price.setText(sb);
        ll_tv_market.setText("市场价：" + data.getMarketPrice());
        exchangeTimes = data.getExchangeTimes();
        // Example: exchange counts 10 with 3 already exchanged leaves 7; at 0 the order and
        // quantity buttons show the sold-out toast.
        count = data.getExchangeCounts() - data.getIsExchange();
        ll_tv_isntexchange.setText("剩余："+ String.valueOf(count));//剩余次数
        ll_tv_isexchange.setText("已换购：" + String.valueOf(data.getIsExchange()));//已换购次数
        tv_comment_count.setText("商品评价 " + String.valueOf(data.getCommentNum()));/** 评论 */
  	    
  		  enterpriseName = data.getEnterpriseName();
  		  ll_tv_title.setText(enterpriseName);//商家名称
  		  ll_tv_intro.setText("总销量：" +  String.valueOf(data.getTotalSale())); //总销量
  		  //索引商品详情的图片列表
  	    detailPicList = data.getDetailPicList();
  	    if(detailPicList != null && detailPicList.size() > 0) {
  	    	mProductOrCouponDetailActivityMyListViewAdapter = new ProductOrCouponDetailActivityMyListViewAdapter(context);
    	    mProductOrCouponDetailActivityMyListViewAdapter.setList(detailPicList);
    	    mlv_detail.setAdapter(mProductOrCouponDetailActivityMyListViewAdapter);
  	      // The list is shown now only if the detail tab is active; otherwise onCheckedChanged
  	      // shows it when that tab is chosen.
  	      if(index == 0) {
  		  		mlv_detail.setVisibility(View.VISIBLE);
  		  		tv_empty.setVisibility(View.GONE);
  		  	}
  	    }
  	    // Reached when the intent had no eid or after a similar-goods tap reset it to 0.
  	    if(eid == 0) {
	  	    String data_eid = data.getEid();
	  	    if(!TextUtils.isEmpty(data_eid)) {
	  	    	eid = Integer.parseInt(data_eid);
	  	    	serverImpl.getShopAllGoods(eid, mShopAllGoodsListener);
	  	  	  serverImpl.getShopFavoritesList(uid, mShopFavoritesListener);
	  	    }
  	    }
  	    // Similar goods are requested only after the detail arrives, and every time it does.
  	    serverImpl.getLookLikeGoods(id, uid, mLookLikeGoodsListener);
  	    // The count dialog gets the same values the order screen receives.
  	    mSelectCountUtils.setData(pic, title, money, coin, exchangeTimes);
			}
    }

		@Override
    public void onFailure(String message) {
			// A failed detail closes the screen and shows the server's message.
			dismissPD();
			finish();
	    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
  }
	
	private class CommentListener implements ServerCallbackListener<CommentList> {

		@Override
    public void onSuccess(CommentList data) {
			// Clearing the adapter first removes earlier comments, so a reload that returns none
			// leaves the list empty.
			mlv_comment.setAdapter(null);
			if(data != null) {
				List<Comment> mCommentList = data.getCommentList();
				if(mCommentList != null && mCommentList.size() > 0) {
					mProductOrCouponDetailActivityCommentAdapter = new ProductOrCouponDetailActivityCommentAdapter(context);
			    mProductOrCouponDetailActivityCommentAdapter.setList(mCommentList);
			    mlv_comment.setAdapter(mProductOrCouponDetailActivityCommentAdapter);
			    mProductOrCouponDetailActivityCommentAdapter.notifyDataSetChanged();
				}
			}
    }

		@Override
    public void onFailure(String message) {
    }
		
	}
	
	/**
	 * Marks tv_favorites when the shown id is in the user's favorites list fetched for the current
	 * type.
	 */
	private class FavoritesListener implements ServerCallbackListener<ProductList> {

		@Override
    public void onSuccess(ProductList data) {
			BitmapDrawable normal = (BitmapDrawable)getResources().getDrawable(R.drawable.ic_favorite_normal);
			normal.setBounds(0, 0, normal.getMinimumWidth(), normal.getMinimumHeight());
			tv_favorites.setCompoundDrawables(null, normal, null, null);
			tv_favorites.setTextColor(0xFF626670);
			isFavorites = false;
			if(data != null) {
				List<Product> productList = data.getProductList();
				if(productList != null && productList.size() > 0) {
					for(short i = 0; i < productList.size(); i++) {
						// The mark is cleared above and set again only when the item is in the
						// favorites list.
						if(id == productList.get(i).getId()) {
							BitmapDrawable draw = (BitmapDrawable)getResources().getDrawable(R.drawable.ic_favorite_pressed);
					  	draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
					  	tv_favorites.setCompoundDrawables(null, draw, null, null);
					  	tv_favorites.setTextColor(0xFFF84E4E);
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
	
	/**
	 * Only a non-null result turns the icon on; the button becomes clickable again in every case.
	 */
	private class AddFavoritesListener implements ServerCallbackListener<SimpleResult> {

		@Override
    public void onSuccess(SimpleResult data) {
			if(data != null) {
	  	  BitmapDrawable draw = (BitmapDrawable)getResources().getDrawable(R.drawable.ic_favorite_pressed);
	  	  draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
	  	  tv_favorites.setCompoundDrawables(null, draw, null, null);
	  	  tv_favorites.setTextColor(0xFFF84E4E);
	  	  isFavorites = true;
			}
			tv_favorites.setClickable(true);
    }

		@Override
    public void onFailure(String message) {
			tv_favorites.setClickable(true);
    }
		
	}
	
	/**
	 * Only a non-null result turns the icon off; failure and success both restore clickability.
	 */
	private class DelFavoritesListener implements ServerCallbackListener<SimpleResult> {

		@Override
    public void onSuccess(SimpleResult data) {
			if(data != null) {
	  	  BitmapDrawable draw = (BitmapDrawable)getResources().getDrawable(R.drawable.ic_favorite_normal);
	  	  draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
	  	  tv_favorites.setCompoundDrawables(null, draw, null, null);
	  	  tv_favorites.setTextColor(0xFF626670);
	  	  isFavorites = false;
			}
			tv_favorites.setClickable(true);
    }

		@Override
    public void onFailure(String message) {
			tv_favorites.setClickable(true);
    }
		
	}
	
	/**
	 * Stores the shop's goods for tab 3; an empty list changes nothing here, and tv_empty is then
	 * set when that tab is chosen.
	 */
	private class ShopAllGoodsListener implements ServerCallbackListener<ProductList> {

		@Override
    public void onSuccess(ProductList data) {
			if(data != null) {
				productList = data.getProductList();
				if(productList != null && productList.size() > 0) {
					mRelatedMyGridViewAdapter = new ProductOrCouponDetailActivityMyGridViewAdapter(context);
					mRelatedMyGridViewAdapter.setList(productList);
				  mgv_related.setAdapter(mRelatedMyGridViewAdapter);
				  mgv_related.setOnItemClickListener(new ShopAllGoodsOnItemClickListener());
				  if(index == 2) {
					  mgv_related.setVisibility(View.VISIBLE);
					  tv_empty.setVisibility(View.GONE);
					}
				}
			}
    }

		@Override
    public void onFailure(String message) {
			// A failure shows the empty text only while tab 3 is visible.
			if(index == 2) {
				tv_empty.setText("没有相关商品噢");
				tv_empty.setVisibility(View.VISIBLE);
			}
    }
  }
	
	private class LookLikeGoodsListener implements ServerCallbackListener<ProductList> {

		@Override
    public void onSuccess(ProductList data) {
			if(data != null) {
			  // Stores the similar goods for tab 2; they are shown immediately only while that tab
			  // is checked.
			  GYLListJson = data.getGYLListJson();
				if(GYLListJson != null && GYLListJson.size() > 0) {
					mLikeMyGridViewAdapter = new ProductOrCouponDetailActivityMyGridViewAdapter(context);
			    mLikeMyGridViewAdapter.setList(GYLListJson);
				  mgv_like.setAdapter(mLikeMyGridViewAdapter);
				  mgv_like.setOnItemClickListener(new LookLikeGoodsOnItemClickListener());
				  if(index == 1) {
					  mgv_like.setVisibility(View.VISIBLE);
					  tv_empty.setVisibility(View.GONE);
					}
				}
			}
    }

		@Override
    public void onFailure(String message) {
			// A failure shows the empty text only while tab 2 is visible.
			if(index == 1) {
			  tv_empty.setText("没有相似商品噢");
				tv_empty.setVisibility(View.VISIBLE);
			}
    }
  }
	
	/**
	 * Reloads the screen for the tapped shop product. eid is kept, so loadData asks for the same
	 * shop's goods and favorites again.
	 */
	private class ShopAllGoodsOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
			xListView.smoothScrollToPosition(0);//返回xListView的顶部
			Product product = productList.get(position);
			id = product.getId();
			type = product.getType();
      // Lists are cleared so the tab check sees no data until new answers arrive; checking tab 1
      // fires onCheckedChanged only if another tab was checked.
      detailPicList = null;
      productList = null;
      GYLListJson = null;
      exchange_tab_1.setChecked(true);
	 	  showPD();
			loadData();
	 	  
    }
  }
	
	private class LookLikeGoodsOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
			xListView.smoothScrollToPosition(0);//返回xListView的顶部
			// Reloads the screen for the tapped similar product in the same way as a shop-goods
			// tap.
			Product product = GYLListJson.get(position);
			id = product.getId();
			type = product.getType();
			// eid is reset so that loadData skips the shop requests and DetailListener reads the
			// shop from the new detail.
			eid = 0;
      detailPicList = null;
      productList = null;
      GYLListJson = null;
      exchange_tab_1.setChecked(true);
	 	  showPD();
			loadData();
    }
  }
	
	
  private class ShopFavoritesListener implements ServerCallbackListener<SearchResultList> {

		@Override
    public void onSuccess(SearchResultList data) {
			// Starts from the unfavorited look and switches to the favorited look only when eid is
			// found in the user's shop list.
			rl_tv_favorites.setBackgroundResource(R.drawable.shape_favorites_button_normal);
			rl_tv_favorites.setTextColor(0xFF000000);
			rl_tv_favorites.setText("+收藏");
			isShopFavorites = false;
			if(data != null) {
				List<Shop> mSearchResultList = data.getShopList();
				if(mSearchResultList != null && mSearchResultList.size() > 0) {
					for(int i = 0; i < mSearchResultList.size(); i++) {
						if(eid == mSearchResultList.get(i).getEid()) {
							//表示收藏
			      	rl_tv_favorites.setBackgroundResource(R.drawable.shape_favorites_button_checked);
			    		rl_tv_favorites.setTextColor(0xFFFFFFFF);
			    		rl_tv_favorites.setText("收 藏");
			      	isShopFavorites = true;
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
  
  /**
   * On success shows the favorited look; the button becomes clickable again whether or not the
   * call worked.
   */
  private class AddShopFavoritesListener implements ServerCallbackListener<SimpleResult> {

		@Override
    public void onSuccess(SimpleResult data) {
			if(data != null) {
				//表示收藏
      	rl_tv_favorites.setBackgroundResource(R.drawable.shape_favorites_button_checked);
    		rl_tv_favorites.setTextColor(0xFFFFFFFF);
    		rl_tv_favorites.setText(" 收藏 ");
      	isShopFavorites = true;
			}
			rl_tv_favorites.setClickable(true);
    }

		@Override
    public void onFailure(String message) {
			rl_tv_favorites.setClickable(true);
    }
  	
  }
  
  /**
   * On success shows the unfavorited look; clickability is restored on both success and failure.
   */
  private class DelShopFavoritesListener implements ServerCallbackListener<SimpleResult> {

		@Override
    public void onSuccess(SimpleResult data) {
			if(data != null) {
			  //表示未收藏
			  rl_tv_favorites.setBackgroundResource(R.drawable.shape_favorites_button_normal);
			  rl_tv_favorites.setTextColor(0xFF000000);
			  rl_tv_favorites.setText("+收藏");
			  isShopFavorites = false;
			}
			rl_tv_favorites.setClickable(true);
    }

		@Override
    public void onFailure(String message) {
			rl_tv_favorites.setClickable(true);
    }
  	
  }
  
}
