/*
 * Binds TradeBean items to rows that show their title. Tapping a row saves the trade name under
 * "storeTrade" and its id under "iid" in Settings, sets RESULT_OK on the host activity and
 * finishes it. setData must supply both the list and the activity, and the host does this before
 * any rows exist.
 */
package com.quasanix.screenlock.advertising.home;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

import java.util.ArrayList;

public class StoreTradeSelectAdapter extends RecyclerView.Adapter<StoreTradeSelectAdapter.ViewHolder> {

    /**
     * Null until setData, so getItemCount reports 0 and onBindViewHolder is never called before
     * the data arrives.
     */
    private ArrayList<TradeBean> mValues;
    private Activity mActivity;

    public void setData(ArrayList<TradeBean> values, Activity activity) {
        mValues = values;
        mActivity = activity;
    }

    @Override
    public int getItemCount() {
        return mValues == null ? 0 : mValues.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating without a parent means the item root's layout_ attributes are not applied.
        View view = View.inflate(parent.getContext(), R.layout.item_store_trade_select, null);
        ViewHolder holder = new ViewHolder(view);
        holder.title = (TextView) view.findViewById(R.id.tv);
        return holder;
    }

    @Override
    public void onBindViewHolder(StoreTradeSelectAdapter.ViewHolder holder, int position) {
        TradeBean tb = mValues.get(position);
        holder.title.setText(tb.title);
    }

    /**
     * Not static, so its click handler can reach mValues and mActivity.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;

        public ViewHolder(View v) {
            super(v);
            setIsRecyclable(true);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Settings settings = new Settings(mActivity);
            // The name is taken from the displayed text, and the id from the list entry at the
            // holder's current adapter position.
            settings.modifyUserInfo("storeTrade", title.getText().toString().trim());
            settings.modifyUserInfo("iid", String.valueOf(mValues.get(getAdapterPosition()).iid));
            // No Intent is returned, so StoreRegistActivity only refreshes its labels and starts
            // no clip step.
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();
        }

    }

    public static class TradeBean {
        public String title;
        public int iid;
    }
}
