/*
 * Fetches the user's share link and QR code link from the server and shows the QR code in an
 * ImageView. It reuses a copy cached in the app's files directory as <uid>.jpg when the server's
 * link matches the one saved in Settings under qrCodeLink. The share link goes into the static
 * Constants.WX_URL. When the link has changed or the cached file is gone, SaveQRcodeTask downloads
 * the image over HTTP GET, writes it to that file, records the link and then displays the image.
 */
package com.quasanix.screenlock.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.util.share.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class QRcodeTask extends AsyncTask<Object, Object, String> {
    private Context context;
    private Settings settings;
    private ImageView iv_qrcode;
    private SaveQRcodeTask sqrc_t;

    /**
     * Settings is built once here and supplies the uid and the cached link to both tasks.
     */
    public QRcodeTask(Context context, ImageView iv_qrcode) {
        this.context = context;
        this.iv_qrcode = iv_qrcode;
        settings = new Settings(context);

    }

    @Override
    protected String doInBackground(Object... object) {
        JSONObject jsonPost = new JSONObject();
        try {
            jsonPost.put("uid", settings.getUid());
        } catch (Exception e) {
            Log.i("《QRcodeTask》", "doInBackground");
            e.printStackTrace();
            return null;
        }
        return HttpUtil.postJSON("https://www.app.example/mqscreensec/api/user/share", jsonPost);
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null ) {
            Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
        } else {
            try {
                JSONObject jsonResult = new JSONObject(result);
                if ("success".equals(jsonResult.optString("result"))) {
                    // shareLink is published whenever the call succeeds, before the image is
                    // checked.
                    Constants.WX_URL = jsonResult.optString("shareLink");
                    String qrcLink = jsonResult.optString("qrcodeLink");
                    // a changed link means the cached image is stale
                    if(null == qrcLink || !qrcLink.equals(settings.getUserInfo("qrCodeLink"))) {
                        sqrc_t = new SaveQRcodeTask(qrcLink);
                        AsyncTaskCompat.executeParallel(sqrc_t);
                    }else{
                        // The link matches, so the cached file is decoded at full size; if the
                        // file is missing, the image is downloaded again from the same link.
                        File file = new File(context.getFilesDir() + "/" + settings.getUid() + ".jpg");
                        if (file.exists()) {
                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            opt.inJustDecodeBounds = false;
                            Bitmap bm = BitmapFactory.decodeFile(file.toString(), opt);
                            iv_qrcode.setImageBitmap(bm);
                        } else {
                            sqrc_t = new SaveQRcodeTask(qrcLink);
                            AsyncTaskCompat.executeParallel(sqrc_t);
                        }
                    }
                }else if("failure".equals(jsonResult.optString("result"))){
                    // A "failure" result shows a QR code error toast; any other result value shows
                    // the raw response text.
                    Toast.makeText(context, "二维码获取失败", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Invalid JSON is also reported as a network problem.
                Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
                Log.i("《QRcodeTask》", "onPostExecute");
                e.printStackTrace();
            }
        }
    }


    /**
     * Each instance carries its own url; the file field is set only when the response is HTTP 200.
     */
    private class SaveQRcodeTask extends AsyncTask<Object, Object, File> {
        private String url;
        private File file;

        public SaveQRcodeTask(String url) {
            this.url = url;
        }

        @Override
        protected File doInBackground(Object... object) {
            HttpURLConnection conn = null;
            try {
                URL mURL = new URL(url);
                conn = (HttpURLConnection) mURL.openConnection();
                conn.setRequestMethod("GET");
                // Allows 5 s to connect and 3 s per read; exceeding either throws, and
                // doInBackground returns null.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(3000);
                conn.connect();
                int code = conn.getResponseCode();
                // Any other code skips the write and leaves file null, so onPostExecute shows the
                // failure toast and the saved link stays unchanged.
                if (code == HttpURLConnection.HTTP_OK) {
                    file = new File(context.getFilesDir(), settings.getUid() + ".jpg");
                    // Any existing copy is deleted before writing; the stream is then copied in
                    // 256-byte chunks until read returns -1, and both streams are closed in
                    // finally.
                    if (file.exists()) {
                        file.delete();
                    }
                    InputStream is = conn.getInputStream();
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            int l;
                            byte[] buf = new byte[256];
                            while ((l = is.read(buf)) > -1) {
                                fos.write(buf, 0, l);
                            }
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                    } finally {
                        is.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                // The outer task's reference is cleared on the background thread on every exit
                // path, including the exception return.
                sqrc_t = null;
            }
            return file;
        }


        @Override
        protected void onPostExecute(File file) {
            if (file != null) {
                // The link is recorded only after a successful write, so after a failed download
                // the saved link stays unchanged and the next run downloads again.
                settings.modifyUserInfo("qrCodeLink", url);
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = false;
                Bitmap bm = BitmapFactory.decodeFile(file.toString(), opt);
                iv_qrcode.setImageBitmap(bm);
            }else {
                Toast.makeText(context, "二维码获取失败", Toast.LENGTH_SHORT).show();
            }

        }

    }
}
