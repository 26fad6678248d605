/*
 * Collects and checks a mobile number, asks the server for a verification code for it, and opens
 * the second registration step with that code and the number. A click on the get-code text runs
 * checkMobileFormat, then shows the progress dialog and calls getCheckCode. The text stays
 * unclickable until the server answers either way, so repeated taps cannot start parallel
 * requests.
 */
package com.quasanix.screenlock.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.CheckCode;
import com.quasanix.screenlock.server.ServerCallbackListener;

/**
 * 注册1
 */
public class RegisterFirstActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText mAccountNumberEt;
	private TextView mVerificationCodeTv;
	/**
	 * Created once in onCreate and reused for every request; it cannot be dismissed by touching
	 * outside it.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_first);

		((TextView) findViewById(R.id.tv_title)).setText("快速注册");

		findViewById(R.id.iv_back).setOnClickListener(this);

		mAccountNumberEt = (EditText) findViewById(R.id.et_account_number);
		mVerificationCodeTv = (TextView) findViewById(R.id.tv_get_verification_code);

		mVerificationCodeTv.setOnClickListener(this);

		pd = new ProgressDialog(this);
		pd.setMessage("获取验证码中...");
		pd.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_get_verification_code:
			if (checkMobileFormat()) {
				// Showing a dialog on an activity that is finishing can fail, so the dialog is
				// skipped then, while the request still goes out.
				if (!isFinishing()) {
					pd.show();
				}

				getCheckCode();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检查手机号码格式
	 */
	private boolean checkMobileFormat() {
		String msg;
		boolean result = false;

		if (TextUtils.isEmpty(mAccountNumberEt.getText().toString())) {
			msg = "手机号码不能为空";
		} else {
			// Eleven digits: a prefix of 13, 14, 16, 17, 18 or 19 plus any digit, or 15 plus any
			// digit but 4, followed by eight more digits. For example 13812345678 matches, while
			// 15412345678 and a ten-digit number do not.
			String regex = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$";
			if (mAccountNumberEt.getText().toString().matches(regex)) {
				return true;
			} else {
				msg = "手机号码格式有误";
			}
		}
		// Reached only on failure, because the success case returns early, so result is always
		// false here.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

		return result;
	}

	/**
	 * 获取验证码
	 */
	private void getCheckCode() {
		mVerificationCodeTv.setClickable(false);

		// 获取手机号码
		final String phone = mAccountNumberEt.getText().toString();

		// The second argument 1 is passed unchanged to the server call. The code it returns
		// travels to the next step as the checkCode extra, where the user's entry is compared
		// against it.
		serverImpl.checkMobile(phone, 1, new ServerCallbackListener<CheckCode>() {
			@Override
			public void onSuccess(CheckCode data) {
				pd.dismiss();

				Intent registerSecond = new Intent(context, RegisterSecondActivity.class);
				registerSecond.putExtra("checkCode", data.getCheckCode());
				registerSecond.putExtra("phone", phone);
				startActivity(registerSecond);

				mVerificationCodeTv.setClickable(true);
			}

			@Override
			public void onFailure(String message) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				mVerificationCodeTv.setClickable(true);
				pd.dismiss();
			}
		});
	}
}
