/*
 * Checks the server for a newer app version, downloads it through the system DownloadManager, and
 * offers to install it once the completion broadcast arrives. check_update asks the server through
 * CheckUpdateListener, which compares version codes and shows the download dialog.
 * DownloadListener enqueues the download and registers CompleteReceiver. The receiver matches the
 * stored download id and shows the install dialog, which InstallListener handles. needUpdate and
 * apkUrl are set by the version response and read by the later handlers, so the dialogs rely on
 * that response having arrived. Settings keeps the check mode, last refusal time and download id
 * across runs.
 */
package com.quasanix.screenlock.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.AppVersion;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.server.ServerImpl;
import com.quasanix.screenlock.widget.MessageDialog;

import java.io.File;

public class CheckUpdateUtils {
    private Activity activity;
    private Context context;
    private CheckUpdateListener mCheckUpdateListener;
    /**
     * When true, refusing a major update in either dialog finishes the activity with RESULT_OK.
     */
    private boolean isClose;
    private ServerImpl mServerImpl;
    private Settings settings;
    /**
     * Copied from the server response. Any value above zero marks a major update, which makes both
     * dialogs stay and lets a refusal close the activity.
     */
    private int needUpdate;  //是否重大更新
    private MessageDialog mDownloadDialog;  //下载版本dialog
    private DownloadListener mDownloadListener;
    private String apkUrl;  //文件地址
    private MessageDialog mInstallDialog;  //安装dialog
    private InstallListener mInstallListener;
    /**
     * Held so it can be unregistered before a new one is registered and in error paths. It is null
     * while no receiver is registered.
     */
    private CompleteReceiver mCompleteReceiver;
    private OnCheckUpdateListener mOnCheckUpdateListener;

    public CheckUpdateUtils(Activity activity, ServerImpl mServerImpl, boolean isClose) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.mServerImpl = mServerImpl;
        this.isClose = isClose;
        mCheckUpdateListener = new CheckUpdateListener();
        //更新版本提示对话框
        mDownloadDialog = new MessageDialog(activity);
        //安装提示对话框
        mInstallDialog = new MessageDialog(activity);

