/*
 * Lists the user's coupon orders ten at a time in a pull-to-refresh list, and opens order details
 * for a tapped row. initView builds the list, shows a progress dialog and loads the first page.
 * Pull-down reloads 1..10 and pull-up asks for the next window. Each callback updates mList and
 * the load-more switch, ends both gestures and dismisses the dialog.
 */
package com.quasanix.screenlock.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.activity.CouponOrderDetailsActivity;
import com.quasanix.screenlock.adapter.OrderAdapter;
import com.quasanix.screenlock.bean.CouponOrder;
import com.quasanix.screenlock.bean.OrderList;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class CouponOrderFragment extends BaseFragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	private XListView mXListView;
	private List<CouponOrder> mList = new ArrayList<CouponOrder>();
	/**
	 * Inclusive window of the latest request.
	 */
	private int start, end;
	
	private OrderAdapter mOrderAdapter;
	private ProgressDialog pd;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		if (mParentView == null) {
			mParentView = inflater.inflate(R.layout.fragment_exchange_filter, null);
			initView();
		}
		
		return mParentView;
	}

	private void initView() {
		mXListView = (XListView) mParentView.findViewById(R.id.xListView);
		mParentView.findViewById(R.id.ll_filter).setVisibility(View.GONE);
		
		// The adapter gets the same value, 15, that the other coupon screens use as their type.
		mOrderAdapter = new OrderAdapter(context, mList, 15);
		mXListView.setAdapter(mOrderAdapter);
		mXListView.setPullLoadEnable(false);
		mXListView.setXListViewListener(this);
		mXListView.setOnItemClickListener(this);
		
		pd = new ProgressDialog(activity);
		pd.setMessage("加载中...");
		pd.setCanceledOnTouchOutside(false);
		// The dialog is only shown while the activity is alive and the fragment visible; dismiss
		// runs in both callbacks regardless.
		if (!activity.isFinishing() && !isHidden())
			pd.show();
		
		loadList(true);
	}
	
	private void loadList(final boolean isRefresh) {
		if (isRefresh) {
			start = 1;
			end = 10;
		} else {
			start = end + 1;
			end = start + 9;
		}

		serverImpl.getCouponOrderList(new Settings(context).getUid(), 
				start, end, 
				new ServerCallbackListener<OrderList>() {

					@Override
					public void onSuccess(OrderList data) {
						// Fewer than 10 orders means there is no next page, so load-more turns
						// off; a full page turns it on.
						if (data.getVouchersOrderList().size() < 10) {
							mXListView.setPullLoadEnable(false);
						} else {
							mXListView.setPullLoadEnable(true);
						}
						
						// On refresh the old rows are dropped before the new page is added; on
						// load-more the page is appended.
						if (isRefresh) {
							mList.clear();
						}
						
						mList.addAll(data.getVouchersOrderList());
						mOrderAdapter.notifyDataSetChanged();
						mXListView.stopRefresh();
						mXListView.stopLoadMore();
						pd.dismiss();
					}

					@Override
					public void onFailure(String message) {
						// Only end is moved back: a failed 11..20 leaves end = 10, so the next
						// load-more again computes 11..20.
						if (!isRefresh) {
							end = start - 1;
						}
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();						
						
						mXListView.stopRefresh();
						mXListView.stopLoadMore();
						pd.dismiss();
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is skipped, and position n maps to order n-1, whose order number is passed
		// on.
		if (position >= 1) {
			Intent intent = new Intent(context, CouponOrderDetailsActivity.class);
			intent.putExtra("orderNum", mList.get(position - 1).getOrderNumber());
			startActivity(intent);
		}
	}
}
