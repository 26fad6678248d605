/*
 * Extends CheckinActivity, placing its content above a reminder switch and registering itself as
 * the check-in listener. The switch writes 1 or 0 to the signInWarn setting and sets or cancels a
 * daily repeating alarm that fires SignInReceiver. A successful check-in while the reminder is on
 * re-arms the alarm one day from that moment.
 */
package com.quasanix.screenlock.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.home.CheckinActivity;
import com.quasanix.screenlock.receiver.SignInReceiver;
import com.quasanix.screenlock.util.Settings;

/**
 * 每日签到：旧版签到页 home.CheckinActivity（签到日历，checkin/history、checkin/do，一天一次得银元），
 * 下方加签到提醒开关（Settings.signInWarn）：开着时每天由 SignInReceiver 发签到通知。
 */
public class SignInActivity extends CheckinActivity implements CompoundButton.OnCheckedChangeListener,
        CheckinActivity.CheckinListener {

    private Settings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("每日签到");
        settings = new Settings(this);
        // Registers this activity to receive onCheckinResult.
        setListener(this);

        CompoundButton warnCb = (CompoundButton) findViewById(R.id.cb_open_notification);
        // The setting is stored as an int, and only 1 means on.
        warnCb.setChecked(settings.isSignInWarn() == 1);
        // Attached after setChecked so that restoring the stored state does not fire
        // onCheckedChanged and reschedule the alarm.
        warnCb.setOnCheckedChangeListener(this);
    }

    /**
     * 签到页的内容放在提醒开关上方
     */
    @Override
    public void setContentView(View view) {
        // Inflated with no parent. The switch lives in activity_sign_in, so this override must
        // already have run when onCreate looks it up.
        LinearLayout root = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_sign_in, null);
        // Index 0 puts the content first. Height 0 with weight 1 makes it take whatever space the
        // switch leaves.
        root.addView(view, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
    }

    @Override
    public void onCheckinResult(boolean success) {
        // 明天同一时间提醒签到
        if (success && settings.isSignInWarn() == 1) {
            setSignInAlarm(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saved before the alarm changes, so onCheckinResult sees the new value.
        settings.setSignInWarn(isChecked ? 1 : 0);
        setSignInAlarm(isChecked);
    }

    /**
     * 每天一次的签到提醒，由 SignInReceiver 发出通知
     */
    private void setSignInAlarm(boolean on) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Request code 0 and the same intent give the same PendingIntent every time. That lets
        // setRepeating replace the earlier alarm and lets cancel match it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(this, SignInReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (on) {
            // The first alarm is one day from now. Turning it on at 20:00 means roughly 20:00 the
            // next day, then daily; the system may batch repeating alarms.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }
}
