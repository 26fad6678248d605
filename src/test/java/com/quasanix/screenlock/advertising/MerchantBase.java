package com.quasanix.screenlock.advertising;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.quasanix.screenlock.AppTest;
import com.quasanix.screenlock.Host;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.me.business.BusinessHomeActivity;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;

/** Base of the merchant screens' tests: a logged-in user on the merchant centre, action-bar taps, list taps and picture results. */
public abstract class MerchantBase extends AppTest {

    /** The me tab asks for the user's merchant state over https: point https at the stand-in too. */
    @Before
    public void httpsProxy() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.connectPort()));
    }

    /** Logs in, then opens the merchant centre as the me tab's merchant row does (a plain intent). */
    protected Activity merchantHome(String phone) throws InterruptedException {
        login(phone);
        return start(BusinessHomeActivity.class, new Intent());
    }

    /** Logs in as the launcher does and waits for the main screen it opens. */
    protected void login(String phone) throws InterruptedException {
        loginAs(phone);
        for (int i = 0; i < 40 && !(top() instanceof com.quasanix.screenlock.activity.MainActivity); i++) host.run(100);
    }

    /** Taps the action bar's R.id.yes / R.id.control of the top screen. */
    protected Activity tapBar(int id) throws InterruptedException {
        host.top().getActionBar().getCustomView().findViewById(id).performClick();
        return host.run(1500);
    }

    /** Taps the row of a list whose texts contain the given text. */
    protected Activity tapRow(int listId, String text) throws InterruptedException {
        AdapterView<?> list = (AdapterView<?>) host.top().findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Host.texts(row).contains(text)) {
                int pos = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                return host.run(1500);
            }
        }
        throw new AssertionError("no row with " + text + " in " + Host.texts(list));
    }

    /** The camera returns a w x h picture to the screen that asked for it. */
    protected Activity camera(int w, int h) throws InterruptedException {
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
        shadowOf(host.top()).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, data);
        return host.run(1000);
    }

    /** The gallery returns a w x h picture to the screen that asked for it. */
    protected Activity gallery(int w, int h) throws InterruptedException {
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
        shadowOf(host.top()).receiveResult(new Intent(Intent.ACTION_PICK).setType("image/*"), Activity.RESULT_OK, data);
        return host.run(1000);
    }

    protected String setting(String key) {
        return new Settings(app).getUserInfo(key);
    }

    protected JSONObject row(String list, String key, Object value) {
        return server.store.find(list, key, value);
    }

    protected Activity top() {
        return host.top();
    }

    protected String text(int id) {
        return ((android.widget.TextView) top().findViewById(id)).getText().toString();
    }

    /** Taps a button of the dialog on top (the confirm dialogs the screens build themselves). */
    protected Activity tapDialog(int id) throws InterruptedException {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id).performClick();
        return host.run(1500);
    }

    /** Taps the cell of the top screen's R.id.recycler grid that shows the text. */
    protected Activity tapGrid(String text) throws InterruptedException {
        android.view.ViewGroup grid = (android.view.ViewGroup) top().findViewById(R.id.recycler);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Host.texts(grid.getChildAt(i)).contains(text)) {
                grid.getChildAt(i).performClick();
                return host.run(1500);
            }
        }
        throw new AssertionError("no cell " + text + " in " + Host.texts(grid));
    }

    /** Fills the store registration form's required fields: name, industry, city (汕头市), phone and address. */
    protected void fillRegistration(String name, String industry, String tel, String address) throws InterruptedException {
        type(R.id.et_name, name);
        tap(R.id.tv_trade);
        tapGrid(industry);
        tap(R.id.tv_addr);
        tapRow(R.id.list, "汕头市");
        type(R.id.et_tel, tel);
        type(R.id.et_addr, address);
    }
}
