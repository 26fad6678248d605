/*
 * Backs the industry grid with a static list of TradeBean. The list given to setData is the same
 * one the activity reads through getmValues and the row holders modify. Each row's checkbox is
 * made non-clickable, so a tap anywhere on the row reaches ViewHolder.onClick. That handler flips
 * the bean's checked flag and mirrors it on the checkbox, keeping the bean as the source of truth
 * for binding and submission.
 */
package com.quasanix.screenlock.advertising.setings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quasanix.screenlock.R;

import java.util.ArrayList;

public class StoreTradeSettingsAdapter extends RecyclerView.Adapter<StoreTradeSettingsAdapter.ViewHolder> {
	/**
	 * Static, so every adapter instance and the static ViewHolder class share one list, and
	 * setData replaces it for all of them.
	 */
	private static ArrayList<TradeBean> mValues;
	
	public static ArrayList<TradeBean> getmValues() {
		return mValues;
	}

	public void setData(ArrayList<TradeBean> values){
		mValues = values;
	}

	@Override
	public int getItemCount() {
		// Reports zero until data is set, so the grid stays empty before loading.
		return mValues==null?0:mValues.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
		View view = View.inflate(parent.getContext(), R.layout.item_store_trade,null);
		ViewHolder holder = new ViewHolder(view);
		holder.cb = (CheckBox) view.findViewById(R.id.cb);
		// Disabling the checkbox's own clicks routes taps to the row listener, so the bean and the
		// checkbox cannot drift apart.
		holder.cb.setClickable(false);
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder,int position) {
		// Binding from the bean restores the correct checked state when a recycled row is reused.
		TradeBean tb = mValues.get(position);
		holder.cb.setText(tb.title);
		holder.cb.setChecked(tb.checked);
	}
	
	public static class TradeBean{
		public int iid;
		public String title;
		public boolean checked;
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		public TextView title;
		public CheckBox cb;
		
		public ViewHolder(View v) {
			super(v);
			setIsRecyclable(true);
			v.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The new state is the inverse of what the checkbox currently shows. It is written to
			// the bean first and then copied back to the checkbox.
			mValues.get(getAdapterPosition()).checked = !cb.isChecked();
			cb.setChecked(mValues.get(getAdapterPosition()).checked);
		}
	}
}
