/*
 * Lists the current user's red-packet records in a pull-to-refresh list fetched from the server in
 * pages of ten. The first page loads during initView behind a progress dialog, onRefresh reloads
 * from the start, and onLoadMore appends the next page. The page window in start and end is shared
 * between loadList and its callbacks, which also toggle load-more and stop the list's indicators.
 */
package com.quasanix.screenlock.fragment;

import android.app.ProgressDialog;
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
 * function:个人红包记录
 */
public class PersonRedPacketRecordFragment extends BaseFragment implements XListView.IXListViewListener {

    private XListView mXListView;

    private RedPacketRecordAdapter mRedPacketRecordAdapter;
    /**
     * The backing list shared with the adapter; it changes only in the success callback, which
     * then calls notifyDataSetChanged.
     */
    private List<RedPacketRecord> mList = new ArrayList<>();
    private int start, end;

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
        mRedPacketRecordAdapter = new RedPacketRecordAdapter(context, mList, RedPacketRecordAdapter.PERSON);
        mXListView.setAdapter(mRedPacketRecordAdapter);
        // Load-more stays off until a page arrives; onSuccess then sets it according to that
        // page's size.
        mXListView.setPullLoadEnable(false);
        mXListView.setXListViewListener(this);

        pd = new ProgressDialog(activity);
        pd.setMessage("加载中...");
        pd.setCanceledOnTouchOutside(false);
        // The dialog is shown only if the activity is not finishing and the fragment is visible;
        // both callbacks dismiss it.
        if (!activity.isFinishing() && !isHidden())
            pd.show();
        loadList(true);
    }

    private void loadList(final boolean IsRefresh) {
        if (IsRefresh) {
            // Pages are 1-based inclusive windows of 10: a refresh asks for 1..10, then 11..20,
            // 21..30 and so on. A failed load-more moves the window back.
            start = 1;
            end = 10;
        } else {
            start = end + 1;
            end = start + 9;
        }
        serverImpl.getPersonRedPacketRecord(new Settings(context).getUid(), start, end, new ServerCallbackListener<RedPacketRecordList>() {
            @Override
            public void onSuccess(RedPacketRecordList data) {
                // A short page, say 7 records, means the end was reached, so load-more turns off.
                // A full page of 10 keeps it on, even if the next page turns out to be empty.
                if (data.getDrrListJson().size() < 10) mXListView.setPullLoadEnable(false);
                else mXListView.setPullLoadEnable(true);

                if (IsRefresh) mList.clear();
                mList.addAll(data.getDrrListJson());
                mRedPacketRecordAdapter.notifyDataSetChanged();
                mXListView.stopRefresh();
                mXListView.stopLoadMore();

                pd.dismiss();
            }

            @Override
            public void onFailure(String message) {
                // For example, if a request for 21..30 fails, end becomes 20 and start 11, so the
                // next load-more asks for 21..30 again. A failed refresh leaves 1..10 as it was.
                if (!IsRefresh) { end = start - 1; start -= 10; }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                mXListView.stopRefresh();
                mXListView.stopLoadMore();

                pd.dismiss();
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
}
