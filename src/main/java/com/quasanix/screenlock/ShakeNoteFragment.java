/*
 * Shows the shake game's introduction screen and routes its buttons: iv closes the hosting
 * activity with RESULT_OK, btn swaps in a ShakeFragment, btn1 reveals rl1 over rl2, and btn2
 * shares using temporarily changed Constants values.
 */
package com.quasanix.screenlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quasanix.screenlock.util.share.Constants;
import com.quasanix.screenlock.share.WXutils;

public class ShakeNoteFragment extends Fragment implements View.OnClickListener {
	private View view;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_shake_note, null, false);
		view.findViewById(R.id.iv).setOnClickListener(this);
		view.findViewById(R.id.btn).setOnClickListener(this);
		view.findViewById(R.id.btn1).setOnClickListener(this);
		view.findViewById(R.id.btn2).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv:
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
			break;
		case R.id.btn:
			// Replacing the fragment in R.id.content starts the game, since ShakeFragment begins
			// its countdown as soon as its view is created.
			getActivity().getFragmentManager().beginTransaction()
					.replace(R.id.content, new ShakeFragment())
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.commit();
			break;
		case R.id.btn1:
			view.findViewById(R.id.rl1).setVisibility(View.VISIBLE);
			view.findViewById(R.id.rl2).setVisibility(View.INVISIBLE);
			break;
		case R.id.btn2:
			// The title and link are set back to their default values right after the share, so
			// other shares are unaffected.
			Constants.MQ_TITLE = "我参加了“摇机机换好礼”活动，大家快来帮帮我。";
			Constants.WX_URL = "http://www.screenlock.example/mqscreen/wx/share.jsp";
			new WXutils(getActivity()).share(0);
			Constants.MQ_TITLE = "玩秒趣多多，做土豪";
			Constants.WX_URL = "http://www.screenlock.example/mqscreen/qspdownload.jsp";
			break;
		}
	}

}
