/*
 * Second registration step: holds the verification code from the previous step, lets the user type
 * it, and moves on only when the two match. A countdown driven by mRunnable on a main-thread
 * Handler keeps the resend text disabled. onCreate starts it right away, and getCheckCode restarts
 * it while requesting a new code that replaces mCheckCode. onDestroy removes pending ticks so the
 * runnable does not touch views after the activity is gone.
 */
package com.quasanix.screenlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.CheckCode;
import com.quasanix.screenlock.server.ServerCallbackListener;

/**
 * 注册2
 */
public class RegisterSecondActivity extends BaseActivity implements View.OnClickListener {
	private TextView mVerificationCodeTv;
	private EditText mVerificationCodeEt;

	private String mCheckCode = "";

	/**
	 * Seconds left before another code may be requested; mRunnable resets it to 50 when it runs
	 * out.
	 */
	private int mCountDown = 50;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_second);

		((TextView) findViewById(R.id.tv_title)).setText("快速注册");
		findViewById(R.id.tv_next).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		mVerificationCodeTv = (TextView) findViewById(R.id.tv_get_verification_code);
		mVerificationCodeEt = (EditText) findViewById(R.id.et_verification_code);

		mVerificationCodeTv.setOnClickListener(this);

		// The first code was just sent by the previous step, so resend stays disabled until the
		// countdown ends.
		mVerificationCodeTv.setClickable(false);

		// 获取验证码
		mCheckCode = getIntent().getStringExtra("checkCode");

		mHandler.postDelayed(mRunnable, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_get_verification_code:
			getCheckCode();
			break;
		case R.id.tv_next:
			if (TextUtils.isEmpty(mVerificationCodeEt.getText().toString())) {
				Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
			} else if (!mCheckCode.equals(mVerificationCodeEt.getText()
					.toString())) {
				Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
			} else {
				Intent registerThird = new Intent(this, RegisterThirdActivity.class);
				registerThird.putExtra("phone", getIntent().getStringExtra("phone"));
				// Forwards what the user typed, which at this point equals mCheckCode.
				registerThird.putExtra("checkCode", mVerificationCodeEt.getText().toString());
				startActivity(registerThird);
				// Finishing removes this step from the back stack, so going back from step three
				// skips it.
				finish();
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCheckCode() {
		mVerificationCodeTv.setClickable(false);

		// Shows the full count without the s suffix until the first tick one second later.
		mVerificationCodeTv.setText(String.valueOf(mCountDown));
		mHandler.postDelayed(mRunnable, 1000);

		final String phone = getIntent().getStringExtra("phone");

		serverImpl.checkMobile(phone,1, new ServerCallbackListener<CheckCode>() {
			@Override
			public void onSuccess(CheckCode data) {
				mCheckCode = data.getCheckCode();

				Toast.makeText(context, "验证码已发送，请耐心等待", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(String message) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				// Stops the countdown so the text can be reset at once and resend allowed again.
				mHandler.removeCallbacks(mRunnable);
				mVerificationCodeTv.setText("获取验证码");
				mVerificationCodeTv.setClickable(true);
			}
		});
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}

	/**
	 * 获取验证码倒计时
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Starting from 50, each tick predecrements and shows 49s down to 1s, rescheduling
			// itself. The tick that finds 1 restores 50 and re-enables resend, about 50 seconds
			// after the start.
			if (mCountDown > 1) {
				mVerificationCodeTv.setText(String.valueOf(--mCountDown) + "s");

				mHandler.postDelayed(mRunnable, 1000);
			} else {
				mCountDown = 50;
				mVerificationCodeTv.setText("获取验证码");
				mVerificationCodeTv.setClickable(true);
			}
		}
	};
}
