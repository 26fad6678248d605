/*
 * Puts a new AdvertisingEnterFragment in as the whole content of a screen titled 商家中心.
 */
package com.quasanix.screenlock.me.business;

import android.os.Bundle;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.advertising.home.AdvertisingEnterFragment;

/**
 * 商家中心：由 AdvertisingEnterFragment 按商家状态显示商家首页或审核提示。
 */
public class BusinessHomeActivity extends CustomActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("商家中心");
		// This runs only on a fresh start. After recreation the fragment manager restores the
		// existing fragment, and replacing it here would throw away its state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new AdvertisingEnterFragment()).commit();
		}
	}
}
