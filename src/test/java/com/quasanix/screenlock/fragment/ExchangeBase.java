package com.quasanix.screenlock.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.quasanix.screenlock.AppTest;
import com.quasanix.screenlock.Host;
import com.quasanix.screenlock.R;

import org.robolectric.shadows.ShadowDialog;

/** What the tests of the 趣换 tab and the screens it opens do as a user: open the tab, tap a text, a list row, a dialog button. */
public abstract class ExchangeBase extends AppTest {

    /** Logs in as user 1 from the launcher and switches to the 趣换 tab. */
    protected Activity openExchangeTab() throws InterruptedException {
        loginAs("13800000001");
        host.run(2000);
        return openTab();
    }

    /** Switches the main screen on top to the 趣换 tab. */
    protected Activity openTab() throws InterruptedException {
        // What tapping the tab does: Robolectric's TabHost shadow shows the indicators without their click listeners.
        TabHost tabs = (TabHost) host.top().findViewById(android.R.id.tabhost);
        assertEquals("趣换", ((TextView) tabs.getChildAt(tabs.getChildCount() - 3)).getText().toString());
        tabs.setCurrentTab(1);
        return host.run(1500);
    }

    /** The first shown view of the top screen whose text is exactly the given one. */
    protected View findText(String text) {
        View v = findText(host.top().getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no \"" + text + "\" on " + host.top().getClass().getSimpleName() + ":\n" + screenText());
        return v;
    }

    protected static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = findText(((ViewGroup) view).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Taps the view showing the text that reacts to a tap (the last one: tab indicators come after the content), else the nearest clickable view holding the text. */
    protected Activity tapText(String text) throws InterruptedException {
        View v = lastTappable(host.top().getWindow().getDecorView(), text);
        if (v == null) {
            v = findText(text);
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        }
        v.performClick();
        return host.run(1500);
    }

    private static View lastTappable(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        View found = null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View f = lastTappable(((ViewGroup) view).getChildAt(i), text);
                if (f != null) found = f;
            }
        }
        if (found == null && view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.hasOnClickListeners()) found = view;
        return found;
    }

    /** Taps row position (as the list counts it, headers included) of a list on the top screen. */
    protected Activity tapRow(int listId, int position) throws InterruptedException {
        return tapRow((AdapterView<?>) host.top().findViewById(listId), position);
    }

    protected Activity tapRow(AdapterView<?> list, int position) throws InterruptedException {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return host.run(1500);
    }

    /** The texts of every row of a list's own adapter (headers left out), as the user sees them scrolling down. */
    protected static String rowsText(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; a != null && i < a.getCount(); i++) texts(a.getView(i, null, list), sb);
        return sb.toString();
    }

    /** Like Host.texts, and the rows of lists inside the view that are not laid out yet (replies under a comment). */
    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof AdapterView && ((AdapterView<?>) view).getChildCount() == 0 && ((AdapterView<?>) view).getAdapter() != null) {
            sb.append(rowsText((AdapterView<?>) view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    protected String rowsText(int listId) {
        return rowsText((AdapterView<?>) host.top().findViewById(listId));
    }

    /** The popup window on screen (filters). */
    protected static PopupWindow popup() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps a row of a list shown in the popup window. */
    protected Activity tapPopupRow(int listId, int position) throws InterruptedException {
        return tapRow((AdapterView<?>) popup().getContentView().findViewById(listId), position);
    }

    /** The dialog on screen. */
    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogText() {
        return Host.texts(dialog().getWindow().getDecorView());
    }

    /** Taps a button of the dialog on screen (R.id.tv_positive, ...). */
    protected Activity tapDialog(int id) throws InterruptedException {
        dialog().findViewById(id).performClick();
        return host.run(1500);
    }

    /** Pulls a list down from its top and lets go, as a user refreshes it. */
    protected Activity pullToRefresh(int listId) throws InterruptedException {
        View list = host.top().findViewById(listId);
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 900; y += 50) list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        return host.run(1500);
    }

    /** Taps the list's "load more" footer. */
    protected Activity loadMore(AdapterView<?> list) throws InterruptedException {
        Adapter a = list.getAdapter();
        a.getView(a.getCount() - 1, null, list).performClick();
        return host.run(1500);
    }

    /** Swipes the picture pager (AdViewPager) to a page (0 = first picture) and taps it. */
    protected Activity tapPicture(int pagerId, int page) throws InterruptedException {
        ViewPager pager = (ViewPager) ((ViewGroup) host.top().findViewById(pagerId)).getChildAt(0);
        pager.setCurrentItem(pager.getAdapter().getCount() > 1 ? page + 1 : page, false);
        host.run(200);
        pager.performClick();
        return host.run(1500);
    }

    /** The list of the top screen's fragment of this class (pages of a pager or tabs share list ids). */
    protected AdapterView<?> listOf(Class<? extends Fragment> page) {
        for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return (AdapterView<?>) f.getView().findViewById(R.id.xListView);
        }
        throw new AssertionError("no " + page.getSimpleName() + " on " + host.top());
    }

    /** Types a keyword into a search box and presses the keyboard's search key. */
    protected Activity search(int editId, String keyword) throws InterruptedException {
        TextView box = (TextView) host.top().findViewById(editId);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return host.run(1500);
    }

    /** The list position (headers counted) of the first row showing the text. */
    protected static int positionOf(AdapterView<?> list, String text) {
        Adapter a = list.getAdapter();
        int headers = 0;
        if (a instanceof HeaderViewListAdapter) {
            headers = ((HeaderViewListAdapter) a).getHeadersCount();
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        for (int i = 0; i < a.getCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(a.getView(i, null, list), sb);
            if (sb.toString().contains(text)) return headers + i;
        }
        throw new AssertionError("no row with " + text + " in\n" + rowsText(list));
    }

    protected static final int POSITIVE = R.id.tv_positive;
}
