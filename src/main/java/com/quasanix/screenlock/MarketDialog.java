/*
 * Dialog asking the user to rate the app, built from the dialog_message layout with a transparent
 * window and no title bar. Both buttons dismiss it. Only the positive one turns off the market
 * flag in Settings and opens this package's store page, showing a toast when no app handles market
 * links.
 */
package com.quasanix.screenlock;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 邀请用户去应用市场评分。去评分后不再弹出。
 */
public class MarketDialog extends Dialog implements View.OnClickListener {
	private Activity activity;

	public MarketDialog(Activity activity) {
		super(activity, android.R.style.Theme_Dialog);
		this.activity = activity;
		// Must come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(activity, R.layout.dialog_message, null);
		TextView title = (TextView) view.findViewById(R.id.tv_title);
		title.setText("给个好评");
		title.setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.tv_message)).setText("用得开心吗？去应用市场给我们评个分吧");
		TextView negative = (TextView) view.findViewById(R.id.tv_negative);
		negative.setText("以后再说");
		negative.setOnClickListener(this);
		TextView positive = (TextView) view.findViewById(R.id.tv_positive);
		positive.setText("去评分");
		positive.setOnClickListener(this);
		setContentView(view);
		// Transparent so that only the layout's own background is drawn.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_positive) {
			// The flag is cleared before launching, so the prompt is off even if no store app is
			// found.
			new Settings(activity).setMarket(false);
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + activity.getPackageName()));
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(activity, "没有找到应用市场", Toast.LENGTH_SHORT).show();
			}
		}
		// Reached for both buttons.
		dismiss();
	}
}
