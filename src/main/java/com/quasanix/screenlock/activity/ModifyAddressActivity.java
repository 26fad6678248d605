/*
 * Edits the user's address. The field is prefilled from the locally stored profile. OK either
 * closes the screen when nothing changed or sends the new value to the server. The local copy is
 * updated only after the server accepts the change.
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
 * 修改地址
 * 
 */

public class ModifyAddressActivity extends BaseActivity implements View.OnClickListener{
	
	private ProgressDialog pd;
	private EditText mAddressEt;
	private TextView mOkTv;
	private Settings settings;
	/**
	 * Kept as a field so the success callback stores exactly the value that was sent.
	 */
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_address);
		
		settings=new Settings(context);
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		mOkTv=(TextView) findViewById(R.id.tv_ok);
		mOkTv.setOnClickListener(this);
		mAddressEt=(EditText) findViewById(R.id.et_address);
		mAddressEt.setText(settings.getUserInfo("address"));
		// Puts the cursor after the prefilled text.
		mAddressEt.setSelection(mAddressEt.length());
		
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
			address=mAddressEt.getText().toString();
			
			if(TextUtils.isEmpty(address)){
				Toast.makeText(context, "地址不能为空", Toast.LENGTH_SHORT).show();
			}else if(address.equals(settings.getUserInfo("address"))){
				finish();
			}else{
				pd.show();
				// The button is disabled while the request runs, to block a second submission. It
				// is re-enabled only on failure, because success closes the screen.
				mOkTv.setClickable(false);
				
				serverImpl.modifyUserAddress(settings.getUid(), address, new ServerCallbackListener<User> () {
					@Override
					public void onSuccess(User data) {
						settings.modifyUserInfo("address", address);
						Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
						pd.dismiss();
						finish();
					}

					@Override
					public void onFailure(String message) {
						// The typed text stays in the field, so the user can correct it and retry.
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
