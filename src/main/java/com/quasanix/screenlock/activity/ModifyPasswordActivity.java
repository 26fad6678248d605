/*
 * Changes the account password. onClick validates the three fields locally and only then sends the
 * old and new passwords to the server, together with the user's id. The OK button stays disabled
 * while the request runs. Success closes the screen; failure shows the server's message and
 * re-enables the button.
 */
package com.quasanix.screenlock.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.User;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;

/**
 * 修改密码
 * 
 */

public class ModifyPasswordActivity extends  BaseActivity implements View.OnClickListener{
	
	private EditText mOldPasswordEt,mNewPasswordEt,mAgainNewPasswordEt;
	private TextView mOkTv;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		findViewById(R.id.iv_back).setOnClickListener(this);
		mOkTv=(TextView)findViewById(R.id.tv_ok);
		mOldPasswordEt=(EditText)findViewById(R.id.et_old_password);
		mNewPasswordEt=(EditText)findViewById(R.id.et_new_password);
		mAgainNewPasswordEt=(EditText)findViewById(R.id.et_again_new_password);
		mOkTv.setOnClickListener(this);
		pd=new ProgressDialog(this);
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
			String oldPassword=mOldPasswordEt.getText().toString();
			String newPassword=mNewPasswordEt.getText().toString();
			String againNewPassword=mAgainNewPasswordEt.getText().toString();
			
			// The checks run in a fixed order, and only the first failing rule is reported. For
			// example, "abc" as the new password stops at the six-character minimum before the
			// confirmation is compared.
			if(TextUtils.isEmpty(oldPassword)){
				Toast.makeText(context, "旧密码不能为空", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(newPassword)){
				Toast.makeText(context, "新密码不能为空", Toast.LENGTH_SHORT).show();
			}else if(newPassword.length()<6){
				Toast.makeText(context, "新密码至少要6位", Toast.LENGTH_SHORT).show();
			}else if(newPassword.contains(" ")){
				Toast.makeText(context, "新密码不能包含空格", Toast.LENGTH_SHORT).show();
			}else if(!newPassword.equals(againNewPassword)){
				Toast.makeText(context, "确认密码有误", Toast.LENGTH_SHORT).show();
			}else if(newPassword.equals(oldPassword)){
				Toast.makeText(context, "新旧密码一致", Toast.LENGTH_SHORT).show();
			}else{
				// Showing a dialog on a window that is finishing can fail, so the dialog is
				// skipped in that case.
				if(!isFinishing()){
					pd.show();
				}
				mOkTv.setClickable(false);
				
				serverImpl.modifyPassword(new Settings(context).getUid(), oldPassword, newPassword, new ServerCallbackListener<User>(){

					@Override
					public void onSuccess(User data) {
						// finish only schedules closing the screen, so the toast and the dismissal
						// below still run.
						finish();
						Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
						pd.dismiss();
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
		default:
			break;
		}
	}

}
