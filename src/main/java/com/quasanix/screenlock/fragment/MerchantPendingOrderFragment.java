/*
 * Lists a merchant's pending orders in a pull-to-refresh list, paged ten at a time from the
 * server. The view is inflated once, and that first inflation sets up the list and requests the
 * first page. Pull-down and pull-up call loadList through onRefresh and onLoadMore. loadList moves
 * the shared start and end range and sends it with the stored eid value. The callback fills mList
 * for the adapter and stops the list's loading indicators.
 */
package com.quasanix.screenlock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.MerchantDistributionAdapter;
import com.quasanix.screenlock.bean.MerchantOrder;
import com.quasanix.screenlock.bean.MerchantOrderList;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家订单-待处理
 */
public class MerchantPendingOrderFragment extends BaseFragment implements XListView.IXListViewListener {
	/**
	 * Filled in place and followed by notifyDataSetChanged, so the adapter redraws from this same
	 * list object.
	 */
	private List<MerchantOrder> mList = new ArrayList<MerchantOrder>();
	
	private XListView mXListView;
	private MerchantDistributionAdapter mMerchantDistributionAdapter;
	
	/**
	 * 1-based inclusive range of the last page requested. A refresh sets it to 1..10, and each
	 * load-more moves it on by ten.
	 */
	private int start;
	private int end;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	    super.onCreateView(inflater, container, savedInstanceState);
	    // The view is reused once built, so the first request happens only on the first inflation.
	    if (mParentView == null) {
	        mParentView = inflater.inflate(R.layout.fragment_exchange_filter, null);
	        initView();
	    }
		return mParentView;
	}

	private void initView() {
		mXListView = (XListView) mParentView.findViewById(R.id.xListView);
		// The layout's filter row is hidden, so only the list shows.
		mParentView.findViewById(R.id.ll_filter).setVisibility(View.GONE);
		mMerchantDistributionAdapter = new MerchantDistributionAdapter(activity, mList, serverImpl);
		mXListView.setAdapter(mMerchantDistributionAdapter);
		mXListView.setPullLoadEnable(false); // 默认不加载更多数据
		mXListView.setXListViewListener(this);// 设置监听
		
		loadList(true);
	}
	
	/**
	 * 获取商家的待处理订单
	 * 
	 * @param isRefresh 是否是刷新操作(true:刷新；false:加载更多)
	 */
	private void loadList(final boolean isRefresh) {
		if (isRefresh) {
			start = 1;
			end = 10;
		} else {
			// Worked example: after 1..10, a load-more asks for 11..20, then 21..30.
			start = end + 1;
			end = start + 9;
		}
	
		serverImpl.merchantPendingOrder(new Settings(context).getUserInfo("eid"), start, end, new ServerCallbackListener<MerchantOrderList>() {
			@Override
			public void onSuccess(MerchantOrderList data) {
				// A page with fewer than ten orders is treated as the end and disables pull-up. A
				// full page keeps it enabled.
				if (data.getProductList().size() < 10) { // 一页显示10条
					mXListView.setPullLoadEnable(false);// 不加载更多数据
				} else {
					mXListView.setPullLoadEnable(true);// 加载更多数据
				}

				// A refresh replaces the rows. A load-more appends to them.
				if (isRefresh) {
					mList.clear();
				}
				mList.addAll(data.getProductList());
				mMerchantDistributionAdapter.notifyDataSetChanged();

				mXListView.stopRefresh(); // 下拉刷新停止
				mXListView.stopLoadMore();// 底部加载更多停止
			}

			@Override
			public void onFailure(String message) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				// Worked example: a failed 11..20 request resets to start 1, end 10. A failed
				// refresh keeps 1..10.
				if (!isRefresh) {
					// The failed page is requested again on the next load-more.
					end = start - 1;
					start = end - 9;
				}
				
				mXListView.stopRefresh(); // 下拉刷新停止
				mXListView.stopLoadMore();// 底部加载更多停止
			}
		});
	}

	@Override
	public void onRefresh() {
		loadList(true); // 刷新
	}

	@Override
	public void onLoadMore() {
		loadList(false); // 加载更多
	}
}
