/*
 * Walks the OLD start as a user does, from the intro pages and splash through login to the main
 * screen. It checks the main screen's title city, tabs, message bell, rating prompt, update offer
 * and home carousel. Tests drive the screens through the OldAppTest helpers, so services and
 * started screens follow along. Results are read from views, Settings, the Robolectric shadows and
 * the stub server's store.
 */
package com.quasanix.screenlock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quasanix.screenlock.home.EarnCoinActivity3;
import com.quasanix.screenlock.home.MainHomeFragment;
import com.quasanix.screenlock.more.MainMoreFragment;
import com.quasanix.screenlock.notice.NoticePushActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;
import server.StubServer;

/** The OLD version's start: intro pages, splash, login screen, the four tabs and what the main screen offers around them. */
public class OldStartJobsTest extends OldAppTest {

    /**
     * Undoes what single tests set up: the city property read at start, and a Download directory
     * in the working directory, which delete removes only when it is empty.
     */
    @After
    public void clearLocation() {
        System.clearProperty("location.city");
        new File("Download").delete();
    }

    private TextView titleCity() {
        // The title's city is the TextView with android.R.id.icon in the action bar's custom view.
        return (TextView) host.top().getActionBar().getCustomView().findViewById(android.R.id.icon);
    }

    private Object content() {
        return ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private Activity clickItem(ListView list, String text) throws InterruptedException {
        // Finds the item equal to text, so the adapter's items must be the strings themselves, and
        // clicks it with a freshly built row view; a text that isn't there fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return run(1000);
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    @Test
    public void firstStartShowsIntroSplashAndLoginThenTheFourTabs() throws Exception {
        // Set before the first start, so the title shows this city after login.
        System.setProperty("location.city", "广州市");
        assertTrue(startOld() instanceof GuiderActivity);
        assertTrue(passIntro() instanceof WelcomeActivity);
        // The splash holds about 3.5 s of app time before the login screen appears.
        assertTrue(run(3500) instanceof EnterActivity);
        assertTrue("splash picture saved", new File(app.getFilesDir(), "mq_adv_pic.jpg").length() > 0);

        type(R.id.et_login_tel, "13800000001");
        type(R.id.et_login_password, "123456");
        assertTrue(click(host.top().findViewById(R.id.btn_login)) instanceof MainActivity);
        assertEquals("广州市", titleCity().getText().toString());
        assertTrue(content() instanceof MainHomeFragment);
        assertTrue(ShadowToast.showedToast("已经是最新版"));

        tab(R.id.main_tab_more);
        assertTrue(content() instanceof MainMoreFragment);
        assertTrue(screenText().contains("锁屏设置"));
    }

    @Test
    public void laterStartsSkipIntroAndLoginAndTheThirdAsksForARating() throws Exception {
        oldLogin("13800000001");
        // With a stored login, the intro pages and login screen are skipped and the splash leads
        // straight to the main screen; this is the second start, since oldLogin made the first.
        assertTrue(startOld() instanceof WelcomeActivity);
        assertTrue(run(3500) instanceof MainActivity);
        startOld();
        // On this third start the main screen shows the rating dialog.
        assertTrue(run(3500) instanceof MainActivity);

        Dialog market = ShadowDialog.getLatestDialog();
        assertTrue(market instanceof MarketDialog && market.isShowing());
        market.findViewById(R.id.tv_positive).performClick();
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(host.top()).peekNextStartedActivity().getDataString());
        assertFalse(market.isShowing());
        assertFalse(new Settings(app).getMarket());
    }

    @Test
    public void twoBackPressesInARowExit() throws Exception {
        oldLogin("13800000001");
        // pressBack runs only 300 ms of app time, so the second press comes within that span of
        // the first and closes the screen.
        Activity main = pressBack();
        assertEquals("再按一次退出", toast());
        assertFalse(main.isFinishing());
        pressBack();
        assertTrue(main.isFinishing());
    }

    @Test
    public void cityPickedFromTheListShowsInTheTitle() throws Exception {
        oldLogin("13800000001");
        assertEquals("汕头市", titleCity().getText().toString());
        assertTrue(click(titleCity()) instanceof UserCitySelectActivity);
        ListView list = (ListView) host.top().findViewById(R.id.list);
        // The full list has 1 + 3 items; typing 深 filters it down to the single match, which the
        // click below picks.
        assertEquals(1 + 3, list.getAdapter().getCount());
        type(R.id.search_content, "深");
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(clickItem(list, "深圳市") instanceof MainActivity);
        assertEquals("深圳市", titleCity().getText().toString());
        assertEquals("深圳市", new Settings(app).getUserInfo("userCity"));
    }

    @Test
    public void cityListIsServedFromTheCacheWithinTheHour() throws Exception {
        oldLogin("13800000001");
        // The first open fills the cache from the server; with the server stopped, the second open
        // can only show the same four items from that cache.
        click(titleCity());
        back();
        server.stop();
        assertTrue(click(titleCity()) instanceof UserCitySelectActivity);
        ListView list = (ListView) host.top().findViewById(R.id.list);
        assertEquals(1 + 3, list.getAdapter().getCount());
    }

    @Test
    public void messageBellLightsOnAPushAndOpensTheMessages() throws Exception {
        oldLogin("13800000001");
        View bell = host.top().getActionBar().getCustomView().findViewById(android.R.id.button1);
        assertFalse(((Checkable) bell).isChecked());
        // The push action's broadcast turns the bell on once the run lets it be delivered.
        app.sendBroadcast(new Intent(MainActivityPushIconImpl.ACTION));
        run(200);
        assertTrue(((Checkable) bell).isChecked());
        assertTrue(click(bell) instanceof NoticePushActivity);
    }

    @Test
    public void newerVersionIsOfferedAndDownloadedIntoTheDownloadFolder() throws Exception {
        server.stop();
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        seed.getJSONObject("version").fluentPut("versionCode", 2).put("updateMsg", "修复了一些问题");
        server = new StubServer(new Store(seed));
        System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
        System.setProperty("https.proxyPort", String.valueOf(server.connectPort()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        oldLogin("13800000001");
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("修复了一些问题", ((TextView) offer.findViewById(R.id.updateMsg)).getText().toString());
        offer.findViewById(R.id.btn_exchange_yes).performClick();
        // The app saves the download's id in Settings, and the shadow DownloadManager returns the
        // request queued under that id for its URI and destination.
        long id = new Settings(app).getDownloadAppId();
        DownloadManager dm = (DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertEquals("http://api.app-server.example/download/app.apk", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/ScreenLock.apk"));
    }

    @Test
    public void homeCarouselShowsTheAdAndATapOpensItsPageAndCountsTheClick() throws Exception {
        oldLogin("13800000001");
        View gallery = host.top().findViewById(R.id.gallery).findViewById(R.id.content);
        assertNotNull(((android.widget.ImageView) gallery.findViewById(R.id.iv2)).getDrawable());
        long t = android.os.SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 80 ms apart make a tap on the carousel page, which
        // opens the ad's page.
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 50, 50, 0));
        assertTrue(run(1500) instanceof EarnCoinActivity3);
        // String.valueOf matches the userid whether the store holds it as a number or as a string;
        // exactly one click must be recorded.
        assertEquals(1, server.store.all("adClicks", c -> "1".equals(String.valueOf(c.get("userid")))).size());
    }
}
