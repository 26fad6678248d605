/*
 * Lets a user enter an invite code later. The code is checked locally for length, then sent to the
 * server with the user's uid, and on success it is saved to the "sirCode" setting before the
 * screen closes.
 */
package com.quasanix.screenlock.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.User;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;

/**
 * 补填邀请码界面
 */
public class FillInviteCodeActivity extends BaseActivity implements OnClickListener{
	private Settings settings;
	private ProgressDialog pd;
	private TextView mOkTv;
	private EditText mInviteCodeEt;
	private String inviteCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fill_invite_code);
		settings = new Settings(context);
		findViewById(R.id.iv_back).setOnClickListener(this);
		mOkTv = (TextView) findViewById(R.id.tv_ok);
		mOkTv.setOnClickListener(this);
		mInviteCodeEt = (EditText) findViewById(R.id.et_invite_code);
		// Shown while the request runs; touching outside it does not dismiss it.
		pd = new ProgressDialog(this);
		pd.setMessage("修改中...");
		pd.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_ok:
			inviteCode = mInviteCodeEt.getText().toString();
			// An empty field closes the screen without sending a request, instead of showing an
			// error.
			if (TextUtils.isEmpty(inviteCode)) {
				finish();
			} else if (inviteCode.length() != 6 && inviteCode.length() != 8) {
				// Only 6 or 8 characters pass; a 5- or 7-character code gets this error and the
				// screen stays open.
				Toast.makeText(context, "邀请码格式有误", Toast.LENGTH_SHORT).show();
			} else {
				pd.show();
				// The OK button stays disabled until the request fails, so repeated taps cannot
				// send duplicate requests.
				mOkTv.setClickable(false);
				serverImpl.modifyUserInviteCode(settings.getUid(), inviteCode,
						new ServerCallbackListener<User>() {
							@Override
							public void onSuccess(User data) {
								// The value saved is the text captured at tap time, not anything
								// read from the returned User.
								settings.modifyUserInfo("sirCode", inviteCode);
								Toast.makeText(context, "补填完成", Toast.LENGTH_SHORT).show();
								pd.dismiss();
								finish();
							}

							@Override
							public void onFailure(String message) {
								Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
								mOkTv.setClickable(true);
								pd.dismiss();
							}
						});
			}
			break;
		}
	}
}
