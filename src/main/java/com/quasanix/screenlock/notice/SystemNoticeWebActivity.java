/*
 * Shows one web page whose title and address are chosen from the int extra "url" of the starting
 * intent, with a progress dialog shown while it loads. For the commitment-letter page it also
 * shows an action-bar button whose click queues a document download with the system
 * DownloadManager, stores the download id in Settings and registers a receiver for
 * download-complete broadcasts. The receiver matches the finished id against the stored one, shows
 * a toast and unregisters itself. onDestroy unregisters the receiver if it is still registered and
 * wipes the WebView cache, history, form data and database files.
 */
package com.quasanix.screenlock.notice;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

import java.io.File;

public class SystemNoticeWebActivity extends CustomActionBarActivity implements View.OnClickListener {
    private WebView wv;
    /**
     * Set to null once a load reaches 100, so only the first page load shows it.
     */
    private ProgressDialog pd;
    private Settings settings;
    /**
     * Non-null only while a download-complete receiver is registered; each path that unregisters
     * it also clears this field, so it is not unregistered twice.
     */
    private CompleteReceiver completeReceiver;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notice);

        //获取进度框
        pd = new ProgressDialog(this);
        pd.setMessage("页面加载中...");
        pd.setCanceledOnTouchOutside(false);

        //获取视图控件
        wv = (WebView) findViewById(R.id.wv);
        //开启webview中的JavaScript
        wv.getSettings().setJavaScriptEnabled(true);
        //加载图片资源
        wv.getSettings().setLoadsImagesAutomatically(true);
        //webView缓存关闭
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        wv.setWebViewClient(new WebViewClient());
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebChromeClient reports progress from 0 to 100. Below 100 the dialog is shown if
                // it is not already showing; at 100 it is dismissed and the field dropped, so
                // later navigation inside the WebView runs without it.
                if (newProgress < 100) {
                    if (pd != null && !pd.isShowing()) {
                        pd.show();
                    }
                } else {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    pd = null;
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        String url = "";
        // A missing extra gives -1, which goes to the default branch. The default label sits
        // mid-switch, but Java takes it only when no case matches, and every branch ends in break.
        // Cases 2 and 6 load whatever address the caller put in the "jumpUrl" extra; the others
        // use fixed addresses.
        switch (getIntent().getIntExtra("url", -1)) {
            //公告
            case 2:
                setTitle("乐享公告");
                url = getIntent().getStringExtra("jumpUrl");
                break;
            //商家活动
            case 6:
                setTitle("商家活动");
                url = getIntent().getStringExtra("jumpUrl");
                break;
            //官网地址
            default:
                setTitle("乐享锁屏官网");
                url = "https://www.lockscreen-service.example/online/index";
                break;
            //用户协议
            case 1:
                setTitle("用户协议");
                url = "https://www.lockscreen-service.example/mqscreensec/agreement/announce/terms.htm";
                break;
            //最新活动
            case 3:
                setTitle("最新活动");
                url = "https://www.lockscreen-service.example/mqscreensec/agreement/announce/announcement.htm";
                break;
            //常见问题Android
            case 8:
                setTitle("常见问题");
                url = "https://www.lockscreen-service.example/mqscreensec/m/commonQuestion/commonProblemAndroid.html";
                break;
            //法律援助
            case 5:
                setTitle("法律援助");
                url = "https://www.lockscreen-service.example/mqscreensec/agreement/announce/flyz.htm";
                break;
            //增加承诺书下载
            case 4:
                setTitle("承诺书");
                // Only this case shows the action bar's "yes" view, relabels it as the download
                // button and routes its clicks to onClick.
                TextView yes = (TextView) getActionBar().getCustomView().findViewById(R.id.yes);
                yes.setText("下载承诺书");
                yes.setVisibility(View.VISIBLE);
                yes.setOnClickListener(this);
                url = "https://www.lockscreen-service.example/mqscreensec/agreement/announce/chengnuoshu.htm";
                break;
            //获取红包说明
            case 7:
                setTitle("红包说明");
                url = "https://www.lockscreen-service.example/mqscreensec/agreement/announce/redP.htm";
                break;
        }
        wv.loadUrl(url);
        setContentView(wv);
    }

    @Override
    protected void onDestroy() {
        // The empty page replaces the current one before its cache, history and form data are
        // cleared and the WebView database files are deleted.
        wv.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        wv.clearCache(true);
        wv.clearHistory();
        wv.clearFormData();
        //释放绘图缓存
        wv.destroyDrawingCache();
        getApplicationContext().deleteDatabase("webview.db");
        getApplicationContext().deleteDatabase("webviewCache.db");
        if (completeReceiver != null) {
            unregisterReceiver(completeReceiver);
            completeReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yes:
                // Settings carries the download id from here to CompleteReceiver. Any earlier
                // receiver is unregistered first, so repeated clicks leave one registered.
                settings = new Settings(this);
                //通知广播
                if (completeReceiver != null) {
                    unregisterReceiver(completeReceiver);
                }
                completeReceiver = new CompleteReceiver();
                //注册广播
                IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                // The receiver is registered before the enqueue, so it is already listening when
                // this download's completion broadcast arrives.
                intentFilter.setPriority(1000);
                registerReceiver(completeReceiver, intentFilter);
                //系统下载队列
                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                // 开始下载
                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse("http://www.lockscreen-service.example/mqscreensec/agreement/commitmentbook.doc"));
                request.setTitle("乐享锁屏");
                // With external storage mounted, the file goes to the public directory named by
                // the download_path string, which is created first if absent; otherwise it goes to
                // this app's own external files directory.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String path = getResources().getString(R.string.download_path);
                    // 创建目录
                    File dir = new File(path);
                    if (!dir.exists() || !dir.isDirectory()) {
                        dir.mkdirs();
                    }
                    request.setDestinationInExternalPublicDir(path,
                            "代金券申请协议书" + ".doc");
                } else {
                    request.setDestinationInExternalFilesDir(this, null, "代金券申请协议书" + ".doc");
                }
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDescription("代金券申请协议书");
                // The id returned here is the one DownloadManager later puts in EXTRA_DOWNLOAD_ID;
                // saving it lets the receiver tell this download from any other.
                long downloadId = downloadManager.enqueue(request);
                settings.setDownloadCouponId(downloadId);
                break;

            default:
                break;
        }
    }

    //广播.通知
    class CompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The completion broadcast is sent for every download, so the id (-1 if the extra is
            // absent) is compared with the stored one and other downloads are ignored. On a match
            // the receiver unregisters itself and clears the field, so onDestroy does not
            // unregister it a second time.
            long completeDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            if (settings.getDownloadCouponId() == completeDownLoadId) {
                Toast.makeText(SystemNoticeWebActivity.this, "代金券承诺书下载完毕", Toast.LENGTH_SHORT).show();
                //注销广播
                context.unregisterReceiver(completeReceiver);
                completeReceiver = null;
            }
        }
    }
}
