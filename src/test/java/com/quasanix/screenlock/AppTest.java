package com.quasanix.screenlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static org.junit.Assert.assertEquals;

/** Base of the app's tests: the server stand-in, the proxy setting that points the app at it (its API calls all over https), and the host that runs the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;
    protected Host host;
    protected Context app;

    /** The stand-in's certificate exists before the first app starts, as the app builds its https client when it starts. */
    @BeforeClass
    public static void makeServerCertificate() throws Exception {
        StubServer first = new StubServer();
        first.start(0);
        first.stop();
    }

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.connectPort()));
        host = new Host();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
        assertEquals("API calls over plain http", "[]", server.plainCalls.toString());
    }

    /** Starts the app as the launcher does and lets it settle. */
    protected Activity launch() throws InterruptedException {
        host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return host.run(4000);
    }

    protected Activity start(Class<? extends Activity> screen, Intent intent) throws InterruptedException {
        host.launch(intent.setClass(app, screen));
        return host.run(2000);
    }

    /** Taps a view of the top screen and waits for what follows (server replies, started screens). */
    protected Activity tap(int id) throws InterruptedException {
        host.top().findViewById(id).performClick();
        return host.run(1500);
    }

    /** Presses BACK on the top screen. */
    protected Activity back() throws InterruptedException {
        host.top().onBackPressed();
        return host.run(500);
    }

    protected void type(int id, String text) {
        ((TextView) host.top().findViewById(id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String screenText() {
        View root = host.top().getWindow().getDecorView();
        return Host.texts(root);
    }

    /** Stores a logged-in user the way LoginActivity does, as on a phone where the user logged in before. */
    protected void loginAs(String phone) throws InterruptedException {
        launch();
        back();
        type(R.id.et_account_number, phone);
        type(R.id.et_password, "123456");
        tap(R.id.tv_login);
        for (int i = 0; i < 50 && !(host.top() instanceof com.quasanix.screenlock.activity.MainActivity); i++) host.run(200);
    }
}
