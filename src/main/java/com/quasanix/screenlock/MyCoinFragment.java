/*
 * A fragment that inflates the coin layout and holds its three text views for my coins, today's
 * coins and the user count. No values are written to them in this class.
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
 * 我的金币
 */

@SuppressLint("InflateParams")
public class MyCoinFragment extends Fragment {

	private TextView my_coin;
	private TextView today_coin;
	private TextView user_count;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null root drops the root's layout params, which is the lint warning
		// suppressed above.
		View view = inflater.inflate(R.layout.main_home_my_coin, null);
		my_coin = (TextView) view.findViewById(R.id.my_coin);
		today_coin = (TextView) view.findViewById(R.id.today_coin);
		user_count = (TextView) view.findViewById(R.id.user_count);
		return view;
	}
}