        mDownloadListener = new DownloadListener();
        mDownloadDialog.setNegativeButtonListener(mDownloadListener);
        mDownloadDialog.setPositiveButtonListener(mDownloadListener);
        mInstallListener = new InstallListener();
        mInstallDialog.setNegativeButtonListener(mInstallListener);
        mInstallDialog.setPositiveButtonListener(mInstallListener);
        settings = new Settings(context);
    }

    /**
     * Mode 0 queries on every call. Mode 1 queries only when more than 21600000 ms (6 × 60 × 60 ×
     * 1000, six hours) have passed since the stored time. For example, a refusal recorded at 08:00
     * allows the next query after 14:00. Any other mode does nothing.
     */
    public void check_update(){
        switch (settings.getCheckUpdateMode()){
            case 0: //每次都检查
                mServerImpl.getAppVersion(mCheckUpdateListener);
                break;
            case 1: //已提示过，6小时检查一次
                if (System.currentTimeMillis() - settings.getCheckUpdateTime() > 21600000) {
                    mServerImpl.getAppVersion(mCheckUpdateListener);
                }
                break;
            default:
                break;
        }
    }

    public void setOnCheckUpdateListener(OnCheckUpdateListener mOnCheckUpdateListener) {
        this.mOnCheckUpdateListener = mOnCheckUpdateListener;
    }

    private class CheckUpdateListener implements ServerCallbackListener<AppVersion> {

        @Override
        public void onSuccess(AppVersion data) {
            try {
                if (data != null) {
                    //当前应用版本
                    PackageManager pm = context.getPackageManager();
                    PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                    // Integer version codes are compared. An equal code counts as up to date and
                    // reports isNew.
                    if (pi.versionCode < data.getVersionCode()) {
                        //当前版本小于最新版本，弹窗
                        needUpdate = data.getNeedUpdate();
                        //重大更新
                        if (needUpdate > 0) {
                            mDownloadDialog.setTitle("重大更新");
                            mDownloadDialog.setStay(true);
                        } else {
                            mDownloadDialog.setTitle("发现新版本");
                        }
                        // Stored for DownloadListener, which reads it only when the positive
                        // button is pressed.
                        apkUrl = data.getDownloadUrl();
                        mDownloadDialog.setMessage(data.getUpdateMsg());
                        mDownloadDialog.show();
                    } else if (mOnCheckUpdateListener != null) {
                        //已更新最新版本
                        mOnCheckUpdateListener.isNew();
                    }
                }
            } catch (Exception e) {
                // A failed package lookup, or any other exception, is only printed, so neither the
                // dialog nor the listener is told.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message) {
            // Failures show no dialog. The optional listener is the only place they are reported.
            if (mOnCheckUpdateListener != null) mOnCheckUpdateListener.isFailure();
        }
    }

    /**
     * 下载提示
     */
    private class DownloadListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_negative:
                    //拒绝，重大更新，且结果退出
                    if (needUpdate > 0 && isClose) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    } else {
                        // A minor refusal, or any refusal when isClose is false, switches to mode
                        // 1 and records the current time, so check_update stays quiet for six
                        // hours.
                        settings.setCheckUpdateMode(1);  //启用时间阈值
                        settings.setCheckUpdateTime(System.currentTimeMillis());
                    }
                    break;
                case R.id.tv_positive:
                    try {
                        //注册广播
                        unregisterCompleteReceiver();
                        mCompleteReceiver = new CompleteReceiver();
                        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                        filter.setPriority(1000);
                        context.registerReceiver(mCompleteReceiver, filter);
                        //下载配置
                        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
                        request.setTitle("秒趣多多");
                        // With external storage mounted, the file goes to the public directory
                        // named by the download_path resource. Otherwise it goes to the app's own
                        // external files directory. Both places use the name ScreenLock.apk.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            //存储卡存在，设置路径
                            String path = context.getResources().getString(R.string.download_path);
                            File folder = new File(path);
                            if (!folder.exists() || !folder.isDirectory()) {
                                folder.mkdirs();
                            }
                            request.setDestinationInExternalPublicDir(path, "ScreenLock.apk");
                        } else {
                            //设置到应用外部目录
                            request.setDestinationInExternalFilesDir(context, null, "ScreenLock.apk");
                        }
                        //通知栏显示
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setDescription("能赚钱的APP喔");
                        //下载任务队列
                        settings.setDownloadAppId(downloadManager.enqueue(request));
                        // Accepting a download restores checking on every call.
                        settings.setCheckUpdateMode(0);  //恢复每次检查
                    } catch (Exception e) {
                        // If any step fails, the receiver registered above is removed, so no
                        // receiver waits for a download that never started.
                        unregisterCompleteReceiver();
                        Toast.makeText(context, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    break;
                default:
                    break;
            }
            // Reached after either button, including after the activity was told to finish.
            mDownloadDialog.dismiss();
        }
    }

    /**
     * 安装提示
     */
    private class InstallListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_negative:
                    //拒绝，重大更新，且结果退出
                    if (needUpdate > 0 && isClose) {
                        // Unlike a refusal in the download dialog, refusing here stores nothing in
                        // Settings.
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                    break;
                case R.id.tv_positive:
                    try {
                        //安装
                        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        // The file is found through the persisted download id, not through apkUrl.
                        Uri downloadFileUri = downloadManager.getUriForDownloadedFile(settings.getDownloadAppId());
                        install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
                        // The new-task flag is needed because the installer is started from the
                        // application context.
                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(install);
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    } catch (Exception e) {
                        Toast.makeText(context, "安装失败，请重新下载", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
            mInstallDialog.dismiss();
        }
    }

    /**
     * 下载结束广播监听器
     */
    class CompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // This broadcast arrives for every completed download. Matching the stored id
                // keeps other downloads from opening the install dialog; when the extra is missing
                // the id read is -1.
                if (settings.getDownloadAppId() == intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)) {
                    //当下载ID与Settings中的ID一致才提示安装
                    mInstallDialog.setMessage("下载完毕了喔，是否立即安装？");
                    if (needUpdate > 0) {
                        mInstallDialog.setStay(true);
                    }
                    mInstallDialog.show();
                    //注销广播监听
                    context.unregisterReceiver(mCompleteReceiver);
                    mCompleteReceiver = null;
                }
            } catch (Exception e) {
                unregisterCompleteReceiver();
                // The notification was set to stay visible after completion, so the user can still
                // install from it.
                Toast.makeText(CheckUpdateUtils.this.context, "下载完毕了喔，请从通知栏安装", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Does nothing when no receiver is held, which lets it run before each registration and in
     * error paths.
     */
    private void unregisterCompleteReceiver() {
        if (mCompleteReceiver != null) {
            context.unregisterReceiver(mCompleteReceiver);
            mCompleteReceiver = null;
        }
    }

    /**
     * Reports outcomes that show no dialog: isNew when the server's version is not newer, and
     * isFailure when the request fails.
     */
    public interface OnCheckUpdateListener {
        void isNew();

        void isFailure();
    }
}
