/*
 * Lists all of a merchant's orders in a pull-to-refresh list, paged ten at a time from the server.
 * A "loading" dialog covers the first request. The view is inflated once, and initView wires the
 * list, shows the dialog and loads the first page. onRefresh and onLoadMore both call loadList,
 * which moves the shared start and end range and sends it with the stored eid value. Both
 * callbacks stop the list's indicators and dismiss the dialog.
 */
package com.quasanix.screenlock.fragment;

import android.app.ProgressDialog;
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
 * 商家订单-全部
 */
public class MerchantAllOrderFragment extends BaseFragment implements XListView.IXListViewListener {
	/**
	 * Filled in place and followed by notifyDataSetChanged, so the adapter redraws from this same
	 * list object.
	 */
	private List<MerchantOrder> mList = new ArrayList<MerchantOrder>();
    
    private XListView mXListView;
	private MerchantDistributionAdapter mMerchantDistributionAdapter;
	
	/**
	 * 1-based inclusive range of the last page asked for. A refresh sets it to 1..10, and each
	 * load-more moves it on by ten.
	 */
	private int start;
	private int end;
	
	/**
	 * Created once in initView. Both callbacks dismiss it on every request, including later ones
	 * made while it is not showing.
	 */
	private ProgressDialog pd;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	    super.onCreateView(inflater, container, savedInstanceState);
	    // initView, with its dialog and first load, runs only when the view is first inflated.
	    if (mParentView == null) {
	        mParentView = inflater.inflate(R.layout.fragment_exchange_filter, null);
	        initView();
	    }
		return mParentView;
	}

	private void initView() {
		mXListView = (XListView) mParentView.findViewById(R.id.xListView);
		mParentView.findViewById(R.id.ll_filter).setVisibility(View.GONE);
		// Unlike the other lists, this adapter also receives serverImpl.
		mMerchantDistributionAdapter = new MerchantDistributionAdapter(activity, mList, serverImpl);
		mXListView.setAdapter(mMerchantDistributionAdapter);
		mXListView.setPullLoadEnable(false);// 默认不加载更多数据
		mXListView.setXListViewListener(this);// 设置监听
		
		pd = new ProgressDialog(activity);
		pd.setMessage("加载中...");
		pd.setCanceledOnTouchOutside(false);
		// The dialog is skipped when the activity is finishing or the fragment is hidden. The load
		// itself still starts.
		if (!activity.isFinishing() && !isHidden()) {
			pd.show();
		}
		
		loadList(true);
	}
	
	/**
	 * 获取商家的全部订单
	 * 
	 * @param isRefresh 是否是刷新操作(true:刷新；false:加载更多)
	 */
	private void loadList(final boolean isRefresh) {
		if (isRefresh) {
			start = 1;
			end = 10;
		} else {
			// Worked example: from 1..10 this gives 11..20, then 21..30.
			start = end + 1;
			end = start + 9;
		}
	
		serverImpl.merchantAllOrder(new Settings(context).getUserInfo("eid"), start, end, new ServerCallbackListener<MerchantOrderList>() {
			@Override
			public void onSuccess(MerchantOrderList data) {
				// Fewer than ten orders is treated as the last page and disables pull-up.
				if (data.getProductList().size() < 10) { // 一页显示10条
					mXListView.setPullLoadEnable(false);// 不加载更多数据
				} else {
					mXListView.setPullLoadEnable(true);// 加载更多数据
				}

				if (isRefresh) {
					mList.clear();
				}
				mList.addAll(data.getProductList());
				mMerchantDistributionAdapter.notifyDataSetChanged();

				mXListView.stopRefresh(); // 下拉刷新停止
				mXListView.stopLoadMore();// 底部加载更多停止
				
				pd.dismiss();
			}

			@Override
			public void onFailure(String message) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				// A failed load-more steps back one page. For example, 11..20 becomes 1..10, so
				// the next pull-up asks for 11..20 again. A failed refresh leaves 1..10 as it is.
				if (!isRefresh) { end = start - 1; start = end - 9; }
				
				mXListView.stopRefresh(); // 下拉刷新停止
				mXListView.stopLoadMore();// 底部加载更多停止
				
				pd.dismiss();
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
