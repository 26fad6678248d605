/*
 * Lists new goods grouped in rows: each row shows the group's text and a grid of that group's
 * products. Tapping a product in any grid opens LocalGoodsDetailActivity with the product's id and
 * type and the eid given to setData. The adapter itself is the item click listener for every grid.
 * It reads the tapped product from that grid's own adapter, so one listener serves all rows.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.activity.LocalGoodsDetailActivity;
import com.quasanix.screenlock.bean.Product;
import com.quasanix.screenlock.bean.StoreNewGoods;
import com.quasanix.screenlock.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailActivityNewGoodsMyListViewAdapter extends BaseAdapter implements OnItemClickListener {
	private Context mContext;
	private List<StoreNewGoods> mList;
	private int eid;

	public ShopDetailActivityNewGoodsMyListViewAdapter(Context context) {
		mContext = context;
		// Starts with an empty list so getCount is 0 before setData; setData may replace it with
		// null, which getCount also treats as 0.
		mList = new ArrayList<StoreNewGoods>();
	}

	/**
	 * Replaces the list reference and the eid used for every product opened afterwards; the caller
	 * must notify the adapter to redraw.
	 */
	public void setData(List<StoreNewGoods> list, int eid) {
		mList = list;
		this.eid = eid;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public StoreNewGoods getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = createItemView(convertView, parent);
		getItemView(getItem(position), holder);
		return holder.convertView;
	}

	private ItemViewHolder createItemView(View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		// A LinearLayout convert view is not reused and a new row is inflated; any other non-null
		// view is expected to carry an ItemViewHolder tag.
		if ((convertView == null) || (convertView instanceof LinearLayout)) {
			convertView = View.inflate(mContext, R.layout.item_store_index_new, null);
			holder = new ItemViewHolder();
			convertView.setTag(holder);
			holder.convertView = convertView;
			holder.tv_data = (TextView) convertView.findViewById(R.id.tv_data);
			holder.mgv_new = (MyGridView) convertView.findViewById(R.id.mgv_new);
			holder.mgv_new.setOnItemClickListener(this);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		return holder;
	}

	private void getItemView(StoreNewGoods dayGoods, ItemViewHolder holder) {
		holder.tv_data.setText(dayGoods.getData());
		List<Product> productList = dayGoods.getList();
		if (productList != null && productList.size() > 0) {
			// A new grid adapter is made on every bind, so a recycled row's grid shows only this
			// group's products.
			ProductOrCouponDetailActivityMyGridViewAdapter adapter =
					new ProductOrCouponDetailActivityMyGridViewAdapter(mContext);
			adapter.setList(productList);
			holder.mgv_new.setAdapter(adapter);
		} else {
			// 复用的条目不保留上一组商品
			holder.mgv_new.setAdapter(null);
		}
	}

	private class ItemViewHolder {
		View convertView;
		TextView tv_data;
		MyGridView mgv_new;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taken from the adapter of the grid that was tapped, so position indexes that group's
		// products and not the outer list.
		Product product = (Product) parent.getAdapter().getItem(position);
		Intent intent = new Intent(mContext, LocalGoodsDetailActivity.class);
		intent.putExtra("id", product.getId());
		intent.putExtra("type", product.getType());
		// The same eid, from the last setData call, is sent for every product.
		intent.putExtra("eid", eid);
		mContext.startActivity(intent);
	}
}
