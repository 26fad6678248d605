/*
 * Collects a comment or reply in a bottom dialog and sends it to the server. A caller picks the
 * target with setTypeAndId, or with the four-argument comment overload, and then calls comment
 * with a level. The level decides the dialog's hint and star bar on show, and which server call
 * submit makes. mComment holds the replied-to comment from show until dismiss clears it. Each
 * server call has its own listener, which tells the optional CommentListener about success and
 * shows a toast with the outcome.
 */
package com.quasanix.screenlock.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.Comment;
import com.quasanix.screenlock.bean.SimpleResult;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.server.ServerImpl;

import org.json.JSONObject;

public class CommentUtils {
    private ServerImpl serverImpl;
    private Context mContext;
    private CreateCommentListener mCreateCommentListener;
    private CreateCommentSecListener mCreateCommentSecListener;
    private CreateCommentReplyListener mCreateCommentReplyListener;
    private CommentDialog mCommentDialog;
    private Comment mComment;
    private CommentListener mCommentListener;
    /**
     * id and type identify the object being commented on. They are passed unchanged to every
     * server call.
     */
    private int id;
    private int type;
    /**
     * Read once from Settings in the constructor, so this instance keeps using that uid.
     */
    private String uid;
    /**
     * Takes the values of COMMENT, COMMENT_SEC and COMMENT_REPLY.
     */
    private short commentLevel; //0：评论、1：回复二级、2：回复三级

    public CommentUtils(Activity activity, ServerImpl serverImpl){
        if(mCommentDialog == null) this.mCommentDialog = new CommentDialog(activity);
        this.mContext = activity.getApplicationContext();
        this.serverImpl = serverImpl;
        this.uid = new Settings(mContext).getUid();
        this.mCreateCommentListener = new CreateCommentListener();
        this.mCreateCommentSecListener = new CreateCommentSecListener();
        this.mCreateCommentReplyListener = new CreateCommentReplyListener();
    }

    //旧版页面用：自己建 ServerImpl
    public CommentUtils(Activity activity){
        this(activity, new ServerImpl(activity.getApplicationContext()));
    }

    //旧版页面用：评论等级、类型、对象id、被回复的评论（列表里的JSON，评论时为null）
    public void comment(short mCommentLevel, int type, int id, JSONObject target){
        setTypeAndId(type, id);
        Comment comment = null;
        // Only cid, userid and username are copied. optInt and optString turn missing keys into 0
        // and an empty string.
        if(target != null){
            comment = new Comment();
            comment.setCid(target.optInt("cid"));
            comment.setUserid(target.optString("userid"));
            comment.setUsername(target.optString("username"));
        }
        comment(mCommentLevel, comment);
    }

    //评论等级，评论详情
    public void comment(short mCommentLevel, Comment mComment){
        // Both fields must be set before show, which reads them. Levels 1 and 2 need a non-null
        // comment to build the hint.
        this.commentLevel = mCommentLevel;
        this.mComment = mComment;
        mCommentDialog.show();
    }

    public void setTypeAndId(int type,int id){
        this.id = id;
        this.type = type;
    }

    public void setCommentListener(CommentListener mCommentListener){
        this.mCommentListener = mCommentListener;
    }

    //评论APP、评论一级、评论二级
    public final short COMMENT = 0, COMMENT_SEC = 1, COMMENT_REPLY = 2;
    /**
     * A full-screen, bottom-anchored input dialog. Its submit button runs the server call that
     * matches the current commentLevel.
     */
    private class CommentDialog extends Dialog implements View.OnClickListener{
        private  View view;
        private EditText et_content;
        private RatingBar rb_star;
        public CommentDialog(Activity mActivity){
            super(mActivity, android.R.style.Theme_Dialog);
            view = View.inflate(mActivity, R.layout.dialog_comment, null);
            view.findViewById(R.id.iv_cancel).setOnClickListener(this);
            view.findViewById(R.id.iv_submit).setOnClickListener(this);
            et_content = (EditText)view.findViewById(R.id.et_content);
            rb_star = (RatingBar)view.findViewById(R.id.rb_star);
            setContentView(view);
            //获取dialog所在的窗体
            Window mWindow = getWindow();
            mWindow.setBackgroundDrawableResource(android.R.color.transparent);
            //设置dialog的宽度为当前手机屏幕的宽度
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Full width and height plus bottom gravity let the layout fill the screen from the
            // bottom up.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            mWindow.setAttributes(lp);
            //设置填充满全屏，居下
            mWindow.setGravity(Gravity.BOTTOM);
            mWindow.setWindowAnimations(R.style.dialog_share_translate_animations);
            //设置点击外围不消失
            setCanceledOnTouchOutside(false);
        }

