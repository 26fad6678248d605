/*
 * Shows red packet records in the payment-details row layout, choosing which fields fill the title
 * and the amount by the type fixed at construction. Every row gets the add icon, the draw time and
 * an amount in 元 with a leading plus.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.RedPacketRecord;

import java.util.List;

/**
 * 红包记录列表适配器，与收支明细同一行布局。类型在构造时给定：
 * 0 自己抢到的红包（红包类型、金额、抢到时间），1 邀请好友的提成（好友昵称、提成金额、时间）。
 */
public class RedPacketRecordAdapter extends BaseAdapter {

	public static final int PERSON = 0;

	public static final int INVITE = 1;

	private Context mContext;

	private List<RedPacketRecord> mList;

	private int mType;

	public RedPacketRecordAdapter(Context context, List<RedPacketRecord> list, int type) {
		mContext = context;
		mList = list;
		mType = type;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_list_payment_details, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RedPacketRecord record = mList.get(position);
		holder.icon.setImageResource(R.drawable.ic_payment_details_add);
		holder.time.setText(record.getDrawtime());
		// Only INVITE selects the friend's nickname and commission; PERSON and any other value
		// show the packet type and its amount.
		if (mType == INVITE) {
			holder.title.setText(record.getSubNickname());
			// A commission of 0.5, for example, shows as "+0.5元"; the plus is added without
			// checking the value's sign.
			holder.money.setText("+" + record.getSirGetMoney() + "元");
		} else {
			holder.title.setText(record.getType());
			holder.money.setText("+" + record.getMoney() + "元");
		}

		return convertView;
	}

	public class ViewHolder {
		ImageView icon;
		TextView title, time, money;

		public ViewHolder(View v) {
			icon = (ImageView) v.findViewById(R.id.iv_icon);
			// The title is written into the layout's remark view, reusing the payment row's ids.
			title = (TextView) v.findViewById(R.id.tv_remark);
			time = (TextView) v.findViewById(R.id.tv_time);
			money = (TextView) v.findViewById(R.id.tv_money);
		}
	}
}
