/*
 * Shows a static company profile screen by inflating its layout in a CustomActionBarActivity
 * subclass, with no other logic.
 */
package com.quasanix.screenlock.more.about;

import android.os.Bundle;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.R;

public class CompanyProfileActivity extends CustomActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_profile);
	}

}
