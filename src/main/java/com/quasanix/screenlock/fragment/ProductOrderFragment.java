/*
 * Shows the signed-in user's product orders in a pull-to-refresh list, fetched from serverImpl ten
 * rows at a time, and opens a detail screen for a tapped order. onCreateView builds the view once,
 * and initView wires the list and starts the first refresh. onRefresh and onLoadMore both go
 * through loadList, whose callback fills the shared mList that the adapter reads. Load more starts
 * off and is turned on only after a reply of ten or more orders.
 */
package com.quasanix.screenlock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.activity.ProductOrderDetailsActivity;
import com.quasanix.screenlock.adapter.OrderAdapter;
import com.quasanix.screenlock.bean.OrderList;
import com.quasanix.screenlock.bean.ProductOrder;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class ProductOrderFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView mXListView;
	private OrderAdapter mOrderAdapter;
	private List<ProductOrder> mList = new ArrayList<>();
	
	/**
	 * start and end bound the rows asked for, counted from 1 and ten apart, as in 1 to 10.
	 */
	private int start;// 游标前置
	private int end;// 游标后置
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is inflated and set up only on the first call, so later calls return the same
		// view and the first load is not sent again.
		if (mParentView == null) {
			mParentView = inflater.inflate(R.layout.fragment_exchange_filter, null);
			initView();
		}
		return mParentView;
	}
	
	private void initView() {
		mXListView = (XListView) mParentView.findViewById(R.id.xListView);
		mParentView.findViewById(R.id.ll_filter).setVisibility(View.GONE);
		mOrderAdapter = new OrderAdapter(context, mList, 16);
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
			// The next window comes from how many orders are already shown: with 10 loaded this
			// asks for 11 to 20.
			start = mList.size() + 1;
			end = start + 9;
		}
		serverImpl.getProductOrderList(new Settings(context).getUid(), start, end, new ServerCallbackListener<OrderList>() {
			@Override
			public void onSuccess(OrderList data) {
				// A reply shorter than ten is taken as the last page, so load more is turned off;
				// ten or more turns it on.
				if (data.getProductOrderList().size() < 10) {
					mXListView.setPullLoadEnable(false);
				} else {
					mXListView.setPullLoadEnable(true);
				}
				// A refresh replaces the rows, while load more appends to them.
				if (isRefresh) {
					mList.clear();
				}
				mList.addAll(data.getProductOrderList());
				mOrderAdapter.notifyDataSetChanged();
				// Both indicators are stopped whichever action started the request.
				mXListView.stopRefresh();
				mXListView.stopLoadMore();
			}
			
			@Override
			public void onFailure(String message) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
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
		// Position 0 is not an order row; order n of mList sits at position n+1, hence the minus
		// one.
		if (position >= 1) {
			Intent intent = new Intent(context, ProductOrderDetailsActivity.class);
			intent.putExtra("orderNum", mList.get(position - 1).getOrderNumber());
			startActivity(intent);
		}
	}
}
