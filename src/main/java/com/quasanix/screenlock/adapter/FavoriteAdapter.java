/*
 * Shows favorite products using the same row layout and price-label rules as the goods list, in
 * coupon or product mode chosen by the type passed in. getView recycles a row through its tag
 * holder and binds picture, title, rating and name. It then builds the price label in a shared
 * StringBuffer that is emptied after each row. Only the coupon and product mode values from
 * ExchangeListAdapter are handled.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.FavoriteProduct;

import java.util.List;

public class FavoriteAdapter extends BaseAdapter {
    private Context mContext;
    private List<FavoriteProduct> mList;
    private int mType;
    /**
     * Reused for every row's price label; it is non-empty only during a getView call.
     */
    private StringBuffer sb = new StringBuffer();

    public FavoriteAdapter(Context context, List<FavoriteProduct> list, int type) {
        mContext = context;
        mList = list;
        mType = type;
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
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_list_frgment_exchange_product_vertical, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FavoriteProduct favoriteProduct = mList.get(position);
        // Unlike the goods list, there is no fallback to a larger picture; the small picture is
        // always used.
        holder.pic.setImageURI(Uri.parse(favoriteProduct.getSmallPic()));
        holder.title.setText(favoriteProduct.getTitle());
        holder.star.setRating(favoriteProduct.getStar());
        // The second text line shows the product name rather than an intro.
        holder.content.setText(favoriteProduct.getName());
        switch (mType) {
            case ExchangeListAdapter.EXCHANGE_COUPON:
                holder.toggle.setText("兑换");
                holder.toggle.setTextColor(0xFFF98700);
                holder.toggle.setBackgroundResource(R.drawable.shape_exchange_coupon);
                // A money string of "0.0" counts as no money. Money 8.0 with 100 coins gives "￥
                // 8.0+100银元", and both zero give "免费".
                String money = String.valueOf(favoriteProduct.getNeedMoney());
                if (!TextUtils.isEmpty(money) && !"0.0".equals(money)) {
                    sb.append("￥ ").append(money);
                }
                int coin = favoriteProduct.getNeedCoin();
                if (coin > 0) {
                    if (!TextUtils.isEmpty(money) && !"0.0".equals(money)) {
                        sb.append("+");
                    }
                    sb.append(coin).append("银元");
                }
                if (!(TextUtils.isEmpty(money) || ("0.0".equals(money))) || coin != 0) {

                } else {
                    sb.append("免费");
                }
                break;

            // Same label rules as the coupon branch, differing only in button text, color and
            // background.
            case ExchangeListAdapter.EXCHANGE_PRODUCT:
                holder.toggle.setText("换购");
                holder.toggle.setTextColor(0xFFF84E4E);
                holder.toggle.setBackgroundResource(R.drawable.shape_exchange_product);
                money = String.valueOf(favoriteProduct.getNeedMoney());
                if (!TextUtils.isEmpty(money) && !"0.0".equals(money)) {
                    sb.append("￥ ").append(money);
                }
                coin = favoriteProduct.getNeedCoin();
                if (coin > 0) {
                    if (!TextUtils.isEmpty(money) && !"0.0".equals(money)) {
                        sb.append("+");
                    }
                    sb.append(coin).append("银元");
                }
                // Same condition as the coupon branch's inverted if, written directly.
                if ((TextUtils.isEmpty(money) || ("0.0".equals(money))) && coin == 0) {
                    sb.append("免费");
                }
                break;
        }
        // Any mode besides the two handled sets an empty label and leaves the button as it was.
        holder.coin.setText(sb);
        // Must follow setText so the next row's label does not start with this one's text.
        sb.setLength(0);
        return convertView;
    }

    /**
     * Holds the child views found once when a row is inflated, reached later through the row's
     * tag.
     */
    public class ViewHolder {
        SimpleDraweeView pic;
        TextView title;
        RatingBar star;
        TextView content;
        TextView coin;
        TextView toggle;

        public ViewHolder(View v) {
            pic = (SimpleDraweeView) v.findViewById(R.id.sdv_small);
            title = (TextView) v.findViewById(R.id.tv_title);
            star = (RatingBar) v.findViewById(R.id.rb_star);
            content = (TextView) v.findViewById(R.id.tv_content);
            coin = (TextView) v.findViewById(R.id.tv_coin);
            toggle = (TextView) v.findViewById(R.id.tv_toggle);
        }
    }
}
