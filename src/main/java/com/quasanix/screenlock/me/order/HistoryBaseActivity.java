/*
 * Uses a white ListView with no dividers as the whole screen and listens to its scrolling.
 * Subclasses reach it through getListView and setListAdapter after super.onCreate. They may
 * override onScrollEnd to react when scrolling stops with the final row visible.
 */
package com.quasanix.screenlock.me.order;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quasanix.screenlock.CustomActionBarActivity;

public class HistoryBaseActivity extends CustomActionBarActivity
		implements AbsListView.OnScrollListener {
	private ListView lv;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lv = new ListView(this);
		lv.setDivider(null);
		lv.setBackgroundColor(Color.WHITE);
		setContentView(lv);

		lv.setOnScrollListener(this);

	}

	public ListView getListView() {
		return lv;
	}

	public void setListAdapter(ListAdapter adapter) {
		lv.setAdapter(adapter);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 滚动到最后一项，最后一项可能是不完整的
			int lastposition = view.getLastVisiblePosition();
			// With headers, the ListView's adapter wraps the list and counts the header rows. With
			// one header and three items the count is 4, so onScrollEnd fires when position 3 is
			// the last visible row.
			ListAdapter listAdapter = view.getAdapter();
			int count = listAdapter == null ? 0 : listAdapter.getCount();
			if (lastposition == count - 1)
				onScrollEnd((ListView) view);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	protected void onScrollEnd(ListView view) {

	}

	protected void onItemClick(int position) {

	}

}
