/*
 * For each broadcast it receives, starts ScreenLockActivity unless a call is active, after first
 * turning off the system keyguard through the deprecated KeyguardLock API. isInCall chooses how to
 * detect a call based on the platform version.
 */
package com.quasanix.screenlock.screenlock;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

public class ScreenOnReceiver extends BroadcastReceiver {

	@SuppressLint("ServiceCast")
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		// The check keeps the lock screen from being raised over a ringing or ongoing call.
		boolean isInCall = isInCall(context);
		if (!isInCall) {
			KeyguardManager km = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);
			KeyguardManager.KeyguardLock kl = km.newKeyguardLock("");
			kl.disableKeyguard();
			Intent i = new Intent(context, ScreenLockActivity.class);
			// NEW_TASK is needed to start an activity from a receiver's context. NO_HISTORY and
			// EXCLUDE_FROM_RECENTS keep the lock screen out of the back stack and the recents
			// list.
			i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(i);
		}
	}

	@SuppressLint({"ServiceCast","NewApi"})
	@SuppressWarnings("deprecation")
	private static boolean isInCall(Context context) {
		boolean isInCall = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			TelecomManager tm = (TelecomManager) context
					.getSystemService(Context.TELECOM_SERVICE);
			isInCall = tm.isInCall();
		} else {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_IDLE:
				isInCall = false;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
			case TelephonyManager.CALL_STATE_RINGING:
				isInCall = true;
				break;
			}
		}
		return isInCall;
	}
}
