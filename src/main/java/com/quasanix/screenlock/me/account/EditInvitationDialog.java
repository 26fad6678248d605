/*
 * Invitation code dialog. onClick trims the input and, if the code has 6 or 8 characters, starts
 * ModifyUserTask with index 4 and the key "sirCode", then dismisses the dialog. An empty or
 * wrong-length code instead gets a toast, and the dialog stays open for another try.
 */
package com.quasanix.screenlock.me.account;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.quasanix.screenlock.R;

/**
 * 修改邀请码提示框
 * 
 */
public class EditInvitationDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Context context;
	private AccountActivity.AccountAdapter adapter;
	private View view;
	private String invitation;

	public EditInvitationDialog(Context context, AccountActivity.AccountAdapter adapter) {
		super(context, android.R.style.Theme_Dialog);
		this.context = context;
		this.adapter = adapter;

		view = View.inflate(getContext(), R.layout.account_invitation, null);

		view.findViewById(R.id.btn_account_invitation).setOnClickListener(this);
		setContentView(view);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = context.getResources().getDimensionPixelSize(
				R.dimen.tips_width);
		getWindow().setAttributes(lp);

		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_account_invitation:// 邀请码OK点击
			invitation = ((EditText) view
					.findViewById(R.id.et_account_invitation)).getText()
					.toString().trim();
			
			if (TextUtils.isEmpty(invitation)) {
				Toast.makeText(context, "请输入邀请码", Toast.LENGTH_SHORT)
						.show();
				return;
			} else if (invitation.length() != 6 && invitation.length() != 8) {
				Toast.makeText(context, "邀请码位数有误", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// 异步请求服务器修改
				AsyncTaskCompat.executeParallel(new ModifyUserTask(context, 4,
						adapter, "sirCode", invitation));
			}
			break;
		}

		dismiss();
	}

}
