/*
 * Drives the login screen as a user does and checks what it shows against what the stub server
 * stored. Each test reaches the screen through toLogin and taps through click, so server replies
 * and started screens are handled. It then reads the server's store for users, codes and
 * passwords. SMS codes come back through a built SMS broadcast, which the app picks up to fill in
 * the code field.
 */
package com.quasanix.screenlock;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quasanix.screenlock.me.account.MobileCheck;
import com.quasanix.screenlock.me.account.TelBindingActivity;
import com.quasanix.screenlock.notice.SystemNoticeWebActivity;
import com.sina.weibo.sdk.utils.MD5;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The OLD login screen: phone login, guest login, register with an SMS code, reset password, third-party sign-in. */
public class OldLoginJobsTest extends OldAppTest {

    /**
     * Reaches the login screen from a fresh start, taps a button and returns the top screen about
     * 1.5 s of app time later.
     */
    private Activity open(int button) throws InterruptedException {
        toLogin();
        return click(host.top().findViewById(button));
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    /** The SMS code the server sent to a phone. */
    private String smsCode(String phone) {
        // Reads the code the stub server recorded for the phone, so a test can compare it with the
        // field or send it back in an SMS.
        return server.store.find("smsCodes", "phone", phone).getString("code");
    }

    /** An incoming SMS as the phone's radio delivers it: SMS_RECEIVED with a GSM SMS-DELIVER PDU (UCS-2 text). */
    private void receiveSms(String body) throws InterruptedException {
        // The PDU is built byte by byte: header, originating address, protocol, coding, a fixed
        // timestamp, then the text preceded by its length.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre
        pdu.write(0x04); // SMS-DELIVER
        String from = "10690000";
        pdu.write(from.length());
        pdu.write(0x81);
        for (int i = 0; i < from.length(); i += 2) {
            // Packs two digits per byte with the second digit in the high nibble, so "10" gives
            // 0x01 and "69" gives 0x96; because charAt(i + 1) is read, the address needs an even
            // number of digits.
            pdu.write((from.charAt(i + 1) - '0') << 4 | (from.charAt(i) - '0'));
        }
        pdu.write(0x00); // protocol
        pdu.write(0x08); // UCS-2
        byte[] time = {0x42, 0x10, 0x71, 0x21, 0x43, 0x65, 0x00};
        pdu.write(time, 0, time.length);
        // UTF-16BE gives two bytes per character here, so the 10 characters of "银行验证码：1234" give a
        // length byte of 20; write keeps only the low eight bits, so a body must stay under 128
        // characters.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        // The pdus extra holds one byte array per PDU; the run afterwards lets the broadcast reach
        // the app and update the screen.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu.toByteArray()}));
        run(300);
    }

    @Test
    public void registerWithTheCodeFilledInFromTheSmsIsPaidTheReward() throws Exception {
        open(R.id.btn_regist);
        type(R.id.et_regist_tel, "13900000009");
        click(host.top().findViewById(R.id.btn_verification));
        assertEquals("验证码已发出，请查收", toast());
        assertFalse(host.top().findViewById(R.id.btn_verification).isEnabled());
        // The countdown starts at 90 when the code is requested; the roughly 1.5 s of app time
        // that click runs has ticked it once, to 89.
        assertEquals("89", text(R.id.btn_verification));
        receiveSms("银行验证码：1234"); // too short to be this app's code: left alone
        assertEquals("", text(R.id.et_verification));
        // The same code inside a longer message is picked out and copied into the code field.
        receiveSms("您的验证码：" + smsCode("13900000009") + "，10分钟内有效");
        assertEquals(smsCode("13900000009"), text(R.id.et_verification));

        type(R.id.et_regist_password, "abc123");
        assertTrue(click(host.top().findViewById(R.id.btn_regist)) instanceof MainActivity);
        assertTrue(ShadowToast.showedToast("注册成功"));
        JSONObject user = server.store.find("users", "mobile", "13900000009");
        // The server keeps the password as its MD5 hex digest, not as typed.
        assertEquals(MD5.hexdigest("abc123"), user.getString("pwd"));
        assertEquals(1, user.getDoubleValue("money"), 0.001);
        assertNotNull(server.store.find("ledger", "remark", "新用户注册"));
        assertEquals(user.getString("id"), new Settings(app).getUid());
    }

    @Test
    public void loginRefusesEmptyFieldsWrongPasswordUnknownPhoneAndLockedUser() throws Exception {
        toLogin();
        click(host.top().findViewById(R.id.btn_login));
        assertEquals("手机号或密码不能为空", toast());
        // Each row is a phone, a password and the expected toast; the rows run in turn on the same
        // screen, each typing over the previous row.
        String[][] tries = {{"13800000001", "654321", "密码错误"}, {"13899999999", "123456", "手机号不存在"},
                {"13800000003", "123456", "当前用户已被锁定"}};
        for (String[] t : tries) {
            type(R.id.et_login_tel, t[0]);
            type(R.id.et_login_password, t[1]);
            click(host.top().findViewById(R.id.btn_login));
            assertEquals(t[2], toast());
        }
        assertTrue(host.top() instanceof EnterActivity);
        assertNull(new Settings(app).getUid());
    }

    @Test
    public void registerRefusesAWrongCodeMissingAgreementAndABadInviteCode() throws Exception {
        open(R.id.btn_regist);
        type(R.id.et_regist_tel, "13900000009");
        click(host.top().findViewById(R.id.btn_verification));
        type(R.id.et_regist_password, "abc123");
        type(R.id.et_verification, "000000");
        // This tap unchecks the agreement, so the register tap below stops at the agreement toast;
        // the next tap checks it again.
        host.top().findViewById(R.id.regist_details).performClick();
        click(host.top().findViewById(R.id.btn_regist));
        assertTrue(toast().contains("用户协议"));
        host.top().findViewById(R.id.regist_details).performClick();
        type(R.id.et_invitation, "123");
        click(host.top().findViewById(R.id.btn_regist));
        assertEquals("邀请码位数有误", toast());
        // With the invite code cleared, registering gets past that check and reaches the wrong
        // code 000000.
        type(R.id.et_invitation, "");
        click(host.top().findViewById(R.id.btn_regist));
        assertEquals("验证码错误", toast());
        assertNull(server.store.find("users", "mobile", "13900000009"));
        assertTrue(click(host.top().findViewById(R.id.read)) instanceof SystemNoticeWebActivity);
    }

    @Test
    public void noCodeForARegisteredPhoneAndTheNextCountdownStartsFull() throws Exception {
        open(R.id.btn_regist);
        type(R.id.et_regist_tel, "13800000002");
        click(host.top().findViewById(R.id.btn_verification));
        assertEquals("手机号已被注册", toast());
        assertTrue(host.top().findViewById(R.id.btn_verification).isEnabled());
        assertEquals("获取验证码", text(R.id.btn_verification));
        type(R.id.et_regist_tel, "13900000009");
        host.top().findViewById(R.id.btn_verification).performClick();
        // run(0) skips the loop and only idles the looper, so the label is read before a second
        // has passed and must show the full 90.
        host.run(0);
        assertEquals("90", text(R.id.btn_verification));
        // The code's request ends within the test, so its answer can't reach the next one.
        for (int i = 0; i < 50 && !"验证码已发出，请查收".equals(toast()); i++) run(100);
        assertEquals("验证码已发出，请查收", toast());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeAndThenWorks() throws Exception {
        open(R.id.btn_forget);
        type(R.id.et_forget_tel, "13800000002");
        click(host.top().findViewById(R.id.btn_verification));
        receiveSms("您的验证码：" + smsCode("13800000002"));
        type(R.id.et_forget_password, "654321");
        click(host.top().findViewById(R.id.btn_forget));
        assertEquals("修改成功", toast());
        assertEquals(MD5.hexdigest("654321"), server.store.find("users", "mobile", "13800000002").getString("pwd"));

        // BACK returns from the reset screen to the login screen, where the new password must now
        // log in.
        pressBack();
        type(R.id.et_login_tel, "13800000002");
        type(R.id.et_login_password, "654321");
        assertTrue(click(host.top().findViewById(R.id.btn_login)) instanceof MainActivity);
    }

    @Test
    public void guestLoginByTheDeviceAddressAsksToBindAPhone() throws Exception {
        // The guest button logs in without a phone; the server records a user nicknamed 小游 with a
        // device address in macId.
        assertTrue(open(R.id.btn_look) instanceof MainActivity);
        JSONObject guest = server.store.find("users", "nickname", "小游");
        assertNotNull(guest.getString("macId"));
        assertEquals(guest.getString("id"), new Settings(app).getUid());

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof MobileCheck && prompt.isShowing());
        assertTrue(click(prompt.findViewById(R.id.btn_exchange_yes)) instanceof TelBindingActivity);
    }

    @Test
    public void weChatQqAndWeiboSignInGoToTheirStandIns() throws Exception {
        toLogin();
        click(host.top().findViewById(R.id.login_wx));
        assertEquals("未安装微信或版本不支持", toast());
        click(host.top().findViewById(R.id.login_qq));
        // The QQ and Weibo taps leave the login screen on top, with no user id stored.
        click(host.top().findViewById(R.id.login_wb));
        assertTrue(host.top() instanceof EnterActivity);
        assertNull(new Settings(app).getUid());
    }
}
