package com.quasanix.screenlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Helpers for the OLD version's screens: its start (intro pages, splash, login) as a user goes through it, and its services. */
public abstract class OldAppTest extends AppTest {

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** Runs the app for about millis, delivering started services as Android does (created once, then one command per start). */
    protected Activity run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            host.run(100);
            deliverServices();
        }
        return host.top();
    }

    private void deliverServices() {
        Intent intent;
        while ((intent = shadowOf((android.app.Application) app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                try {
                    c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException(e);
                }
                services.put(name, c);
            }
            c.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Android restarting: running services are gone, the next start creates them anew. */
    protected void reboot() {
        for (ServiceController<? extends Service> c : services.values()) c.destroy();
        services.clear();
    }

    /** The running instance of a started service, or null. */
    protected <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = services.get(cls.getName());
        return c == null ? null : cls.cast(c.get());
    }

    protected Activity click(View v) throws InterruptedException {
        v.performClick();
        return run(1500);
    }

    /** Starts the OLD main screen by intent, as the README's start command does. */
    protected Activity startOld() throws InterruptedException {
        host.launch(new Intent(app, MainActivity.class));
        return run(1000);
    }

    /** On the intro pages: swipes to the last page and taps it. */
    protected Activity passIntro() throws InterruptedException {
        ViewPager pager = (ViewPager) host.top().findViewById(R.id.pager);
        pager.setCurrentItem(2, false);
        host.run(100);
        ((ViewGroup) pager).getChildAt(pager.getChildCount() - 1).performClick();
        return run(500);
    }

    /** From the start of a fresh install to the login screen: intro pages, then the splash. */
    protected Activity toLogin() throws InterruptedException {
        startOld();
        passIntro();
        return run(3500);
    }

    /** Logs in on the OLD login screen with the seeded password and waits for the tabs. */
    protected Activity oldLogin(String phone) throws InterruptedException {
        toLogin();
        type(R.id.et_login_tel, phone);
        type(R.id.et_login_password, "123456");
        return click(host.top().findViewById(R.id.btn_login));
    }

    /** Presses the BACK key (the screen's onKeyDown sees it). */
    protected Activity pressBack() throws InterruptedException {
        host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return run(300);
    }

    /** Taps one of the OLD main screen's tabs. */
    protected Activity tab(int id) throws InterruptedException {
        return click(host.top().findViewById(id));
    }
}
