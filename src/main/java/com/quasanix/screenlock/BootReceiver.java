/*
 * Starts RunningService with the COMMAND_LOCK command on every broadcast it receives, without
 * checking the intent's action.
 */
package com.quasanix.screenlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context,RunningService.class);
		service.putExtra(RunningService.COMMAND, RunningService.COMMAND_LOCK);//开机启动命令
		context.startService(service);
	}
}
