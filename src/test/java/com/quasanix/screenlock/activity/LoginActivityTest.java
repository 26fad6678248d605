/*
 * Launches the app, backs out of the first screen it shows to the login form, and checks that
 * tapping login with no account number shows the empty-account toast.
 */
package com.quasanix.screenlock.activity;

import static org.junit.Assert.*;

import com.quasanix.screenlock.AppTest;
import com.quasanix.screenlock.R;

import org.junit.Test;

public class LoginActivityTest extends AppTest {

    @Test
    public void launcherShowsLoginFormAndRefusesEmptyAccount() throws Exception {
        assertTrue(launch() instanceof NewFeatureActivity);
        assertTrue(back() instanceof LoginActivity);
        assertNotNull(host.top().findViewById(R.id.et_account_number));
        tap(R.id.tv_login);
        assertEquals("账号不能为空", toast());
    }
}
