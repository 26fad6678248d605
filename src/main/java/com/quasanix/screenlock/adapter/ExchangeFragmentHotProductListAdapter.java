/*
 * Backs a list of hot exchange products, each row showing a fixed-size picture, a title and a
 * price line of money and coin. The constructor measures the screen once and builds a single
 * LayoutParams that every row's picture reuses. The list can be replaced with setList, changed per
 * index with setProduct or extended with addProduct. None of these calls notifyDataSetChanged, so
 * the screen updates only after that is called. getView splits into createItemView, which inflates
 * or reuses a row, and getItemView, which binds a Product.
 */
package com.quasanix.screenlock.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.Product;

import java.util.ArrayList;
import java.util.List;

public class ExchangeFragmentHotProductListAdapter extends BaseAdapter {
    private Context mContext;
    private List<Product> mList;
    private RelativeLayout.LayoutParams mLayoutParams;

    public ExchangeFragmentHotProductListAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<>();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        // The picture is one third of the screen width wide and 20/79 of it tall; on a 1080 px
        // screen that is 360 by 273 px (21600 / 79, truncated).
        mLayoutParams = new RelativeLayout.LayoutParams(width / 3, width * 20 / 79);
    }

    /**
     * Stores the caller's list as given. Null is tolerated by getCount and
     * addProduct.
     */
    public void setList(List<Product> list) {
        mList = list;
    }

    public void setProduct(int index, Product product) {
        // An index at or past the end is ignored, so this only replaces existing items and never
        // grows the list.
        if (mList != null && mList.size() > index) {
            mList.set(index, product);
        }
    }

    public void addProduct(Product product) {
        if (mList == null) {
            // Creates a list when setList had stored null, so products can still be appended.
            mList = new ArrayList<>();
        }
        mList.add(product);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Product getItem(int position) {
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

    /**
     * 根据当前的条目创建出一个ViewHolder
     */
    @SuppressLint("InflateParams")
    private ItemViewHolder createItemView(View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // A recycled view is reused unless it is a LinearLayout; a null view or a LinearLayout
        // gets a fresh inflation.
        if (convertView != null && !(convertView instanceof LinearLayout)) {
            holder = (ItemViewHolder) convertView.getTag();
        } else {
            View view = View.inflate(mContext, R.layout.item_list_frgment_exchange_product_horizontal, null);
            holder = new ItemViewHolder();
            view.setTag(holder);

            holder.convertView = view;
            //获取布局里面的控件
            holder.sdv_pic = (SimpleDraweeView) view.findViewById(R.id.sdv_pic);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.tv_coin = (TextView) view.findViewById(R.id.tv_coin);

        }
        return holder;
    }

    /**
     * 具体设置每个条目显示什么的数据
     */
    private void getItemView(Product product, ItemViewHolder holder) {
        // The same LayoutParams instance from the constructor is applied to every row.
        holder.sdv_pic.setLayoutParams(mLayoutParams);
        // The picture URI is set only when a path is present.
        if (!TextUtils.isEmpty(product.getSmallPic())) {
            holder.sdv_pic.setImageURI(Uri.parse(product.getSmallPic()));
        }
        holder.tv_title.setText(product.getTitle());
        // Built fresh for each row, so unlike a shared buffer it needs no reset.
        StringBuilder sb = new StringBuilder();
        String money = product.getNeedMoney();
        if (!TextUtils.isEmpty(money) && !"0".equals(money) && !"0.0".equals(money)) {
            sb.append("￥ ").append(money);
        }
        String coin = product.getNeedCoin ();
        if (!TextUtils.isEmpty(coin) && !"0".equals(coin)) {
            // "+" joins the parts only when a money part was written above, e.g. money "5" and
            // coin "20" give "￥ 5+20银元", while empty money and coin "20" give "20银元".
            if (!TextUtils.isEmpty(money) && !"0".equals(money) && !"0.0".equals(money)) {
                sb.append("+");
            }
            sb.append(coin).append("银元");
        }
        // "免费" is added only when money is empty, "0" or "0.0" and coin is empty or exactly
        // "0".
        if (((TextUtils.isEmpty(money) || "0".equals(money) || "0.0".equals(money)) &&
                (TextUtils.isEmpty(coin) || (!TextUtils.isEmpty(coin) && "0".equals(coin))))) {
            sb.append("免费");
        }
        holder.tv_coin.setText(sb);
    }

    private class ItemViewHolder {
        View convertView;
        SimpleDraweeView sdv_pic;
        TextView tv_title;
        TextView tv_coin;
    }
}
