/*
 * Binds Shop entries to rows of logo, enterprise name and intro. A row is inflated only when the
 * list offers none to recycle, and its views are held in a ViewHolder tag.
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
import com.quasanix.screenlock.bean.Shop;

import java.util.List;

/**
 * 商家列表适配器：标志、名称、简介
 */
public class ShopListAdapter extends BaseAdapter {

	private Context mContext;

	private List<Shop> mList;

	/**
	 * The list is stored as given; a null list shows no rows because getCount returns zero.
	 */
	public ShopListAdapter(Context context, List<Shop> list) {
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
			convertView = View.inflate(mContext, R.layout.item_list_shop, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Shop shop = mList.get(position);
		// The logo string is parsed as a URI on each bind, which replaces the image a recycled row
		// showed before.
		holder.logo.setImageURI(Uri.parse(shop.getLogo()));
		holder.name.setText(shop.getEnterpriseName());
		holder.intro.setText(shop.getIntro());

		return convertView;
	}

	public class ViewHolder {
		SimpleDraweeView logo;
		TextView name, intro;

		/**
		 * Looks up the three views once per inflated row; later binds use the stored references.
		 */
		public ViewHolder(View v) {
			logo = (SimpleDraweeView) v.findViewById(R.id.sdv_logo);
			name = (TextView) v.findViewById(R.id.tv_name);
			intro = (TextView) v.findViewById(R.id.tv_intro);
		}
	}
}
