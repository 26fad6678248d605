/*
 * A fragment that inflates the money layout and holds its three text views for my money, today's
 * money and the user count. No values are written to them in this class.
 */
package com.quasanix.screenlock;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 我的现金
 */

@SuppressLint("InflateParams")
public class MyMoneyFragment extends Fragment {

	private TextView my_money;
	private TextView today_money;
	private TextView user_count;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null root drops the root's layout params, which is the lint warning
		// suppressed above.
		View view = inflater.inflate(R.layout.main_home_my_money, null);
		my_money = (TextView) view.findViewById(R.id.my_money);
		today_money = (TextView) view.findViewById(R.id.today_money);
		user_count = (TextView) view.findViewById(R.id.user_count);
		return view;
	}
}
