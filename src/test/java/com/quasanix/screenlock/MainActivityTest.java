/*
 * Checks the main screen's start when a login is already stored: the guide comes first, then the
 * welcome screen, then the home tab in the content area.
 */
package com.quasanix.screenlock;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.quasanix.screenlock.home.MainHomeFragment;

import org.junit.Test;

/** The OLD version's main screen. */
public class MainActivityTest extends AppTest {

    @Test
    public void withStoredLoginShowsGuideWelcomeThenHomeTab() throws Exception {
        loginAs("13800000001");
        start(MainActivity.class, new Intent());
        assertTrue(host.top() instanceof GuiderActivity);
        // BACK leaves the guide for the welcome screen, which gives way to the main screen within
        // about four seconds of app time.
        assertTrue(back() instanceof WelcomeActivity);
        assertTrue(host.run(4000) instanceof MainActivity);
        FragmentActivity main = (FragmentActivity) host.top();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainHomeFragment);
    }
}
