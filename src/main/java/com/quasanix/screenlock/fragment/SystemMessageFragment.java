/*
 * Shows system messages in a pull-to-refresh list, with a progress dialog during the first load,
 * and opens a message's link in a web screen when a row that has a link is tapped. initView builds
 * the dialog and calls loadList once, and onRefresh calls loadList again. Each reply either
 * replaces mMessageList as a whole or, when it is empty, leaves the list as it is. Both callbacks
 * stop the refresh indicator and dismiss the dialog. There is no paging: load more is switched off
 * and nothing here turns it on.
 */
package com.quasanix.screenlock.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.activity.StaticWebActivity;
import com.quasanix.screenlock.adapter.MessageListAdapter;
import com.quasanix.screenlock.bean.Message;
import com.quasanix.screenlock.bean.MessageList;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView mXListView;
	private MessageListAdapter mMessageListAdapter;
	private List<Message> mMessageList = new ArrayList<Message>();
	/**
	 * Created in initView and dismissed by both callbacks of every load, including later refreshes
	 * where it was not shown.
	 */
	private ProgressDialog pd;
	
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
		mMessageListAdapter = new MessageListAdapter(context, mMessageList, MessageListAdapter.MESSAGE_SYSTEM);
		mXListView.setAdapter(mMessageListAdapter);
		mXListView.setPullLoadEnable(false);
		mXListView.setXListViewListener(this);
		mXListView.setOnItemClickListener(this);
		pd = new ProgressDialog(activity);
		pd.setMessage("加载中...");
		pd.setCanceledOnTouchOutside(false);
		// The dialog is shown only while the host activity is not finishing and this fragment is
		// not hidden; the first load is sent either way.
		if (!activity.isFinishing() && !this.isHidden()) {
			pd.show();
		}
		loadList();
	}
	
	private void loadList() {
		serverImpl.systemMessage(new ServerCallbackListener<MessageList>() {
			@Override
			public void onSuccess(MessageList data) {
				// An empty reply keeps the current messages on screen and only shows a toast,
				// rather than clearing the list.
				if (data.getData().size() > 0) {
					mMessageList.clear();
					mMessageList.addAll(data.getData());
					mMessageListAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(context, "没有系统信息", Toast.LENGTH_SHORT).show();
				}
				// These steps run on success and on failure alike, so no load leaves the indicator
				// or the dialog open.
				mXListView.stopRefresh();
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
		loadList();
	}
	
	@Override
	public void onLoadMore() {
	
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is not a message row; message n sits at position n+1.
		if (position >= 1) {
			String link = mMessageList.get(position - 1).getLink();
			// A message whose link is null or empty does nothing when tapped.
			if (!TextUtils.isEmpty(link)) {
				Intent intent = new Intent(context, StaticWebActivity.class);
				intent.putExtra("goto", StaticWebActivity.SYSTEM_MESSAGE);
				intent.putExtra("link", link);
				startActivity(intent);
			}
		}
	}
}
