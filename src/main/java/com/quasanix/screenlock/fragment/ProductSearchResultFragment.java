/*
 * Lists products matching a search keyword, pages further matches from the server ten at a time,
 * and opens a goods detail screen for a tapped row. The caller passes the keyword through
 * setKeyword and can hand over a first page through setGoodsList, either before or after the view
 * exists. initView and setGoodsList each decide load more from the size of mGoodsList. Refresh and
 * load more both go through loadList, which sends nothing while the keyword is null.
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
import com.quasanix.screenlock.activity.LocalGoodsDetailActivity;
import com.quasanix.screenlock.adapter.ExchangeListAdapter;
import com.quasanix.screenlock.bean.Goods;
import com.quasanix.screenlock.bean.SearchResultList;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class ProductSearchResultFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private String mKeyword;
	private XListView mXListView;
	private ExchangeListAdapter mExchangeListAdapter;
	private List<Goods> mGoodsList = new ArrayList<Goods>();
	
	/**
	 * start and end bound the result rows asked for, counted from 1, for example 11 to 20 for the
	 * second page.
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
		mExchangeListAdapter = new ExchangeListAdapter(context, mGoodsList, ExchangeListAdapter.EXCHANGE_PRODUCT);
		mXListView.setAdapter(mExchangeListAdapter);
		mXListView.setXListViewListener(this);
		mXListView.setOnItemClickListener(this);
		// Applies to a list handed over by setGoodsList before the view was built: ten or more
		// items allow loading more, fewer do not.
		if (mGoodsList.size() < 10) {
			mXListView.setPullLoadEnable(false);
		} else {
			mXListView.setPullLoadEnable(true);
		}
		
	}
	
	private void loadList(final boolean isRefresh) {
		// With no keyword there is nothing to search, so no request is made and only the pull
		// indicators are stopped.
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
			serverImpl.searchProductByContent(mKeyword, start, end, new ServerCallbackListener<SearchResultList>() {
				@Override
				public void onSuccess(SearchResultList data) {
					// A reply shorter than ten is treated as the last page and switches load more
					// off.
					if (data.getProJson().size() < 10) {
						mXListView.setPullLoadEnable(false);
					} else {
						mXListView.setPullLoadEnable(true);
					}
					if (isRefresh) {
						mGoodsList.clear();
						// After a refresh the list is also scrolled back to its top.
						mXListView.smoothScrollToPosition(0);
					}
					mGoodsList.addAll(data.getProJson());
					mExchangeListAdapter.notifyDataSetChanged();
					mXListView.stopRefresh();
					mXListView.stopLoadMore();
				}
				
				@Override
				public void onFailure(String message) {
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					// Only end is rolled back, because start is recomputed from end on the next
					// load more: if 11 to 20 fails, end becomes 10 and the retry asks for 11 to 20
					// again.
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
		// Position 0 is not a product row; product n sits at position n+1.
		if (position < 1) {
			return;
		}
		Intent intent = new Intent(context, LocalGoodsDetailActivity.class);
		intent.putExtra("type", 16);
		intent.putExtra("id", mGoodsList.get(position - 1).getPid());
		intent.putExtra("eid", mGoodsList.get(position - 1).getEid());
		intent.putExtra("isCanShop", true);
		startActivity(intent);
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
	 * Replaces the shown results with a first page from the caller and sets end to 10, so the next
	 * load more asks for rows 11 to 20. If the adapter does not exist yet, only the data is stored
	 * and initView applies the size check later.
	 */
	public void setGoodsList(List<Goods> list) {
		mGoodsList.clear();
		mGoodsList.addAll(list);
		end = 10;
		if (mExchangeListAdapter != null) {
			if (list.size() < 10) {
				mXListView.setPullLoadEnable(false);
			} else {
				mXListView.setPullLoadEnable(true);
			}
			mExchangeListAdapter.notifyDataSetChanged();
		}
	}
}
