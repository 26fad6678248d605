/*
 * Final password step of registration: checks the password pair and the terms checkbox, then
 * either registers directly or hands the data to RegisterFourthActivity. Registering uses the
 * phone and code carried in the intent; the fourth step receives all three values. Both buttons
 * run the same checkPassword and checkbox tests before acting. A successful registration returns
 * to LoginActivity with CLEAR_TOP, which drops the screens stacked above an existing login screen.
 */
package com.quasanix.screenlock.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.User;
import com.quasanix.screenlock.server.ServerCallbackListener;

/**
 * 注册3
 */
public class RegisterThirdActivity extends BaseActivity implements View.OnClickListener {
	private EditText mPasswordEt;
	private EditText mAgainPasswordEt;
	private CheckBox mAgreeClauseCb;
	private TextView mRegisterTv;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_third);

		((TextView) findViewById(R.id.tv_title)).setText("快速注册");

		findViewById(R.id.iv_back).setOnClickListener(this);

		mPasswordEt = (EditText) findViewById(R.id.et_password);
		mAgainPasswordEt = (EditText) findViewById(R.id.et_again_password);
		mAgreeClauseCb = (CheckBox) findViewById(R.id.cb_agree_clause);
		mRegisterTv = (TextView) findViewById(R.id.tv_register);

		findViewById(R.id.tv_look_clause).setOnClickListener(this);
		findViewById(R.id.tv_next).setOnClickListener(this);
		mRegisterTv.setOnClickListener(this);

		pd = new ProgressDialog(this);
		pd.setMessage("请稍后...");
		// Outside touches cannot dismiss it, so it stays up while the register request is pending;
		// both callbacks dismiss it.
		pd.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_register:
			if (checkPassword()) {
				if (mAgreeClauseCb.isChecked()) {
					pd.show();

					// 注册
					serverImpl.userRegister(getIntent().getStringExtra("phone")
							, mPasswordEt.getText().toString()
							, getIntent().getStringExtra("checkCode"), new ServerCallbackListener<User>() {
						@Override
						public void onSuccess(User data) {
							Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();

							Intent reg = new Intent(context, LoginActivity.class);
							reg.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(reg);//跳转到登录界面
							pd.dismiss();
						}

						@Override
						public void onFailure(String message) {
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
							pd.dismiss();
						}
					});
				} else {
					Toast.makeText(context, "请先查看并同意条款", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.tv_next:
			if (checkPassword()) {
				if (mAgreeClauseCb.isChecked()) {
					// Unlike the register button, this makes no server call. It passes phone,
					// password and code on and keeps this screen on the back stack.
					Intent name = new Intent(context, RegisterFourthActivity.class);
					name.putExtra("phone", getIntent().getStringExtra("phone"));
					name.putExtra("password", mPasswordEt.getText().toString());
					name.putExtra("checkCode", getIntent().getStringExtra("checkCode"));
					startActivity(name);
				} else {
					Toast.makeText(context, "请先查看并同意条款", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检查密码是否为空或者位数是否小于6或者含有空格，输入两次密码是否正确
	 */
	private boolean checkPassword() {
		// Checks run in order and the first failure picks the toast, so only one message shows.
		// For example 'abc 123' passes the length test with 7 characters and is rejected for the
		// space; 'abc123' typed twice passes every test.
		String msg;
		boolean result = false;

		if (TextUtils.isEmpty(mPasswordEt.getText().toString())) {
			msg = "密码不能为空";
		} else if (mPasswordEt.length() < 6) {
			msg = "密码至少要6位";
		} else if (mPasswordEt.getText().toString().contains(" ")) {
			msg = "密码不能包含空格";
		} else if (TextUtils.isEmpty(mAgainPasswordEt.getText().toString())) {
			msg = "请再次输入密码";
		} else if (!mPasswordEt.getText().toString().equals(mAgainPasswordEt.getText().toString())) {
			msg = "两次输入密码不一致";
		} else {
			return true;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

		return result;
	}
}
