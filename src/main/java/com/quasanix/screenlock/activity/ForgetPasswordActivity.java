/*
 * Resets a forgotten password in two steps: a code request for the entered phone number, then a
 * submission of the phone number, new password and code. The code returned by the server is kept
 * in mCheckCode and compared with the typed code before anything is submitted, so a mismatch is
 * caught on the device. A Handler-driven countdown of about 50 seconds keeps the request button
 * disabled after each request. onDestroy removes the pending tick.
 */
package com.quasanix.screenlock.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.CheckCode;
import com.quasanix.screenlock.server.ServerCallbackListener;

/**
 * 忘记密码界面
 *
 */
public class ForgetPasswordActivity extends BaseActivity implements OnClickListener{
	private EditText mAccountNumberEt;
	private EditText mPasswordEt;
	private TextView mVerificationCodeTv;//获取验证码
	private EditText mVerificationCodeEt;
	private TextView mModificationTv;//确认修改
	/**
	 * Holds the code from the latest successful request; a failed request leaves it unchanged.
	 */
	private String mCheckCode = "";
	private ProgressDialog pd;
	/**
	 * Seconds left on the countdown; reset to 50 when the countdown ends or a request fails.
	 */
	private int mCountDown = 50;
	private Handler mHandler = new Handler();
	//获取验证码倒计时
	private Runnable mRunnable = new Runnable(){
		// Trace: getCheckCode shows "50", and each tick one second later pre-decrements, so the
		// label reads 49s down to 1s. The tick after 1s resets the label and re-enables the
		// button, about 50 seconds in all.
		@Override
		public void run() {
			//倒计时
			if(mCountDown > 1){
				mVerificationCodeTv.setText(String.valueOf(--mCountDown) + "s");
				mHandler.postDelayed(this,1000);
			}else{
				mCountDown = 50;
				mVerificationCodeTv.setText("获取验证码");
				mVerificationCodeTv.setClickable(true);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		((TextView) findViewById(R.id.tv_title)).setText("忘记密码");
		findViewById(R.id.iv_back).setOnClickListener(this);
		mAccountNumberEt = (EditText) findViewById(R.id.et_account_number);
		mPasswordEt = (EditText) findViewById(R.id.et_password);
		mVerificationCodeTv = (TextView) findViewById(R.id.tv_get_verification_code);
		mVerificationCodeEt = (EditText) findViewById(R.id.et_verification_code);
		mModificationTv = (TextView) findViewById(R.id.tv_modification);
		mVerificationCodeTv.setOnClickListener(this);
		mModificationTv.setOnClickListener(this);
		pd = new ProgressDialog(this);
		pd.setMessage("修改中...");
		pd.setCanceledOnTouchOutside(false);
	}
	@Override
	protected void onDestroy() {
		// Removes the pending tick so the runnable stops touching views once the screen is gone.
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//点击返回键
		case R.id.iv_back:
			finish();
		    break;
		    //点击获取验证码
		case R.id.tv_get_verification_code:
			// The phone number must pass the format check before a code is requested.
			if(checkMobileFormat()) {
				getCheckCode();
			}
			break;
		//点击确认修改
		case R.id.tv_modification:
			// Checks run in order and stop at the first failure, each with its own toast: phone
			// number, empty password, fewer than 6 characters, a space, empty code, then a code
			// different from the one received.
			if(checkMobileFormat()){
				if(TextUtils.isEmpty(mPasswordEt.getText().toString())){
					Toast.makeText(context,"密码不能为空", Toast.LENGTH_SHORT).show();
				}else if(mPasswordEt.length() < 6){
					Toast.makeText(context,"密码至少要6位", Toast.LENGTH_SHORT).show();
				}else if(mPasswordEt.getText().toString().contains(" ")){
					Toast.makeText(context,"密码不能包含空格", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(mVerificationCodeEt.getText().toString())){
					Toast.makeText(context,"验证码不能为空", Toast.LENGTH_SHORT).show();
				}else if(!(mCheckCode.equals(mVerificationCodeEt.getText().toString()))){
					Toast.makeText(context,"验证码错误", Toast.LENGTH_SHORT).show();
				}else{
					// Skips showing the dialog if the activity is already finishing.
					if (!isFinishing()) {
						pd.show();
					}
					// Stays disabled until a failure re-enables it, so one tap sends one request.
					mModificationTv.setClickable(false);
					serverImpl.forgotPassword(mAccountNumberEt.getText().toString(), mPasswordEt.getText().toString(), mVerificationCodeEt.getText().toString(), new ServerCallbackListener<CheckCode>() {
						@Override
						public void onSuccess(CheckCode data) {
							Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
							pd.dismiss();
							finish();
						}

						@Override
						public void onFailure(String message) {
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
							mModificationTv.setClickable(true);
							pd.dismiss();
						}
					});
				}
			}
			break;
		}
	}

	/**
	 * 验证手机格式
	 */
	private boolean checkMobileFormat(){
		// The number must be exactly 11 digits: a 1, then a second digit from the listed prefixes
		// (after 15, any third digit except 4), then 8 more digits.
		boolean flag = false;
		if(TextUtils.isEmpty(mAccountNumberEt.getText().toString())){
			Toast.makeText(context,"手机号码不能为空", Toast.LENGTH_SHORT).show();
		}else if(!(mAccountNumberEt.getText().toString().matches("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$"))){
			Toast.makeText(context,"手机号码格式有误", Toast.LENGTH_SHORT).show();
		}else{
			return true;
		}
		return flag;
	}


	/**
     * 获取验证码
     */
	private void getCheckCode() {
		// The button is disabled and the countdown starts before the request goes out, so it stays
		// locked even while the server is slow.
		mVerificationCodeTv.setClickable(false);
		mVerificationCodeTv.setText(String.valueOf(mCountDown));
		mHandler.postDelayed(mRunnable, 1000);
		// On failure the pending tick is removed and the counter and label reset at once, so the
		// user can ask again without waiting.
		serverImpl.checkMobile(mAccountNumberEt.getText().toString(), 2, new ServerCallbackListener<CheckCode>() {
			@Override
			public void onSuccess(CheckCode data) {
				// This value is what the confirm step compares the typed code against.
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
