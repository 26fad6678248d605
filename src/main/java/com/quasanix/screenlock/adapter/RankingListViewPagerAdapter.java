/*
 * Shows two ranking pages, each a ListView built once in the constructor. Page 0 lists red-packet
 * rankings and page 1 lists mining rankings. If either list is null, no views are built and the
 * pager has no pages. Each page's view is also its key object, so isViewFromObject compares by
 * identity and destroyItem removes that same view. The views are kept and added again when the
 * pager asks for the page later.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quasanix.screenlock.bean.HomeRanking;

import java.util.List;

public class RankingListViewPagerAdapter extends PagerAdapter {

	private ListView mRListView;
	private RankingListListAdapter mRRankingListListAdapter;
	
	private ListView mWkListView;
	private RankingListListAdapter mWkRankingListListAdapter;
	
	private Context mContext;

	public RankingListViewPagerAdapter(Context context, List<HomeRanking> rList, List<HomeRanking> wkList) {
		mContext = context;
		// Both lists are required; with either one null the fields stay null and getCount reports
		// 0, so instantiateItem is never reached.
		if ((rList == null) || (wkList == null)) {
			return;
		}
		mRListView = new ListView(mContext);
		mRRankingListListAdapter = new RankingListListAdapter(mContext, rList, RankingListListAdapter.RED_PACKET);
		mRListView.setAdapter(mRRankingListListAdapter);
		mRListView.setDivider(null);
		mRListView.setSelector(android.R.color.transparent);
		
		mWkListView = new ListView(mContext);
		mWkRankingListListAdapter = new RankingListListAdapter(mContext, wkList, RankingListListAdapter.MINING);
		mWkListView.setAdapter(mWkRankingListListAdapter);
		mWkListView.setDivider(null);
		mWkListView.setSelector(android.R.color.transparent);
	}
	
	@Override
	public int getCount() {
		// Fixed at two pages once both lists exist.
		return mRListView == null || mWkListView == null ? 0 : 2;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	
	/**
	 * 初始化item布局
	 * 类似于getView
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view;
		// Any position other than 0 maps to the mining page, which matches the count of 2.
		if (position == 0) {
			view = mRListView;
			// Refreshes the rows from the list the adapter holds, so changes made to that list
			// while the page was off screen show when it comes back.
			mRRankingListListAdapter.notifyDataSetChanged();
		} else {
			view = mWkListView;
			mWkRankingListListAdapter.notifyDataSetChanged();
		}
		container.addView(view);
		return view;
	}
	/**
	 * 销毁预加载以外的view对象, 会把需要销毁的对象的索引位置传进来
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
