/*
 * Lists the current user's favorite gifts and opens the gift detail screen for a tapped row. The
 * view is inflated and initialised once, and initView performs the first load. A pull-to-refresh
 * reloads the list: it clears mFavoriteList and scrolls to the top before the new items are
 * appended and the adapter is notified.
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
import com.quasanix.screenlock.activity.GiftStreetGoodsDetailActivity;
import com.quasanix.screenlock.adapter.FavoriteGiftAdapter;
import com.quasanix.screenlock.bean.FavoriteList;
import com.quasanix.screenlock.bean.FavoriteProduct;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class GiftFavoriteFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView mXListView;
	private FavoriteGiftAdapter mFavoriteGiftAdapter;
	private List<FavoriteProduct> mFavoriteList = new ArrayList<>();
	/**
	 * Range bounds recomputed by loadList. A refresh sets them to 1–10, and a non-refresh call
	 * moves on by ten, for example to 11–20.
	 */
	private int start, end;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
		
		mFavoriteGiftAdapter = new FavoriteGiftAdapter(context, mFavoriteList);
		mXListView.setAdapter(mFavoriteGiftAdapter);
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
		// The user id is read through a new Settings object on every call rather than kept in a
		// field. The value 21 is passed through unchanged.
		serverImpl.getFavoriteList(new Settings(context).getUid(), 21, new ServerCallbackListener<FavoriteList>(){

			@Override
			public void onSuccess(FavoriteList data) {
				// On refresh the old rows are dropped before appending, so repeated refreshes do
				// not duplicate entries. Any other call only appends.
				if (isRefresh) {
					mFavoriteList.clear();
					mXListView.smoothScrollToPosition(0);
				}
				mFavoriteList.addAll(data.getProductList());
				mFavoriteGiftAdapter.notifyDataSetChanged();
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
	public void onRefresh() {
		loadList(true);
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is ignored, and position n opens the favorite at index n-1.
		if (position >= 1) {
			Intent intent = new Intent(context, GiftStreetGoodsDetailActivity.class);
			intent.putExtra("id", mFavoriteList.get(position - 1).getId());
			startActivity(intent);
		}
	}
}
