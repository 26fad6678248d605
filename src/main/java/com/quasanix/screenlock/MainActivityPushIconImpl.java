/*
 * A broadcast receiver that checks the notice icon when a broadcast arrives whose action is this
 * class's simple name. onResume registers it once, guarded by reg, and sets the icon from the
 * stored push flag; onPause unregisters it and clears reg.
 */
package com.quasanix.screenlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Checkable;

/**
 * 首页消息提示
 * 
 */

public class MainActivityPushIconImpl extends BroadcastReceiver {

	/**
	 * Action: 消息推送更新
	 */
	public static final String ACTION = MainActivityPushIconImpl.class
			.getSimpleName();

	private boolean reg = false;
	private Checkable icon;

	public MainActivityPushIconImpl(Checkable icon) {
		this.icon = icon;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any matching broadcast only checks the icon; nothing here unchecks it.
		icon.setChecked(true);
	}

	public void onResume(Context context) {
		if (icon != null) {
			// 注册消息广播
			if (!reg) {
				reg = true;
				context.registerReceiver(this, new IntentFilter(ACTION));

				Settings settings = new Settings(context);
				// 小红点显示逻辑
				icon.setChecked(settings.hasPushMessage());
			}
		}
	}

	public void onPause(Context context) {
		context.unregisterReceiver(this);
		reg = false;
	}
}
