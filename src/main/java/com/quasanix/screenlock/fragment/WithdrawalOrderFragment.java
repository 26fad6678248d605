/*
 * Shows the user's withdrawal orders in a pull-to-refresh list, fetched ten rows at a time.
 * initView runs once per created view and starts a refresh, and onRefresh and onLoadMore both call
 * loadList. The callbacks of loadList fill mList for the adapter, set load more from the reply
 * size and stop both indicators. A failed load more steps the window back so paging can resume
 * from the same place.
 */
package com.quasanix.screenlock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.OrderAdapter;
import com.quasanix.screenlock.bean.OrderList;
import com.quasanix.screenlock.bean.WithdrawalsOrder;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class WithdrawalOrderFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView mXListView;
	private OrderAdapter mOrderAdapter;
	private List<WithdrawalsOrder> mList = new ArrayList<>();
	
	/**
	 * start and end bound the rows asked for, counted from 1 and ten apart, as in 1 to 10.
	 */
	private int start;// 游标前置
	private int end;// 游标后置
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is inflated and set up only on the first call, so the first load is sent once
		// per view.
		if (mParentView == null) {
			mParentView = inflater.inflate(R.layout.fragment_exchange_filter, null);
			initView();
		}
		return mParentView;
	}
	
	private void initView() {
		mXListView = (XListView) mParentView.findViewById(R.id.xListView);
		mParentView.findViewById(R.id.ll_filter).setVisibility(View.GONE);
		mOrderAdapter = new OrderAdapter(context, mList, 17);
		mXListView.setAdapter(mOrderAdapter);
		mXListView.setPullLoadEnable(false);
		mXListView.setXListViewListener(this);
		mXListView.setOnItemClickListener(this);
		loadList(true);
	}
	
	private void loadList(final boolean isRefresh) {
		if (isRefresh) {
			start = 1;
			end = 10;
		} else {
			// Continues after the last window asked for: after 1 to 10 this asks for 11 to 20.
			start = end + 1;
			end = start + 9;
		}
		serverImpl.getWithdrawalsOrderList(new Settings(context).getUid(), start, end, new ServerCallbackListener<OrderList>() {
			@Override
			public void onSuccess(OrderList data) {
				// A reply shorter than ten is taken as the last page, so load more is turned off;
				// ten or more turns it on.
				if (data.getWithdrawalsOrderList().size() < 10) {
					mXListView.setPullLoadEnable(false);
				} else {
					mXListView.setPullLoadEnable(true);
				}
				// A refresh replaces the rows, while load more appends to them.
				if (isRefresh) {
					mList.clear();
				}
				mList.addAll(data.getWithdrawalsOrderList());
				mOrderAdapter.notifyDataSetChanged();
				mXListView.stopRefresh();
				mXListView.stopLoadMore();
			}
			
			@Override
			public void onFailure(String message) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				if (!isRefresh) {
					// Step the window back so the next load-more asks for the same page again.
					end = start - 1;
					// For example, a failed request for 11 to 20 leaves end 10 and start 1, and
					// the next load more computes 11 to 20 from there.
					start = end - 9;
				}
				mXListView.stopRefresh();
				mXListView.stopLoadMore();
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
	}
}
