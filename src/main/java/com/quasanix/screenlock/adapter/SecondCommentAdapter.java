/*
 * Lists reply comments. Each row shows an avatar, a name line, the content, the first ten
 * characters of the creation time, and a reply button. The name line is the username in black, or
 * both names in orange around "回复" when the comment answers someone. The reply button is shown
 * only in enterprise mode and only for comments whose userid differs from the uid stored in
 * Settings. Tapping it hands the comment to the CommentUtils given in setComment. Avatar size and
 * content indent are both one sixth of the screen width.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.Comment;
import com.quasanix.screenlock.util.CommentUtils;
import com.quasanix.screenlock.util.Settings;

import java.util.List;

public class SecondCommentAdapter extends BaseAdapter implements OnClickListener {
	
	private Context mContext;
	
	private List<Comment> mList;
	
	private boolean isEnterprise;
	
	private CommentUtils mCommentUtils;
	
	/**
	 * Read once in the constructor and compared with each comment's userid to decide whether the
	 * reply button shows.
	 */
	private String userid;
	
	public SecondCommentAdapter(Context context) {
		mContext = context;
		userid = new Settings(mContext).getUid();
	}
	
	/**
	 * Only stores the reference; the caller must notify the adapter for the list to redraw.
	 */
	public void setList(List<Comment> list) {
		mList = list;
	}
	
	/**
	 * onClick calls the stored CommentUtils without a null check, so this must be called before
	 * any reply button can be tapped.
	 */
	public void setComment(boolean isEnterprise, CommentUtils mCommentUtils) {
		this.isEnterprise = isEnterprise;
		this.mCommentUtils = mCommentUtils;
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

	private ItemViewHolder createItemView(View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		// A LinearLayout convert view is not reused and a new row is inflated; any other non-null
		// view is expected to carry an ItemViewHolder tag.
		if ((convertView == null) || (convertView instanceof LinearLayout)) {
			//获取屏幕分辨率
			WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metric = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metric);
			// On a 1080-pixel-wide screen, for example, both the avatar side and the content's
			// left margin become 180 pixels.
			int width = metric.widthPixels;  //宽度（PX）
			convertView = View.inflate(mContext, R.layout.item_activity_second_comment, null);
			holder = new ItemViewHolder();
			convertView.setTag(holder);
			holder.convertView = convertView;
			holder.tv_sec_comment_name = (TextView) convertView.findViewById(R.id.tv_sec_comment_name);  //昵称
			holder.tv_sec_comment_time = (TextView) convertView.findViewById(R.id.tv_sec_comment_time);  //时间
			holder.tv_sec_comment_content = (TextView) convertView.findViewById(R.id.tv_sec_comment_content); //内容
			//内容位置设置
			RelativeLayout.LayoutParams mViewLayoutParams = (RelativeLayout.LayoutParams) holder.tv_sec_comment_content.getLayoutParams();
			// The left margin equals the avatar width, so the content lines up beside the avatar.
			mViewLayoutParams.setMargins(width/6, 0, 0, 0);
			holder.tv_sec_comment_content.setLayoutParams(mViewLayoutParams);
			//头像大小
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(width/6, width/6);
			holder.sdv_sec_head = (SimpleDraweeView) convertView.findViewById(R.id.sdv_sec_head);
			holder.sdv_sec_head.setLayoutParams(mLayoutParams);;
			holder.tv_sec_comment = (TextView) convertView.findViewById(R.id.tv_sec_comment);
			holder.tv_sec_comment.setOnClickListener(this);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		return holder;
	}
	
	private void getItemView(Comment mComment, ItemViewHolder holder) {
		String logo = mComment.getLogo();
		if (TextUtils.isEmpty(logo)) {
			// An empty or null logo still replaces the image URI, so a recycled row does not keep
			// the previous comment's avatar URI.
			holder.sdv_sec_head.setImageURI(Uri.parse(""));
		} else {
			holder.sdv_sec_head.setImageURI(Uri.parse(logo));
		}
		
		String beReplyName = mComment.getBeReplyName();
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if (TextUtils.isEmpty(beReplyName)) {
			SpannableString sp = new SpannableString(mComment.getUsername());
			sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(sp);
		} else {
			SpannableString sp1 = new SpannableString(mComment.getUsername());
			sp1.setSpan(new ForegroundColorSpan(0xffff8c10), 0, sp1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableString sp2 = new SpannableString(beReplyName);
			sp2.setSpan(new ForegroundColorSpan(0xffff8c10), 0, sp2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Produces a line such as "Tom回复Ann", with both names in orange.
			ssb.append(sp1).append("回复").append(sp2);
		}
		holder.tv_sec_comment_name.setText(ssb);
		holder.tv_sec_comment_content.setText(mComment.getContent());
		// Only the first ten characters are shown; a creation time shorter than ten characters
		// makes substring throw.
		holder.tv_sec_comment_time.setText(mComment.getCreateTime().substring(0, 10));
		// Shown only when both hold: enterprise mode is on and the comment was written by someone
		// other than the stored user.
		if (isEnterprise && !userid.equals(mComment.getUserid())) {
			holder.tv_sec_comment.setVisibility(View.VISIBLE);
		} else {
			holder.tv_sec_comment.setVisibility(View.GONE);
		}
		// The row's comment is stored on the button so onClick knows which comment to reply to.
		holder.tv_sec_comment.setTag(mComment);
	}
	
	private class ItemViewHolder {
		View convertView;

		SimpleDraweeView sdv_sec_head;
		TextView tv_sec_comment_name, tv_sec_comment_time, tv_sec_comment_content, tv_sec_comment;
	}

	@Override
	public void onClick(View v) {
		// Passes the short value 2 and the comment stored in the tapped button's tag.
		mCommentUtils.comment((short) 2, (Comment) v.getTag());
	}
}
