/*
 * Full-screen transparent dialog layering guide views over the activity: tapping iv_a, iv_b or
 * iv_c hides that view, and only iv_d dismisses. Outside touches do not close it.
 */
package com.quasanix.screenlock;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class GuiderDialog extends Dialog implements View.OnClickListener {
	private View viewB, viewA, viewC;

	public GuiderDialog(Activity activity) {
		super(activity, R.style.dialog_full_screen);

		View view = View.inflate(getContext(), R.layout.dialog_guider, null);
		setContentView(view);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// FILL_PARENT in both directions plus the transparent background make the guide cover the
		// whole screen.
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
		params.height = ViewGroup.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(params);
		setCanceledOnTouchOutside(false);

		this.viewA = findViewById(R.id.iv_a);
		this.viewA.setOnClickListener(this);
		this.viewB = findViewById(R.id.iv_b);
		this.viewB.setOnClickListener(this);
		this.viewC = findViewById(R.id.iv_c);
		this.viewC.setOnClickListener(this);

		findViewById(R.id.iv_d).setOnClickListener(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key skips Dialog's own handling and is reported as not handled.
		return false;

	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Ids other than the four return; iv_d is last, so dismiss needs no break.
		default:
			return;
		case R.id.iv_a:
			this.viewA.setVisibility(View.GONE);
			break;
		case R.id.iv_b:
			this.viewB.setVisibility(View.GONE);
			break;
		case R.id.iv_c:
			this.viewC.setVisibility(View.GONE);
			break;
		case R.id.iv_d:
			dismiss();
		}
	}
}
