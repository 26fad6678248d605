/*
 * Shows the user's invite red-packet records in a pull-to-refresh list that fetches them from the
 * server ten at a time. The view is inflated once, and that first inflation builds the list and
 * requests the first page. Pull-down calls onRefresh and pull-up calls onLoadMore, and both go
 * through loadList. loadList sets the shared start and end fields and asks the server for that
 * inclusive range. Its callback fills mList, which the adapter shows, and stops the list's loading
 * indicators.
 */
package com.quasanix.screenlock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.RedPacketRecordAdapter;
import com.quasanix.screenlock.bean.RedPacketRecord;
import com.quasanix.screenlock.bean.RedPacketRecordList;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请红包记录
 */
public class InviteRedPacketRecordFragment extends BaseFragment implements XListView.IXListViewListener {
	/**
	 * Filled in place and followed by notifyDataSetChanged, so the adapter redraws from this same
	 * list object.
	 */
	private List<RedPacketRecord> mList = new ArrayList<RedPacketRecord>();
	
	private XListView mXListView;
	private RedPacketRecordAdapter mRedPacketRecordAdapter;
	
	/**
	 * 1-based inclusive range of the last page requested. A refresh sets it to 1..10, and each
	 * load-more moves it on by ten.
	 */
	private int start;
	private int end;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	    super.onCreateView(inflater, container, savedInstanceState);
	    // mParentView is kept across onCreateView calls, so initView and the first request run
	    // only on the first creation.
	    if (mParentView == null) {
	        mParentView = inflater.inflate(R.layout.fragment_exchange_filter, null);
	        initView();
	    }
		return mParentView;
	}

	private void initView() {
		mXListView = (XListView) mParentView.findViewById(R.id.xListView);
		// The layout's filter row is hidden, so only the list shows.
		mParentView.findViewById(R.id.ll_filter).setVisibility(View.GONE);
		mRedPacketRecordAdapter = new RedPacketRecordAdapter(context, mList, RedPacketRecordAdapter.INVITE);
		mXListView.setAdapter(mRedPacketRecordAdapter);
		mXListView.setPullLoadEnable(false);// 默认不加载更多数据
		mXListView.setXListViewListener(this);// 设置监听
		
		loadList(true);
	}
	
	/**
	 * 获取邀请红包记录
	 * 
	 * @param isRefresh 是否是刷新操作(true:刷新；false:加载更多)
	 */
	private void loadList(final boolean isRefresh) {
		if (isRefresh) {
			start = 1;
			end = 10;
		} else {
			// Worked example: after 1..10, a load-more asks for 11..20, then 21..30.
			start = end + 1;
			end = start + 9;
		}
	
		serverImpl.getInviteRedPacketRecord(new Settings(context).getUid(), start, end, new ServerCallbackListener<RedPacketRecordList>() {
			@Override
			public void onSuccess(RedPacketRecordList data) {
				// A page shorter than ten is taken as the end and turns pull-up off. A full page
				// leaves pull-up on, even if no rows follow it.
				if (data.getDrrListJson().size() < 10) { // 一页显示10条
					mXListView.setPullLoadEnable(false);// 不加载更多数据
				} else {
					mXListView.setPullLoadEnable(true);// 加载更多数据
				}

				// Only a refresh drops the old rows. A load-more appends after them.
				if (isRefresh) {
					mList.clear();
				}
				mList.addAll(data.getDrrListJson());
				mRedPacketRecordAdapter.notifyDataSetChanged();

				mXListView.stopRefresh(); // 下拉刷新停止
				mXListView.stopLoadMore();// 底部加载更多停止
			}

			@Override
			public void onFailure(String message) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				// Worked example: a failed request for 11..20 resets to start 1, end 10, so the
				// next load-more computes 11..20 again.
				if (!isRefresh) {
					// Steps back to the previous range so the next load-more asks for this page again.
					end = start - 1;
					start = end - 9;
				}
				
				mXListView.stopRefresh(); // 下拉刷新停止
				mXListView.stopLoadMore();// 底部加载更多停止
			}
		});
	}

	@Override
	public void onRefresh() {
		loadList(true); // 刷新
	}

	@Override
	public void onLoadMore() {
		loadList(false); // 加载更多
	}
}
