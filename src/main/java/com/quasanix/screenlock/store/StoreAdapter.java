/*
 * Feeds a RecyclerView with one fixed header view at position 0 followed by one card per
 * ProductBean, so adapter position p maps to list index p - 1. The product list is held in a
 * static field, which setData replaces and clean empties. ViewHolder's click handler reads that
 * list to open a detail screen chosen by the product's type. Binding fills each card and sizes it
 * for a two-column grid.
 */
package com.quasanix.screenlock.store;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.exchange.CouponDetailActivity2;
import com.quasanix.screenlock.exchange.ProductDetailActivity;
import com.obvalix.imageloader.ImageLoader;

import java.util.ArrayList;

public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.ViewHolder> {

	private ImageLoader loader;
	private View headerView;
	/**
	 * Static, so all StoreAdapter and ViewHolder instances share this one list; it is null until
	 * the first setData.
	 */
	private static ArrayList<ProductBean> mValues;

	public StoreAdapter(ImageLoader loader, View headerView) {
		this.loader = loader;
		this.headerView = headerView;
	}

	public void setData(ArrayList<ProductBean> values) {
		StoreAdapter.mValues = values;
	}

	/**
	 * Empties, in place, the list last passed to setData.
	 */
	public void clean() {
		if (mValues != null && mValues.size() > 0)
			mValues.clear();
	}

	public static class ProductBean {
		public int id;
		public int type;
		public String name;
		public String money;
		public String coin;
		public String pic;
	}

	/**
	 * Used for header and product rows alike; img, title and price are filled only for product
	 * rows and stay null in the header holder.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {

		public ImageView img;
		public TextView title;
		public TextView price;

		public ViewHolder(View v, int viewType) {
			super(v);
			setIsRecyclable(true);
			v.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Position 0 is the header and is ignored. A type other than 15 or 16 leaves intent
			// null and opens nothing.
			if (getAdapterPosition() > 0) {
				Intent intent = null;
				switch (mValues.get(getAdapterPosition() - 1).type) {
				case 15:// 代金券
					intent = new Intent(v.getContext(),
							CouponDetailActivity2.class);
					intent.putExtra("vid", mValues
							.get(getAdapterPosition() - 1).id);
					break;
				case 16:// 物品
					intent = new Intent(v.getContext(),
							ProductDetailActivity.class);
					intent.putExtra("pid", mValues
							.get(getAdapterPosition() - 1).id);
					break;
				}
				if (intent == null)
					return;
				intent.putExtra("title", mValues.get(getAdapterPosition() - 1).name);
				v.getContext().startActivity(intent);
			}
		}
	}

	@Override
	public int getItemCount() {
		// One extra item for the header, so 4 products give 5 items and no data shows the header
		// alone.
		return mValues == null ? 1 : mValues.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		switch (position) {
		case 0:
			return 0;
		default:
			return 1;
		}
	}

	@Override
	public StoreAdapter.ViewHolder onCreateViewHolder(
			ViewGroup viewGroup, int viewType) {
		StoreAdapter.ViewHolder vh;
		switch (viewType) {
		case 0:
			// Reuses the single header view given to the constructor instead of inflating one.
			vh = new StoreAdapter.ViewHolder(headerView, viewType);
			break;
		case 1:
		default:
			View view = View.inflate(viewGroup.getContext(),
					R.layout.li_activity_question, null);
			vh = new StoreAdapter.ViewHolder(view, viewType);

			vh.img = (ImageView) view.findViewById(R.id.img);
			vh.title = (TextView) view.findViewById(R.id.title);
			vh.price = (TextView) view.findViewById(R.id.price);
			break;
		}
		return vh;
	}

	@Override
	public void onBindViewHolder(StoreAdapter.ViewHolder viewHolder, int i) {
		if (viewHolder.getItemViewType() == 1) {
			ProductBean bean = mValues.get(i - 1);
			loader.get(bean.pic, viewHolder.img, headerView.getContext()
					.getResources().getDrawable(R.drawable.others));
			viewHolder.title.setText(bean.name);
			SpannableStringBuilder sb = new SpannableStringBuilder();
			sb.append("金额：");
			int start = sb.length();
			int end;
			sb.append(bean.money).append("元");
			end = sb.length();
			// Each span covers only the value and unit after its label. For money "12", start is 3
			// and end is 6 after "12元" is appended.
			sb.setSpan(new ForegroundColorSpan(0xfff84e4e), start, end, 0);
			sb.append("\n银元：");
			start = sb.length();
			sb.append(bean.coin).append("个");
			end = sb.length();
			sb.setSpan(new ForegroundColorSpan(0xfff84e4e), start, end, 0);
			viewHolder.price.setText(sb);

			RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
					RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
			Resources res = viewHolder.itemView.getResources();
			int h = res.getDimensionPixelSize(R.dimen.question_margin_horizontal);
			// Odd positions are left-column cards, since position 1 is the first product under the
			// full-width header. They get the full margin on the outer side and half toward the
			// gap; even positions mirror this.
			if (i % 2 == 1) {
				lp.leftMargin = h;
				lp.rightMargin = h / 2;
			} else {
				lp.leftMargin = h / 2;
				lp.rightMargin = h;
			}
			int v = res.getDimensionPixelSize(R.dimen.question_margin_vertical);
			lp.topMargin = v;
			lp.bottomMargin = v;
			// The square image side lets two cards fill the width: outer margins h + h plus the
			// inner h/2 + h/2 make 3h. With width 1080 and h 30 this gives (1080 - 90) / 2 = 495.
			int imgh = (res.getDisplayMetrics().widthPixels - h * 3) / 2;
			viewHolder.img.setLayoutParams(new RelativeLayout.LayoutParams(imgh,
					imgh));

			viewHolder.itemView.setLayoutParams(lp);
		}
	}
}
