/*
 * Shows a full-screen, transparent-background dialog with four tappable images that guide the user
 * through a screen. After construction, the caller picks the image set with setGuiderType. Tapping
 * one of the first three images hides it, and tapping the fourth closes the dialog. Touches
 * outside the content do not cancel it.
 */
package com.quasanix.screenlock.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quasanix.screenlock.R;

public class GuiderDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * These are the values setGuiderType matches on; any other value leaves the images as the
	 * inflated layout supplies them.
	 */
	public final short GUIDER_HOME = 0;
	public final short GUIDER_EXCHANGE = 1;
	public final short GUIDER_INTERESTING = 2;

	private ImageView viewA;
	private ImageView viewB;
	private ImageView viewC;
	private ImageView viewD;

	private Context context;

	public GuiderDialog(Activity activity) {
		super(activity, R.style.dialog_full_screen);

		context = activity.getApplicationContext();

		View view = View.inflate(getContext(), R.layout.dialog_guider, null);
		setContentView(view);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Makes the window match the parent in both width and height, so the guide covers the
		// whole screen.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width =  WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);

		setCanceledOnTouchOutside(false);

		viewA = (ImageView) findViewById(R.id.iv_a);
		viewA.setOnClickListener(this);
		viewB = (ImageView) findViewById(R.id.iv_b);
		viewB.setOnClickListener(this);
		viewC = (ImageView) findViewById(R.id.iv_c);
		viewC.setOnClickListener(this);
		viewD = (ImageView) findViewById(R.id.iv_d);
		findViewById(R.id.iv_d).setOnClickListener(this);
	}

	public void setGuiderType(short guiderType) {
		switch (guiderType) {
			case GUIDER_HOME:
				viewA.setImageDrawable(context.getResources().getDrawable(R.drawable.home_guide_1));
				viewB.setImageDrawable(context.getResources().getDrawable(R.drawable.home_guide_2));
				viewC.setImageDrawable(context.getResources().getDrawable(R.drawable.home_guide_3));
				viewD.setImageDrawable(context.getResources().getDrawable(R.drawable.home_guide_4));
				break;
			case GUIDER_EXCHANGE:
				viewA.setImageDrawable(context.getResources().getDrawable(R.drawable.exchange_guide_1));
				viewB.setImageDrawable(context.getResources().getDrawable(R.drawable.exchange_guide_2));
				viewC.setImageDrawable(context.getResources().getDrawable(R.drawable.exchange_guide_3));
				viewD.setImageDrawable(context.getResources().getDrawable(R.drawable.exchange_guide_4));
				break;
			// This set has only three pictures, so the first view is hidden up front. The user
			// then taps B, then C, and tapping D closes the dialog.
			case GUIDER_INTERESTING:
				viewA.setVisibility(View.GONE);
				viewB.setImageDrawable(context.getResources().getDrawable(R.drawable.buy_guide_1));
				viewC.setImageDrawable(context.getResources().getDrawable(R.drawable.buy_guide_2));
				viewD.setImageDrawable(context.getResources().getDrawable(R.drawable.buy_guide_3));
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {
		// A view set to GONE stays hidden for the life of this dialog, since nothing sets it
		// visible again; only the fourth image ends the guide.
		switch (v.getId()) {
			case R.id.iv_d:
				this.dismiss();
				break;
			case R.id.iv_c:
				viewC.setVisibility(View.GONE);
				break;
			case R.id.iv_b:
				viewB.setVisibility(View.GONE);
				break;
			case R.id.iv_a:
				viewA.setVisibility(View.GONE);
				break;
		}
	}
}
