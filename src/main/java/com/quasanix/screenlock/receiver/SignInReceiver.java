/*
 * Posts a notification whenever a broadcast reaches this receiver. Tapping it opens LoginActivity
 * with a "from" extra of SIGN_IN_NOTIFICATION.
 */
package com.quasanix.screenlock.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.activity.LoginActivity;

/**
 * 签到提醒广播接收器
 */
public class SignInReceiver extends BroadcastReceiver {

    // 签到通知
    public static final int SIGN_IN_NOTIFICATION = 1;

    public static final int MESSAGE_NOTIFICATION = 2;

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent gotoIntent = new Intent(context, LoginActivity.class);
        gotoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        gotoIntent.putExtra("from", SIGN_IN_NOTIFICATION);
        // FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent with request code 0, so the
        // extras come from this call. FLAG_IMMUTABLE keeps the holder from altering the intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, gotoIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        builder.setContentTitle("秒趣多多");
        builder.setContentText("签到时间到啦，点击进入签到");
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_launcher);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is fixed at 0, so a later broadcast replaces a notification still shown instead
        // of adding another. setAutoCancel removes it once tapped.
        notificationManager.notify(0, builder.build());
    }
}
