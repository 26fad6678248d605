/*
 * Binds a phone number to the signed-in user: the user requests a verification code, then submits
 * the number, password and code. getCheckCode starts a 50-second countdown on the code button
 * through mHandler and mRunnable and stores the code the server returns. The OK handler validates
 * the inputs and compares the typed code with that stored code before calling modifyUserMobile. On
 * success the new number is saved in Settings and the screen closes.
 */
package com.quasanix.screenlock.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.CheckCode;
import com.quasanix.screenlock.bean.User;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;

public class BindMobileActivity extends BaseActivity implements View.OnClickListener {

	private TextView mOkTv;
	private EditText mAccountNumberEt;
	private EditText mPasswordEt;
	private TextView mVerificationCodeTv;
	private EditText mVerificationCodeEt;
	private String mCheckCode = "";
	private Settings settings;
	private ProgressDialog pd;

	/**
	 * Seconds left before the code button is enabled again; reset to 50 whenever the countdown
	 * ends or the code request fails.
	 */
	private int mCountDown = 50;
	private Handler mHandler = new Handler();
	/**
	 * Ticks once a second: the label shows 50 right away, then counts 49 down to 1, and the tick
	 * after 1 restores the label and makes the button clickable again, about 50 seconds in all.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			if (mCountDown > 1) {
				mVerificationCodeTv.setText(String.valueOf(--mCountDown));
				mHandler.postDelayed(mRunnable, 1000);
			} else {
				mCountDown = 50;
				mVerificationCodeTv.setText("获取验证码");
				mVerificationCodeTv.setClickable(true);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_mobile);
		settings = new Settings(context);

		findViewById(R.id.iv_back).setOnClickListener(this);
		mOkTv = (TextView) findViewById(R.id.tv_ok);
		mAccountNumberEt = (EditText) findViewById(R.id.et_account_number);
		mPasswordEt = (EditText) findViewById(R.id.et_password);
		mVerificationCodeTv = (TextView) findViewById(R.id.tv_get_verification_code);
		mVerificationCodeEt = (EditText) findViewById(R.id.et_verification_code);

		mOkTv.setOnClickListener(this);
		mVerificationCodeTv.setOnClickListener(this);

		pd = new ProgressDialog(this);
		pd.setMessage("修改中...");
		pd.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onDestroy() {
		// Removes pending ticks so the runnable does not touch views after the activity is
		// destroyed.
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.tv_ok:
			if (checkMobileFormat()) {
				if (TextUtils.isEmpty(mPasswordEt.getText().toString())) {
					Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
					break;
				}

				if (TextUtils.isEmpty(mVerificationCodeEt.getText().toString())) {
					Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
					break;
				}

				// The typed code is checked on the device against mCheckCode, the value from the
				// checkMobile response, before any request is sent.
				if (!mCheckCode.equals(mVerificationCodeEt.getText().toString())) {
					Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
					break;
				}
				
				if(!isFinishing()) pd.show();
				final String mobile = mAccountNumberEt.getText().toString();
				// Disabled while the request runs to block repeat submits; onFailure enables it
				// again, and onSuccess finishes the activity.
				mOkTv.setClickable(false);
				serverImpl.modifyUserMobile(
						settings.getUid(),
						mobile, 
						mPasswordEt.getText().toString(), 
						mVerificationCodeEt.getText().toString(), 
						new ServerCallbackListener<User>() {

							@Override
							public void onSuccess(User data) {
								settings.modifyUserInfo("mobile", mobile);
								// Marks the stored profile's mobile as checked, along with saving
								// the new number.
								settings.modifyUserInfo("mobilecheck", "1");
								Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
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

		case R.id.tv_get_verification_code:
			if (checkMobileFormat()) {
				getCheckCode();
			}
			break;
		}

	}

	private boolean checkMobileFormat() {
		// Eleven digits starting with 1, with a second digit of 3 to 9; after 15 the third digit
		// may not be 4, so 13812345678 passes and 15412345678 fails.
		String mobileReg = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$";
		if (TextUtils.isEmpty(mAccountNumberEt.getText().toString())) {
			Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!mAccountNumberEt.getText().toString().matches(mobileReg)) {
			Toast.makeText(context, "手机号码格式有误", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	private void getCheckCode() {
		// The countdown starts before the request is sent, so the button locks at once; onFailure
		// cancels it and restores the label.
		mVerificationCodeTv.setClickable(false);
		mVerificationCodeTv.setText(String.valueOf(mCountDown));
		mHandler.postDelayed(mRunnable, 1000);

		serverImpl.checkMobile(mAccountNumberEt.getText().toString(), 2, new ServerCallbackListener<CheckCode>() {

			@Override
			public void onSuccess(CheckCode data) {
				mCheckCode = data.getCheckCode();
				Toast.makeText(context, "验证码已发送，请耐心等待", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(String message) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				mHandler.removeCallbacks(mRunnable);
				mCountDown = 50;
				mVerificationCodeTv.setText("获取验证码");
				mVerificationCodeTv.setClickable(true);

			}
		});
	}

}
