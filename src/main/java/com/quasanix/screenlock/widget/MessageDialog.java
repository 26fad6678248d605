/*
 * Wraps a title-less Dialog built from R.layout.dialog_message with a transparent window
 * background, and exposes setters for its title, message, buttons and cancel behaviour. Both
 * buttons start with a listener that only dismisses. Setting a button listener replaces that
 * default, so the new listener must call dismiss itself if the dialog should close.
 */
package com.quasanix.screenlock.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quasanix.screenlock.R;

/**
 * 提示对话框：标题（设置了才显示）、消息和"取消"/"确定"两个按钮。
 * 按钮的 id 是 R.id.tv_negative / R.id.tv_positive，调用者的监听按 v.getId() 区分；
 * 没设置监听的按钮点了就关闭对话框。
 */
public class MessageDialog {

	private Dialog mDialog;
	private TextView mTitleTv;
	private TextView mMessageTv;
	private TextView mNegativeTv;
	private TextView mPositiveTv;

	public MessageDialog(Activity activity) {
		mDialog = new Dialog(activity);
		// This must come before setContentView; Android rejects window features requested after
		// the content is set.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_message);
		// A transparent window background lets the layout's own background show instead of the
		// dialog's default one.
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mTitleTv = (TextView) mDialog.findViewById(R.id.tv_title);
		mMessageTv = (TextView) mDialog.findViewById(R.id.tv_message);
		mNegativeTv = (TextView) mDialog.findViewById(R.id.tv_negative);
		mPositiveTv = (TextView) mDialog.findViewById(R.id.tv_positive);
		View.OnClickListener dismissListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		mNegativeTv.setOnClickListener(dismissListener);
		mPositiveTv.setOnClickListener(dismissListener);
	}

	public void setTitle(String title) {
		mTitleTv.setText(title);
		// Setting any title, even an empty one, makes the title view visible; nothing hides it
		// again.
		mTitleTv.setVisibility(View.VISIBLE);
	}

	public void setMessage(String message) {
		mMessageTv.setText(message);
	}

	/** 为 true 时返回键和点击外部都不能关闭，只能点按钮 */
	public void setStay(boolean stay) {
		mDialog.setCancelable(!stay);
		mDialog.setCanceledOnTouchOutside(!stay);
	}

	public void setNegativeButtonVisibility(int visibility) {
		mNegativeTv.setVisibility(visibility);
	}

	public void setNegativeButtonListener(View.OnClickListener listener) {
		mNegativeTv.setOnClickListener(listener);
	}

	public void setPositiveButtonListener(View.OnClickListener listener) {
		mPositiveTv.setOnClickListener(listener);
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
