package com.quasanix.screenlock.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quasanix.screenlock.AppTest;
import com.quasanix.screenlock.Host;
import com.quasanix.screenlock.MainActivity;
import com.quasanix.screenlock.R;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/** Base of the OLD home/ and me/ screens' tests: the https proxy setting, the way to the OLD main screen's tabs, and user gestures. */
public abstract class OldScreensTest extends AppTest {

    @Before
    public void httpsProxy() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.connectPort()));
    }

    /** loginAs, then waits for the NEW main screen that the login opens. */
    protected void login(String phone) throws InterruptedException {
        loginAs(phone);
        await(() -> host.top() instanceof com.quasanix.screenlock.activity.MainActivity, "the login");
    }

    /** Logs in, then starts the OLD main screen by intent (README): guide, welcome, then its home tab. */
    protected Activity oldMain(String phone) throws InterruptedException {
        login(phone);
        start(MainActivity.class, new Intent());
        back();
        await(() -> host.top() instanceof MainActivity, "the OLD main screen");
        return host.run(1500);
    }

    /** Logs in, then opens one OLD screen by the intent its caller builds. */
    protected Activity open(String phone, Class<? extends Activity> screen, Intent intent) throws InterruptedException {
        login(phone);
        return start(screen, intent);
    }

    /** Opens the OLD main screen's me tab. */
    protected Activity meTab(String phone) throws InterruptedException {
        oldMain(phone);
        ((RadioButton) host.top().findViewById(R.id.main_tab_me)).setChecked(true);
        return host.run(1500);
    }

    /** Runs the app until the condition holds (at most 15 s of app time). */
    protected void await(BooleanSupplier condition, String what) throws InterruptedException {
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) host.run(250);
        if (!condition.getAsBoolean()) throw new AssertionError("no " + what + " on " + host.top().getClass().getSimpleName() + ":\n" + screenText());
    }

    protected Activity tap(View v) throws InterruptedException {
        v.performClick();
        return host.run(1500);
    }

    protected String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    protected AdapterView<?> list(int id) {
        return (AdapterView<?>) host.top().findViewById(id);
    }

    /** Taps row position (headers counted) of a list. */
    protected Activity tapRow(AdapterView<?> list, int position) throws InterruptedException {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return host.run(1500);
    }

    /** The shown row (headers counted) of a list. */
    protected static View row(AdapterView<?> list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Scrolls a list to its end, as a user does, and returns the last row shown (a footer when it has one). */
    protected View lastRow(AdapterView<?> list) throws InterruptedException {
        list.setSelection(list.getCount() - 1);
        host.run(300);
        return list.getChildAt(list.getChildCount() - 1);
    }

    /** The texts of the rows of a list's own adapter (headers and footers left out). */
    protected static String rowsText(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; a != null && i < a.getCount(); i++) sb.append(Host.texts(a.getView(i, null, (ViewGroup) list)));
        return sb.toString();
    }

    /** Swipes a list up with a finger and lets go, as a user scrolls to its end. */
    protected Activity swipeUp(View list) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        int x = list.getWidth() / 2, bottom = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
        for (int i = 1; i <= 10; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, bottom - i * 40, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, bottom - 400, 0));
        return host.run(1500);
    }

    /** Swipes a list up until its last row is in view. */
    protected Activity swipeToEnd(AdapterView<?> list) throws InterruptedException {
        int i = 0;
        do swipeUp(list);
        while (++i < 10 && list.getLastVisiblePosition() < list.getCount() - 1);
        return host.run(500);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogText() {
        return Host.texts(dialog().getWindow().getDecorView());
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    protected Activity tapDialog(int id) throws InterruptedException {
        return tap(dialog().findViewById(id));
    }
}
