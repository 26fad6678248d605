/*
 * Shows a list of image URLs as full-width pictures, one per row. getView gets a row from
 * createItemView, which inflates or reuses one, and then getItemView loads the row's URL. Every
 * picture shares one LayoutParams, created in the constructor, whose height keeps a 621:292
 * width-to-height ratio. The list starts empty and is replaced through setList.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;

import java.util.ArrayList;
import java.util.List;

public class ProductOrCouponDetailActivityMyListViewAdapter extends
        BaseAdapter {

    /**
     * Created once and assigned to every picture, so all rows have the same size.
     */
    private android.widget.AbsListView.LayoutParams mLayoutParams;
    private Context mContext;
    private List<String> mList;

    public ProductOrCouponDetailActivityMyListViewAdapter(Context context) {
        this.mContext = context;
        mList = new ArrayList<>();

        /** 产品：621*292 */
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        // On a 1080 px wide screen the height is 1080 × 292 / 621, cut to 507 px. The
        // multiplication comes first so integer division does not lose the ratio.
        mLayoutParams = new AbsListView.LayoutParams(
                width,
                width * 292 / 621);
    }

    /**
     * The list is kept as given, with null giving a count of 0. The caller has to call
     * notifyDataSetChanged for the change to be shown.
     */
    public void setList(List<String> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public String getItem(int position) {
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
        String item = getItem(position);
        getItemView(item, holder);

        return holder.convertView;
    }

    private ItemViewHolder createItemView(View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;

        // A recycled view that is a LinearLayout leads to a new inflation instead of reuse. Other
        // recycled views are reused through their tag.
        if (convertView == null || (convertView instanceof LinearLayout)) {
            // 1.成功加载view对象
            convertView = View.inflate(mContext, R.layout.item_list_activity_product_or_coupon_detail_image, null);

            // 2.创建ViewHolder对象
            holder = new ItemViewHolder();

            // 3.将view对象设置到holder里面
            convertView.setTag(holder);

            holder.convertView = convertView;

            // 4.holder找响应的孩子
            holder.sdv_pic = (SimpleDraweeView) convertView.findViewById(R.id.sdv_pic);
            holder.sdv_pic.setLayoutParams(mLayoutParams);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        return holder;
    }

    private void getItemView(String s, ItemViewHolder holder) {
        // Each element is parsed as a URI and loaded into the row's picture.
        holder.sdv_pic.setImageURI(Uri.parse(s));
    }

    private class ItemViewHolder {
        View convertView;
        SimpleDraweeView sdv_pic;
    }
}
