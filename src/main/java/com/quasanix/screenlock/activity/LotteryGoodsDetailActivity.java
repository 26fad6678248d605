/*
 * Shows one lottery goods item, fetched by the integer "id" extra, and lets the user exchange it.
 * onCreate shows the progress dialog and builds a header (image pager, title, price and empty
 * label) above an XListView of detail images. It then requests the detail. DetailListener fills
 * the views and stores eid, type, money and coin, and pull-to-refresh repeats the same request.
 * Pressing exchange checks the cached mobile-check flag before opening a confirm dialog, whose
 * positive button submits the order through CreateOrderListener. The activity handles clicks for
 * the screen buttons and both dialog buttons in one onClick.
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
import com.quasanix.screenlock.bean.Product;
import com.quasanix.screenlock.bean.SimpleResult;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.CheckMobileUtils;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.AdViewPager;
import com.quasanix.screenlock.widget.MessageDialog;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LotteryGoodsDetailActivity extends BaseActivity implements XListView.IXListViewListener,
		View.OnClickListener {

	/**
	 * Goods id from the launching intent, -1 when the extra is absent; it is sent unchanged to
	 * both the detail and the order requests.
	 */
	private int id;

	private Intent intent;
	private CheckMobileUtils mCheckMobileUtils;
	private String mobilecheck;
	/**
	 * Store id parsed from the detail response; it stays 0 until a detail arrives, so before then
	 * the store button only shows a busy toast.
	 */
	private int eid;
	private String uid;
	private TextView tv_title;
	private TextView tv_price;
	private TextView tv_page;
	private TextView tv_empty;
	private AdViewPager mAdViewPager;
	private AdViewPagerAdapter mAdViewPagerAdapter;
	private View mHeaderView;
	private List<String> detailPicList;
	private XListView xListView;
	private ProductOrCouponDetailActivityMyListViewAdapter mProductOrCouponDetailActivityMyListViewAdapter;
	/**
	 * Number of header images from the last detail; the page listener compares pager positions
	 * against it.
	 */
	private int page;
	private DetailListener mDetailListener;
	private int type;
	private CreateOrderListener mCreateOrderListener;
	private Settings settings;
	private MessageDialog mCreateDialog;
	private String money;
	private String coin;
	private View btn_apply_exchange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPD();
		setContentView(R.layout.activity_lottery_goods_detail);

		settings = new Settings(context);
		uid = settings.getUid();

		intent = getIntent();
		id = intent.getIntExtra("id", -1);

		mCheckMobileUtils = new CheckMobileUtils(this);

		mProductOrCouponDetailActivityMyListViewAdapter = new ProductOrCouponDetailActivityMyListViewAdapter(context);
		mDetailListener = new DetailListener();
		mCreateOrderListener = new CreateOrderListener();

		initView();
		loadData();
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_store).setOnClickListener(this);
		btn_apply_exchange = findViewById(R.id.btn_apply_exchange);
		btn_apply_exchange.setOnClickListener(this);

		// The header is inflated without a parent and added to the list, so its views are looked
		// up on mHeaderView rather than on the activity.
		mHeaderView = getLayoutInflater().inflate(R.layout.activity_lottery_goods_detail_header, null);
		mAdViewPager = (AdViewPager) mHeaderView.findViewById(R.id.mAdViewPager);
		mAdViewPager.setWidthHeightRatio((float) 27 / (float) 14);
		tv_page = (TextView) mHeaderView.findViewById(R.id.tv_page);
		tv_title = (TextView) mHeaderView.findViewById(R.id.tv_title);
		tv_price = (TextView) mHeaderView.findViewById(R.id.tv_price);
		tv_empty = (TextView) mHeaderView.findViewById(R.id.tv_empty);

		xListView = (XListView) findViewById(R.id.xListView);
		xListView.addHeaderView(mHeaderView);
		xListView.setAdapter(mProductOrCouponDetailActivityMyListViewAdapter);

		xListView.setPullRefreshEnable(true);
		// The detail comes in a single request, so only pull-to-refresh is enabled and onLoadMore
		// does nothing.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));

		mCreateDialog = new MessageDialog(this);
		mCreateDialog.setNegativeButtonListener(this);
		mCreateDialog.setPositiveButtonListener(this);
		mCreateDialog.setMessage("确定兑换？");
	}

	private void loadData() {
		serverImpl.getLotteryGoodsDetail(id, mDetailListener);
	}

	@Override
	public void onRefresh() {
		xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
		loadData();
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
		case R.id.btn_apply_exchange:
			// The flag is read fresh on each press: a value of 1 opens the confirm dialog, and any
			// other number or an empty value shows the mobile check instead.
			mobilecheck = settings.getUserInfo("mobilecheck");
			if (!TextUtils.isEmpty(mobilecheck)) {
				switch (Integer.parseInt(mobilecheck)) {
				case 1:
					mCreateDialog.show();
					break;

				default:
					mCheckMobileUtils.show();
					break;
				}
			} else {
				mCheckMobileUtils.show();
			}
			break;
		case R.id.tv_store:
			if (eid > 0) {
				Intent intent = new Intent(context, StoreIndexDetailActivity.class);
				intent.putExtra("eid", eid);
				startActivity(intent);
			} else {
				Toast.makeText(context, "服务器繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_negative:
			mCreateDialog.dismiss();
			break;
		case R.id.tv_positive:
			mCreateDialog.dismiss();
			// The exchange button stays unclickable while the order is in flight, so a second tap
			// cannot submit again; only the failure callback makes it clickable again, because
			// success closes the screen.
			pd.setMessage("提交中");
			showPD();
			serverImpl.createLotteryGoodsOrder(uid, id, mCreateOrderListener);
			btn_apply_exchange.setClickable(false);
			break;
		default:
			break;
		}
	}

	private class DetailListener implements ServerCallbackListener<Product> {

		@Override
		public void onSuccess(Product data) {
			// Refresh and progress indicators are cleared first, so they stop even when data is
			// null.
			xListView.stopRefresh();
			dismissPD();
			if (data != null) {
				List<String> picList = data.getPicList();
				if (picList != null && picList.size() > 0) {

					// 填充ViewPager
					page = picList.size();
					// Copies the URLs into an array for the pager's URL handling; each successful
					// load installs a new adapter and page listener.
					String[] img = new String[page];
					for (int i = 0; i < page; i++) {
						img[i] = picList.get(i);
					}
					mAdViewPagerAdapter = new AdViewPagerAdapter(mAdViewPager.handleAdImgUrl(img), context);
					mAdViewPager.setAdapter(mAdViewPagerAdapter);
					mAdViewPager.addOnPageChangeListener(new AdViewPagerOnPageChangeListener());
				}

				// 填充ListView
				detailPicList = data.getDetailList();
				if (detailPicList != null && detailPicList.size() > 0) {
					tv_empty.setVisibility(View.GONE);
					mProductOrCouponDetailActivityMyListViewAdapter.setList(detailPicList);
					xListView.setAdapter(mProductOrCouponDetailActivityMyListViewAdapter);
				} else {
					tv_empty.setVisibility(View.VISIBLE);
				}

				// 其他数据
				eid = Integer.parseInt(data.getEid());
				type = data.getType();

				switch (type) {
				case 1:
					tv_title.setText(data.getTitle());
					break;
				case 2:
					tv_title.setText(data.getName());
					break;
				}
				// Builds the price label from money and coin, skipping any part that is empty or
				// "0" and joining the two with "+". For example, money "10" and coin "200" give "￥
				// 10+200银元" plus the discount note, and money "0" with coin "50" gives "50银元" plus
				// the note. Only when both are exactly "0" does the label read as free.
				StringBuilder sb = new StringBuilder();
				money = data.getNeedMoney();
				if (!TextUtils.isEmpty(money) && !"0".equals(money)) {
					sb.append("￥ ").append(money);
				}
				coin = data.getNeedCoin();
				if (!TextUtils.isEmpty(coin) && !"0".equals(coin)) {
					if (!TextUtils.isEmpty(money) && !"0".equals(money)) {
						sb.append("+");
					}
					sb.append(coin).append("银元");
				}
				if ("0".equals(money) && "0".equals(coin)) {
					sb.append("免费");
				} else {
					sb.append("（已打五折）");
				}
				tv_price.setText(sb);
			}

		}

		@Override
		public void onFailure(String message) {
			// A failed detail load closes the screen and shows the server message.
			dismissPD();
			finish();
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	private class AdViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Updates the counter only once the pager has settled (offset 0) on a position from 1
			// to page. With page 3, settling on position 2 shows "2/3", while positions 0 and 4
			// leave the text unchanged.
			if (positionOffsetPixels == 0 && position > 0 && position < page + 1) {
				if (page == 1) {
					tv_page.setText("1/1");
				} else {
					tv_page.setText(position + "/" + page);
				}
			}

		}

		@Override
		public void onPageSelected(int arg0) {

		}

	}

	private class CreateOrderListener implements ServerCallbackListener<SimpleResult> {

		@Override
		public void onSuccess(SimpleResult data) {
			dismissPD();
			// On a non-null result the activity finishes and the toast points the user to the
			// order list.
			if (data != null) {
				finish();
				Toast.makeText(context, "提交成功，请到“我的订单”查询", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(String message) {
			dismissPD();
			// Makes exchange clickable again so the user can retry after the error toast.
			btn_apply_exchange.setClickable(true);
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}

	}
}
