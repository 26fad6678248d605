/*
 * Binds FavoriteProduct entries to the same row layout the gift list uses, showing a picture, a
 * title and the required amount, and reuses rows through a ViewHolder held in the tag. The list is
 * kept by reference, so changes to it show after notifyDataSetChanged.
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
import com.quasanix.screenlock.bean.FavoriteProduct;

import java.util.List;

/**
 * 我的收藏：礼品列表适配器，与礼品搜索结果同一行布局
 */
public class FavoriteGiftAdapter extends BaseAdapter {

	private Context mContext;

	private List<FavoriteProduct> mList;

	public FavoriteGiftAdapter(Context context, List<FavoriteProduct> list) {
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

		FavoriteProduct favoriteProduct = mList.get(position);
		// The small picture is shown here, parsed from its string URI on every bind.
		holder.pic.setImageURI(Uri.parse(favoriteProduct.getSmallPic()));
		holder.title.setText(favoriteProduct.getTitle());
		// The price text joins a fixed prefix character with getNeedMoney by string concatenation,
		// so a value of 50 shows as that character followed by 50.
		holder.price.setText("\uffe5" + favoriteProduct.getNeedMoney());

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
