/*
 * Moves a view vertically by setting its top margin, and reports the topViewHeight dimension as a
 * negative offset.
 */
package com.quasanix.screenlock.exchange;

import android.view.View;
import android.view.ViewGroup;

import com.quasanix.screenlock.R;

public class TopView {
	private View view;
	private ViewGroup.MarginLayoutParams params;
	private int fullTop;

	public TopView(View view) {
		this.view = view;
		params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
		fullTop = view.getResources().getDimensionPixelSize(R.dimen.topViewHeight);
	}

	public int getTop() {
		return view.getTop();
	}

	public void setTop(int top) {
		// Skips relayout when the top is already there.
		if (top != view.getTop()) {
			params.topMargin = top;
			view.setLayoutParams(params);
		}
	}
	
	public int getFullTop() {
		return -fullTop;
	}
}
