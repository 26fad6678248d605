/*
 * Shows the second-level filter rows from an untyped list given through setData, which also stores
 * the checked index and redraws the list. The row's TextView is kept directly as the view's tag in
 * place of a holder object.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.FilterList;
import com.quasanix.screenlock.bean.Vicinity2FilterList;

import java.util.List;

/**
 * 附近筛选弹窗：二级列表（区域范围）适配器。每行的文字在R.id.text里，选中行文字为红色。
 * 行可以是Vicinity2FilterList（新版），也可以是FilterList（旧版的筛选项，显示name）。
 */
public class ExchangeFilter2LevelListAdapter extends BaseAdapter {

	private Context mContext;

	private List<?> mList;

	/** -1 shows no row checked. */
	private int mCheckedPosition;

	public ExchangeFilter2LevelListAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<?> list, int checkedPosition) {
		mList = list;
		mCheckedPosition = checkedPosition;
		notifyDataSetChanged();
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
		TextView text;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_list_exchange_filter2, null);
			text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}

		Object item = mList.get(position);
		// Any element that is not a FilterList is cast to Vicinity2FilterList, so a list holding
		// some other type fails with a ClassCastException when that row is bound.
		text.setText(item instanceof FilterList ? ((FilterList) item).name : ((Vicinity2FilterList) item).getAreaName());
		// Here only the text color marks the checked row; the background is not changed.
		text.setTextColor(position == mCheckedPosition ? 0xffff3333 : 0xff555555);

		return convertView;
	}
}
