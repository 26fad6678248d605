/*
 * Shows the about screen. onCreate wires five clickable views to this activity, fills a version
 * label, and prepares the share helper and clipboard service that onClick uses later. onClick
 * routes each tap by view id: back closes the screen, company profile opens another activity,
 * invite shows the share panel, and the two social entries copy text to the clipboard.
 */
package com.quasanix.screenlock.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.more.about.CompanyProfileActivity;
import com.quasanix.screenlock.util.share.ShareUtils;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    // 分享类
    private ShareUtils mShareUtils;

    private ClipboardManager mClipboardManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_company_profile).setOnClickListener(this);
        findViewById(R.id.tv_invite_friend).setOnClickListener(this);
        findViewById(R.id.tv_wechat_public_no).setOnClickListener(this);
        findViewById(R.id.tv_sina_microblog).setOnClickListener(this);
        // The label reads the app name, a space, then the installed versionName. If the package
        // lookup fails, the exception is only printed and the label keeps just the name and its
        // trailing space.
        TextView versionNameTv = (TextView) findViewById(R.id.tv_version_name);

        StringBuffer sb = new StringBuffer(getResources().getString(R.string.app_name)).append(" ");

        try {
            sb.append(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionNameTv.setText(sb);

        mShareUtils = new ShareUtils(this);

        // 分享平台类型及其排列顺序
        mShareUtils.setShareType(new short[]{0, 1, 4, 3, 2, 5});

        // Fetched once here and reused by both copy cases in onClick.
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_company_profile:
                startActivity(new Intent(context, CompanyProfileActivity.class));
                break;
            // Both the public-account entry and the microblog entry copy the app name resource
            // rather than any account id, then confirm with a short toast.
            case R.id.tv_wechat_public_no:
                mClipboardManager.setText(getResources().getString(R.string.app_name));
                Toast.makeText(getApplicationContext(), "复制成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_sina_microblog:
                mClipboardManager.setText(getResources().getString(R.string.app_name));
                Toast.makeText(getApplicationContext(), "复制成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_invite_friend:
                mShareUtils.showShare();
                break;
            default:
                break;
        }
    }
}
