/*
 * Shows red-packet rows with a remaining/total count, the remaining part in red, and a grab
 * button. The button's state depends on whether the start hour has been reached and whether any
 * packets remain. The adapter is the click listener of every button. Each button's tag holds its
 * row position, and onClick passes that position to the listener set with
 * setOnRobRedPacketListener. The hour formatter, the span builder and the colour span are created
 * once and reused for every row.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.HomeRP;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RedPacketListAdapter extends BaseAdapter implements OnClickListener {
	
	private Context mContext;
	
	private List<HomeRP> mList;
	
	private OnRobRedPacketListener onRobRedPacketListener;
	
	/**
	 * "HH" gives the current hour in 24-hour form, e.g. "09" at 9:30, which is parsed and compared
	 * with the start hour.
	 */
	private DateFormat mDateFormat;
	
	/**
	 * Reused for every row and cleared at the start of each getView, which removes both its text
	 * and its span.
	 */
	private SpannableStringBuilder sb;
	
	private ForegroundColorSpan mForegroundColorSpan;
	
	public RedPacketListAdapter(Context context, List<HomeRP> list) {
		mContext = context;
		mList = list;
		
		mDateFormat = new SimpleDateFormat("HH");
		sb = new SpannableStringBuilder();
		
		mForegroundColorSpan = new ForegroundColorSpan(0xfff54545);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_red_packet, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HomeRP h = mList.get(position);
		// 开始时间的小时与当前小时
		String startTime = h.getStartTimeStr();
		// Keeps the text before the first ':', e.g. "14:30" gives "14"; a start time with no ':'
		// makes indexOf return -1 and substring throw.
		startTime = startTime.substring(0, startTime.indexOf(":"));
		String nowTime = mDateFormat.format(new Date());
		sb.clear();
		
		// 数量  holder.redPacketCount
		int reduceCount = h.getReduceCount();
		sb.append(String.valueOf(reduceCount));
		// Set before "/" is appended, and exclusive at both ends, so only the remaining number is
		// red: "3/10" colours just "3".
		sb.setSpan(mForegroundColorSpan, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append("/");
		sb.append(String.valueOf(h.getTotalCount()));
		holder.redPacketCount.setText(sb);
		
		// Only hours are compared: with start "14:00" the button opens from 14:00. Non-numeric
		// text makes parseInt throw.
		if (Integer.parseInt(startTime) <= Integer.parseInt(nowTime)) {// 已经到时间
			// 可以显示立即抢或已抢光
			if (reduceCount > 0) {
				// Each branch sets colour, background, text and clickability together, so a
				// recycled button never keeps the state of another row.
				holder.robRedPacketButton.setTextColor(mContext.getResources().getColorStateList(R.color.selector_f54545_fff));
				holder.robRedPacketButton.setBackgroundResource(R.drawable.selector_rob_red_packet_button);
				holder.robRedPacketButton.setText("立即抢");
				holder.robRedPacketButton.setClickable(true);
			} else {
				// Reached when the start hour has passed and the remaining count is zero or
				// negative.
				holder.robRedPacketButton.setTextColor(0xffb2b2b2);
				holder.robRedPacketButton.setBackgroundResource(R.drawable.shape_rob_red_packet_button_noclick);
				holder.robRedPacketButton.setText("已抢光");
				holder.robRedPacketButton.setClickable(false);
			}
		} else {//  没有到时间
			// 设置成不可点击, 显示开始时间
			holder.robRedPacketButton.setTextColor(0xffb2b2b2);
			holder.robRedPacketButton.setBackgroundResource(R.drawable.shape_rob_red_packet_button_noclick);
			holder.robRedPacketButton.setText(h.getStartTimeStr());
			holder.robRedPacketButton.setClickable(false);
		}

		// Set on every bind, so a recycled button reports its current row's position when tapped.
		holder.robRedPacketButton.setTag(position);
		return convertView;
	}
	
	/**
	 * Until a listener is set, or after null is set, button taps do nothing.
	 */
	public void setOnRobRedPacketListener(OnRobRedPacketListener l) {
		onRobRedPacketListener = l;
	}
	
	@Override
	public void onClick(View v) {
		if (onRobRedPacketListener != null) {
			// Reads back the Integer position stored in getView.
			int position = (Integer) v.getTag();
			onRobRedPacketListener.onRobRedPacket(position);
		}
	}
	
	public interface OnRobRedPacketListener {
		void onRobRedPacket(int position);
	}
	
	public class ViewHolder {
		
		SimpleDraweeView redPacketPic;
		
		TextView redPacketCount;
		
		TextView robRedPacketButton;
		
		public ViewHolder(View v) {
			redPacketPic = (SimpleDraweeView) v.findViewById(R.id.iv_red_packet_pic);
			redPacketCount = (TextView) v.findViewById(R.id.tv_red_packet_count);
			robRedPacketButton = (TextView) v.findViewById(R.id.tv_rob_red_packet_button);
			// Registered once, when the row is inflated; the tag set on each bind tells onClick
			// which row was tapped.
			robRedPacketButton.setOnClickListener(RedPacketListAdapter.this);
		}
	}

}
