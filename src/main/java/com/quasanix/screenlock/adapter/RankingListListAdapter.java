/*
 * Fills ranking rows: each row shows its place counting from 1, a user photo loaded from the
 * item's logo, the username with a label, and a count. The type given to the constructor chooses
 * between red-packet counts and mining counts for both the label and the number. Inflated rows are
 * reused through a ViewHolder kept in the view tag. One StringBuffer builds both texts and is
 * emptied after each use.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.HomeRanking;

import java.util.List;

public class RankingListListAdapter extends BaseAdapter {

	private Context mContext;
	
	private List<HomeRanking> mList;
	
	private int mType;
	
	/**
	 * Shared by every getView call, so it is emptied with setLength(0) after each setText;
	 * otherwise the next text would start with the previous one.
	 */
	private StringBuffer sb = new StringBuffer();
	
	/**
	 * Only this value selects the red-packet texts; any other type, not just MINING, takes the
	 * mining branches in getView.
	 */
	public static final int RED_PACKET = 0;
	
	public static final int MINING = 1;
	
	public RankingListListAdapter(Context context, List<HomeRanking> list, int type) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_ranking_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the first three positions get a badge colour; every other row keeps the layout's
		// background colour.
		GradientDrawable drawable = (GradientDrawable) holder.rankingBackground.getConstantState().newDrawable().mutate();
		switch (position) {
		case 0:
			drawable.setColor(0xfff54545);
			break;
		case 1:
			drawable.setColor(0xffe0e0e0);
			break;
		case 2:
			drawable.setColor(0xffe4b367);
			break;
		default:
			break;
		}
		// The badge is a fresh copy of the holder's original background, so a recycled row that
		// was once first does not stay red at position 5.
		holder.ranking.setBackgroundDrawable(drawable);
		HomeRanking hr = mList.get(position);
		// 第几名
		holder.ranking.setText(String.valueOf(position+1));
		// 头像
		holder.userPhoto.setImageURI(Uri.parse(hr.getLogo()));
		// 名字
		sb.append(hr.getUsername());
		if (mType == RED_PACKET) {
			sb.append(" 抢到红包");
		} else {
			sb.append(" 挖矿次数");
		}
		holder.text.setText(sb);
		// Emptied here so the count text below starts from nothing, e.g. "12个" rather than the
		// name line followed by "12个".
		sb.setLength(0);
		// 数量
		if (mType == RED_PACKET) {
			sb.append(hr.getTotal_rp_count());
			sb.append("个");
		} else {
			sb.append(hr.getTotal_wk_count());
			sb.append("次");
		}
		holder.count.setText(sb);
		sb.setLength(0);
		return convertView;
	}
	
	/**
	 * rankingBackground is captured once, when the row is inflated, so every later badge copy
	 * starts from the layout's colour and not from an earlier tint.
	 */
	public class ViewHolder {
		TextView ranking;
		SimpleDraweeView userPhoto;
		TextView text;
		TextView count;
		Drawable rankingBackground;
		
		public ViewHolder(View convertView) {
			ranking = (TextView) convertView.findViewById(R.id.tv_ranking);
			rankingBackground = ranking.getBackground();
			userPhoto = (SimpleDraweeView) convertView.findViewById(R.id.iv_user_photo);
			text = (TextView) convertView.findViewById(R.id.tv_text);
			count = (TextView) convertView.findViewById(R.id.tv_count);
		}
	}

}
