/*
 * Binds a list of Comment objects to rows that show an avatar, a user name, content, time and a
 * star rating. getView calls createItemView to inflate a row or reuse one, then getItemView to
 * copy one comment into it; the holder keeps the row's root view, so getView returns
 * holder.convertView. All avatars share one square LayoutParams worked out from the screen width
 * in the constructor. The list starts empty and is replaced wholesale through setList.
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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.Comment;

import java.util.ArrayList;
import java.util.List;

public class ProductOrCouponDetailActivityCommentAdapter extends
        BaseAdapter {

    /**
     * One instance is assigned to every avatar view. Changing its size changes all avatars that
     * use it.
     */
    private android.widget.LinearLayout.LayoutParams mLayoutParams;
    private Context mContext;
    private List<Comment> mList;

    public ProductOrCouponDetailActivityCommentAdapter(Context context) {
        this.mContext = context;
        mList = new ArrayList<>();

        /** 正方形 */
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        // The avatar is a square one sixth of the screen width, for example 180 × 180 px on a 1080
        // px wide screen.
        mLayoutParams = new LinearLayout.LayoutParams(
                width / 6,
                width / 6);
    }

    /**
     * The adapter keeps the given list itself, and a null list gives a count of 0. setList does
     * not call notifyDataSetChanged, so callers must do that for the list view to redraw.
     */
    public void setList(List<Comment> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Comment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = createItemView(convertView, parent);
        Comment item = getItem(position);
        getItemView(item, holder);

        return holder.convertView;
    }

    private ItemViewHolder createItemView(View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;

        // A recycled view that is a LinearLayout is thrown away and a new row is inflated. Any
        // other recycled view is used through the holder in its tag.
        if (convertView == null || (convertView instanceof LinearLayout)) {
            // 1.成功加载view对象
            convertView = View.inflate(mContext, R.layout.item_list_activity_product_or_coupon_detail_comment, null);

            // 2.创建ViewHolder对象
            holder = new ItemViewHolder();

            // 3.将view对象设置到holder里面
            convertView.setTag(holder);

            holder.convertView = convertView;

            // 4.holder找响应的孩子
            holder.tv_comment_name = (TextView) convertView.findViewById(R.id.tv_comment_name);
            holder.tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
            holder.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
            holder.rb_star = (RatingBar) convertView.findViewById(R.id.rb_star);
            holder.sdv_head = (SimpleDraweeView) convertView.findViewById(R.id.sdv_head);
            holder.sdv_head.setLayoutParams(mLayoutParams);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        return holder;
    }

    private void getItemView(Comment mComment, ItemViewHolder holder) {
        String logo = mComment.getLogo();
        // An empty logo still gets a setImageURI call with an empty URI, so a recycled row
        // receives a new URI instead of keeping the previous comment's avatar.
        if (TextUtils.isEmpty(logo)) {
            holder.sdv_head.setImageURI(Uri.parse(""));
        } else {
            holder.sdv_head.setImageURI(Uri.parse(logo));
        }
        holder.tv_comment_name.setText(mComment.getUsername());
        holder.tv_comment_content.setText(mComment.getContent());
        holder.tv_comment_time.setText(mComment.getCreateTime());
        // The star value arrives as text and is parsed here. A value that is not a number throws
        // NumberFormatException, and null throws NullPointerException.
        holder.rb_star.setRating(Float.parseFloat(mComment.getStar()));
    }

    private class ItemViewHolder {
        View convertView;
        SimpleDraweeView sdv_head;
        TextView tv_comment_name;
        TextView tv_comment_content;
        TextView tv_comment_time;
        RatingBar rb_star;
    }
}
