/*
 * Shows the withdrawal list in pages of ten, reusing the exchange filter layout with its filter
 * bar hidden and the list adapter in withdrawal mode. Creating the view shows a progress dialog
 * and loads rows 1 to 10. Pull to refresh reloads that page, and load more asks for the next ten
 * rows. Each reply replaces or extends mWithdrawalList and closes the dialog.
 */
package com.quasanix.screenlock.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.ExchangeListAdapter;
import com.quasanix.screenlock.bean.ExchangeGoodsList;
import com.quasanix.screenlock.bean.Goods;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现风采
 */
public class ExchangeWithdrawalFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private XListView mXListView;
    private ExchangeListAdapter mExchangeListAdapter;
    private ProgressDialog pd;

    private List<Goods> mWithdrawalList = new ArrayList<Goods>();
    /**
     * Inclusive row range of the last page asked for, e.g. 1 to 10 and then 11 to 20.
     */
    private int start;
    private int end;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (mParentView == null) {
            mParentView = inflater.inflate(R.layout.fragment_exchange_filter, null);
            initView();
        }

        return mParentView;
    }

    /**
     * 加载界面
     */
    private void initView() {

        // The shared layout's filter bar is hidden, since this list has no filters.
        mParentView.findViewById(R.id.ll_filter).setVisibility(View.GONE);
        mXListView = (XListView) mParentView.findViewById(R.id.xListView);
        mExchangeListAdapter = new ExchangeListAdapter(context, mWithdrawalList, ExchangeListAdapter.EXCHANGE_WITHDRAWAL);
        mXListView.setAdapter(mExchangeListAdapter);
        mXListView.setPullLoadEnable(false);
        mXListView.setXListViewListener(this);
        mXListView.setOnItemClickListener(this);

        pd = new ProgressDialog(activity);
        pd.setMessage("加载中...");
        pd.setCanceledOnTouchOutside(false);
        if (!activity.isFinishing()) {
            pd.show();
        }
        loadGoodsList(true);
    }

    /**
     * 加载提现风采列表
     */
    private void loadGoodsList(final boolean isRefresh) {
        // A refresh asks for rows 1 to 10; a load more asks for the next ten, e.g. 11 to 20 after
        // 1 to 10.
        if (isRefresh) {
            start = 1;
            end = 10;
        } else {
            start = end + 1;
            end = start + 9;
        }

        serverImpl.getExchangeWithdrawalList(start, end, new ServerCallbackListener<ExchangeGoodsList>() {
            @Override
            public void onSuccess(ExchangeGoodsList data) {

                // Fewer than ten rows marks the last page and turns load more off; the list is
                // cleared only on a successful refresh.
                if (data.getWithdrawalsOrderList().size() < 10) {
                    mXListView.setPullLoadEnable(false);
                } else {
                    mXListView.setPullLoadEnable(true);
                }
                if (isRefresh) {
                    mWithdrawalList.clear();
                    mXListView.smoothScrollToPosition(0);
                }
                mWithdrawalList.addAll(data.getWithdrawalsOrderList());
                mExchangeListAdapter.notifyDataSetChanged();
                mXListView.stopRefresh();
                mXListView.stopLoadMore();
                pd.dismiss();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                // Moves both bounds back one page so the next load more asks for the same range
                // again, e.g. a failed request for 11 to 20 sets end to 10 and start to 1.
                if (!isRefresh) {
                    end = start - 1;
                    start = end - 9;
                }
                mXListView.stopRefresh();
                mXListView.stopLoadMore();
                pd.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onRefresh() {
        loadGoodsList(true);
    }

    @Override
    public void onLoadMore() {
        loadGoodsList(false);
    }

}
