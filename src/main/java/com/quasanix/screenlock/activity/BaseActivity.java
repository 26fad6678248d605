/*
 * Common base for the app's activities. onCreate fills the shared context, application and
 * serverImpl fields and builds a progress dialog, which subclasses can use after calling
 * super.onCreate. onResume and onPause report page start and end to Umeng analytics under the
 * class name.
 */
package com.quasanix.screenlock.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quasanix.screenlock.server.ServerImpl;
import com.quasanix.screenlock.widget.MyApplication;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {

	protected Context context;
	protected ProgressDialog pd;
	protected MyApplication application;
	protected ServerImpl serverImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This is the application context; pd below is built on the activity itself, because a
		// dialog needs an activity window.
		context = getApplicationContext();
		application = (MyApplication) getApplication();		
		serverImpl = application.getServerImpl();

		pd = new ProgressDialog(this);
		pd.setMessage("加载中");
		pd.setCanceledOnTouchOutside(false);
	}

	protected void dismissPD() {
		if (pd != null & pd.isShowing())
			pd.dismiss();
	}

	protected void showPD() {
		if (pd != null & !pd.isShowing())
			pd.show();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}
}
