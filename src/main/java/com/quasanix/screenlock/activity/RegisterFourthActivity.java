/*
 * Fourth registration step. It reads an optional invitation code and accepts it when, after
 * trimming, it is empty or exactly 6 or 8 characters long. It then forwards the code with the
 * phone, password and checkCode extras received from the previous step to RegisterFifthActivity.
 * This page stays open, so back from the next step returns here.
 */
package com.quasanix.screenlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;

/**
 * 注册4：填写邀请人的邀请码（可不填）
 */
public class RegisterFourthActivity extends BaseActivity implements View.OnClickListener {
	private EditText mInvitationCodeEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_fourth);

		((TextView) findViewById(R.id.tv_title)).setText("快速注册");

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_next).setOnClickListener(this);
		mInvitationCodeEt = (EditText) findViewById(R.id.et_invitation_code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_next:
			// Trimmed first, so "  123456 " passes as "123456".
			String inviter = mInvitationCodeEt.getText().toString().trim();
			// 邀请码可不填，填写时为6位或8位
			if (inviter.length() != 0 && inviter.length() != 6 && inviter.length() != 8) {
				// For example, a 5- or 7-character code stops here and the user stays on this
				// step.
				Toast.makeText(context, "邀请码格式有误", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(context, RegisterFifthActivity.class);
				intent.putExtra("phone", getIntent().getStringExtra("phone"));
				intent.putExtra("password", getIntent().getStringExtra("password"));
				intent.putExtra("checkCode", getIntent().getStringExtra("checkCode"));
				// An empty code is sent as an empty string, not left out.
				intent.putExtra("inviter", inviter);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
