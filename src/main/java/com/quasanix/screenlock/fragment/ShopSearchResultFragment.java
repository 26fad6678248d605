/*
 * Lists shops matching a search keyword and pages further matches from the server ten at a time,
 * opening a shop's page for a tapped row. The caller sets the keyword through setKeyword and can
 * supply a first page through setShopList, before or after the view exists. initView and
 * setShopList each decide load more from the size of mShopList. Refresh and load more both go
 * through loadList, which sends nothing while the keyword is null.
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
import com.quasanix.screenlock.bean.SearchResultList;
import com.quasanix.screenlock.bean.Shop;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class ShopSearchResultFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private String mKeyword;
	private XListView mXListView;
	private ShopListAdapter mShopListAdapter;
	private List<Shop> mShopList = new ArrayList<Shop>();
	
	/**
	 * start and end bound the rows asked for, counted from 1, e.g. 1 to 10 and then 11 to 20.
	 */
	private int start;// 游标前置
	private int end;// 游标后置
	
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
		mShopListAdapter = new ShopListAdapter(context, mShopList);
		mXListView.setAdapter(mShopListAdapter);
		mXListView.setXListViewListener(this);
		mXListView.setOnItemClickListener(this);
		// Applies to a list supplied by setShopList before the view was built: ten or more shops
		// allow loading more.
		if (mShopList.size() < 10) {
			mXListView.setPullLoadEnable(false);
		} else {
			mXListView.setPullLoadEnable(true);
		}
		
	}
	
	private void loadList(final boolean isRefresh) {
		// With no keyword the request is skipped and only the pull indicators are stopped.
		if (mKeyword == null) {
			mXListView.stopRefresh();
			mXListView.stopLoadMore();
		} else {
			if (isRefresh) {
				start = 1;
				end = 10;
			} else {
				// Continues after the last window asked for: after 1 to 10 this asks for 11 to 20.
				start = end + 1;
				end = start + 9;
			}
			serverImpl.searchShopByContent(mKeyword, start, end, new ServerCallbackListener<SearchResultList>() {
				@Override
				public void onSuccess(SearchResultList data) {
					// A reply shorter than ten is taken as the last page and switches load more
					// off.
					if (data.geteListJson().size() < 10) {
						mXListView.setPullLoadEnable(false);
					} else {
						mXListView.setPullLoadEnable(true);
					}
					if (isRefresh) {
						mShopList.clear();
						// After a refresh the list also scrolls back to its top.
						mXListView.smoothScrollToPosition(0);
					}
					mShopList.addAll(data.geteListJson());
					mShopListAdapter.notifyDataSetChanged();
					mXListView.stopRefresh();
					mXListView.stopLoadMore();
				}
				
				@Override
				public void onFailure(String message) {
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					// A failed load more rolls back the whole window: if 11 to 20 fails, end
					// becomes 10 and start 1, so the next load more computes 11 to 20 again.
					if (!isRefresh) {
						end = start - 1;
						start = end - 9;
					}
					mXListView.stopRefresh();
					mXListView.stopLoadMore();
				}
			});
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is not a shop row; shop n sits at position n+1.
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
		loadList(false);
	}
	
	public void setKeyword(String keyword) {
		this.mKeyword = keyword;
	}
	
	/**
	 * Replaces the shown shops with a first page from the caller and sets end to 10, so the next
	 * load more asks for 11 to 20. Without an adapter yet, only the data is stored and initView
	 * applies the size check later.
	 */
	public void setShopList(List<Shop> list) {
		mShopList.clear();
		mShopList.addAll(list);
		end = 10;
		if (mShopListAdapter != null) {
			if (list.size() < 10) {
				mXListView.setPullLoadEnable(false);
			} else {
				mXListView.setPullLoadEnable(true);
			}
			mShopListAdapter.notifyDataSetChanged();
		}
	}
}
