/*
 * Lists the user's trade messages ten at a time in a pull-to-refresh list, and opens the order
 * screen for a tapped message. The first view creation and pull-down load rows 1..10. Pull-up
 * loads the next window. The callback replaces or extends mMessageList, sets the load-more switch
 * from the page size and ends both gestures. A failed load-more moves the start/end window back so
 * the same page is asked for again.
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
import com.quasanix.screenlock.activity.MyOrderActivity;
import com.quasanix.screenlock.adapter.MessageListAdapter;
import com.quasanix.screenlock.bean.Message;
import com.quasanix.screenlock.bean.MessageList;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class DealMessageFragment extends BaseFragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	
	private XListView mXListView;
	private List<Message> mMessageList = new ArrayList<Message>();
	
	/**
	 * Inclusive window of the latest request.
	 */
	private int start, end;
	
	private MessageListAdapter mMessageListAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The view is created once and reused, so messages already loaded survive a recreated
		// view.
		if (mParentView == null) {
			mParentView = inflater.inflate(R.layout.fragment_exchange_filter, null);
			initView();
		}
		
		return mParentView;
	}

	private void initView() {
		mXListView = (XListView) mParentView.findViewById(R.id.xListView);
		mParentView.findViewById(R.id.ll_filter).setVisibility(View.GONE);
		
		mMessageListAdapter = new MessageListAdapter(context, mMessageList, MessageListAdapter.MESSAGE_DEAL);
		mXListView.setAdapter(mMessageListAdapter);
		mXListView.setPullLoadEnable(false);
		mXListView.setXListViewListener(this);
		mXListView.setOnItemClickListener(this);
		
		loadList(true);
	}

	private void loadList(final boolean isRefresh){
		
		if (isRefresh) {
			start = 1;
			end = 10;
		} else {
			start = end + 1;
			end = start + 9;
		}
		//获取交易信息
		serverImpl.dealMessage(new Settings(context).getUid(),
				start, end, 
				new ServerCallbackListener<MessageList>() {

					@Override
					public void onSuccess(MessageList data) {
						
						// A page under 10 rows turns load-more off and shows a "no more trades"
						// toast, also on a first refresh that returns few rows.
						if (data.getTradings().size() < 10) {
							mXListView.setPullLoadEnable(false);
							Toast.makeText(context, "没有更多的交易信息", Toast.LENGTH_SHORT).show();
						} else {
							mXListView.setPullLoadEnable(true);
						}
						
						// A refresh drops the old messages; a load-more keeps them and appends.
						if (isRefresh) {
							mMessageList.clear();
						}
						
						mMessageList.addAll(data.getTradings());
						mMessageListAdapter.notifyDataSetChanged();
						mXListView.stopRefresh();
						mXListView.stopLoadMore();
					}

					@Override
					public void onFailure(String message) {
						if (!isRefresh) {
							// Example: a failed 11..20 becomes 1..10, so the next load-more again
							// asks for 11..20.
							end = start - 1;
							start = end - 9;
						}
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();						
						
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
		// Position 0 is skipped; position n maps to message n-1, whose type is passed to the order
		// screen.
		if (position >= 1) {
			Intent intent = new Intent(context, MyOrderActivity.class);
			intent.putExtra("type", mMessageList.get(position - 1).getType());
			startActivity(intent);
		}
	}
	
}
