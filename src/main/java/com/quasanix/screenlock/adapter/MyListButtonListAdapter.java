/*
 * Builds a fixed menu from two parallel arrays of names and icon resources, one row per index, and
 * reuses rows through a ViewHolder kept in the tag.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanix.screenlock.R;

/**
 * “我的”页面菜单列表。行的顺序就是MyFragment.onItemClick里的位置：
 * 0 我的账户，1 我的收藏，2 爱心系统，3 商家系统，4 法律援助。
 */
public class MyListButtonListAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * The names array sets the row count, so the icons array must be at least as long and in the
	 * same order; otherwise rows show the wrong icon or fail on the index.
	 */
	private String[] mNames = {"我的账户", "我的收藏", "爱心系统", "商家系统", "法律援助"};

	private int[] mIcons = {R.drawable.ic_my_account, R.drawable.ic_my_favorite, R.drawable.ic_love_system, R.drawable.ic_shop_system, R.drawable.ic_legal_aid};

	public MyListButtonListAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mNames.length;
	}

	@Override
	public Object getItem(int position) {
		return mNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_list_my_list_button, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Icon and name are read at the same index, so both come from one menu entry.
		holder.icon.setImageResource(mIcons[position]);
		holder.name.setText(mNames[position]);

		return convertView;
	}

	public class ViewHolder {
		ImageView icon;
		TextView name;

		public ViewHolder(View v) {
			icon = (ImageView) v.findViewById(R.id.iv_icon);
			name = (TextView) v.findViewById(R.id.tv_button_name);
		}
	}
}
