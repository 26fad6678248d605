/*
 * Shows gift search results for a keyword, with refresh and page-by-page loading in steps of ten.
 * A caller sets the keyword with setKeyword and may pass in a first page with setGiftList,
 * possibly before the view exists. initView then sets pull-to-load from that list's size. loadList
 * records the requested range in start and end, and its callbacks either replace or append rows in
 * mGiftList.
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
import com.quasanix.screenlock.adapter.GiftListAdapter;
import com.quasanix.screenlock.bean.Gift;
import com.quasanix.screenlock.bean.SearchResultList;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class GiftSearchResultFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private GiftListAdapter mGiftListAdapter;
	private List<Gift> mGiftList = new ArrayList<>();
	private XListView mXListView;
	
	private String mKeyword;
	
	/**
	 * Inclusive bounds of the last page requested. Each load-more advances them by ten.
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
		
		mGiftListAdapter = new GiftListAdapter(context, mGiftList);
		mXListView.setAdapter(mGiftListAdapter);
		mXListView.setXListViewListener(this);
		mXListView.setOnItemClickListener(this);
		
		// Fewer than ten items means there is no further page, so pull-to-load is turned off. Ten
		// or more items turns it on.
		if (mGiftList.size() < 10) {
			mXListView.setPullLoadEnable(false);
		} else {
			mXListView.setPullLoadEnable(true);
		}	
	}
	
	private void loadList(final boolean isRefresh) {
		// Without a keyword there is nothing to search, so the refresh and load-more indicators
		// are simply stopped.
		if (mKeyword == null) {
			mXListView.stopRefresh();
			mXListView.stopLoadMore();
		} else {
			if (isRefresh) {
				start = 1;
				end = 10;
			} else {
				start = end + 1;
				end = start + 9;
			}
			serverImpl.searchGiftByContent(mKeyword, start, end, new ServerCallbackListener<SearchResultList>(){

				@Override
				public void onSuccess(SearchResultList data) {if (data.getsListJson().size() < 10) {
						mXListView.setPullLoadEnable(false);
					} else {
						mXListView.setPullLoadEnable(true);
					}
					if (isRefresh) {
						mGiftList.clear();
						mXListView.smoothScrollToPosition(0);
					}
					mGiftList.addAll(data.getsListJson());
					mGiftListAdapter.notifyDataSetChanged();
					mXListView.stopRefresh();
					mXListView.stopLoadMore();
				}

				@Override
				public void onFailure(String message) {
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					// A failed load-more rolls end back so that a retry asks for the same page.
					// For example, after 1–10, a failed request for 11–20 sets end to 10, and the
					// next attempt again uses 11–20.
					if (!isRefresh) {
						end = start - 1;
					}
					mXListView.stopRefresh();
					mXListView.stopLoadMore();
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position >= 1) {
			Intent intent = new Intent(context, GiftStreetGoodsDetailActivity.class);
			intent.putExtra("id", mGiftList.get(position - 1).getId());
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		loadList(true);
	}

	@Override
	public void onLoadMore() {
		loadList(false);
	}

	public void setKeyword(String keyword) {
		mKeyword = keyword;
	}
	
	public void setGiftList(List<Gift> giftList) {
		mGiftList.clear();
		mGiftList.addAll(giftList);
		// Treats the supplied list as page 1–10, so the first load-more requests 11–20.
		end = 10;
		// Before onCreateView the adapter is still null, so only the list is filled and initView
		// applies the pull-to-load rule later.
		if (mGiftListAdapter != null) {
			if (giftList.size() < 10) {
				mXListView.setPullLoadEnable(false);
			} else {
				mXListView.setPullLoadEnable(true);
			}
			mGiftListAdapter.notifyDataSetChanged();
		}
	}
}
