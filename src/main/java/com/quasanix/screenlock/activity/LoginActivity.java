/*
 * Login screen that, on create, clears cached user and store data on a new version's first run,
 * starts or stops push according to the notification setting, and forwards straight to the main
 * screen when a uid is already stored. Account/password and guest (device MAC) logins go through
 * LoginListener, which caches the returned user fields in Settings before routing; QQ and Weibo
 * report through their listener callbacks, and WeChat is picked up in onResume from the "wxlogin"
 * user info. Every successful path ends in otherLoginSuccess, which opens the main screen for
 * result, plus the sign-in or message screen when launched from those notifications. A RESULT_OK
 * from the main screen finishes this activity.
 */
package com.quasanix.screenlock.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.WelcomeActivity;
import com.quasanix.screenlock.bean.User;
import com.quasanix.screenlock.receiver.SignInReceiver;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.share.QQutils;
import com.quasanix.screenlock.util.share.WButils;
import com.quasanix.screenlock.util.share.WXutils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 登录注册页面
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener,
        QQutils.QQLoginListener, WButils.WBLoginListener {

    /**
     * Request code for the main screen; onActivityResult closes this screen only when that request
     * comes back with RESULT_OK.
     */
    private static final int MAIN_ACTIVITY = 0;
    private EditText mAccountNumberEt;
    private EditText mPasswordEt;

    private LoginListener mLoginListener;
    private Settings settings;
    /**
     * Own dialog for login attempts; otherLoginSuccess and LoginListener.onFailure dismiss it.
     */
    private ProgressDialog pd;

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        settings = new Settings(context);

        // 新版本首次运行时清空之前的数据
        if (settings.isNewFirstRun()) {
            settings.delUserInfo();
            settings.delStoreInfo();
        }

        mLoginListener = new LoginListener();

        mAccountNumberEt = (EditText) findViewById(R.id.et_account_number);
        mPasswordEt = (EditText) findViewById(R.id.et_password);

        findViewById(R.id.tv_register).setOnClickListener(this);// 免费注册
        findViewById(R.id.tv_login).setOnClickListener(this);// 登录
        findViewById(R.id.tv_goago).setOnClickListener(this);// 免登陆
        findViewById(R.id.tv_forget_password).setOnClickListener(this);// 忘记密码
        findViewById(R.id.iv_qq_login).setOnClickListener(this);// QQ登录
        findViewById(R.id.iv_weixin_login).setOnClickListener(this);// 微信登录
        findViewById(R.id.iv_weibo_login).setOnClickListener(this);// 微博登录

        // 推送初始化
        if (settings.isNotification()) {
            // Push service runs only when notifications are enabled in Settings; otherwise it is
            // stopped.
            PushManager.startWork(context, 0,
                    "YOUR_BAIDU_PUSH_API_KEY");
        } else {
            PushManager.stopWork(context);
        }

        pd = new ProgressDialog(this);
        pd.setMessage("登陆中...");
        pd.setCanceledOnTouchOutside(false);

        intent = getIntent();

        // 已经登录过就直接进入主页面
        if (!TextUtils.isEmpty(settings.getUid())) {
            switch (intent.getIntExtra("from", -1)) {
                case SignInReceiver.SIGN_IN_NOTIFICATION:
                    Intent mainIntent = new Intent(context, MainActivity.class);
                    Intent signInIntent = new Intent(context,
                            SignInActivity.class);
                    startActivityForResult(mainIntent, MAIN_ACTIVITY);
                    startActivity(signInIntent);
                    break;
                case SignInReceiver.MESSAGE_NOTIFICATION:
                    Intent mainIntent2 = new Intent(context, MainActivity.class);
                    Intent messageIntent = new Intent(context,
                            MessageCentreActivity.class);
                    startActivityForResult(mainIntent2, MAIN_ACTIVITY);
                    startActivity(messageIntent);
                    break;
                default:
                    Intent loginIntent = new Intent(context, MainActivity.class);
                    startActivityForResult(loginIntent, MAIN_ACTIVITY);
                    break;
            }
        }

        // 是否显示指引页面
        if (settings.isNewFirstRun()) {
            startActivity(new Intent(context, NewFeatureActivity.class));
        } else {
            // 欢迎页面
            startActivity(new Intent(context, WelcomeActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register:// 免费注册
                Intent intent = new Intent(context, RegisterFirstActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_login:// 登录
                // Both checks use the raw text, so input of only spaces passes and is sent to the
                // server.
                if (TextUtils.isEmpty(mAccountNumberEt.getText().toString())) {
                    Toast.makeText(context, "账号不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils
                        .isEmpty(mPasswordEt.getText().toString())) {
                    Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    login(mAccountNumberEt.getText().toString(), mPasswordEt
                            .getText().toString());
                }
                break;
            case R.id.tv_goago:// 免登陆
                // The dialog is shown before the lookup, because the lookup itself sends the login
                // request; its returned string is not used here.
                pd.show();
                getLocalMacAddressFromIp();
                break;
            case R.id.tv_forget_password:// 忘记密码
                Intent intent2 = new Intent(context, ForgetPasswordActivity.class);
                startActivity(intent2);
                break;
            case R.id.iv_qq_login:// QQ登录
                pd.show();
                QQutils mQQutils = new QQutils(LoginActivity.this);
                mQQutils.setQQLoginListener(this);
                mQQutils.login();
                break;
            case R.id.iv_weixin_login:// 微信登录
                pd.show();
                // No callback is registered; completion is detected in onResume through the
                // "wxlogin" user info.
                new WXutils(context).login();
                break;
            case R.id.iv_weibo_login:// 微博登录
                pd.show();
                WButils mWButils = new WButils(LoginActivity.this);
                mWButils.setWBLoginListener(this);
                mWButils.login();
                break;
        }
    }

    private void login(String u, String p) {
        pd.show();
        // The response reaches LoginListener, which caches the user or shows the server's message.
        serverImpl.login(u, p, mLoginListener);
    }

    /**
     * 其它登录成功，统一处理
     */
    private void otherLoginSuccess() {
        Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
        // 登录成功后在这里判断跳转到哪个页面
        switch (intent.getIntExtra("from", -1)) {
            case SignInReceiver.SIGN_IN_NOTIFICATION:
                Intent mainIntent = new Intent(context, MainActivity.class);
                Intent signInIntent = new Intent(context, SignInActivity.class);
                startActivityForResult(mainIntent, MAIN_ACTIVITY);
                startActivity(signInIntent);
                break;
            case SignInReceiver.MESSAGE_NOTIFICATION:
                Intent mainIntent2 = new Intent(context, MainActivity.class);
                Intent messageIntent = new Intent(context,
                        MessageCentreActivity.class);
                startActivityForResult(mainIntent2, MAIN_ACTIVITY);
                startActivity(messageIntent);
                break;
            default:
                Intent loginIntent = new Intent(context, MainActivity.class);
                startActivityForResult(loginIntent, MAIN_ACTIVITY);
                break;
        }
        // The dialog is closed only after the next screens have been started.
        pd.dismiss();
    }

    private class LoginListener implements
            ServerCallbackListener<User> {

        @Override
        public void onSuccess(User data) {
            // Every field is stored as a string under a fixed key; numeric getters go through
            // String.valueOf. Other screens read these keys back, e.g. the order payment screen
            // shows "money" and "coin".
            settings.modifyUserInfo("id", data.getId());
            settings.modifyUserInfo("mobile", data.getMobile());
            settings.modifyUserInfo("nickname", data.getNickname());
            settings.modifyUserInfo("sex", data.getSex());
            settings.modifyUserInfo("birthday", data.getBirthday());
            settings.modifyUserInfo("alipaypay", data.getAlipaypay());
            settings.modifyUserInfo("inviteCode", data.getInviteCode());
            settings.modifyUserInfo("sirCode", data.getSirCode());
            settings.modifyUserInfo("bossCode", data.getBossCode());
            settings.modifyUserInfo("address", data.getAddress());
            settings.modifyUserInfo("money", String.valueOf(data.getMoney()));
            settings.modifyUserInfo("coin", String.valueOf(data.getCoin()));
            settings.modifyUserInfo("mobilecheck", data.getMobilecheck());
            settings.modifyUserInfo("headimgurl", data.getHeadPortrait());
            settings.modifyUserInfo("wxpay", data.getWxpay());
            settings.modifyUserInfo("realName", data.getRealName());
            settings.modifyUserInfo("payWayState", data.getPayWayState());
            settings.modifyUserInfo("level",
                    String.valueOf(data.getUser_level()));
            settings.modifyUserInfo("taskDay",
                    String.valueOf(data.getTask_day()));
            settings.modifyUserInfo("coinToday",
                    String.valueOf(data.getCoin_today()));
            settings.modifyUserInfo("taskPercent",
                    String.valueOf(data.getTask_percent()));
            settings.modifyUserInfo("leaveCoin",
                    String.valueOf(data.getLeave_coin()));
            settings.modifyUserInfo("eid",
                    String.valueOf(data.getEid()));
            settings.modifyUserInfo("entState",
                    String.valueOf(data.getEntState()));
            settings.modifyUserInfo("changeHeadPortrait",
                    data.getChangeHeadPortrait());
            // Routing happens after all fields are written, so screens opened next read the new
            // values.
            otherLoginSuccess();
        }

        @Override
        public void onFailure(String message) {
            // The dialog stays up until after the message is shown; the user stays on this screen
            // to retry.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            pd.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Weibo callback is forwarded only when "wblogin" user info is set, and before the
        // main-screen result is handled.
        if (!TextUtils.isEmpty(settings.getUserInfo("wblogin")))
            WButils.callBack(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case MAIN_ACTIVITY:
                // Other result codes leave this screen open, so the user returns to the login
                // form.
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    /**
     * 使用设备的ip来获取mac地址
     *
     * @return mac地址字符串
     */
    private String getLocalMacAddressFromIp() {
        // Resolves the local IPv4 address to its network interface and hex-encodes that
        // interface's hardware address. A non-empty address is sent at once as a guest login; a
        // missing or empty one falls back to busybox. A null interface or any thrown exception
        // ends in error code 1.
        String mac_s = "";
        try {
            byte[] mac;
            NetworkInterface ne = NetworkInterface
                    .getByInetAddress(InetAddress
                            .getByName(getLocalIpAddress()));
            mac = ne.getHardwareAddress();
            if (mac != null) {
                mac_s = byte2hex(mac);
                if (!TextUtils.isEmpty(mac_s)) {
                    serverImpl.otherLogin(mac_s, 5, "小游", "其它", null,
                            mLoginListener);
                } else {
                    busybox();
                }
            } else {
                busybox();
            }
        } catch (Exception e) {
            dismissPD();
            Toast.makeText(context, "登录失败，错误代码：1", Toast.LENGTH_SHORT).show();
        }
        return mac_s;
    }

    /**
     * 字节数组转十六进制字符串
     *
     * @param bytes 字节数组
     * @return 十六进制字符串
     */
    private String byte2hex(byte[] bytes) {
        // Each byte becomes two lowercase hex digits with no separator; e.g. {0x0A, 0xFF} gives
        // "0aff". An empty array yields "".
        StringBuffer hs = new StringBuffer(bytes.length);

        String stmp;
        int len = bytes.length;

        for (int n = 0; n < len; n++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so the output is "ff"
            // rather than "ffffffff".
            stmp = Integer.toHexString(bytes[n] & 0xFF);
            // Single-digit values are zero-padded so every byte takes exactly two characters.
            if (stmp.length() == 1) {
                hs = hs.append("0").append(stmp);
            } else {
                hs = hs.append(stmp);
            }
        }
        return String.valueOf(hs);
    }

    /**
     * 获取本机ip
     *
     * @return ip地址
     */
    private String getLocalIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address in enumeration order; null when none
            // exists or when enumeration fails with a SocketException, which also shows error code
            // 2.
            List<NetworkInterface> nilist = Collections
                    .list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : nilist) {
                List<InetAddress> ialist = Collections.list(ni
                        .getInetAddresses());
                for (InetAddress address : ialist) {
                    if (!address.isLoopbackAddress()) {
                        String ipv4 = address.getHostAddress();
                        if (InetAddressUtils.isIPv4Address(ipv4))
                            return ipv4;
                    }
                }
            }
        } catch (SocketException ex) {
            dismissPD();
            Toast.makeText(context, "登录失败，错误代码：2", Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    /**
     * 通过busybox来取mac地址
     */
    private void busybox() {
        try {
            // Reads the output of "busybox ifconfig" line by line and stops at the first line
            // containing "HWaddr", or at end of output.
            Process proc = Runtime.getRuntime().exec("busybox ifconfig");
            InputStreamReader is = new InputStreamReader(proc.getInputStream());
            BufferedReader br = new BufferedReader(is);
            String line;
            try {
                while (true) {
                    line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    if (line.contains("HWaddr")) {
                        break;
                    }
                }
            } finally {
                // Closing the reader and destroying the process happens whether or not reading
                // threw.
                br.close();
                proc.destroy();
            }
            // At end of output without a match, line is null, which leads to error code 3.
            String result = line;
            if (!TextUtils.isEmpty(result)) {
                if ((result != null) && (result.length() > 0)
                        && result.contains("HWaddr")) {
                    // Takes everything after the 6 characters of "HWaddr" and drops the last
                    // character. E.g. a line ending "HWaddr 00:11:22:33:44:55" plus two spaces
                    // yields " 00:11:22:33:44:55 ", 19 characters, which is accepted.
                    String mac = result.substring(
                            result.indexOf("HWaddr") + 6, result.length() - 1);
                    // Any other length gives error code 4. Accepted text has its colons removed,
                    // is trimmed and lowercased, e.g. "001122334455", matching the byte2hex
                    // format.
                    if (mac.length() == 19) {
                        String[] Mac = mac.split(":");
                        StringBuffer sb = new StringBuffer();
                        for (String s : Mac) {
                            sb.append(s);
                        }
                        mac = String.valueOf(sb).trim().toLowerCase();
                        // Same request parameters as the interface lookup, so both MAC sources log
                        // in the same way through LoginListener.
                        serverImpl.otherLogin(mac, 5, "小游", "其它", null,
                                mLoginListener);
                    } else {
                        dismissPD();
                        Toast.makeText(context, "登录失败，错误代码：4", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    dismissPD();
                    Toast.makeText(context, "登录失败，错误代码：5", Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                dismissPD();
                Toast.makeText(context, "登录失败，错误代码：3", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any failure running busybox or reading its output ends here with error code 6.
            dismissPD();
            Toast.makeText(context, "登录失败，错误代码：6", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        // Checked on every resume with a fresh Settings; while "wxlogin" stays non-empty, each
        // resume routes to the main screen again.
        if (!TextUtils.isEmpty(new Settings(context)
                .getUserInfo("wxlogin"))) {
            otherLoginSuccess();
        }
        super.onResume();
    }

    @Override
    public void onQQLoginSuccess() {
        // QQ and Weibo success go straight to routing, without the caching LoginListener does.
        otherLoginSuccess();
    }

    @Override
    public void onWBLoginSuccess() {
        otherLoginSuccess();
    }

}
