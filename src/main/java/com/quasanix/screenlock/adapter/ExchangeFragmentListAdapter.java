/*
 * Backs a list whose rows are either a detail card (small image, action button, title, text, coin
 * amount, star rating) or a full-width banner image, chosen per item by isItem(). The constructor
 * measures the screen width once and builds two layout-param objects that every row shares.
 * getView first recycles or inflates a row through createItemView, then getItemView fills it and
 * sets which half is visible. The item list is held by reference and can be replaced or edited
 * through the setters.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.ExchangeFragmentListItem;

import java.util.ArrayList;
import java.util.List;

public class ExchangeFragmentListAdapter extends BaseAdapter {
    private Context mContext;
    private List<ExchangeFragmentListItem> mList;
    /**
     * Shared by every inflated row's banner view: full screen width, with height width*65/207 in
     * integer division, so a 1080-pixel screen gives 1080 by 339.
     */
    private FrameLayout.LayoutParams mBigLayoutParams;
    /**
     * Shared by every row's small image: a quarter of the screen width by width*15/79, e.g. 270 by
     * 205 on a 1080-pixel screen.
     */
    private RelativeLayout.LayoutParams mSmallLayoutParams;

    public ExchangeFragmentListAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<>();

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        mBigLayoutParams = new FrameLayout.LayoutParams(width, width * 65 / 207);
        mSmallLayoutParams = new RelativeLayout.LayoutParams(width / 4, width * 15 / 79);
    }

    /**
     * Keeps the caller's list itself, so later add and set calls edit that same list. A null list
     * makes getCount return 0 and the add and set methods do nothing. None of the mutators notify
     * the view, so the owner must call notifyDataSetChanged to redraw.
     */
    public void setList(List<ExchangeFragmentListItem> list) {
        mList = list;
    }

    /**
     * An index at or past the current size is ignored rather than appended.
     */
    public void setExchangeFragmentListItem(int index, ExchangeFragmentListItem mExchangeFragmentListItem){
        if (mList != null && mList.size() > index){
            mList.set(index, mExchangeFragmentListItem);
        }
    }

    public void addExchangeFragmentListItem(ExchangeFragmentListItem mExchangeFragmentListItem){
        if (mList != null){
            mList.add(mExchangeFragmentListItem);
        }
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public ExchangeFragmentListItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder lookup must come first so the bind step writes into the views of the row that
        // is actually returned.
        ItemViewHolder holder = createItemView(convertView, parent);
        getItemView(getItem(position), holder);

        return holder.convertView;
    }

    private ItemViewHolder createItemView(View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;
        // A recycled view whose root is a LinearLayout is not reused; a fresh row is inflated
        // instead, and only other recycled views take their holder from the tag.
        if (convertView == null || convertView instanceof LinearLayout) {
            convertView = View.inflate(mContext, R.layout.item_list_frgment_exchange_vertical, null);
            holder = new ItemViewHolder();
            convertView.setTag(holder);
            holder.convertView = convertView;

            holder.rl_item = convertView.findViewById(R.id.rl_item);

            holder.ll_pic = convertView.findViewById(R.id.ll_pic);
            holder.sdv_big = (SimpleDraweeView) convertView.findViewById(R.id.sdv_big);
            // Layout params are applied only at inflation; recycled rows keep the sizes set here.
            holder.sdv_big.setLayoutParams(mBigLayoutParams);
            holder.sdv_small = (SimpleDraweeView) convertView.findViewById(R.id.sdv_small);
            holder.sdv_small.setLayoutParams(mSmallLayoutParams);
            holder.tv_toggle = (TextView) convertView.findViewById(R.id.tv_toggle);

            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_coin = (TextView) convertView.findViewById(R.id.tv_coin);
            holder.rb_star = (RatingBar) convertView.findViewById(R.id.rb_star);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        return holder;
    }

    private void getItemView(ExchangeFragmentListItem item, ItemViewHolder holder) {
        // Detail cards hide the banner block and show rl_item, and banners do the reverse. Each
        // branch sets both visibilities because a recycled row may come from either kind.
        if (item.isItem()){
            holder.ll_pic.setVisibility(View.GONE);
            // With no picture, the small image is not touched and keeps whatever it last showed.
            if (!TextUtils.isEmpty(item.getPic())){
                holder.sdv_small.setImageURI(Uri.parse(item.getPic()));
            }
            // Coupons get the orange 兑换 button style; other detail items get the red 换购 style.
            if (item.isCoupon()){
                holder.tv_toggle.setText("兑换");
                holder.tv_toggle.setTextColor(0xFFF98700);
                holder.tv_toggle.setBackgroundResource(R.drawable.shape_exchange_coupon);
            } else {
                holder.tv_toggle.setText("换购");
                holder.tv_toggle.setTextColor(0xFFF84E4E);
                holder.tv_toggle.setBackgroundResource(R.drawable.shape_exchange_product);
            }
            holder.tv_title.setText(item.getTitle());
            holder.tv_content.setText(item.getContent());
            holder.tv_coin.setText(new StringBuilder(item.getCoin()).append("银元"));
            holder.rb_star.setRating(item.getStar());
            holder.rl_item.setVisibility(View.VISIBLE);
        } else {
            holder.rl_item.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(item.getPic())){
                holder.sdv_big.setImageURI(Uri.parse(item.getPic()));
            } else {
                // Setting a URI even when the picture is empty replaces the banner a recycled row
                // showed before.
                holder.sdv_big.setImageURI(Uri.parse(""));
            }
            holder.ll_pic.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches the row's child views in the row's tag so findViewById runs only once per inflation;
     * convertView is the row root that getView hands back.
     */
    private class ItemViewHolder {
        View convertView;

        View rl_item;
        View ll_pic;

        SimpleDraweeView sdv_big;

        SimpleDraweeView sdv_small;

        TextView tv_toggle;
        TextView tv_title;
        TextView tv_content;
        TextView tv_coin;
        RatingBar rb_star;
    }
}
