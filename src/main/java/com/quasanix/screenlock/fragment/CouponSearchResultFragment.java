/*
 * Shows coupon search results in a paged pull-to-refresh list and opens a product detail screen
 * for a tapped result. The hosting code hands in the keyword through setKeyword and the first page
 * through setGoodsList. Refresh and load-more then query the server with that keyword ten rows at
 * a time. The start and end fields carry the window between requests, and setGoodsList marks the
 * first ten rows as already loaded.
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

/**
 * 
 * 优惠券搜索
 *
 */
public class CouponSearchResultFragment extends BaseFragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	private XListView mXListView;
	private List<Goods> mGoodsList = new ArrayList<Goods>();	
	private ExchangeListAdapter mExchangeListAdapter;
		
	private int start, end;
		
	/**
	 * Search text for later pages; while null, gestures end without a request.
	 */
	private String mKeyword;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Inflated only once, so results given through setGoodsList before or after the first
		// creation stay in the list.
		if (mParentView == null) {
			mParentView = inflater.inflate(R.layout.fragment_exchange_filter, null);
			initView();
		}
		
		return mParentView;
	}

	private void initView() {
		mXListView = (XListView) mParentView.findViewById(R.id.xListView);
		mParentView.findViewById(R.id.ll_filter).setVisibility(View.GONE);
		
		mExchangeListAdapter = new ExchangeListAdapter(context, mGoodsList, ExchangeListAdapter.EXCHANGE_COUPON);
		mXListView.setAdapter(mExchangeListAdapter);
		mXListView.setXListViewListener(this);
		mXListView.setOnItemClickListener(this);
		
		// Results set before the view existed decide here whether load-more starts on: 10 or more
		// rows enable it.
		if (mGoodsList.size() < 10) {
			mXListView.setPullLoadEnable(false);
		} else {
			mXListView.setPullLoadEnable(true);
		}
	}
	
	private void loadList(final boolean isRefresh) {
		// Without a keyword, both gestures are ended at once, so the list does not stay in its
		// loading state.
		if (mKeyword == null) {
			mXListView.stopRefresh();
			mXListView.stopLoadMore();
			return;
		}
		
		// Paging restarts at 1..10 on refresh and otherwise moves on by 10, also after the first
		// page supplied through setGoodsList.
		if (isRefresh) {
			start = 1;
			end   = 10;
		} else {
			start = end + 1;
			end   = start + 9;
		}
		
		serverImpl.searchVouchersByContent(mKeyword, start, end, new ServerCallbackListener<SearchResultList>() {

			@Override
			public void onSuccess(SearchResultList data) {
				// A short page, under 10 results, ends paging; a full page allows another
				// load-more.
				if (data.getVouJson().size() < 10) {
					mXListView.setPullLoadEnable(false);
				} else {
					mXListView.setPullLoadEnable(true);
				}
				
				// A refresh replaces the results and scrolls to the top; a load-more appends.
				if (isRefresh) {
					mGoodsList.clear();
					mXListView.smoothScrollToPosition(0);
				}
				mGoodsList.addAll(data.getVouJson());
				mExchangeListAdapter.notifyDataSetChanged();
				mXListView.stopRefresh();
				mXListView.stopLoadMore();
			}

			@Override
			public void onFailure(String message) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();						
				
				if (!isRefresh) {
					// Example: a failed 11..20 rolls back to 1..10, so a retry asks for 11..20
					// again.
					end   = start - 1;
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is skipped; position n opens result n-1, passing its vid as the id and its
		// eid as a string.
		if (position >= 1) {
			Intent intent = new Intent(context, LocalGoodsDetailActivity.class);
			intent.putExtra("type", 15);
			intent.putExtra("id", mGoodsList.get(position - 1).getVid());
			intent.putExtra("eid", String.valueOf(mGoodsList.get(position - 1).getEid()));
			intent.putExtra("isCanShop", true);
			startActivity(intent);
		}
	}
	
	/**
	 * Must be called before any refresh or load-more for a request to be sent.
	 */
	public void setKeyword(String keyword) {		
		mKeyword = keyword;
	}
	
	/**
	 * Replaces the shown results with a first page; setting end to 10 makes the next load-more ask
	 * for 11..20.
	 */
	public void setGoodsList(List<Goods> list){
		mGoodsList.clear();
		mGoodsList.addAll(list);
		end = 10;
		
		// Before initView has run the adapter is null, so only the list is filled and initView
		// later sets load-more from its size.
		if(mExchangeListAdapter != null){
			if(list.size()<10)
				mXListView.setPullLoadEnable(false);
			else
				mXListView.setPullLoadEnable(true);
			
			mExchangeListAdapter.notifyDataSetChanged();
		}
	}
}
