/*
 * Tests the lock screen from switching it on in the More tab's settings to what happens on unlock.
 * screenOn broadcasts ACTION_SCREEN_ON to bring up ScreenLockActivity. slide drags the lock view's
 * knob with synthetic touch events, and pin taps a number pad; each then runs the host so started
 * screens and server calls settle. Rewards are counted from the test server's ledger rows with the
 * unlock-reward remark, and notices are read from the shadow notification manager. Further tests
 * cover the lock shown as an overlay at boot, the wallpaper sync alarm and the ongoing
 * notification.
 */
package com.quasanix.screenlock.screenlock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.OldAppTest;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.more.SetPasswordActivity;
import com.quasanix.screenlock.more.SettingsActivity;
import com.quasanix.screenlock.red_envelope.RedEnvelopeActivity;
import com.quasanix.screenlock.share.ShareActivity;

import java.io.File;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

/** The lock screen: turned on in the settings, shown at screen on (or as an overlay at boot), unlocked for a reward. */
public class LockScreenJobsTest extends OldAppTest {

    /** Logs in user 1 and turns the lock screen on in the More tab's settings. */
    private Activity lockOn() throws InterruptedException {
        oldLogin("13800000001");
        tab(R.id.main_tab_more);
        click(host.top().findViewById(R.id.more_settings));
        // The settings activity returned here is what later tests expect back on top after an
        // unlock.
        return click(host.top().findViewById(R.id.iv1));
    }

    private Activity screenOn() throws InterruptedException {
        // The broadcast alone must bring up the lock; run(500) gives it time, and its result is
        // compared with the expected screen.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        return run(500);
    }

    /** Drags the slider's knob from the middle to one end. */
    private void slide(View root, boolean right) {
        View v = root.findViewById(R.id.lockView);
        // The drag starts at the view's horizontal centre and ends one pixel inside the chosen
        // edge, at mid height. For a 400 px wide view it runs from x 200 to x 399 for right, or to
        // x 1 for left.
        float y = v.getHeight() / 2f, end = right ? v.getWidth() - 1 : 1;
        // All three events share one down time, with the move and the up 50 ms and 100 ms later,
        // so the view receives them as one continuous gesture.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, end, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, end, y, 0));
    }

    private Activity slide(boolean right) throws InterruptedException {
        // This form uses the top activity's decor view, so it only serves while the lock is an
        // activity; the boot overlay is dragged with the other form.
        slide(host.top().getWindow().getDecorView(), right);
        return run(1000);
    }

    /** Taps digits on a PIN pad (grid children 2..10 are 1..9, child 12 is 0). */
    private void pin(View root, String digits) throws InterruptedException {
        ViewGroup grid = (ViewGroup) root.findViewById(R.id.grid);
        for (char c : digits.toCharArray()) {
            // For digits, '0' maps to child 12 and '1'..'9' to children 2..10; for example, '4'
            // taps child 5.
            grid.getChildAt(c == '0' ? 12 : c - '0' + 1).performClick();
        }
        run(1000);
    }

    private int unlockRewards() {
        // Counts only user 1's rows with the unlock-reward remark, so other ledger rows don't
        // change the result.
        return server.store.all("ledger", r -> r.getIntValue("uid") == 1 && "解锁奖励".equals(r.getString("remark"))).size();
    }

