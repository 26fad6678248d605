/*
 * Lists the user's favourite coupons, fetched from the server with type value 15, and opens a
 * product detail screen for a tapped row. initView builds the list, shows a progress dialog and
 * starts the first load. The callback fills mFavoriteList and then dismisses the dialog. Only
 * refresh reaches the server here, because load-more is switched off and onLoadMore does nothing,
 * so each load replaces the whole list.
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
import com.quasanix.screenlock.activity.LocalGoodsDetailActivity;
import com.quasanix.screenlock.adapter.ExchangeListAdapter;
import com.quasanix.screenlock.adapter.FavoriteAdapter;
import com.quasanix.screenlock.bean.FavoriteList;
import com.quasanix.screenlock.bean.FavoriteProduct;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class CouponFavoriteFragment extends BaseFragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	
	private XListView mXListView;	
	private FavoriteAdapter mFavoriteAdapter;
	private List<FavoriteProduct> mFavoriteList = new ArrayList<FavoriteProduct>();
	
	private int start, end;
	/**
	 * Shown once during the first load and dismissed by every later callback, success or failure.
	 */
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

		// The same value, 15, is passed to getFavoriteList and as the "type" extra in onItemClick.
		mFavoriteAdapter = new FavoriteAdapter(context, mFavoriteList, ExchangeListAdapter.EXCHANGE_COUPON);
		mXListView.setAdapter(mFavoriteAdapter);
		// Load-more is never switched back on in this class, so onLoadMore is not reached through
		// the list.
		mXListView.setPullLoadEnable(false);
		mXListView.setXListViewListener(this);
		mXListView.setOnItemClickListener(this);
		
		pd = new ProgressDialog(activity);
		pd.setMessage("加载中...");
		pd.setCanceledOnTouchOutside(false);
		// The dialog is shown only while the activity is not finishing and the fragment is
		// visible; the load starts either way.
		if (!activity.isFinishing() && !isHidden())
			pd.show();
		
		loadList(true);
	}
	
	private void loadList(final boolean isRefresh) {
		if (isRefresh) {
			start = 1;
			end   = 10;
		} else {
			start = end + 1;
			end   = start + 9;
		}		
		// The request takes only the uid and the type value, not the start/end window.
		serverImpl.getFavoriteList(new Settings(context).getUid(),
								15, 
								new ServerCallbackListener<FavoriteList>() {

									@Override
									public void onSuccess(FavoriteList data) {
										if (isRefresh) {
											mFavoriteList.clear();
											// After a refresh the list jumps back to the top,
											// because the old rows are gone.
											mXListView.smoothScrollToPosition(0);
										}
										mFavoriteList.addAll(data.getProductList());
										mFavoriteAdapter.notifyDataSetChanged();
										mXListView.stopRefresh();	
										// Only stopRefresh is called, since a load-more gesture
										// cannot start here.
										pd.dismiss();
									}

									@Override
									public void onFailure(String message) {
										Toast.makeText(context, message, Toast.LENGTH_SHORT).show();						
										mXListView.stopRefresh();										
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
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row positions are shifted by one: position 0 is skipped, and position n opens favourite
		// n-1.
		if (position >= 1) {
			Intent intent = new Intent(context, LocalGoodsDetailActivity.class);
			intent.putExtra("type", 15);
			intent.putExtra("id", mFavoriteList.get(position - 1).getId());
			// The detail screen gets the same type value and the favourite's id, with buying
			// allowed.
			intent.putExtra("isCanShop", true);
			startActivity(intent);
		}
	}

}
