/*
 * Shows the user's coin history in a pull-to-refresh list, fetched from the server ten rows at a
 * time. Pull-down and the first view creation run loadList(true), and pull-up runs
 * loadList(false). The callback then either replaces or extends mList, redraws the adapter and
 * ends whichever gesture is running. The start and end fields carry the current window from one
 * request to the next.
 */
package com.quasanix.screenlock.fragment;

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

public class CoinHistoryFragemt extends BaseFragment implements XListView.IXListViewListener {
	
	private XListView mXListView;
	private List<PaymentDetails> mList = new ArrayList<PaymentDetails>();

	/**
	 * Inclusive row window of the latest request; load-more and failure rollback derive the next
	 * window from these.
	 */
	private int start, end;

	private PaymentDetailsAdapter mPaymentDetailsAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The view is inflated once and kept, so on a later onCreateView the list, adapter and
		// loaded rows are reused without a new request.
		if (mParentView == null) {
			mParentView = inflater.inflate(R.layout.fragment_exchange_filter, null);
			initView();
		}
		
		return mParentView;
	}

	private void initView() {
		mXListView = (XListView) mParentView.findViewById(R.id.xListView);
		mParentView.findViewById(R.id.ll_filter).setVisibility(View.GONE);
		
		mPaymentDetailsAdapter  = new PaymentDetailsAdapter(context, mList, PaymentDetailsAdapter.COIN);
		mXListView.setAdapter(mPaymentDetailsAdapter);
		// Load-more stays off until a response returns a full page.
		mXListView.setPullLoadEnable(false);
		mXListView.setXListViewListener(this);
		
		loadList(true);
	}
	
	/**
	 * Each request asks for an inclusive window of 10 rows. A refresh asks for 1..10. Each
	 * load-more moves the window on, so after end = 10 the next request is 11..20. A failed
	 * load-more moves it back.
	 */
	private void loadList(final boolean isRefresh) {
		if (isRefresh) {
			start = 1;
			end = 10;
		} else {
			start = end + 1;
			end = start + 9;
		}

		serverImpl.getCoinHistory(new Settings(context).getUid(), 
				start, end, 
				new ServerCallbackListener<PaymentDetailsList>() {

					@Override
					public void onSuccess(PaymentDetailsList data) {
						// A page with fewer than 10 rows is treated as the last one; exactly 10
						// turns load-more on, even if the next page turns out to be empty.
						if (data.getCoinHistory().size() < 10) {
							mXListView.setPullLoadEnable(false);
						} else {
							mXListView.setPullLoadEnable(true);
						}
						
						// A refresh replaces the list, while a load-more appends to it.
						if (isRefresh) {
							mList.clear();
						}
						
						mList.addAll(data.getCoinHistory());
						mPaymentDetailsAdapter.notifyDataSetChanged();
						// Both stop calls are made because the same callback serves refresh and
						// load-more.
						mXListView.stopRefresh();
						mXListView.stopLoadMore();
					}

					@Override
					public void onFailure(String message) {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();						
						
						if (!isRefresh) {
							// Example: a failed 11..20 becomes end = 10 and start = 1, so the next
							// load-more asks for 11..20 again.
							end = start - 1;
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
}
