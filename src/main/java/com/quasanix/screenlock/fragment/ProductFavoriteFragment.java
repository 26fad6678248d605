/*
 * Shows the current user's favorite products in a pull-to-refresh list and opens a product's
 * detail page when a row is tapped. initView turns load-more off and loads once, and onRefresh
 * reloads; each successful response replaces the shown list on refresh and is appended otherwise.
 * The request and the detail intent both pass the type value 16, so the list and the detail page
 * refer to the same kind of item.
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
import com.quasanix.screenlock.adapter.FavoriteAdapter;
import com.quasanix.screenlock.bean.FavoriteList;
import com.quasanix.screenlock.bean.FavoriteProduct;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * function:商品收藏
 */
public class ProductFavoriteFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private XListView mXListView;
    private FavoriteAdapter mFavoriteAdapter;
    /**
     * The backing list shared with FavoriteAdapter; onItemClick reads from it by position, so it
     * must stay in the same order as the rows shown.
     */
    private List<FavoriteProduct> mFavoriteList = new ArrayList<>();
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
        mFavoriteAdapter = new FavoriteAdapter(context, mFavoriteList, ExchangeListAdapter.EXCHANGE_PRODUCT);
        mXListView.setAdapter(mFavoriteAdapter);
        // Load-more is disabled here and nothing in this class turns it back on.
        mXListView.setPullLoadEnable(false);
        mXListView.setXListViewListener(this);
        mXListView.setOnItemClickListener(this);
        loadList(true);
    }

    private void loadList(final boolean IsRefresh) {
        if (IsRefresh) {
            start = 1;
            end = 10;
        } else {
            start = end + 1;
            end = start + 9;
        }

        // Sends the user id and type 16; the response's product list is added as one batch.
        serverImpl.getFavoriteList(new Settings(context).getUid(), 16,new ServerCallbackListener<FavoriteList>() {

            @Override
            public void onSuccess(FavoriteList data) {
                // A refresh clears the old rows and scrolls back to the top before the new rows
                // are added.
                if (IsRefresh) {
                    mFavoriteList.clear();
                    mXListView.smoothScrollToPosition(0);
                }
                mFavoriteList.addAll(data.getProductList());
                mFavoriteAdapter.notifyDataSetChanged();
                mXListView.stopRefresh();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                // On failure the current rows stay as they were; only the refresh indicator stops.
                mXListView.stopRefresh();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is skipped and every other position is shifted down by one, so tapping
        // position 3 opens mFavoriteList.get(2). The intent carries type 16, that item's id and
        // isCanShop set to true.
        if (position >= 1) {
            Intent intent = new Intent(context, LocalGoodsDetailActivity.class);
            intent.putExtra("type", 16);
            intent.putExtra("id", mFavoriteList.get(position - 1).getId());
            intent.putExtra("isCanShop", true);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        loadList(true);
    }

    @Override
    public void onLoadMore() {

    }
}
