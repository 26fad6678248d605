/*
 * Checks Settings' unlock-reward window directly. Up to four unlocks within an hour each still
 * give an amount, and a fifth gives null. After clearing, one unlock two hours earlier the same
 * day gives the fixed 0.02.
 */
package com.quasanix.screenlock.util;

import static org.junit.Assert.*;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void unlockRewardWindowAllowsFourUnlocksAnHour() {
        long now = System.currentTimeMillis();
        // "today" is the phone's day; this zone puts now at noon, so two hours ago is today at any hour of the run
        TimeZone zone = TimeZone.getDefault();
        // The offset makes local time exactly noon now. For example, if now % 86400000 is
        // 30,000,000 ms (08:20 UTC), the offset is 43,200,000 − 30,000,000 = 13,200,000 ms, which
        // moves 08:20 to 12:00. The default zone is restored in the finally block.
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600000L - now % 86400000L), "noon"));
        try {
            unlocks(now);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void unlocks(long now) {
        Settings settings = new Settings(RuntimeEnvironment.getApplication());
        settings.delUserInfo();
        assertNotNull(settings.getUnLockMoney());
        for (int i = 3; i >= 1; i--) {
            settings.saveUnLockTime(now - i * 60000L);
            assertNotNull(settings.getUnLockMoney());
        }
        settings.saveUnLockTime(now);
        assertNull("a fifth unlock within the hour pays nothing", settings.getUnLockMoney());
        settings.delUserInfo();
        settings.saveUnLockTime(now - 2 * 3600000L);
        assertEquals("after an unlock earlier today the amount is fixed", "0.02", settings.getUnLockMoney());
    }
}
