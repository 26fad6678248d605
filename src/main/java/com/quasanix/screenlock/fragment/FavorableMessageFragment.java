/*
 * Shows a refreshable list of favorable messages fetched from the server, and opens a goods detail
 * screen when a message of a supported type is tapped. The parent view is inflated once and then
 * reused. initView wires up the list and triggers the first load. Each pull-to-refresh repeats the
 * same request and refills the shared mMessageList that the adapter renders.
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
import com.quasanix.screenlock.adapter.MessageListAdapter;
import com.quasanix.screenlock.bean.Message;
import com.quasanix.screenlock.bean.MessageList;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class FavorableMessageFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView mXListView;
	/**
	 * Backing list handed to the adapter. It is filled in place, so the adapter keeps seeing the
	 * same instance.
	 */
	private List<Message> mMessageList = new ArrayList<>();
	private MessageListAdapter mMessageListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Setup runs only when no view is cached, so a reused fragment keeps its list and does not
		// request it again.
		if (mParentView == null) {
			mParentView = inflater.inflate(R.layout.fragment_exchange_filter, null);
			initView();
		}
		return mParentView;
	}
	
	private void initView() {
		mXListView = (XListView) mParentView.findViewById(R.id.xListView);
		
		mParentView.findViewById(R.id.ll_filter).setVisibility(View.GONE);
		
		mMessageListAdapter = new MessageListAdapter(context, mMessageList, MessageListAdapter.MESSAGE_FAVORABLE);
		mXListView.setAdapter(mMessageListAdapter);
		// Only refresh is offered. loadList sends no range, so onLoadMore is left empty.
		mXListView.setPullLoadEnable(false);
		mXListView.setXListViewListener(this);
		mXListView.setOnItemClickListener(this);
		loadList();
	}
	
	private void loadList() {
		serverImpl.favorableMessage(new ServerCallbackListener<MessageList>(){

			@Override
			public void onSuccess(MessageList data) {
				// An empty result keeps the previously shown messages and only shows a toast.
				// stopRefresh runs on both branches and on failure, so the refresh indicator
				// always ends.
				if (data.getOnsales().size() > 0) {
					mMessageList.clear();
					mMessageList.addAll(data.getOnsales());
					mMessageListAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(context, "没有优惠信息", Toast.LENGTH_SHORT).show();
				}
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
		loadList();
	}

	@Override
	public void onLoadMore() {	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is skipped and position n maps to list index n-1; for example, a tap at
		// position 3 opens mMessageList.get(2).
		if (position < 1) return;
		Message message = mMessageList.get(position - 1);
		// Types 15 and 16 open the same detail screen with the type passed through as an extra.
		// Any other type is ignored.
		switch (message.getType()) {
		case 15:
			Intent intent = new Intent(context, LocalGoodsDetailActivity.class);
			intent.putExtra("id", message.getId());
			intent.putExtra("type", 15);
			intent.putExtra("isCanShop", true);
			startActivity(intent);
			break;
		case 16:
			intent = new Intent(context, LocalGoodsDetailActivity.class);
			intent.putExtra("id", message.getId());
			intent.putExtra("type", 16);
			intent.putExtra("isCanShop", true);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
