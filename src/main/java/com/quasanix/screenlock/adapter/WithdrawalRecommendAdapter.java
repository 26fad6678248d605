/*
 * Shows recommended goods rows with a picture, title, intro, a badge and a price line. The badge
 * colour cycles through four colours by row position. The price line combines a money amount and a
 * coin amount, and falls back to a free label when neither applies.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.Goods;

import java.util.List;

public class WithdrawalRecommendAdapter extends BaseAdapter {

	private Context mContext;
	
	private List<Goods> mList;

	public WithdrawalRecommendAdapter(Context context, List<Goods> list) {
		mContext = context;
		mList = list;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_withdrawal_recommend, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Goods goods = mList.get(position);
		holder.pic.setImageURI(Uri.parse(goods.getPic()));
		
		// mutate gives this row's badge its own drawable state before recolouring, so the colour
		// set here does not carry over to badges in other rows.
		GradientDrawable drawable = (GradientDrawable) holder.recommend.getBackground().mutate();
		// Colours repeat every four rows, so positions 0, 4 and 8 share the first colour; the
		// default case is never reached for non-negative positions.
		switch (position%4) {
		case 0:
			drawable.setColor(0xfff64747);
			break;
		case 1:
			drawable.setColor(0xff38b7ea);
			break;
		case 2:
			drawable.setColor(0xffff8e10);
			break;
		case 3:
			drawable.setColor(0xff00c3d5);
			break;
		default:
			break;
		}
		
		holder.title.setText(goods.getTitle());
		holder.intro.setText(goods.getIntro());
		
		// Worked cases: money "12.5" with 100 coins gives "￥ 12.5+100银元", money "0.0" with 100
		// coins gives "100银元", and money "0.0" with 0 coins gives "免费".
		StringBuilder sb = new StringBuilder();
		String money = String.valueOf(goods.getNeedMoney());
		if (!TextUtils.isEmpty(money) && !"0.0".equals(money)) {
			sb.append("￥ ").append(money);
		}
		int coin = goods.getNeedCoin();
		if (coin > 0) {
			// The "+" is added only when a money part was written just above.
			if (!TextUtils.isEmpty(money) && !"0.0".equals(money)) {
				sb.append("+");
			}
			sb.append(coin).append("银元");
		}
		// The free label applies only when money is empty or exactly "0.0" and the coin count is
		// exactly 0.
		if (((TextUtils.isEmpty(money))
				|| (!(TextUtils.isEmpty(money)) && "0.0".equals(money)))
				&& (coin == 0)) {
			sb.append("免费");
		}
		holder.price.setText(sb);

		return convertView;
	}
	
	public class ViewHolder {
		SimpleDraweeView pic;
		TextView title, intro, price, recommend;
		
		public ViewHolder(View v) {
			pic = (SimpleDraweeView) v.findViewById(R.id.iv_pic);
			recommend = (TextView) v.findViewById(R.id.tv_recommend);
			title = (TextView) v.findViewById(R.id.tv_title);
			intro = (TextView) v.findViewById(R.id.tv_intro);
			price = (TextView) v.findViewById(R.id.tv_price);
		}
	}

}
