/*
 * Shows the user's money history records in a pull-to-refresh list, paged ten at a time from the
 * server. A "loading" dialog covers the first request. The view is inflated once, and initView
 * wires the list, shows the dialog and loads the first page. onRefresh and onLoadMore both call
 * loadList, which moves the shared start and end range and requests it for the stored uid. Both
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
import com.quasanix.screenlock.adapter.PaymentDetailsAdapter;
import com.quasanix.screenlock.bean.PaymentDetails;
import com.quasanix.screenlock.bean.PaymentDetailsList;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 资金记录
 */
public class MoneyHistoryFragment extends BaseFragment implements XListView.IXListViewListener {
	/**
	 * Filled in place and followed by notifyDataSetChanged, so the adapter redraws from this same
	 * list object.
	 */
	private List<PaymentDetails> mList = new ArrayList<PaymentDetails>();
    
    private XListView mXListView;
    private PaymentDetailsAdapter mPaymentDetailsAdapter;
	
	/**
	 * 1-based inclusive range of the last page requested. A refresh sets it to 1..10, and each
	 * load-more moves it on by ten.
	 */
	private int start;
	private int end;
	
	/**
	 * Created once in initView. Every success or failure dismisses it, including on later requests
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
		// The adapter is given its MONEY mode along with the shared list.
		mPaymentDetailsAdapter = new PaymentDetailsAdapter(context, mList, PaymentDetailsAdapter.MONEY);
		mXListView.setAdapter(mPaymentDetailsAdapter);
		mXListView.setPullLoadEnable(false);// 默认不加载更多数据
		mXListView.setXListViewListener(this);// 设置监听
		
		pd = new ProgressDialog(activity);
		pd.setMessage("加载中...");
		pd.setCanceledOnTouchOutside(false);
		// The dialog is skipped when the activity is finishing or the fragment is hidden. The
		// first load still starts.
		if (!activity.isFinishing() && !isHidden()) {
			pd.show();
		}
		
		loadList(true);
	}
	
	/**
	 * 获取资金记录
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
	
		serverImpl.getMoneyHistory(new Settings(context).getUid(), start, end, new ServerCallbackListener<PaymentDetailsList>() {
			@Override
			public void onSuccess(PaymentDetailsList data) {
				// Fewer than ten records is treated as the last page and turns pull-up off. A full
				// page turns it on.
				if (data.getMoneyHistory().size() < 10) { // 一页显示10条
					mXListView.setPullLoadEnable(false);// 不加载更多数据
				} else {
					mXListView.setPullLoadEnable(true);// 加载更多数据
				}

				// Only a refresh clears earlier rows. A load-more appends to them.
				if (isRefresh) {
					mList.clear();
				}
				mList.addAll(data.getMoneyHistory());
				mPaymentDetailsAdapter.notifyDataSetChanged();

				mXListView.stopRefresh(); // 下拉刷新停止
				mXListView.stopLoadMore();// 底部加载更多停止
				
				pd.dismiss();
			}

			@Override
			public void onFailure(String message) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				
				// A failed load-more goes back to the previous range so the same page is asked for again.
				if (!isRefresh) {
					// Worked example: a failed 21..30 request resets to start 11, end 20, so the
					// next pull-up asks for 21..30 again.
					end = start - 1;
					start = end - 9;
				}
				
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
