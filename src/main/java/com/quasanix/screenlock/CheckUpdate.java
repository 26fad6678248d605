/*
 * Asks a server whether a newer app version exists, downloads the package through DownloadManager
 * and offers to install it. check_update must run first, because it sets the context and Settings
 * that every inner class uses. It starts GetVersionTask according to the stored check mode. When
 * the server reports a higher versionCode, DownloadDialog either postpones checks or enqueues the
 * download and registers CompleteReceiver. That receiver matches the finished download id kept in
 * Settings and shows InstallDialog, which opens the package installer.
 */
package com.quasanix.screenlock;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.json.JSONObject;

public class CheckUpdate {
    private Context ctx;
    private Settings settings;
    /**
     * Download link from the last successful check. It is set before DownloadDialog is shown, and
     * that dialog's download button reads it.
     */
    private String apkUrl;
    /**
     * Non-null only from the start of a download until its matching completion broadcast, when the
     * receiver unregisters itself.
     */
    private CompleteReceiver completeReceiver;

    /**
     * 检查更新
     *
     * @param ctx
     */
    public void check_update(final Context ctx) {
        this.ctx = ctx;
        settings = new Settings(ctx);
        // Mode 0 checks every time. Mode 1 checks only when more than 21,600,000 ms (six hours)
        // have passed since the stored time, so a stored time seven hours old starts the task. Any
        // other value skips the check.
        switch (settings.getCheckUpdateMode()) {
            case 0: //每次都检查
                AsyncTaskCompat.executeParallel(new GetVersionTask());
                break;
            case 1: //距上次选择下次再说超过6小时才检查
                if(System.currentTimeMillis() - settings.getCheckUpdateTime() > 1000 * 60 * 60 *6){
                    AsyncTaskCompat.executeParallel(new GetVersionTask());
                }
                break;
            default: //不检查
        }
    }

    class CompleteReceiver extends BroadcastReceiver {

        /**
         * 在BroadcastReceiver中不要做一些耗时的工作
         * 否则会弹出Application No Response错误对话框
         * 更好的方式是启动一个Service
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Completion broadcasts for other downloads carry a different id and are ignored. A
            // missing id extra yields -1.
            if(settings.getDownloadAppId() == intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)){
                new InstallDialog().show();
                context.unregisterReceiver(completeReceiver);
                completeReceiver = null;
            }
        }
    }

    /**
     * 检查网络上是否有新版本
     */
    private class GetVersionTask extends AsyncTask<Object, Object, JSONObject> {
        @Override
        protected JSONObject doInBackground(Object... params) {
            // Any failure in the request or in parsing leaves this null, and onPostExecute reports
            // that as a slow network.
            JSONObject object = null;
            try {
                String result = HttpUtil.getJSON("https://www.updates.example/screensec/api/system/sysMsg");
                object = new JSONObject(result);
            } catch (Exception e) {
                Log.i("GetVersionTask", "doInBackground");
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (result == null) {
                Toast.makeText(ctx, "网速不给力呀", Toast.LENGTH_SHORT).show();
            } else {
                if ("success".equals(result.optString("result"))) {
                    try {
                        PackageManager pm = ctx.getPackageManager();
                        PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), 0);
                        // A missing versionCode counts as 0, so it triggers no update for any
                        // installed version of 0 or more. An installed 5 against a server 7 shows
                        // the download dialog.
                        if(info.versionCode < result.optInt("versionCode", 0)) {
                            apkUrl = result.optString("downloadUrl");
                            new DownloadDialog(result.optString("updateMsg")).show();
                        }else
                            Toast.makeText(ctx, "已经是最新版", Toast.LENGTH_SHORT).show();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if ("failure".equals(result.optString("result"))) {
                    // A result other than success or failure shows nothing.
                    Toast.makeText(ctx, "检测失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 更新提示框
     */
    private class DownloadDialog extends Dialog implements View.OnClickListener {
        public DownloadDialog(String updateMsg) {
            super(ctx, android.R.style.Theme_Dialog);
            View view = View.inflate(ctx, R.layout.dialog_download, null);
            ((TextView)view.findViewById(R.id.updateMsg)).setText(updateMsg);
            view.findViewById(R.id.btn_exchange_next).setOnClickListener(this);
            view.findViewById(R.id.btn_exchange_yes).setOnClickListener(this);
            setContentView(view);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = getWindow().getAttributes();//声明布局变量
            lp.width = ctx.getResources().getDimensionPixelSize(R.dimen.tips_width);
            getWindow().setAttributes(lp);
            setCanceledOnTouchOutside(false);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_exchange_next:
                    // The later button switches to mode 1 and records the current time, so the
                    // next check waits six hours.
                    settings.setCheckUpdateMode(1);
                    settings.setCheckUpdateTime(System.currentTimeMillis());
                    break;
                case R.id.btn_exchange_yes:
                    // The receiver is registered before the download is enqueued so that it can
                    // catch the completion broadcast.
                    completeReceiver = new CompleteReceiver();
                    final IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                    filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
                    ctx.registerReceiver(completeReceiver, filter);
                    DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
                    request.setTitle("乐享锁屏");
                    // When external storage is mounted, the file goes to the public folder named
                    // by download_path, which is created first if it is missing. Otherwise it goes
                    // to the app's own external files folder.
                    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        String path = ctx.getResources().getString(R.string.download_path);
                        File folder = new File(path);
                        if(!folder.exists() || !folder.isDirectory())
                            folder.mkdirs();
                        request.setDestinationInExternalPublicDir(path, "ScreenLock.apk");
                    }else
                        request.setDestinationInExternalFilesDir(ctx, null, "ScreenLock.apk");
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDescription("能赚钱的APP噢");
                    // The enqueued id is stored so that CompleteReceiver and InstallDialog can
                    // find this download. The mode goes back to 0, so checks run every time again.
                    settings.setDownloadAppId(downloadManager.enqueue(request));
                    settings.setCheckUpdateMode(0);
                    break;
            }
            // Both buttons close the dialog after their action.
            dismiss();
        }
    }

    /**
     * 安装提示框
     */
    private class InstallDialog extends Dialog implements View.OnClickListener {
        public InstallDialog() {
            super(ctx, android.R.style.Theme_Dialog);
            View view = View.inflate(ctx, R.layout.dialog_install, null);
            view.findViewById(R.id.btn_exchange_next).setOnClickListener(this);
            view.findViewById(R.id.btn_exchange_yes).setOnClickListener(this);
            setContentView(view);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = getWindow().getAttributes();//声明布局变量
            lp.width = ctx.getResources().getDimensionPixelSize(R.dimen.tips_width);
            getWindow().setAttributes(lp);
            setCanceledOnTouchOutside(false);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_exchange_yes:
                    DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    // The stored download id gives the finished file's URI, which is opened with
                    // the package archive MIME type. FLAG_ACTIVITY_NEW_TASK is needed because the
                    // stored context may not be an Activity.
                    Uri downloadFileUri = downloadManager.getUriForDownloadedFile(settings.getDownloadAppId());
                    install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(install);
                    break;
            }
            dismiss();
        }
    }
}
