/*
 * Nickname dialog. onClick trims the input and, when the text is non-empty, starts ModifyUserTask
 * with index 1 and the key "nickname". It dismisses the dialog in every case, so a blank entry
 * closes it without sending a request.
 */
package com.quasanix.screenlock.me.account;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.quasanix.screenlock.R;

/**
 * 修改昵称提示框
 * 
 *
 */
public class EditNickNameDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Context context;
	private AccountActivity.AccountAdapter adapter;
	private String nickname;
	/**
	 * Inflated in a field initializer, which runs after super(), so getContext() is already valid.
	 */
	private View view = View.inflate(getContext(), R.layout.account_nickname,
			null);

	public EditNickNameDialog(Context context, AccountActivity.AccountAdapter adapter) {
		super(context, android.R.style.Theme_Dialog);

		view.findViewById(R.id.btn_account_nickname).setOnClickListener(this);
		setContentView(view);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The width is fixed to the tips_width dimension instead of the dialog theme's default
		// size.
		lp.width = context.getResources().getDimensionPixelSize(
				R.dimen.tips_width);
		getWindow().setAttributes(lp);

		setCanceledOnTouchOutside(false);

		this.context = context;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_account_nickname:
			nickname = ((EditText) view.findViewById(R.id.et_nickname_input))
					.getText().toString().trim();
			if (!TextUtils.isEmpty(nickname)) {
				// 异步请求服务器修改
				AsyncTaskCompat.executeParallel(new ModifyUserTask(context, 1,
						adapter, "nickname", nickname));
			}
			break;
		default:
			break;
		}

		dismiss();
	}
}
