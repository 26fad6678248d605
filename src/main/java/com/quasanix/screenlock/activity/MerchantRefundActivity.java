/*
 * Lists a merchant's voucher refund entries ten at a time, with pull-to-refresh and load-more.
 * loadList computes the next 1-based inclusive range and requests it for the stored uid and eid.
 * On reply it replaces or extends mList, switches load-more on or off, and clears every loading
 * indicator.
 */
package com.quasanix.screenlock.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.MerchantRefundAdapter;
import com.quasanix.screenlock.bean.MerchantRefundList;
import com.quasanix.screenlock.bean.VouchersOrderDetail;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class MerchantRefundActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	private XListView mXListView;

	private List<VouchersOrderDetail> mList = new ArrayList<VouchersOrderDetail>();
	private MerchantRefundAdapter mMerchantRefundAdapter;
	/**
	 * Inclusive bounds of the most recently requested range.
	 */
	private int start;
	private int end;
	private Settings settings;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_refund);

		settings = new Settings(context);

		findViewById(R.id.iv_back).setOnClickListener(this);

		mXListView = (XListView) findViewById(R.id.xListView);
		mMerchantRefundAdapter = new MerchantRefundAdapter(this, mList, serverImpl);
		mXListView.setAdapter(mMerchantRefundAdapter);
		mXListView.setPullLoadEnable(false);
		mXListView.setXListViewListener(this);

		pd = new ProgressDialog(this);
		pd.setMessage("加载中...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		loadList(true);
	}

	private void loadList(final boolean isRefresh) {
		// Refresh restarts at 1..10; load-more takes the next ten, so 1..10 becomes 11..20.
		if (isRefresh) {
			start = 1;
			end = 10;
		} else {
			start = end + 1;
			end = start + 9;
		}

		serverImpl.merchantVoucherList(settings.getUid(), settings.getUserInfo("eid"), start, end,
				new ServerCallbackListener<MerchantRefundList>() {

					@Override
					public void onSuccess(MerchantRefundList data) {
						// A page shorter than ten means there are no more entries, so load-more is
						// disabled; a full page keeps it on.
						if (data.getEntOrVouList().size() < 10) {
							mXListView.setPullLoadEnable(false);
						} else {
							mXListView.setPullLoadEnable(true);
						}
						// On refresh the list is replaced rather than extended, and the adapter is
						// then notified.
						if (isRefresh) {
							mList.clear();
						}
						mList.addAll(data.getEntOrVouList());
						mMerchantRefundAdapter.notifyDataSetChanged();
						mXListView.stopRefresh();
						mXListView.stopLoadMore();
						pd.dismiss();
					}

					@Override
					public void onFailure(String message) {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						// A failed load-more steps the range back, so the next attempt asks for
						// the same page again: 11..20 returns to 1..10.
						if (!isRefresh) {
							end = start - 1;
							start = end - 9;
						}
						// Both stop calls run for either request type, so whichever indicator is
						// active gets cleared.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
