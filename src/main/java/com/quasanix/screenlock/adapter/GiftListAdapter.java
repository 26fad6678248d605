/*
 * Binds Gift search results to rows of picture, title and price. The shared gift row layout is
 * inflated only when no recycled row is offered, and its views are kept in a ViewHolder stored as
 * the tag.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.Gift;

import java.util.List;

/**
 * 礼品街商品搜索结果列表适配器：图片、标题、价格
 */
public class GiftListAdapter extends BaseAdapter {

	private Context mContext;

	private List<Gift> mList;

	public GiftListAdapter(Context context, List<Gift> list) {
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
			convertView = View.inflate(mContext, R.layout.item_list_gift, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Gift gift = mList.get(position);
		// getPic is parsed as a URI on each bind, so a recycled picture view switches to this
		// gift's image.
		holder.pic.setImageURI(Uri.parse(gift.getPic()));
		holder.title.setText(gift.getTitle());
		// The prefix character and the price form one string, so no separate view is needed for
		// the sign.
		holder.price.setText("\uffe5" + gift.getPrice());

		return convertView;
	}

	public class ViewHolder {
		SimpleDraweeView pic;
		TextView title, price;

		public ViewHolder(View v) {
			pic = (SimpleDraweeView) v.findViewById(R.id.sdv_pic);
			title = (TextView) v.findViewById(R.id.tv_title);
			price = (TextView) v.findViewById(R.id.tv_price);
		}
	}
}
