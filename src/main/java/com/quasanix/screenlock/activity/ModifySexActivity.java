/*
 * Lets the user choose a sex from three radio buttons, prefilled from the stored profile. A
 * changed choice is saved to the server before the local copy is updated. The sex field first
 * holds the stored value and then the chosen one. onClick compares it with the stored value to
 * decide between closing and sending.
 */
package com.quasanix.screenlock.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.User;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;

/**
 * 修改性别
 * 
 */

public class ModifySexActivity extends BaseActivity implements View.OnClickListener{
	
	private ProgressDialog pd;
	private RadioGroup mSexRg;
	private TextView mOkTv;
	private Settings settings;
	private String sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_sex);
		
		settings=new Settings(context);
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		mOkTv=(TextView) findViewById(R.id.tv_ok);
		mOkTv.setOnClickListener(this);
		mSexRg=(RadioGroup) findViewById(R.id.rg_sex);
		// Holds the starting value, which survives into onClick when no radio button is picked.
		sex=settings.getUserInfo("sex");
		// A stored value that matches none of the three labels leaves no button checked.
		if(sex.equals("男")){
			mSexRg.check(R.id.rb_man);
		}else if(sex.equals("女")){
			mSexRg.check(R.id.rb_woman);
		}else if(sex.equals("其他")){
			mSexRg.check(R.id.rb_other);
		}
		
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
			// If no button is checked, the id matches no case. sex then keeps the stored value,
			// and the comparison below simply closes the screen.
			switch (mSexRg.getCheckedRadioButtonId()) {
		    case R.id.rb_man:
		    	sex="男";
		        break;
		    case R.id.rb_woman:
		    	sex="女";
		        break;
		    case R.id.rb_other:
		    	sex="其他";
		        break;
		    }
			if(sex.equals(settings.getUserInfo("sex"))){
				finish();
			}else{
				pd.show();
				// Blocks repeated taps while the request is pending. Only failure re-enables the
				// button, since success finishes the activity.
				mOkTv.setClickable(false);
				
				serverImpl.modifyUserSex(settings.getUid(), sex, new ServerCallbackListener<User> () {
					@Override
					public void onSuccess(User data) {
						// The local copy is updated only after the server accepts the change.
						settings.modifyUserInfo("sex", sex);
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
