/*
 * Lets the user change the store's contact phone number, starting from the locally stored
 * "storeTel" value. The clear icon empties the field. The action-bar button sends the new number
 * through ModifyStoreInfoTask under the key "tel". The text watcher shows the clear icon only
 * while the field holds non-blank text. Submission is refused locally when the trimmed number is
 * shorter than 10 characters or matches the stored value.
 */
package com.quasanix.screenlock.advertising.setings;

import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

/**
 * @ClassName  StoreTelSettingsActivity
 * @Description 店铺联系电话设置界面
 */
public class StoreTelSettingsActivity extends CustomActionBarActivity implements
		View.OnClickListener, TextWatcher {
	private EditText et;
	private ImageView iv;
	private String tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_tel_settings);
		et = (EditText) findViewById(R.id.et);
		et.setText(new Settings(this).getUserInfo("storeTel"));
		// The listener is attached after the initial setText, so filling in the stored number does
		// not run the watcher, and the icon's starting visibility comes from the layout.
		et.addTextChangedListener(this);
		iv = (ImageView) findViewById(R.id.iv);
		iv.setOnClickListener(this);
		// The submit button belongs to the action bar's custom view, so this screen only relabels
		// it, shows it and takes its clicks.
		TextView save = (TextView) getActionBar().getCustomView().findViewById(R.id.yes);
		save.setText("提交申请");
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv:
			et.setText("");
			break;
		case R.id.yes:
			tel = et.getText().toString().trim();
			// The check runs on the trimmed text, so "12345" (5 characters) is rejected and any
			// 10-character entry passes.
			if (TextUtils.isEmpty(tel) || tel.length() < 10) {
				Toast.makeText(this, "请输入正确电话号码", Toast.LENGTH_SHORT).show();
			} else {
				// Comparing against the stored value means an unchanged number makes no request.
				if(tel.equals(new Settings(this).getUserInfo("storeTel"))){
					Toast.makeText(this, "没有可提交的内容", Toast.LENGTH_SHORT).show();
				} else{
					AsyncTaskCompat.executeParallel(new ModifyStoreInfoTask(this, "tel", tel));
				}
			}
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Here count is the length of text about to be replaced, not the new length, so
		// afterTextChanged decides the final visibility right after this.
		if(count>0){
			iv.setVisibility(View.VISIBLE);
		}else{
			iv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		// Whitespace-only input counts as empty and hides the clear icon.
		if(et.getText().toString().trim().length()>0){
			iv.setVisibility(View.VISIBLE);
		}else{
			iv.setVisibility(View.GONE);
		}
	}

}
