/*
 * Drives the app's account screens end to end under Robolectric against a local test server, and
 * checks both the screens and the server's store for login, guest login, stored login,
 * registration, password reset, profile edits, logout and the update check. Each test starts from
 * the launcher or from loginAs, then taps and types through the screens with helpers inherited
 * from AppTest. It advances app time with host.run so that requests, toasts and screen changes can
 * finish. The private helpers below wrap the recurring waits, polling in 500 ms steps up to 20
 * times for a screen, a toast or a dialog. Replacing host acts as a restart that keeps the
 * Settings stored for app, and serverVersion swaps the server and points the proxy properties at
 * its new ports.
 */
package com.quasanix.screenlock.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quasanix.screenlock.AppTest;
import com.quasanix.screenlock.Host;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.util.Settings;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;
import server.StubServer;

/** The NEW account jobs: login, guest login, stored login, register, forgot password, profile, update check. */
public class AccountJobsTest extends AppTest {

    /**
     * Fixed bytes that answerExternal writes as the camera or crop app's output file; the upload
     * tests then require the server to serve exactly these bytes at the new picture URL.
     */
    private static final byte[] PHOTO = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};

    // ---- helpers

    /** The login screen, as the launcher shows it once the first-run guide is closed. */
    private void loginScreen() throws InterruptedException {
        launch();
        // launch leaves the first-run guide on top, and back closes it so the login screen is on
        // top.
        back();
    }

    /** Logs in on the login screen; returns the toast it brings (登录成功 or why not), with the next screen on top. */
    private String login(String phone, String pwd) throws InterruptedException {
        type(R.id.et_account_number, phone);
        type(R.id.et_password, pwd);
        String toast = tapForToast(R.id.tv_login);
        // After the toast arrives, a further 500 ms of app time lets a successful login open the
        // next screen before the caller checks host.top().
        host.run(500);
        return toast;
    }

    /**
     * The 我的 tab of the main screen. Robolectric's TabHost keeps the indicators out of the TabWidget, so the tab is
     * chosen by its tag, the title, as the TabWidget's tap listener does by index.
     */
    private void myTab() throws InterruptedException {
        waitFor(MainActivity.class);
        ((TabHost) host.top().findViewById(android.R.id.tabhost)).setCurrentTabByTag("我的");
        // One second of app time lets the tab's content load before its views are looked up.
        host.run(1000);
    }

    /** Lets the app run (up to 10 s of its time) until the screen is on top. */
    private Activity waitFor(Class<? extends Activity> screen) throws InterruptedException {
        // At most 20 rounds of 500 ms, so 10 s of app time; if the screen never comes, the loop
        // ends and returns whatever is on top, which leaves the caller's instanceof check to fail.
        for (int i = 0; i < 20 && !screen.isInstance(host.top()); i++) host.run(500);
        return host.top();
    }

    /** Taps a view and lets the app run (up to 10 s of its time) until a toast shows; returns its text. */
    private String tapForToast(int id) throws InterruptedException {
        // Counting toasts before the tap, rather than reading the latest text, tells a new toast
        // from one left by an earlier step; if none comes within 20 rounds, whatever toast()
        // reports is returned, possibly an older text.
        int shown = ShadowToast.shownToastCount();
        tap(id);
        for (int i = 0; i < 20 && ShadowToast.shownToastCount() == shown; i++) host.run(500);
        return toast();
    }

    /** The dialog on top that holds the view id (dialogs are windows of their own); waits up to 10 s of app time for it. */
    private Dialog dialogWith(int id) throws InterruptedException {
        // The update part runs host.run(500) after each failed scan, so there are 20 scans 500 ms
        // apart and the AssertionError comes after about 10 s of app time.
        for (int wait = 0; wait < 20; wait++, host.run(500)) {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Scans from the newest dialog to the oldest and skips dismissed ones, so the latest
            // showing dialog wins when an older one holds the same view id.
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
            }
        }
        throw new AssertionError("no dialog shows view " + id);
    }

    /** The 我的 tab, then its list row. */
    private Activity myTabRow(int row) throws InterruptedException {
        myTab();
        ListView list = (ListView) host.top().findViewById(R.id.lv_my_list_button);
        // getChildAt counts laid-out children, so row matches the adapter position only while the
        // list shows its first row at the top.
        list.performItemClick(list.getChildAt(row), row, row);
        return host.run(1000);
    }

    private Activity tapInDialog(int id) throws InterruptedException {
        dialogWith(id).findViewById(id).performClick();
        // 1.5 s of app time lets the action behind the dialog button, such as logout, finish and
        // open its screen; the screen then on top is returned.
        return host.run(1500);
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    private JSONObject user(String phone) {
        // The register refusal test asserts null here for a phone that was never registered.
        return server.store.find("users", "mobile", phone);
    }

    private String smsCode(String phone) {
        // Reads the code the server stored for the phone, so a test can type the code sent by SMS;
        // it has to be called after a code was requested for that phone.
        return server.store.find("smsCodes", "phone", phone).getString("code");
    }

    /** An image as the server serves it at its URL. */
    private static byte[] served(String url) throws Exception {
        // Reads the whole response body so the tests can compare it byte for byte with PHOTO.
        return Store.readAll(new URL(url).openStream());
    }

    private Settings settings() {
        return new Settings(app);
    }

    /** Sets the date of the date dialog on top and presses its 完成 button. */
    private void pickDate(int year, int month, int day) throws InterruptedException {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 6 is passed as 5 and the dialog shows June.
        picker.updateDate(year, month - 1, day);
        // The toast count is taken before pressing 完成 so the loop can wait for the server's
        // answer; the loop only waits while the account screen is on top, since during
        // registration the date is kept on the screen and no toast follows.
        int shown = ShadowToast.shownToastCount();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(1000);
        // a date sent to the server is answered by a toast
        for (int i = 0; i < 20 && host.top() instanceof MyAccountActivity && ShadowToast.shownToastCount() == shown; i++) host.run(500);
    }

    /** Answers the external app (camera, album, crop) the screen started last; a file output is written as that app would. */
    private Intent answerExternal(Activity screen, Intent data) throws Exception {
        // Takes the screen's latest startActivityForResult request; two calls in a row answer two
        // requests in turn, such as the camera and then the crop it leads to.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // When the request names an EXTRA_OUTPUT file, PHOTO is written there as the external app
        // would; an album request carries none, so data supplies the picked image's content uri
        // instead.
        if (out != null) Files.write(new File(out.getPath()).toPath(), PHOTO);
        // Delivers RESULT_OK with data to the screen's onActivityResult, which may start the next
        // step, such as the crop request after the camera.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, data);
        return request;
    }

    // ---- 1. login

    @Test
    public void loginWithPhoneAndPasswordEntersMain() throws Exception {
        loginScreen();
        login("13800000001", "123456");
        assertTrue(host.top() instanceof MainActivity);
        // The seeded user with this phone has uid 1, and its nickname is copied into the local
        // user info.
        assertEquals("1", settings().getUid());
        assertEquals("小明", settings().getUserInfo("nickname"));
    }

    @Test
    public void loginRefusesWrongPasswordUnknownPhoneLockedUserAndEmptyPassword() throws Exception {
        loginScreen();
        // Each refusal leaves the login screen on top, so the next call types into the same
        // fields.
        assertEquals("密码错误", login("13800000001", "654321"));
        assertEquals("手机号不存在", login("13900000000", "123456"));
        assertEquals("当前用户已被锁定", login("13800000003", "123456"));
        assertEquals("密码不能为空", login("13800000001", ""));
        assertTrue(host.top() instanceof LoginActivity);
        // None of the refused attempts may store a uid.
        assertNull(settings().getUid());
    }

    // ---- 2. guest login

    @Test
    public void guestLoginFindsOrMakesTheDeviceUser() throws Exception {
        // Counted before any guest login, so the final check proves that two guest logins from the
        // same device add exactly one user.
        int users = server.store.list("users").size();
        loginScreen();
        tapForToast(R.id.tv_goago);
        waitFor(MainActivity.class);
        assertTrue(host.top() instanceof MainActivity);
        JSONObject guest = server.store.find("users", "id", settings().getUid());
        assertFalse(guest.getString("macId").isEmpty());
        assertEquals("小游", settings().getUserInfo("nickname"));
        // logged out, the same device again: the same user, no new one
        String uid = settings().getUid();
        // Row 0 of the 我的 list opens the account screen, which holds the logout button.
        myTabRow(0);
        tap(R.id.tv_logout);
        tapInDialog(R.id.tv_positive);
        waitFor(LoginActivity.class);
        tapForToast(R.id.tv_goago);
        waitFor(MainActivity.class);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(uid, settings().getUid());
        assertEquals(users + 1, server.store.list("users").size());
    }

    // ---- 3. stored login

    @Test
    public void storedLoginSurvivesARestartAndGoesStraightToMain() throws Exception {
        loginAs("13800000001");
        // A fresh Host acts as a restart: the screens go while the Settings stored for app remain,
        // so launch finds the stored login and skips the login screen.
        host = new Host();
        launch();
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("1", settings().getUid());
    }

    @Test
    public void storedLoginFromSignInNotificationOpensSignInAboveMain() throws Exception {
        loginAs("13800000001");
        host = new Host();
        // The "from" extra picks the screen opened above main after the stored login: 1 leads to
        // sign-in and 2 to the message centre, in each case with MainActivity below so that back
        // returns there.
        host.launch(new Intent(app, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("from", 1));
        // 4 s of app time covers the stored login and both screen starts.
        assertTrue(host.run(4000) instanceof SignInActivity);
        assertTrue(back() instanceof MainActivity);
    }

    @Test
    public void storedLoginFromMessageNotificationOpensMessageCentreAboveMain() throws Exception {
        loginAs("13800000001");
        host = new Host();
        host.launch(new Intent(app, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("from", 2));
        assertTrue(host.run(4000) instanceof MessageCentreActivity);
        assertTrue(back() instanceof MainActivity);
    }

    // ---- 4. register

    /** Register steps 1 to 3: phone, SMS code, password and clause. */
    private void registerUpToPassword(String phone, String pwd) throws InterruptedException {
        // Leaves step 3 filled but not submitted, so a caller can either register there or go on
        // with tv_next to the profile steps.
        loginScreen();
        tap(R.id.tv_register);
        type(R.id.et_account_number, phone);
        tap(R.id.tv_get_verification_code);
        waitFor(RegisterSecondActivity.class);
        type(R.id.et_verification_code, smsCode(phone));
        tap(R.id.tv_next);
        type(R.id.et_password, pwd);
        type(R.id.et_again_password, pwd);
    }

    @Test
    public void registerWithSmsCodeAndPasswordThenLogIn() throws Exception {
        loginScreen();
        tap(R.id.tv_register);
        type(R.id.et_account_number, "13912345678");
        tap(R.id.tv_get_verification_code);
        assertTrue(waitFor(RegisterSecondActivity.class) instanceof RegisterSecondActivity);
        host.run(2000);
        // After 2 s the resend countdown on step 2 must read 4, one digit and s, which shows that
        // the countdown started when the code was sent.
        assertTrue(text(R.id.tv_get_verification_code).matches("4\\ds"));
        type(R.id.et_verification_code, smsCode("13912345678"));
        tap(R.id.tv_next);
        type(R.id.et_password, "abc123");
        type(R.id.et_again_password, "abc123");
        assertEquals("注册成功", tapForToast(R.id.tv_register));
        assertTrue(waitFor(LoginActivity.class) instanceof LoginActivity);
        login("13912345678", "abc123");
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void registerWithProfileThroughStepsFourAndFive() throws Exception {
        registerUpToPassword("13912345679", "abc123");
        tap(R.id.tv_next);
        // 100001 is the seeded user 1's own invite code; registration stores it as the new user's
        // sirCode.
        type(R.id.et_invitation_code, "100001");
        Activity fifth = tap(R.id.tv_next);
        assertTrue(fifth instanceof RegisterFifthActivity);
        tap(R.id.iv_photo);
        dialogWith(R.id.tv_album).findViewById(R.id.tv_album).performClick();
        // The album pick is answered with a content uri; the crop request that follows is answered
        // with no data, and its output file gets PHOTO, which the server must then serve at
        // headPortrait.
        answerExternal(fifth, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        answerExternal(fifth, null);
        type(R.id.et_user_name, "阿新");
        tap(R.id.rb_woman);
        tap(R.id.tv_user_birthday);
        pickDate(1992, 6, 9);
        assertEquals("注册成功", tapForToast(R.id.tv_finish));
        JSONObject u = user("13912345679");
        assertEquals("阿新", u.getString("nickname"));
        assertEquals("女", u.getString("sex"));
        // Registration sends the birthday as year-month-day without zero padding, unlike the 年月日
        // form the account screen uses.
        assertEquals("1992-6-9", u.getString("birthday"));
        assertEquals("100001", u.getString("sirCode"));
        String pic = u.getString("headPortrait");
        assertArrayEquals(PHOTO, served(pic));
    }

    @Test
    public void registerRefusesTakenPhoneWrongCodeAndUnagreedClause() throws Exception {
        loginScreen();
        tap(R.id.tv_register);
        type(R.id.et_account_number, "13800000001");
        // The taken phone is refused before any code is sent, so the first screen stays and the
        // same field takes the next phone.
        assertEquals("号码已经注册过了", tapForToast(R.id.tv_get_verification_code));
        type(R.id.et_account_number, "13912345670");
        tap(R.id.tv_get_verification_code);
        waitFor(RegisterSecondActivity.class);
        // Picks a code that differs from the stored one, whatever the stored one is.
        type(R.id.et_verification_code, "000000".equals(smsCode("13912345670")) ? "111111" : "000000");
        tap(R.id.tv_next);
        assertEquals("验证码错误", toast());
        type(R.id.et_verification_code, smsCode("13912345670"));
        tap(R.id.tv_next);
        type(R.id.et_password, "abc123");
        type(R.id.et_again_password, "abc124");
        tap(R.id.tv_register);
        assertEquals("两次输入密码不一致", toast());
        type(R.id.et_again_password, "abc123");
        // Tapping the clause box leaves it unchecked, so registration is refused even though both
        // passwords now match.
        tap(R.id.cb_agree_clause);
        tap(R.id.tv_register);
        assertEquals("请先查看并同意条款", toast());
        // None of the refusals may create the user.
        assertNull(user("13912345670"));
    }

    // ---- 5. forgot password

    @Test
    public void forgotPasswordSetsANewOneAndTheOldOneFails() throws Exception {
        loginScreen();
        tap(R.id.tv_forget_password);
        type(R.id.et_account_number, "13800000002");
        // Here the code is requested on the same screen that then takes the code and the new
        // password.
        assertEquals("验证码已发送，请耐心等待", tapForToast(R.id.tv_get_verification_code));
        type(R.id.et_verification_code, smsCode("13800000002"));
        type(R.id.et_password, "654321");
        assertEquals("修改成功", tapForToast(R.id.tv_modification));
        assertTrue(host.top() instanceof LoginActivity);
        // The old password must fail before the new one is tried.
        assertEquals("密码错误", login("13800000002", "123456"));
        login("13800000002", "654321");
        assertTrue(host.top() instanceof MainActivity);
    }

    // ---- 6. profile

    private Activity myAccount(String phone) throws InterruptedException {
        loginAs(phone);
        Activity account = myTabRow(0);
        assertTrue(account instanceof MyAccountActivity);
        return account;
    }

    @Test
    public void profileShowsStoredFieldsAndChangesNicknameSexAddressBirthday() throws Exception {
        myAccount("13800000001");
        assertTrue(screenText().contains("小明\n"));
        assertEquals("男", text(R.id.tv_sex));
        // The account screen shows birthdays in 年月日 form and stores them in that form too, as the
        // store check at the end requires.
        assertEquals("1990年5月1日", text(R.id.tv_birthday));
        assertEquals("13800000001", text(R.id.tv_phone));
        tap(R.id.tv_name);
        type(R.id.et_name, "大明");
        tapForToast(R.id.tv_ok);
        tap(R.id.tv_sex_title);
        tap(R.id.rb_other);
        tapForToast(R.id.tv_ok);
        tap(R.id.tv_address_title);
        type(R.id.et_address, "广州市天河区1号");
        tapForToast(R.id.tv_ok);
        host.run(500);
        tap(R.id.tv_birthday_title);
        pickDate(1991, 2, 3);
        assertTrue(host.top() instanceof MyAccountActivity);
        assertEquals("大明", text(R.id.tv_name));
        assertEquals("其他", text(R.id.tv_sex));
        assertEquals("1991年2月3日", text(R.id.tv_birthday));
        JSONObject u = user("13800000001");
        assertEquals("大明", u.getString("nickname"));
        assertEquals("其他", u.getString("sex"));
        assertEquals("广州市天河区1号", u.getString("address"));
        assertEquals("1991年2月3日", u.getString("birthday"));
    }

    @Test
    public void changePasswordChecksTheOldOne() throws Exception {
        myAccount("13800000001");
        tap(R.id.tv_password_title);
        type(R.id.et_old_password, "111111");
        type(R.id.et_new_password, "abcdef");
        type(R.id.et_again_new_password, "abcdef");
        assertEquals("密码错误", tapForToast(R.id.tv_ok));
        type(R.id.et_old_password, "123456");
        assertEquals("修改成功", tapForToast(R.id.tv_ok));
        assertTrue(host.top() instanceof MyAccountActivity);
        // The stored pwd is not the typed text; it must equal this fixed 32-character hex value.
        assertEquals("e80b5017098950fc58aad83c8c14978e", user("13800000001").getString("pwd"));
    }

    @Test
    public void avatarFromCameraIsCroppedAndUploaded() throws Exception {
        Activity account = myAccount("13800000001");
        tap(R.id.tv_photo);
        dialogWith(R.id.tv_camera).findViewById(R.id.tv_camera).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answerExternal(account, null).getAction());
        // Taken after the camera answer, which made the screen start the crop; the crop answer
        // leads to the upload, whose answer the loop waits for.
        int shown = ShadowToast.shownToastCount();
        assertEquals("com.android.camera.action.CROP", answerExternal(account, null).getAction());
        for (int i = 0; i < 20 && ShadowToast.shownToastCount() == shown; i++) host.run(500);
        assertEquals("修改成功", toast());
        String url = user("13800000001").getString("headPortrait");
        // The new picture URL must be kept both in the server's record and in the local user info
        // under headimgurl.
        assertEquals(url, settings().getUserInfo("headimgurl"));
        assertArrayEquals(PHOTO, served(url));
    }

    @Test
    public void guestBindsAPhoneBeforeSettingAPassword() throws Exception {
        loginScreen();
        tapForToast(R.id.tv_goago);
        waitFor(MainActivity.class);
        myTabRow(0);
        // A guest has no phone, so the phone row offers binding and the password row first asks
        // for a bound phone.
        assertEquals("去绑定", text(R.id.tv_phone));
        tap(R.id.tv_password_title);
        assertEquals("请先绑定您的手机", dialogText(R.id.tv_message));
        tapInDialog(R.id.tv_positive);
        tap(R.id.tv_phone_title);
        type(R.id.et_account_number, "13912340000");
        type(R.id.et_password, "abc123");
        // tapForToast waits for the code request to be answered, so smsCode then finds the stored
        // code.
        tapForToast(R.id.tv_get_verification_code);
        type(R.id.et_verification_code, smsCode("13912340000"));
        assertEquals("绑定成功", tapForToast(R.id.tv_ok));
        assertEquals("13912340000", text(R.id.tv_phone));
        // Once bound, the phone row stops being clickable.
        assertFalse(host.top().findViewById(R.id.tv_phone_title).isClickable());
        // The bound phone must belong to the guest's own user record, not to a new one.
        assertEquals(settings().getUid(), user("13912340000").getString("id"));
    }

    @Test
    public void inviterCodeIsFilledInOnce() throws Exception {
        myAccount("13800000001");
        // The inviter's balance is read first so that the reward can be checked as exactly one
        // more.
        double money = user("13800000004").getDoubleValue("money");
        tap(R.id.tv_invite_title);
        type(R.id.et_invite_code, "999999");
        // An unknown code is refused and leaves the dialog open for another code.
        assertEquals("邀请码不存在", tapForToast(R.id.tv_ok));
        type(R.id.et_invite_code, "100004");
        assertEquals("补填完成", tapForToast(R.id.tv_ok));
        assertTrue(host.top() instanceof MyAccountActivity);
        assertEquals("100004", text(R.id.tv_invite));
        assertFalse(host.top().findViewById(R.id.tv_invite_title).isClickable());
        // The user's own invite code stays 100001; only sirCode, the inviter's code, changes.
        assertEquals("100001", settings().getUserInfo("inviteCode"));
        assertEquals("100004", user("13800000001").getString("sirCode"));
        assertEquals(money + 1, user("13800000004").getDoubleValue("money"), 0.001);
    }

    @Test
    public void logoutClearsTheStoredUserAndShowsLogin() throws Exception {
        myAccount("13800000001");
        tap(R.id.tv_logout);
        assertTrue(tapInDialog(R.id.tv_positive) instanceof LoginActivity);
        // Logout must clear the stored uid, so after the restart below launch shows the login
        // screen.
        assertNull(settings().getUid());
        host = new Host();
        assertTrue(launch() instanceof LoginActivity);
    }

    // ---- 7. update check

    /** Restarts the server stand-in with a newer version (needUpdate 1: a major one) in its seed. */
    private void serverVersion(int code, int need) throws Exception {
        // A new Store is built from the seed file, so changes made to the old server's store do
        // not carry over; the new server's two ports then replace the proxy ports for http and
        // https.
        server.stop();
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        seed.getJSONObject("version").fluentPut("versionCode", code).fluentPut("needUpdate", need).put("updateMsg", "新版本说明");
        server = new StubServer(new Store(seed));
        System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
        System.setProperty("https.proxyPort", String.valueOf(server.connectPort()));
    }

    private String dialogText(int id) throws InterruptedException {
        return ((TextView) dialogWith(id).findViewById(id)).getText().toString();
    }

    @Test
    public void updateDialogAtMainStartDownloadsIntoTheDownloadFolder() throws Exception {
        serverVersion(2, 0);
        // The download needs mounted external storage, so its state is set before the update
        // dialog appears.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginAs("13800000001");
        assertTrue(waitFor(MainActivity.class) instanceof MainActivity);
        assertEquals("发现新版本", dialogText(R.id.tv_title));
        assertEquals("新版本说明", dialogText(R.id.tv_message));
        tapInDialog(R.id.tv_positive);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request id the app saved in Settings finds the queued DownloadManager request; its
        // destination must be the app's download folder string followed by ScreenLock.apk.
        Uri dest = shadowOf(shadowOf(dm).getRequest(settings().getDownloadAppId())).getDestination();
        assertTrue(dest.getPath(), dest.getPath().endsWith("/" + app.getString(R.string.download_path) + "/ScreenLock.apk"));
    }

    @Test
    public void declinedMajorUpdateClosesTheApp() throws Exception {
        // needUpdate 1 titles the dialog 重大更新, and declining it must finish both the main screen
        // and the screen on top.
        serverVersion(2, 1);
        loginAs("13800000001");
        assertEquals("重大更新", dialogText(R.id.tv_title));
        Activity main = host.top();
        tapInDialog(R.id.tv_negative);
        assertTrue(main.isFinishing());
        assertTrue(host.top().isFinishing());
    }

    @Test
    public void checkUpdateInMoreFollowsTheServerVersion() throws Exception {
        loginAs("13800000001");
        myTab();
        assertTrue(tap(R.id.iv_more) instanceof MyMoreActivity);
        // Against the seed's version the check answers with a toast; after serverVersion(2, 0) the
        // same button shows the update dialog instead.
        assertEquals("已经是最新版了噢", tapForToast(R.id.tv_check_update));
        serverVersion(2, 0);
        tap(R.id.tv_check_update);
        assertEquals("新版本说明", dialogText(R.id.tv_message));
    }

    // ---- 8. third-party logins

    @Test
    public void thirdPartyLoginsNeverCompleteAndTheScreenStaysUsable() throws Exception {
        loginScreen();
        // None of the three third-party logins completes: the last one answers with a toast, and a
        // progress dialog is left showing.
        tap(R.id.iv_qq_login);
        tap(R.id.iv_weibo_login);
        tap(R.id.iv_weixin_login);
        assertEquals("未安装微信或版本不支持", toast());
        assertTrue(host.top() instanceof LoginActivity);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Back on the progress dialog must dismiss it, so that a normal login still works on the
        // same screen.
        progress.onBackPressed();
        assertFalse(progress.isShowing());
        login("13800000002", "123456");
        assertTrue(host.top() instanceof MainActivity);
    }
}
