/*
 * Shows comments with an avatar, name, time, star rating and a nested list of replies, and
 * forwards reply clicks to a CommentUtils. Callers set the list with setList and may append pages
 * with addList. They supply the enterprise flag and CommentUtils through setData, and both are
 * passed on to each nested SecondCommentAdapter. getView splits into createItemView, which
 * inflates or reuses a row and its holder, and getItemView, which binds one Comment into that
 * holder.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.Comment;
import com.quasanix.screenlock.util.CommentUtils;
import com.quasanix.screenlock.widget.MyListView;

import java.util.List;

public class CommentAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<Comment> mList;
    private boolean isEnterprise;
    private CommentUtils mCommentUtils;

    public CommentAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<Comment> list) {
        mList = list;
    }

    /**
     * Appends into the list given to setList, so setList must first have been called with a
     * modifiable list; addList does not call notifyDataSetChanged itself.
     */
    public void addList(List<Comment> list) {
        for (int i = 0; i < list.size(); i++) {
            mList.add(list.get(i));
        }
    }

    /**
     * Must run before rows with replies are bound and before any reply click, since onClick and
     * each nested adapter use the stored CommentUtils.
     */
    public void setData(boolean isEnterprise, CommentUtils commentUtils) {
        this.isEnterprise = isEnterprise;
        this.mCommentUtils = commentUtils;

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
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metric = new DisplayMetrics();
            // Screen metrics are read on each inflation to size the avatar.
            wm.getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels;
            View view = View.inflate(mContext, R.layout.item_activity_comment, null);
            holder = new ItemViewHolder();
            view.setTag(holder);

            holder.convertView = view;
            //获取布局里面的控件
            holder.tv_comment_name = (TextView) view.findViewById(R.id.tv_comment_name);
            holder.tv_comment_time = (TextView) view.findViewById(R.id.tv_comment_time);
            holder.tv_comment_content = (TextView) view.findViewById(R.id.tv_comment_content);
            holder.rb_star = (RatingBar) view.findViewById(R.id.rb_star);

            // The avatar is a square one sixth of the screen width, e.g. 180 by 180 px on a 1080
            // px wide screen.
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(width / 6, width / 6);
            holder.sdv_head = (SimpleDraweeView) view.findViewById(R.id.sdv_head);
            holder.sdv_head.setLayoutParams(mLayoutParams);
            holder.tv_comment = (TextView) view.findViewById(R.id.tv_comment);
            // The adapter is the reply button's listener; the Comment it acts on comes from the
            // tag set in getItemView.
            holder.tv_comment.setOnClickListener(this);

            holder.mlv = (MyListView) view.findViewById(R.id.mlv);
            holder.v_line = view.findViewById(R.id.v_line);
            holder.v_gray = view.findViewById(R.id.v_gray);
            holder.v_orange = view.findViewById(R.id.v_orange);

        }
        return holder;
    }

    /**
     * 具体设置每个条目显示什么的数据
     */
    private void getItemView(Comment mComment, ItemViewHolder holder) {

        //设置图片
        String logo = mComment.getLogo();
        if (TextUtils.isEmpty(logo)) {
            holder.sdv_head.setImageURI(Uri.parse(""));
        } else {
            holder.sdv_head.setImageURI(Uri.parse(logo));
        }


        holder.tv_comment_name.setText(mComment.getUsername());
        holder.tv_comment_content.setText(mComment.getContent());
        holder.tv_comment_time.setText(mComment.getCreateTime());
        // The star string must parse as a float; a non-numeric value throws NumberFormatException
        // and null throws NullPointerException.
        holder.rb_star.setRating(Float.parseFloat(mComment.getStar()));

        // Tagging the button with this row's Comment lets onClick know which comment is being
        // replied to.
        holder.tv_comment.setTag(mComment);

        List<Comment> list = mComment.getSecCommentList();
        if (list != null && list.size() != 0) {
            holder.tv_comment.setText("回复(" + list.size() + ")");
            SecondCommentAdapter mSecondCommentAdapter = (SecondCommentAdapter) holder.mlv.getAdapter();
            // The nested adapter is kept only when the new reply list is longer than what it
            // currently holds; otherwise a new one is built. For example, an adapter showing 3
            // replies is updated in place for a list of 5 but replaced for a list of 3.
            if (mSecondCommentAdapter == null || list.size() <= mSecondCommentAdapter.getCount()) {
                mSecondCommentAdapter = new SecondCommentAdapter(mContext);
                mSecondCommentAdapter.setList(list);
                mSecondCommentAdapter.setComment(isEnterprise, mCommentUtils);
                holder.mlv.setAdapter(mSecondCommentAdapter);
            } else {
                mSecondCommentAdapter.setList(list);
                mSecondCommentAdapter.notifyDataSetChanged();
            }
            holder.mlv.setVisibility(View.VISIBLE);
            holder.v_gray.setVisibility(View.GONE);
            holder.v_orange.setVisibility(View.VISIBLE);
            holder.v_line.setVisibility(View.VISIBLE);
        } else {
            holder.tv_comment.setText("回复(0)");
            holder.mlv.setVisibility(View.GONE);
            holder.v_gray.setVisibility(View.VISIBLE);
            holder.v_orange.setVisibility(View.GONE);
            holder.v_line.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Passes the tagged Comment to CommentUtils with type code 1.
        mCommentUtils.comment((short) 1, (Comment) v.getTag());
    }

    private class ItemViewHolder {
        View convertView;
        SimpleDraweeView sdv_head;
        TextView tv_comment_name;
        TextView tv_comment;
        TextView tv_comment_time;
        TextView tv_comment_content;
        RatingBar rb_star;

        MyListView mlv;
        View v_gray;
        View v_line;
        View v_orange;
    }
}
