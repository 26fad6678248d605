/*
 * Edits the user's nickname. The field is prefilled from the stored profile. An unchanged name
 * just closes the screen, and a new one is sent to the server. The local profile copy is written
 * only after the server reports success.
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
 * 修改昵称
 * 
 */

public class ModifyNameActivity extends BaseActivity implements View.OnClickListener{
	
	private ProgressDialog pd;
	private EditText mNameEt;
	private TextView mOkTv;
	private Settings settings;
	/**
	 * Holds the submitted value so the success callback saves exactly what was sent.
	 */
	private String nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_name);
		
		settings=new Settings(context);
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		mOkTv=(TextView) findViewById(R.id.tv_ok);
		mOkTv.setOnClickListener(this);
		mNameEt=(EditText) findViewById(R.id.et_name);
		mNameEt.setText(settings.getUserInfo("nickname"));
		// Places the cursor at the end of the existing nickname.
		mNameEt.setSelection(mNameEt.length());
		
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
			nickname=mNameEt.getText().toString();
			
			if(TextUtils.isEmpty(nickname)){
				Toast.makeText(context, "昵称不能为空", Toast.LENGTH_SHORT).show();
			}else if(nickname.equals(settings.getUserInfo("nickname"))){
				finish();
			}else{
				pd.show();
				// Disabled to prevent duplicate requests. Only the failure path turns it back on,
				// since success finishes the activity.
				mOkTv.setClickable(false);
				
				serverImpl.modifyUserNickname(settings.getUid(), nickname, new ServerCallbackListener<User> () {
					@Override
					public void onSuccess(User data) {
						// The stored copy changes only after the server agrees, so a failed
						// request leaves the old nickname in place.
						settings.modifyUserInfo("nickname", nickname);
						Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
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
		default:
			break;
		}
	}

}
