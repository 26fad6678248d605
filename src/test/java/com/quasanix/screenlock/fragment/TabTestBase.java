package com.quasanix.screenlock.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONObject;
import com.quasanix.screenlock.AppTest;
import com.quasanix.screenlock.Host;
import com.quasanix.screenlock.activity.MainActivity;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Helpers for the tests of the main screen's tabs and the screens they open. */
public abstract class TabTestBase extends AppTest {

    /** Logs in as the user, waits for the main screen and opens its tab with this title. */
    protected Activity openTab(String phone, String title) throws InterruptedException {
        loginAs(phone);
        for (int i = 0; i < 20 && !(host.top() instanceof MainActivity); i++) host.run(500);
        return tapTab(title);
    }

    /**
     * Opens a tab of the main screen. Robolectric's TabHost stand-in keeps the indicators out of the TabWidget (so they
     * take no taps): the tab is chosen by its tag, the title, as the TabWidget's tap listener does by index.
     */
    protected Activity tapTab(String title) throws InterruptedException {
        ((TabHost) host.top().findViewById(android.R.id.tabhost)).setCurrentTabByTag(title);
        return host.run(2000);
    }

    protected static void assertOn(Class<? extends Activity> screen, Activity top) {
        if (!screen.isInstance(top)) throw new AssertionError("expected " + screen.getSimpleName() + " on top, was " + top);
    }

    /** The dialog on top that holds the view id (dialogs are windows of their own). */
    protected Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.findViewById(id) != null) return d;
        }
        throw new AssertionError("no dialog showing view " + id);
    }

    protected Activity tapInDialog(int id) throws InterruptedException {
        dialogWith(id).findViewById(id).performClick();
        return host.run(1500);
    }

    protected String dialogText(int id) {
        return Host.texts(dialogWith(id).getWindow().getDecorView());
    }

    /** Taps row `position` of a list on the top screen (list headers count as rows, as for the user). */
    protected Activity tapRow(int listId, int position) throws InterruptedException {
        AdapterView<?> list = (AdapterView<?>) host.top().findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        return host.run(1500);
    }

    /** Taps a view inside a shown row of a list, the first row that has it with this text in the row. */
    protected Activity tapInRow(View list, String rowText, int id) throws InterruptedException {
        ViewGroup g = (ViewGroup) list;
        for (int i = 0; i < g.getChildCount(); i++) {
            View row = g.getChildAt(i);
            View target = row.findViewById(id);
            if (target != null && target.getVisibility() == View.VISIBLE && Host.texts(row).contains(rowText)) {
                target.performClick();
                return host.run(1500);
            }
        }
        throw new AssertionError("no row with " + rowText);
    }

    /** Calls an endpoint of the server stand-in, as another phone or an earlier job would. */
    protected JSONObject call(String path, Object... keysAndValues) {
        JSONObject q = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) q.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return server.call(path, q);
    }

    protected JSONObject user(int id) {
        return server.store.find("users", "id", id);
    }
}
