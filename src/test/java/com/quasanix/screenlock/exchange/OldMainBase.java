package com.quasanix.screenlock.exchange;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quasanix.screenlock.AppTest;
import com.quasanix.screenlock.Host;
import com.quasanix.screenlock.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

/** Base of the tests of the OLD exchange, store, notice and shopping-guide screens: the OLD main screen, taps on rows, dialogs and popups. */
public abstract class OldMainBase extends AppTest {

    /** Logs in as the launcher does, then opens the OLD main screen past its guide and welcome pages. */
    protected Activity openOldMain(String phone) throws InterruptedException {
        loginAs(phone);
        // the login reply may land late: wait for the NEW main screen it opens before starting the OLD one
        for (int i = 0; i < 50 && !(host.top() instanceof com.quasanix.screenlock.activity.MainActivity); i++) host.run(200);
        start(MainActivity.class, new Intent());
        back();
        return host.run(4000);
    }

    /** Where the location stand-in puts the phone (city and coordinates). */
    protected static void locateAt(String city, String lat, String lng) {
        System.setProperty("location.city", city);
        System.setProperty("location.lat", lat);
        System.setProperty("location.lng", lng);
    }

    @After
    public void clearLocation() {
        System.clearProperty("location.city");
        System.clearProperty("location.lat");
        System.clearProperty("location.lng");
    }

    /** Taps the first list row on the top screen whose texts contain text. */
    protected Activity tapRow(String text) throws InterruptedException {
        return tapRow(host.top().getWindow().getDecorView(), text);
    }

    protected Activity tapRow(View root, String text) throws InterruptedException {
        for (AdapterView<?> list : lists(root)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (Host.texts(row).contains(text)) {
                    int pos = list.getFirstVisiblePosition() + i;
                    list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                    return host.run(1500);
                }
            }
        }
        throw new AssertionError("no row with " + text + " in\n" + Host.texts(root));
    }

    /** Taps a row of the list (by id) in the popup window shown last. */
    protected Activity tapPopupRow(int listId, String text) throws InterruptedException {
        PopupWindow popup = shadowOf((Application) app).getLatestPopupWindow();
        return tapRow(popup.getContentView().findViewById(listId), text);
    }

    /** The dialog shown last, and a tap on one of its views. */
    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected Activity tapInDialog(int id) throws InterruptedException {
        dialog().findViewById(id).performClick();
        return host.run(1500);
    }

    protected static String texts(Dialog d) {
        return Host.texts(d.getWindow().getDecorView());
    }

    /** A finger put down and lifted on a view (a tap as the touch system delivers it to the list or window that holds it). */
    protected Activity touch(View v) throws InterruptedException {
        View target = v.getParent() instanceof AdapterView ? (View) v.getParent() : v.getRootView();
        float[] at = offset(v, target);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return host.run(1500);
    }

    /** A finger put on a list's last shown row, dragged up and lifted, as when scrolling to its end. */
    protected Activity swipeUp(ViewGroup list) throws InterruptedException {
        View last = list.getChildAt(list.getChildCount() - 1);
        float x = list.getWidth() / 2f, y0 = (last.getTop() + last.getBottom()) / 2f, y1 = y0 - list.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y1, 0));
        return host.run(1500);
    }

    /** Where v sits inside ancestor, in the ancestor's own coordinates. */
    private static float[] offset(View v, View ancestor) {
        float x = 0, y = 0;
        while (v != ancestor) {
            x += v.getLeft() - ((View) v.getParent()).getScrollX();
            y += v.getTop() - ((View) v.getParent()).getScrollY();
            v = (View) v.getParent();
        }
        return new float[] {x, y};
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static List<AdapterView<?>> lists(View v) {
        List<AdapterView<?>> out = new ArrayList<>();
        if (v == null || v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof AdapterView) out.add((AdapterView<?>) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(lists(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
