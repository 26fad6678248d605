/*
 * Shows the user's favourite shops in a pull-to-refresh list and opens a shop's page when one is
 * tapped. initView runs once per created view, wires the list and starts a refresh, and onRefresh
 * repeats that refresh. Each successful reply fills mShopList, which the adapter displays. Load
 * more is switched off in initView, and nothing in this class turns it back on.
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
import com.quasanix.screenlock.activity.StoreIndexDetailActivity;
import com.quasanix.screenlock.adapter.ShopListAdapter;
import com.quasanix.screenlock.bean.FavoriteList;
import com.quasanix.screenlock.bean.Shop;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class ShopFavoriteFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView mXListView;
	private ShopListAdapter mShopListAdapter;
	private List<Shop> mShopList = new ArrayList<>();
	
	/**
	 * start and end hold a window of ten rows counted from 1, set to 1 to 10 on each refresh.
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
		mShopListAdapter = new ShopListAdapter(context, mShopList);
		mXListView.setAdapter(mShopListAdapter);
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
			start = end + 1;
			end = start + 9;
		}
		// The request carries only the user id from Settings, not the start and end window.
		serverImpl.getFavoriteShopList(new Settings(context).getUid(), new ServerCallbackListener<FavoriteList>() {
			@Override
			public void onSuccess(FavoriteList data) {
				// On refresh the old rows are dropped and the list scrolls back to its top before
				// the reply's shops are added.
				if (isRefresh) {
					mShopList.clear();
					mXListView.smoothScrollToPosition(0);
				}
				mShopList.addAll(data.getShopList());
				mShopListAdapter.notifyDataSetChanged();
				// Only the refresh indicator is stopped, since load more is never enabled here.
				mXListView.stopRefresh();
			}
			
			@Override
			public void onFailure(String message) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				mXListView.stopRefresh();
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is not a shop row; shop n sits at position n+1, and its eid is passed to the
		// shop page.
		if (position >= 1) {
			Intent intent = new Intent(context, StoreIndexDetailActivity.class);
			intent.putExtra("eid", mShopList.get(position - 1).getEid());
			startActivity(intent);
		}
	}
	
	@Override
	public void onRefresh() {
		loadList(true);
	}
	
	@Override
	public void onLoadMore() {
	
	}
}
