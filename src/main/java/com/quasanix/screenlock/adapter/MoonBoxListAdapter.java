/*
 * Binds InterestingShoppingProduct entries to rows showing a picture, a name, a price and a time
 * message, reusing inflated rows through a ViewHolder kept in the tag. getView reads four fields
 * from the product at the row's position and writes each one to its view.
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
import com.quasanix.screenlock.bean.InterestingShoppingProduct;

import java.util.List;

/**
 * 月球盒子列表适配器：图片、名称、趣购价、时间说明
 */
public class MoonBoxListAdapter extends BaseAdapter {

	private Context mContext;

	private List<InterestingShoppingProduct> mList;

	public MoonBoxListAdapter(Context context, List<InterestingShoppingProduct> list) {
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
			convertView = View.inflate(mContext, R.layout.item_list_moon_box, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		InterestingShoppingProduct product = mList.get(position);
		holder.pic.setImageURI(Uri.parse(product.getSimplePic()));
		holder.name.setText(product.getName());
		// The price text puts the same fixed prefix character as the gift lists in front of the
		// value; a price of 9.9 would read as that character followed by 9.9.
		holder.price.setText("\uffe5" + product.getSimplePrice());
		// The time text is shown exactly as the product gives it, with no formatting here.
		holder.time.setText(product.getTimeMessage());

		return convertView;
	}

	public class ViewHolder {
		SimpleDraweeView pic;
		TextView name, price, time;

		/**
		 * Finds the four views once per inflated row, so later binds skip the lookups.
		 */
		public ViewHolder(View v) {
			pic = (SimpleDraweeView) v.findViewById(R.id.sdv_pic);
			name = (TextView) v.findViewById(R.id.tv_name);
			price = (TextView) v.findViewById(R.id.tv_price);
			time = (TextView) v.findViewById(R.id.tv_time);
		}
	}
}
