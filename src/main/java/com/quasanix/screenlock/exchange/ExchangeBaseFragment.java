/*
 * Base list fragment for exchange screens; subclasses fill it by overriding onCreateAdapter,
 * onListItemClick, onScrollEnd and onRefresh. onCreateView builds a swipe-to-refresh list and pads
 * it with two transparent headers and a footer, so content starts below a TopView and ends above
 * the tab bar. While the first header is on screen, onScroll moves the TopView with it.
 * getSelectionFromTop and setSelectionFromTop read and restore the scroll position.
 */
package com.quasanix.screenlock.exchange;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quasanix.screenlock.R;

public class ExchangeBaseFragment extends Fragment
		implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * The TopView may stay null, in which case onScroll leaves it alone.
	 */
	public final void setTopView(TopView topView) {
		this.topView = topView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_favorites, null);

		swipe = (SwipeRefreshLayout) v.findViewById(R.id.swipe);
		swipe.setOnRefreshListener(this);

		view = (ListView) v.findViewById(R.id.list);

		// First header: transparent, padded by topViewHeight; its top is what onScroll and
		// getSelectionFromTop measure.
		header = new FrameLayout(getActivity());
		header.setBackgroundColor(0x00ffffff);
		header.setPadding(0,
				getResources()
						.getDimensionPixelSize(R.dimen.topViewHeight),
				0, 0);
		view.addHeaderView(header);
		View header2 = new FrameLayout(getActivity());
		// The empty listener makes this header clickable, so taps on it are taken by the header
		// view itself.
		header2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		header2.setBackgroundColor(0x00ffffff);

		header2.setPadding(
				0,
				getActivity()
						.getResources()
						.getDimensionPixelSize(R.dimen.topViewMarginHeight), 0,
				0);
		view.addHeaderView(header2);

		View footer = new FrameLayout(getActivity());
		int footerHeight = getActivity().getResources()
				.getDimensionPixelSize(R.dimen.main_tab_height);
		// Example: a 100 px tab height gives a 98 px footer.
		footerHeight = (int) (footerHeight * 0.98f);
		footer.setPadding(0, footerHeight, 0, 0);
		// Added as not selectable, so it cannot be picked like a row.
		view.addFooterView(footer, null, false);

		view.setOnScrollListener(this);
		view.setAdapter(onCreateAdapter());
		view.setOnItemClickListener(this);

		return v;
	}

	/**
	 * Returns the first visible position and an offset that is the first header's top only at
	 * position 0, else 0; both values are INVALID_POSITION before the list exists.
	 */
	public final int[] getSelectionFromTop() {
		if (view != null) {
			int position = view.getFirstVisiblePosition();
			if (position != ListView.INVALID_POSITION) {
				int y = (position == 0 && header != null) ? header.getTop() : 0;
				return new int[] { position, y };
			}
		}

		return new int[] { ListView.INVALID_POSITION, ListView.INVALID_POSITION };
	}

	/**
	 * Does nothing before onCreateView has built the list.
	 */
	public final void setSelectionFromTop(int position, int y) {
		if (view != null) {
			view.setSelectionFromTop(position, y);
		}
	}

	private ListView view;
	private View header;
	private TopView topView;
	private SwipeRefreshLayout swipe;

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
			// With headers, getAdapter returns the wrapping adapter, so the count includes both
			// headers and the footer; a null adapter compares against -1.
			int lastposition = view.getLastVisiblePosition();
			ListAdapter adapter = view.getAdapter();
			if (lastposition == (adapter == null ? 0 : adapter.getCount()) - 1) {
				onScrollEnd((ListView) view);
			}
		}
		// The idle case falls through to this break, so no other work runs.
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (topView != null) {
			// While the first header is visible, the TopView follows its top; otherwise it is
			// pinned at its full top.
			if (firstVisibleItem == 0) {
				topView.setTop(header.getTop());
			} else {
				topView.setTop(topView.getFullTop());
			}
		}
	}

	protected void onScrollEnd(ListView view) {

	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		final ListView lv = (ListView) parent;
		// Header rows are subtracted, so with two headers the list's position 2 reaches subclasses
		// as 0.
		onListItemClick(lv, view, position - lv.getHeaderViewsCount(), id);
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	public ListAdapter onCreateAdapter() {
		// Default has no adapter; subclasses return theirs.
		return null;
	}

	@Override
	public void onRefresh() {
	}

	public void stopRefresh() {
		// Does nothing before onCreateView has created the swipe layout.
		if (swipe != null) {
			swipe.setRefreshing(false);
		}
	}
}