        @Override
        public void show() {
            switch (commentLevel){
                case COMMENT:
                    // The rating bar appears only at level 0, reset to 5 stars each time. dismiss
                    // hides it again.
                    rb_star.setVisibility(View.VISIBLE);
                    rb_star.setRating(5);
                    et_content.setHint("选填");
                    break;
                case COMMENT_SEC:
                    et_content.setHint(new StringBuilder("回复").append(mComment.getUsername()));
                    break;
                case COMMENT_REPLY:
                    et_content.setHint(new StringBuilder("回复").append(mComment.getUsername()));
                    break;
                default:
                    break;
            }
            super.show();
        }

        @Override
        public void dismiss() {
            super.dismiss();
            // Clearing here means a reply target lasts for only one showing.
            mComment = null; //清空
            et_content.setText("");
            rb_star.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_submit:
                    switch (commentLevel){
                        case COMMENT:
                            String content = et_content.getText().toString().trim();
                            if(TextUtils.isEmpty(content)) content = "";
                            // The rating is sent as a string, for example 4.5 becomes "4.5". At
                            // level 0 an empty body is allowed.
                            serverImpl.createComment(content, type, uid, String.valueOf(rb_star.getRating()), id, mCreateCommentListener);
                            dismiss();
                            return;
                        case COMMENT_SEC:
                            //回复
                            content = et_content.getText().toString().trim();
                            // Replies need text. Empty input shows a toast and returns without
                            // dismissing, so the user can keep typing.
                            if(TextUtils.isEmpty(content)) {
                                Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show();
                                return ;
                            }
                            serverImpl.createCommentSec(content, type, uid, mComment.getCid(), id, mCreateCommentSecListener);
                            dismiss();
                            return;
                        case COMMENT_REPLY:
                            content = et_content.getText().toString().trim();
                            if(TextUtils.isEmpty(content)) {
                                Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show();
                                return ;
                            }
                            // Level 2 also sends the replied user's id and name.
                            serverImpl.createCommentReply(content, type, uid, mComment.getCid(), id,
                                    mComment.getUserid(), mComment.getUsername(), mCreateCommentReplyListener);
                            dismiss();
                            return;
                        default:
                            dismiss();
                            return;
                    }
                // The cancel button, and any other id, reaches the dismiss below. Every submit
                // path returns inside the inner switch.
                default:
                    break;
            }
            dismiss();
        }
    }

    private class CreateCommentListener implements ServerCallbackListener<SimpleResult> {

        @Override
        public void onSuccess(SimpleResult data) {
            // A null result shows nothing. A failure shows the server's message.
            if(data != null){
                if(mCommentListener != null) mCommentListener.onCommentSuccess();
                Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(String message) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same as the level 0 listener, but its toast reports a reply.
     */
    private class CreateCommentSecListener implements ServerCallbackListener<SimpleResult> {

        @Override
        public void onSuccess(SimpleResult data) {
            if(data != null){
                if(mCommentListener != null) mCommentListener.onCommentSuccess();
                Toast.makeText(mContext, "回复成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(String message) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Handles level 2 replies with the same success and failure handling.
     */
    private class CreateCommentReplyListener implements ServerCallbackListener<SimpleResult> {

        @Override
        public void onSuccess(SimpleResult data) {
            if(data != null){
                if(mCommentListener != null) mCommentListener.onCommentSuccess();
                Toast.makeText(mContext, "回复成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(String message) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Each of the three submit listeners calls onCommentSuccess after a non-null server result.
     */
    public interface CommentListener
    {
        public void onCommentSuccess(); //评论成功
        public void onCommentDismiss(); //取消

    }
}
