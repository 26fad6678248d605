/*
 * Shows one interesting-goods item, fetched by the id in the launching intent, as a banner pager
 * and a header above a pull-to-refresh list of detail images. onCreate builds the views and sends
 * the detail request. DetailListener fills the header, caches the item's fields and sets the share
 * content, and pull-to-refresh sends the same request again. The exchange button only goes ahead
 * once those cached fields are filled. It then opens InterestingGoodsOrderActivity for a result,
 * and an OK result closes this screen and refreshes the stored user balances.
 */
package com.quasanix.screenlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.AdViewPagerAdapter;
import com.quasanix.screenlock.adapter.ProductOrCouponDetailActivityMyListViewAdapter;
import com.quasanix.screenlock.bean.InterestingGoods;
import com.quasanix.screenlock.bean.User;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.CheckMobileUtils;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.util.share.ShareUtils;
import com.quasanix.screenlock.widget.AdViewPager;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InterestingGoodsDetailActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
	private Intent intent;

	private String uid;
	private Settings settings;
	private CheckMobileUtils mCheckMobileUtils;
	private String mobilecheck;
	
	private ShareUtils mShareUtils;

	/**
	 * Item id from the "id" extra, -1 when absent. It is sent both to the detail request and on to
	 * the order screen.
	 */
	private int id;
	private int type;
	private int mailingForm;
	/**
	 * Remaining stock from the last detail response, where 0 blocks the exchange. It is also 0
	 * before any load, but the pic/title check catches that case first.
	 */
	private int exchangeCounts;
	/**
	 * Number of banner images from the last response; it bounds and labels the page indicator.
	 */
	private int page;

	private View mHeaderView;
	private AdViewPager mAdViewPager;// 广告图
	private AdViewPagerAdapter mAdViewPagerAdapter;// 广告图适配器
	private TextView tv_page;
	private TextView tv_title;
	private TextView tv_intro;
	private TextView tv_price;
	private TextView tv_empty;

	private XListView xListView;
	private ProductOrCouponDetailActivityMyListViewAdapter mProductOrCouponDetailActivityMyListViewAdapter;// 活动详情图适配器

	private DetailListener mDetailListener;
	private List<String> detailPicList;

	private View btn_apply_exchange;

	/**
	 * These stay null until DetailListener.onSuccess fills them, and the exchange checks in
	 * onClick rely on that.
	 */
	private String pic;
	private String title;
	private String intro;
	private String money;
	private String enterpriseName;
	private String mailFee;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPD();
		setContentView(R.layout.activity_interesting_goods_detail);

		settings = new Settings(context);
		uid = settings.getUid();

		intent = getIntent();
		id = intent.getIntExtra("id", -1);

		mCheckMobileUtils = new CheckMobileUtils(this);
		
		mShareUtils = new ShareUtils(this);//分享初始化
		mShareUtils.setShareType(new short[]{0, 2, 5, 1, 3, 4});//分享选项
		
		this.mProductOrCouponDetailActivityMyListViewAdapter = new ProductOrCouponDetailActivityMyListViewAdapter(
				context);
		
		this.mDetailListener = new DetailListener();

		initView();
		loadData();
	}

	private void initView() {

		// 兑换按钮
		btn_apply_exchange = findViewById(R.id.btn_apply_exchange);
		// When opened with "isOrder" true, the button is grayed and never gets a click listener,
		// so the exchange flow cannot start from here.
		if (intent.getBooleanExtra("isOrder", false)) {
			btn_apply_exchange
					.setBackgroundColor(getResources().getColor(R.color.color_gray_line));
		} else {
			btn_apply_exchange.setOnClickListener(this);
		}

		mHeaderView = getLayoutInflater().inflate(R.layout.activity_interesting_goods_detail_header, null);

		mAdViewPager = (AdViewPager) mHeaderView.findViewById(R.id.mAdViewPager);
		// The banner height follows its width at 27 wide to 14 high.
		mAdViewPager.setWidthHeightRatio(27f / 14);

		// 返回
		mHeaderView.findViewById(R.id.iv_back).setOnClickListener(this);
		// 分享
		mHeaderView.findViewById(R.id.iv_share).setOnClickListener(this);
		// 页码指示器
		tv_page = (TextView) mHeaderView.findViewById(R.id.tv_page);
		// 标题
		tv_title = (TextView) mHeaderView.findViewById(R.id.tv_title);
		// 简介
		tv_intro = (TextView) mHeaderView.findViewById(R.id.tv_intro);
		// 价格
		tv_price = (TextView) mHeaderView.findViewById(R.id.tv_price);
		// 图片空时提示图片加载失败
		tv_empty = (TextView) mHeaderView.findViewById(R.id.tv_empty);

		xListView = (XListView) findViewById(R.id.xListView);
		// The header is added before setAdapter, which ListView required on older Android
		// versions.
		xListView.addHeaderView(mHeaderView);
		xListView.setAdapter(mProductOrCouponDetailActivityMyListViewAdapter);
		xListView.setPullRefreshEnable(true);// 允许下拉
		// With pull-load disabled, onLoadMore is never triggered.
		xListView.setPullLoadEnable(false);// 禁止上拉
		xListView.setXListViewListener(this);// 设置接口监听器
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));// 设置刷新时间
	}

	/**
	 * 加载网络数据
	 */
	private void loadData() {
		// The reply arrives in mDetailListener for both the first load and refreshes; it dismisses
		// the progress dialog shown in onCreate.
		serverImpl.getInterestingGoodsDetail(id, uid, mDetailListener);
	}

	@Override
	public void onRefresh() {
		// 刷新
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));// 设置刷新时间
		loadData();
	}

	/**
	 * Not reached while pull-load stays disabled.
	 */
	@Override
	public void onLoadMore() {
		// 加载更多
	}
	
	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.iv_back:
			finish();
			break;

		// 分享
		case R.id.iv_share:
			mShareUtils.showShare();
			break;

		// 申领
		case R.id.btn_apply_exchange:
			mobilecheck = settings.getUserInfo("mobilecheck");
			if (TextUtils.isEmpty(mobilecheck)) {
				mCheckMobileUtils.show();
			} else {
				// Only a stored "1" counts as a checked mobile; any other number shows the check
				// dialog, as an empty value does.
				switch (Integer.parseInt(mobilecheck)) {
				case 1:
					// pic and title are set only by a successful detail response, so an empty one
					// means the data has not arrived yet.
					if (TextUtils.isEmpty(pic) || TextUtils.isEmpty(title)) {
						Toast.makeText(context, "数据未加载完，请稍后再试",
								Toast.LENGTH_SHORT).show();
						break;
					}
					if (exchangeCounts == 0) {
						Toast.makeText(context, "该商品已售完", Toast.LENGTH_SHORT)
								.show();
						break;
					}
					if (TextUtils.isEmpty(money)) {
						Toast.makeText(context, "客服妹妹开小差了，数据录入有误", Toast.LENGTH_SHORT)
								.show();
						break;
					}
					// This local intent shadows the field that holds the launching intent.
					Intent intent = new Intent(context,
							InterestingGoodsOrderActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("mailingForm", mailingForm);
					intent.putExtra("pic", pic);
					intent.putExtra("title", title);
					intent.putExtra("intro", intro);
					intent.putExtra("money", money);
					intent.putExtra("enterpriseName", enterpriseName);
					intent.putExtra("mailFee", mailFee);
					intent.putExtra("type", type);
					// Request code 0 is matched in onActivityResult below.
					startActivityForResult(intent, 0);
					break;
				default:
					mCheckMobileUtils.show();
					break;
				}
			}
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// The order went through, so this screen closes; the user-info request still runs
				// and its listener saves the new balances.
				finish();
				serverImpl.getUserInfo(uid, new GetUserInfoListener());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 广告图ViewPager滑动事件
	 */
	private class AdViewPagerOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// arg0 is the position and arg2 the pixel offset, so the label only changes when a
			// page is at rest and its position is within 1..page. Example: with page = 3, position
			// 2 at rest shows "2/3", while positions 0 and 4 are skipped.
			if (arg2 == 0 && arg0 > 0 && arg0 < page + 1) {
				if (page == 1)
					tv_page.setText("1/1");
				else
					tv_page.setText(new StringBuilder(String.valueOf(arg0))
							.append("/").append(page));
			}
		}

		@Override
		public void onPageSelected(int arg0) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}
	
	/**
	 * 获取商品详情回调
	 */
	private class DetailListener implements
			ServerCallbackListener<InterestingGoods> {

		@Override
		public void onSuccess(InterestingGoods data) {
			xListView.stopRefresh();
			dismissPD();
			if (data != null) {

				List<String> picList = data.getBannerList();
				// The banner is only replaced when the response has images; otherwise the previous
				// banner stays.
				if (picList != null && picList.size() > 0) {
					page = picList.size();// 获取图片总数
					String[] img = new String[page];// URL数组
					// The URLs are copied into an array because handleAdImgUrl takes a String
					// array.
					for (int i = 0; i < page; i++) {
						img[i] = picList.get(i);
					}
					// 广告图适配器
					mAdViewPagerAdapter = new AdViewPagerAdapter(
							mAdViewPager.handleAdImgUrl(img), context);
					// 设置适配器
					mAdViewPager.setAdapter(mAdViewPagerAdapter);
					// 添加滑动事件
					mAdViewPager
							.addOnPageChangeListener(new AdViewPagerOnPageChangeListener());
				}

				detailPicList = data.getDetailList();
				if (detailPicList != null && detailPicList.size() > 0) {
					tv_empty.setVisibility(View.GONE);
					mProductOrCouponDetailActivityMyListViewAdapter
							.setList(detailPicList);
					// The adapter is set again so the list redraws with the new detail images.
					xListView
							.setAdapter(mProductOrCouponDetailActivityMyListViewAdapter);
				} else {
					tv_empty.setVisibility(View.VISIBLE);
				}
				
				type = data.getType();
				mailingForm = data.getMailingForm();
				exchangeCounts = data.getExchangeCounts();

				title = data.getName();
				tv_title.setText(title);

				intro = data.getIntro();
				tv_intro.setText(intro);

				money = data.getSimplePrice();
				if (!TextUtils.isEmpty(money)) {
					// The price label changes only for a non-empty price; an empty price leaves
					// the label and later blocks the exchange.
					tv_price.setText(new StringBuilder("￥ ").append(money));
				}

				pic = data.getSimplePic();
				
				enterpriseName = data.getEnterpriseName();
				
				mailFee = data.getMailFee();
				
				//分享
				mShareUtils.setShareContent(pic, title, intro, "");
			}
		}

		@Override
		public void onFailure(String error) {
			dismissPD();
			// A failed load closes the screen and then shows the error text.
			finish();
			Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取用户信息回调
	 */
	private class GetUserInfoListener implements ServerCallbackListener<User> {

		@Override
		public void onSuccess(User data) {
			if (data != null) {
				// Balances are saved as strings under "money" and "coin", overwriting old values;
				// a failed request leaves them as they were.
				settings.modifyUserInfo("money", String.valueOf(data.getMoney()));
				settings.modifyUserInfo("coin", String.valueOf(data.getCoin()));
			}
		}

		@Override
		public void onFailure(String error) {
		}
	}

}
