/*
 * Entry screen that hosts LoginFragment in a container built in code. The back key unwinds the
 * fragment back stack, and activity results go to WButils when a wblogin entry is stored.
 */
package com.quasanix.screenlock;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.quasanix.screenlock.share.WButils;

public class EnterActivity extends CustomActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout framelayout_enter = new FrameLayout(this);
		// The container gets R.id.content so that the fragment transaction below can target it.
		framelayout_enter.setId(R.id.content);
		setContentView(framelayout_enter);
		getFragmentManager().beginTransaction().replace(R.id.content, new LoginFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			FragmentManager fm = getFragmentManager();
			// Back pops one fragment while the stack has entries. The default handling runs only
			// when the stack is empty.
			if(fm.getBackStackEntryCount()>0){
				fm.popBackStack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 if(!TextUtils.isEmpty(new Settings(getApplicationContext()).getUserInfo("wblogin")))
			WButils.callBack(requestCode, resultCode, data);
		 
		 super.onActivityResult(requestCode, resultCode, data);
	}

}
