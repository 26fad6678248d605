/*
 * Shows PaymentDetails rows with a remark, a time and a signed amount; which field and unit are
 * used depends on the type fixed at construction. The sign is read from the amount's text, and it
 * chooses both the icon and whether a plus is added.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.PaymentDetails;

import java.util.List;

/**
 * 收支明细列表适配器：说明、时间、金额。类型在构造时给定：0 现金明细，1 银元明细。
 * 收入（非负）前面加“+”并显示加号图标，支出（负数）显示减号图标。
 */
public class PaymentDetailsAdapter extends BaseAdapter {

	public static final int MONEY = 0;

	public static final int COIN = 1;

	private Context mContext;

	private List<PaymentDetails> mList;

	private int mType;

	public PaymentDetailsAdapter(Context context, List<PaymentDetails> list, int type) {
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

		PaymentDetails paymentDetails = mList.get(position);
		holder.remark.setText(paymentDetails.getRemark());
		holder.time.setText(paymentDetails.getCreateTime());

		String amount;
		String unit;
		// Any type other than MONEY falls into the coin branch, so a value outside 0 and 1 still
		// shows coins.
		if (mType == MONEY) {
			amount = String.valueOf(paymentDetails.getMoney());
			unit = "元";
		} else {
			amount = String.valueOf(paymentDetails.getCoin());
			unit = "银元";
		}
		// A leading minus in the text marks an expense. If getMoney returns -5 the row shows "-5元"
		// with the subtract icon; 12 shows "+12元" and 0 shows "+0元", both with the add icon.
		if (amount.startsWith("-")) {
			holder.icon.setImageResource(R.drawable.ic_payment_details_subtract);
			holder.amount.setText(amount + unit);
		} else {
			holder.icon.setImageResource(R.drawable.ic_payment_details_add);
			holder.amount.setText("+" + amount + unit);
		}

		return convertView;
	}

	public class ViewHolder {
		ImageView icon;
		TextView remark, time, amount;

		/**
		 * Both types write the amount into the view with id tv_money, since the layout has a
		 * single amount view.
		 */
		public ViewHolder(View v) {
			icon = (ImageView) v.findViewById(R.id.iv_icon);
			remark = (TextView) v.findViewById(R.id.tv_remark);
			time = (TextView) v.findViewById(R.id.tv_time);
			amount = (TextView) v.findViewById(R.id.tv_money);
		}
	}
}
