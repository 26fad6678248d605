/*
 * Lists the vouchers of one order, each row showing the name given to the constructor, the item's
 * verification code with the code part coloured green, and whether the voucher has been used. One
 * SpannableStringBuilder is shared by all rows and emptied after each bind.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.VouchersOrderDetailList;

import java.util.List;

public class CouponOrderDetailsAdapter extends BaseAdapter {

    private Context mContext;
    private List<VouchersOrderDetailList> mList;
    private String mName;
    /**
     * Reused for every row rather than allocated per call, so getView must clear it after use.
     */
    private SpannableStringBuilder ssb = new SpannableStringBuilder();

    public CouponOrderDetailsAdapter(Context context, List<VouchersOrderDetailList> list, String name) {
        mContext = context;
        mList = list;
        mName = name;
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
            convertView = View.inflate(mContext, R.layout.item_list_coupon_order_details, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VouchersOrderDetailList vouchersOrderDetailList = mList.get(position);
        holder.name.setText("名称：" + mName);

        // The span starts at index 4 because "验证码：" is four characters, so only the code after it
        // is coloured; e.g. code "1234" gives an 8 character string with characters 4 to 7 green.
        ssb.append("验证码：");
        ssb.append(vouchersOrderDetailList.getShortNum());
        ssb.setSpan(new ForegroundColorSpan(0xFF75C445), 4, ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        holder.verificationCode.setText(ssb);
        // Clearing after setText leaves the builder empty for the next row, so codes do not pile
        // up across rows.
        ssb.clear();

        // State 0 means unused and 1 used; any other value leaves the text as it was.
        switch (vouchersOrderDetailList.getState()) {
            case 0:
                holder.state.setText("使用状态：未使用");
                break;
            case 1:
                holder.state.setText("使用状态：已使用");
                break;
        }

        return convertView;
    }

    public class ViewHolder {
        TextView name;
        TextView verificationCode;
        TextView state;

        public ViewHolder(View v) {
            name = (TextView) v.findViewById(R.id.tv_name);
            verificationCode = (TextView) v.findViewById(R.id.tv_verification_code);
            state = (TextView) v.findViewById(R.id.tv_state);
        }
    }
}
