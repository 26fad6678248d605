/*
 * Holds the first-level filter choices and the index of the checked one; both are given through
 * setData, which also redraws the list. getView colors each row by comparing its position with
 * that index.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.FilterList;

import java.util.List;

/**
 * 筛选弹窗：一级列表适配器。每行就是一个TextView（调用方直接读取它的文字），显示FilterList.name，
 * 选中行文字为红色。
 */
public class ExchangeFilter1LevelListAdapter extends BaseAdapter {

	private Context mContext;

	private List<? extends FilterList> mList;

	private int mCheckedPosition;

	public ExchangeFilter1LevelListAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<? extends FilterList> list, int checkedPosition) {
		mList = list;
		mCheckedPosition = checkedPosition;
		notifyDataSetChanged();
	}

	/**
	 * Only stores the index. The rows keep their old colors until the list is redrawn, for example
	 * through setData or notifyDataSetChanged.
	 */
	public void setCheckedPosition(int checkedPosition) {
		mCheckedPosition = checkedPosition;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView == null) {
			tv = (TextView) View.inflate(mContext, R.layout.item_list_exchange_filter1, null);
		} else {
			tv = (TextView) convertView;
		}

		tv.setText(mList.get(position).name);
		// Both branches set the text and background color, so a recycled row drops the colors of
		// the row it last showed.
		if (position == mCheckedPosition) {
			tv.setTextColor(0xffff3333);
			tv.setBackgroundColor(0xffffffff);
		} else {
			tv.setTextColor(0xff555555);
			tv.setBackgroundColor(0xfff5f5f5);
		}

		return tv;
	}
}
