/*
 * Shows one keyword per row from a list of strings, caching each row's TextView in its tag. The
 * list is null until setList is called, and in that case the count is zero.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasanix.screenlock.R;

import java.util.List;

/**
 * 热门搜索列表适配器：每行一个搜索词
 */
public class ExchangeFragmentHotSearchAdapter extends BaseAdapter {

	private Context mContext;

	private List<String> mList;

	public ExchangeFragmentHotSearchAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Only swaps the reference; callers follow it with notifyDataSetChanged.
	 */
	public void setList(List<String> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	/**
	 * Narrows the return type to String, so getView can set the text without a cast.
	 */
	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView keyword;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.exchange_fragment_hotsearch_item, null);
			keyword = (TextView) convertView.findViewById(R.id.tv_keyword);
			// The TextView itself is the tag, so recycled rows skip findViewById.
			convertView.setTag(keyword);
		} else {
			keyword = (TextView) convertView.getTag();
		}

		keyword.setText(getItem(position));

		return convertView;
	}
}
