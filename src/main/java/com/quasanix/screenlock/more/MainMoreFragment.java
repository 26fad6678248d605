/*
 * Inflates the "More" tab layout and makes this fragment the click listener for its three entries.
 * onClick then picks the activity to start from the id of the tapped view.
 */
package com.quasanix.screenlock.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.activity.ConsociationActivity;
import com.quasanix.screenlock.more.about.CompanyProfileActivity;

/**
 * 首页第四个标签“更多”：锁屏设置、公司简介、联系客服
 */
public class MainMoreFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_more, container, false);
		// Every tappable entry needs both a registration here and a case in onClick's switch. An
		// id that is in only one of them does nothing when tapped.
		view.findViewById(R.id.more_settings).setOnClickListener(this);
		view.findViewById(R.id.more_company_profile).setOnClickListener(this);
		view.findViewById(R.id.more_customer_service).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// An id with no case falls through the switch and nothing starts.
		switch (v.getId()) {
		case R.id.more_settings:
			startActivity(new Intent(getActivity(), SettingsActivity.class));
			break;
		case R.id.more_company_profile:
			startActivity(new Intent(getActivity(), CompanyProfileActivity.class));
			break;
		case R.id.more_customer_service:
			startActivity(new Intent(getActivity(), ConsociationActivity.class));
			break;
		}
	}
}