    private String notice(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification n : shadowOf(nm).getActiveNotifications()) {
            // Gives the notification's EXTRA_TEXT, or null when no active notification has this
            // id. A notification without text gives the string "null" through String.valueOf.
            if (n.getId() == id) return String.valueOf(n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return null;
    }

    @Test
    public void lockTurnedOnShowsAtScreenOnAndSlidingRightPaysTheReward() throws Exception {
        Activity settings = lockOn();
        assertTrue(((Checkable) settings.findViewById(R.id.iv1)).isChecked());
        assertTrue(screenOn() instanceof ScreenLockActivity);
        String digit = ((TextView) host.top().findViewById(R.id.unlock_money)).getText().toString();
        assertTrue(screenText().contains("右滑解锁得\n" + digit + "\n分"));

        // Sliding right closes the lock and returns to the settings screen that was on top before
        // the screen came on.
        assertSame(settings, slide(true));
        JSONObject row = server.store.all("ledger", r -> "解锁奖励".equals(r.getString("remark"))).get(0);
        assertEquals(1, row.getIntValue("uid"));
        // The stored amount is 0.0 followed by the digit read from the screen. For example, a
        // shown 3 gives an amount of 0.03 and the notice text 恭喜您获得0.03元 under id 2.
        assertEquals("0.0" + digit, row.getString("amount"));
        assertEquals("恭喜您获得0.0" + digit + "元", notice(2));
    }

    @Test
    public void atMostFourUnlocksAnHourArePaid() throws Exception {
        lockOn();
        // All four screen-on-and-slide rounds fall within the same hour, and each is paid.
        for (int i = 0; i < 4; i++) {
            screenOn();
            slide(true);
        }
        assertEquals(4, unlockRewards());
        screenOn();
        // On the fifth showing the amount text is empty, and sliding right adds no ledger row.
        assertEquals("", ((TextView) host.top().findViewById(R.id.unlock_money)).getText().toString());
        slide(true);
        assertEquals(4, unlockRewards());
    }

    @Test
    public void serverRefusesUnlocksOverTheDailyLimit() throws Exception {
        // Thirty unlock calls go straight to the server for uid 1 beforehand. The lock's own
        // unlock is therefore the 31st; it is refused, the count stays 30 and the notice shows the
        // server's refusal text.
        for (int i = 0; i < 30; i++) {
            server.call("money/unlock", new JSONObject().fluentPut("uid", "1").fluentPut("money", "0.02"));
        }
        lockOn();
        screenOn();
        slide(true);
        assertEquals(30, unlockRewards());
        assertEquals("超过限制次数", notice(2));
    }

    @Test
    public void slidingLeftOpensTheRedEnvelopePageOverTheLock() throws Exception {
        lockOn();
        screenOn();
        Activity page = slide(false);
        assertTrue(page instanceof RedEnvelopeActivity);
        // The page learns it came from the lock through the fromlock extra and shows above the
        // keyguard through FLAG_SHOW_WHEN_LOCKED. A left slide pays no reward.
        assertTrue(page.getIntent().getBooleanExtra("fromlock", false));
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertEquals(0, unlockRewards());
    }

    @Test
    public void pinSetInTheSettingsIsAskedForAndAWrongOneRefused() throws Exception {
        Activity settings = lockOn();
        // The password screen asks for the PIN twice: after the first 1234 its title becomes the
        // confirm prompt. A matching second entry saves the PIN and returns to settings with iv4
        // checked.
        assertTrue(click(settings.findViewById(R.id.iv4)) instanceof SetPasswordActivity);
        pin(host.top().getWindow().getDecorView(), "1234");
        assertEquals("确认密码", ((TextView) host.top().findViewById(R.id.title)).getText().toString());
        pin(host.top().getWindow().getDecorView(), "1234");
        assertEquals("设置成功", toast());
        assertSame(settings, host.top());
        assertTrue(((Checkable) settings.findViewById(R.id.iv4)).isChecked());

        screenOn();
        Activity lock = slide(true);
        // With a PIN set, sliding right shows the pad panel R.id.b instead of unlocking. A wrong
        // PIN leaves the lock on top and unpaid, while the right one unlocks and pays once.
        assertEquals(View.VISIBLE, lock.findViewById(R.id.b).getVisibility());
        pin(lock.getWindow().getDecorView(), "5678");
        assertSame(lock, host.top());
        assertEquals(0, unlockRewards());
        pin(lock.getWindow().getDecorView(), "1234");
        assertSame(settings, host.top());
        assertEquals(1, unlockRewards());
    }

    @Test
    public void atBootTheOverlayLockShowsAndSlidingRightPays() throws Exception {
        lockOn();
        // After the reboot and the BOOT_COMPLETED broadcast, the lock appears without an activity.
        // It is found as the view of type TYPE_SYSTEM_ERROR among those the shadow window manager
        // holds.
        reboot();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        run(1000);
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View overlay = null;
        for (View v : wm.getViews()) {
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_ERROR) overlay = v;
        }
        assertNotNull(overlay);
        slide(overlay, true);
        run(1000);
        // The view's absence from the window manager shows that the overlay removed itself after
        // the slide.
        assertFalse(wm.getViews().contains(overlay));
        assertEquals(1, unlockRewards());
    }

    @Test
    public void wallpapersAreSyncedOnTheServiceScheduleAndOtherFilesKept() throws Exception {
        oldLogin("13800000001");
        // Opening the invite page writes the user's QR image, 1.jpg, into the files directory. It
        // is kept so the test can later check that the wallpaper sync leaves files that are not
        // wallpapers in place.
        assertTrue(click(host.top().findViewById(R.id.main_btn_share)) instanceof ShareActivity);
        File qr = new File(app.getFilesDir(), "1.jpg");
        assertTrue(qr.exists());
        back();
        tab(R.id.main_tab_more);
        click(host.top().findViewById(R.id.more_settings));
        click(host.top().findViewById(R.id.iv1));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Switching the lock on schedules a repeating alarm. The first scheduled alarm is taken as
        // the sync and must repeat every 5 hours, which is 5*60*60*1000 = 18,000,000 ms.
        ShadowAlarmManager.ScheduledAlarm sync = alarms.getScheduledAlarms().get(0);
        assertEquals(5 * 60 * 60 * 1000L, sync.getIntervalMs());
        // Firing the alarm by hand runs one sync. Afterwards two wallpaper URLs are saved in
        // Settings, each with a non-empty local image path.
        alarms.fireAlarm(sync);
        run(1500);
        Set<String> wallpapers = new Settings(app).getWallpaper();
        assertEquals(2, wallpapers.size());
        for (String url : wallpapers) {
            assertTrue(url, HttpUtil.getImagePath(app, url).length() > 0);
        }
        assertTrue("the QR image is kept", qr.exists());
    }

    @Test
    public void ongoingNotificationFollowsTheSetting() throws Exception {
        Activity settings = lockOn();
        // Notice id 0 is the ongoing notification posted while the lock is on. iv2 removes it and
        // clears the setting, and a second tap brings it back.
        assertEquals("点击打开应用", notice(0));
        click(settings.findViewById(R.id.iv2));
        assertNull(notice(0));
        assertFalse(new Settings(app).isNotification());
        click(settings.findViewById(R.id.iv2));
        assertEquals("点击打开应用", notice(0));
    }
}
