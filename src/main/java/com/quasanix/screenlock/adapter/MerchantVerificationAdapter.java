/*
 * Shows each voucher check as a plain text row built in code, with no layout file or view holder.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasanix.screenlock.bean.MerchantVerification;

import java.util.List;

/**
 * 商家端：代金券验证界面列表适配器
 */
public class MerchantVerificationAdapter extends BaseAdapter
{
	private Context						mContext;
	
	private List<MerchantVerification>	mList;
	
	/**
	 * Used to turn dp values into pixels for the row padding.
	 */
	private DisplayMetrics				mDisplayMetrics;
	
	private StringBuffer				sb	= new StringBuffer();
	
	public MerchantVerificationAdapter(Context context, List<MerchantVerification> list,
			DisplayMetrics dm)
	{
		mContext = context;
		
		mList = list;
		
		mDisplayMetrics = dm;
	}
	
	@Override
	public int getCount()
	{
		return mList == null ? 0 : mList.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The text view is styled only when created; a recycled view keeps its style and just gets
		// new text.
		if (convertView == null)
		{
			convertView = new TextView(mContext);
			convertView.setBackgroundColor(0xffffffff);
			((TextView) convertView).setTextColor(0xff555555);
			((TextView) convertView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			// Padding is 15dp sideways and 5dp top and bottom, truncated to whole pixels: at
			// density 1.5 that gives 22 and 7 pixels.
			convertView.setPadding((int) (mDisplayMetrics.density * 15),
					(int) (mDisplayMetrics.density * 5), (int) (mDisplayMetrics.density * 15),
					(int) (mDisplayMetrics.density * 5));
		}
		
		MerchantVerification merchantVerification = mList.get(position);
		
		sb.append("代金券：").append(merchantVerification.getVochersName()).append("\n验证码：")
				.append(merchantVerification.getShortNum());
		
		// States other than 0 and 1 add no status line.
		switch (merchantVerification.getState())
		{
		case 0:
			sb.append("\n状态：未验证");
			break;
		case 1:
			sb.append("\n状态：已经验证");
			break;
		}
		
		((TextView) convertView).setText(sb);
		
		// Cleared after setText so the next row starts from an empty buffer.
		sb.setLength(0);
		
		return convertView;
	}
	
}
