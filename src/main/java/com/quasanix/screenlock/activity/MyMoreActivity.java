/*
 * A menu screen that opens about, FAQ web page, feedback, consociation and system settings
 * screens, and runs a manual update check. The check is delegated to CheckUpdateUtils with this
 * activity as its listener, so isNew and isFailure report its outcome as toasts. Feedback is
 * opened with the user's stored mobile and nickname attached as contact info.
 */
package com.quasanix.screenlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.util.CheckUpdateUtils;
import com.quasanix.screenlock.util.Settings;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 更多Activity
 */
public class MyMoreActivity extends BaseActivity implements View.OnClickListener, CheckUpdateUtils.OnCheckUpdateListener {

    private CheckUpdateUtils mCheckUpdateUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set as soon as the helper is made, so any result of check_update reaches
        // isNew or isFailure.
        mCheckUpdateUtils = new CheckUpdateUtils(this, serverImpl, false);
        mCheckUpdateUtils.setOnCheckUpdateListener(this);
        setContentView(R.layout.activity_my_more);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_about_us).setOnClickListener(this);
        findViewById(R.id.tv_common_problem).setOnClickListener(this);
        findViewById(R.id.tv_help_feedback).setOnClickListener(this);
        findViewById(R.id.tv_consociation).setOnClickListener(this);
        findViewById(R.id.tv_system_settings).setOnClickListener(this);
        findViewById(R.id.tv_check_update).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: //返回
                finish();
                break;
            case R.id.tv_check_update: //检查更新
                mCheckUpdateUtils.check_update();
                break;
            case R.id.tv_about_us: //关于我们
                startActivity(new Intent(context, AboutUsActivity.class));
                break;
            case R.id.tv_common_problem: //常见问题
                Intent intent = new Intent(context, StaticWebActivity.class);
                // Extra read by StaticWebActivity.
                intent.putExtra("goto", StaticWebActivity.COMMON_PROBLEM);
                startActivity(intent);
                break;
            case R.id.tv_help_feedback: //帮助与反馈
                // Only non-empty stored values go into the contact map, under the keys "phone" and
                // "plain". updateUserInfo is called before the feedback screen opens, so the
                // contact is already set when that screen is shown.
                FeedbackAgent mFeedbackAgent = new FeedbackAgent(this);
                mFeedbackAgent.removeWelcomeInfo();
                Settings settings = new Settings(context);
                UserInfo mUserInfo = new UserInfo();
                Map<String, String> map = new HashMap<>();
                if (!TextUtils.isEmpty(settings.getUserInfo("mobile")))
                    map.put("phone", settings.getUserInfo("mobile"));
                if (!TextUtils.isEmpty(settings.getUserInfo("nickname")))
                    map.put("plain", settings.getUserInfo("nickname"));
                mUserInfo.setContact(map);
                mFeedbackAgent.setUserInfo(mUserInfo);
                mFeedbackAgent.updateUserInfo();
                mFeedbackAgent.startFeedbackActivity();
                break;
            case R.id.tv_consociation: //加入公会
                startActivity(new Intent(context, ConsociationActivity.class));
                break;
            case R.id.tv_system_settings:  //系统设置
                startActivity(new Intent(context, SystemSettingsActivity.class));
                break;
        }
    }

    /**
     * Callback from CheckUpdateUtils when the check finds no newer version.
     */
    @Override
    public void isNew() {
        Toast.makeText(context, "已经是最新版了噢", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void isFailure() {
        Toast.makeText(context, "检测更新失败", Toast.LENGTH_SHORT).show();
    }
}
