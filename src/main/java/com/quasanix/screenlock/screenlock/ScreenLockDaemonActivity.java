/*
 * An otherwise empty activity that finishes itself when it is sent a new intent whose "extra" int
 * equals FINISH.
 */
package com.quasanix.screenlock.screenlock;

import android.app.Activity;
import android.content.Intent;

public class ScreenLockDaemonActivity extends Activity {
    public static final String EXTRA = "extra";
    public static final int FINISH = 1;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra reads as 0, which matches no case and leaves the activity open.
        int extra = intent.getIntExtra(EXTRA, 0);
        switch (extra) {
            case FINISH:
                finish();
                break;
        }
    }
}
