/*
 * Fills a three-column grid with Goods cells, each showing a picture and a title, and sizes each
 * picture from screen metrics given at construction. The size is set once, when a cell is first
 * inflated and its ViewHolder is built. Recycled cells keep that size, and getView only rebinds
 * the URI and the title.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.Goods;

import java.util.List;

/**
 * 提现/充值界面：提现和话费充值商品网格适配器（三列）
 */
public class WithdrawalGridAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Screen width and density come from these metrics, and they are read only in the holder's
	 * constructor.
	 */
	private DisplayMetrics mDisplayMetrics;

	private List<Goods> mList;

	public WithdrawalGridAdapter(Context context, DisplayMetrics displayMetrics, List<Goods> list) {
		mContext = context;
		mDisplayMetrics = displayMetrics;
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
			convertView = View.inflate(mContext, R.layout.item_grid_withdrawal, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Goods goods = mList.get(position);
		// The picture URI is parsed on each bind, while the cell size stays as the holder fixed
		// it.
		holder.pic.setImageURI(Uri.parse(goods.getPic()));
		holder.title.setText(goods.getTitle());

		return convertView;
	}

	public class ViewHolder {
		SimpleDraweeView pic;
		TextView title;

		public ViewHolder(View v) {
			pic = (SimpleDraweeView) v.findViewById(R.id.sdv_pic);
			// Three columns share the screen width less 40dp. E.g. 1080px at density 3 gives
			// (1080 - 120) / 3 = 320px wide and 320 / 1.32 = 242px high.
			int width = (int) ((mDisplayMetrics.widthPixels - 40 * mDisplayMetrics.density) / 3.0);
			// The cast requires the picture's parent in the row layout to be a RelativeLayout; any
			// other parent type would throw a ClassCastException.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pic.getLayoutParams();
			lp.width = width;
			lp.height = (int) (width / 1.32);
			pic.setLayoutParams(lp);

			title = (TextView) v.findViewById(R.id.tv_title);
		}
	}
}
