/*
 * Settings screen whose switches are loaded from Settings and push changes out. Lock screen sends
 * a RunningService command. The password lock goes through SetPasswordActivity. Notifications
 * start or stop Baidu push. The big-image option is stored inverted as loadSmallImage. The screen
 * also shows the combined size of the internal and external cache directories and clears the
 * Fresco and Universal Image Loader caches on request.
 */
package com.quasanix.screenlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.RunningService;
import com.quasanix.screenlock.more.SetPasswordActivity;
import com.quasanix.screenlock.util.Settings;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 系统设置：锁屏、锁屏密码、推送通知、加载大图、清除缓存
 */
public class SystemSettingsActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /** 设置锁屏密码的请求码 */
    private static final int SET_PASSWORD = 0;

    private Settings settings;
    private CompoundButton mLockScreenPasswordCb;
    private TextView mCacheSizeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_settings);

        settings = new Settings(context);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_clean_cache).setOnClickListener(this);
        mCacheSizeTv = (TextView) findViewById(R.id.tv_cache_size);

        CompoundButton lockScreenCb = (CompoundButton) findViewById(R.id.cb_open_lock_screen);
        mLockScreenPasswordCb = (CompoundButton) findViewById(R.id.cb_lock_screen_password);
        CompoundButton notificationCb = (CompoundButton) findViewById(R.id.cb_open_notification);
        CompoundButton loadBigPicCb = (CompoundButton) findViewById(R.id.cb_load_big_pic);

        // The switches are filled before listeners are attached, so loading state triggers no side
        // effects.
        lockScreenCb.setChecked(settings.isLockScreen());
        mLockScreenPasswordCb.setChecked(settings.isPasswordLockScreen());
        notificationCb.setChecked(settings.isNotification());
        // Inverted: the switch is on when small images are off.
        loadBigPicCb.setChecked(!settings.isLoadSmallImage());

        lockScreenCb.setOnCheckedChangeListener(this);
        mLockScreenPasswordCb.setOnCheckedChangeListener(this);
        notificationCb.setOnCheckedChangeListener(this);
        loadBigPicCb.setOnCheckedChangeListener(this);

        // getExternalCacheDir can return null when external storage is unavailable, and dirSize
        // counts that as 0.
        mCacheSizeTv.setText(formatSize(dirSize(getCacheDir()) + dirSize(getExternalCacheDir())));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_open_lock_screen: //锁屏
                Intent intent = new Intent(context, RunningService.class);
                intent.putExtra(RunningService.COMMAND, isChecked ? RunningService.COMMAND_SCREENLOCK_ON
                        : RunningService.COMMAND_SCREENLOCK_OFF);
                // The service is told first and the setting is saved after.
                startService(intent);
                settings.setLockScreen(isChecked);
                break;
            case R.id.cb_lock_screen_password: //锁屏密码，设置成功后才保存
                if (isChecked) {
                    // Nothing is saved here. onActivityResult stores true on RESULT_OK, or
                    // unchecks the switch otherwise.
                    startActivityForResult(new Intent(context, SetPasswordActivity.class), SET_PASSWORD);
                } else {
                    settings.setPasswordLockScreen(false);
                }
                break;
            case R.id.cb_open_notification: //推送通知
                settings.setNotification(isChecked);
                if (isChecked) {
                    PushManager.startWork(context, 0, "YOUR_BAIDU_PUSH_API_KEY");
                } else {
                    PushManager.stopWork(context);
                }
                break;
            case R.id.cb_load_big_pic: //加载大图
                // Stored inverted, matching how the switch was loaded.
                settings.setLoadSmallImage(!isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_clean_cache: //清除缓存
                Fresco.getImagePipeline().clearCaches();
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                // Shows 0.00MB without measuring the directories again.
                mCacheSizeTv.setText(formatSize(0));
                Toast.makeText(context, "清理完毕", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored.
        if (requestCode == SET_PASSWORD) {
            if (resultCode == RESULT_OK) {
                settings.setPasswordLockScreen(true);
            } else {
                // Unchecking fires onCheckedChanged again, which stores false through the else
                // branch.
                mLockScreenPasswordCb.setChecked(false);
            }
        }
    }

    /**
     * Adds file sizes recursively. A null argument, or a directory whose listFiles returns null,
     * counts as 0.
     */
    private long dirSize(File file) {
        if (file == null) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += dirSize(f);
            }
        }
        return size;
    }

    private String formatSize(long size) {
        // Bytes to megabytes with two decimals. For example, 1572864 bytes gives "1.50MB".
        return new DecimalFormat("0.00").format(size / 1024f / 1024f) + "MB";
    }
}
