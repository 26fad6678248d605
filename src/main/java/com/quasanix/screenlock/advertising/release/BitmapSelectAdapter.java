/*
 * Backs a RecyclerView with a list of BitmapBean holders. setData supplies the list, and
 * getItemCount sizes the view from it. Each inflated row gets a ViewHolder that listens for clicks
 * on the whole row. A click clears that entry's bitmap, removes the entry and refreshes the
 * adapter.
 */
package com.quasanix.screenlock.advertising.release;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quasanix.screenlock.R;

import java.util.ArrayList;

public class BitmapSelectAdapter extends
		RecyclerView.Adapter<BitmapSelectAdapter.ViewHolder> {
	/**
	 * The list is static, so every adapter instance shares the list passed by the last setData
	 * call.
	 */
	private static ArrayList<BitmapBean> mValues;
	private Activity mActivity;

	/**
	 * Until this is called, getItemCount reports zero. Because mValues is static, calling it on
	 * one adapter changes what every other instance counts and removes.
	 */
	public void setData(ArrayList<BitmapBean> datas, Activity activity) {
		mValues = datas;
		mActivity = activity;
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		public ImageView iv;

		public ViewHolder(View view) {
			super(view);
			setIsRecyclable(true);
			view.setOnClickListener(this);
		}

		// Tapping an item drops its bitmap and removes it from the list
		@Override
		public void onClick(View v) {
			// A holder that was removed or not yet laid out has no adapter position, and
			// ArrayList.get with NO_POSITION (-1) would throw.
			if (getAdapterPosition() == RecyclerView.NO_POSITION) {
				return;
			}
			// The position is read three times here and stays the same, because the
			// notifyDataSetChanged call that invalidates it comes last.
			mValues.get(getAdapterPosition()).bitmap = null;
			mValues.remove(getAdapterPosition());
			// A full refresh is used because every row after the removed one shifts down by one
			// position.
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemCount() {
		return mValues == null ? 0 : mValues.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder viewholder, int position) {
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
		// With a null root, the item layout's own layout parameters are not resolved against the
		// parent.
		View itemView = View.inflate(parent.getContext(),
				R.layout.item_bitmap_select, null);
		ViewHolder holder = new ViewHolder(itemView);
		holder.iv = (ImageView) itemView.findViewById(R.id.iv);
		return holder;
	}

	public static class BitmapBean {
		public Bitmap bitmap;
	}

}
