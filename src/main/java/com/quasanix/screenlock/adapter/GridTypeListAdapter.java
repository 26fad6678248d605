/*
 * Fills a grid with one cell per GiftType, showing an icon loaded from a URI string, a title and
 * an English title. Cells are inflated only when the grid offers none to recycle, and their views
 * are held in a ViewHolder stored as the tag.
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
import com.quasanix.screenlock.bean.GiftType;

import java.util.List;

/**
 * 礼品街分类网格适配器：图标、中文名、英文名
 */
public class GridTypeListAdapter extends BaseAdapter {

	private Context mContext;

	private List<GiftType> mList;

	/**
	 * The list is stored as given; a null list shows an empty grid because getCount returns zero.
	 */
	public GridTypeListAdapter(Context context, List<GiftType> list) {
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
			convertView = View.inflate(mContext, R.layout.item_grid_gift_type, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GiftType giftType = mList.get(position);
		// Every bind sets all three views, so nothing from a recycled cell's earlier type remains.
		holder.pic.setImageURI(Uri.parse(giftType.getPic()));
		holder.title.setText(giftType.getTitle());
		holder.englishName.setText(giftType.getEnglishTitle());

		return convertView;
	}

	public class ViewHolder {
		SimpleDraweeView pic;
		TextView title, englishName;

		/**
		 * Looks up the three views once per inflated cell; getView then only sets their contents.
		 */
		public ViewHolder(View v) {
			pic = (SimpleDraweeView) v.findViewById(R.id.sdv_pic);
			title = (TextView) v.findViewById(R.id.tv_title);
			englishName = (TextView) v.findViewById(R.id.tv_english_name);
		}
	}
}
