/*
 * Loads an advertising image into an ImageView, reusing a copy cached in app-private storage while
 * it is still current. doInBackground posts a fixed position id as JSON, and onPostExecute, on the
 * UI thread, reads the image URL from a "success" reply and compares it with the URL stored in
 * Settings under "advpic". If they match and the cached file exists, the file is decoded straight
 * into the view. Otherwise SaveAdvPicTask downloads the image, overwrites the file, records the
 * URL and then shows the image.
 */
package com.quasanix.screenlock.home;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class AdvPicTask extends AsyncTask<Object, Object, String> {

	private Context context;
	private ImageView iv;
	/**
	 * Holds the running download; it is set when a download starts and cleared in that download's
	 * finally block.
	 */
	private SaveAdvPicTask task;
	private Settings settings;

	public AdvPicTask(Context context, ImageView iv) {
		this.context = context;
		this.iv = iv;
		settings = new Settings(context);
	}

	@Override
	protected String doInBackground(Object... params) {
		JSONObject jsonPost = new JSONObject();
		try {
			jsonPost.put("positionId", 13);
		} catch (Exception e) {
			Log.i("《AdvPicTask》", "doInBackground");
			e.printStackTrace();
			
			return null;
		}

		// The response body is handed to onPostExecute, which skips a null result without touching
		// the view.
		return HttpUtil.postJSON("https://api.lockscreen.example/mqscreensec/api/focus/specialAdv", jsonPost);
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			try {
				JSONObject jsonResult = new JSONObject(result);
				String resultStatus = jsonResult.optString("result");
				if ("success".equals(resultStatus)) {

					String advpic = jsonResult.optString("advpic");
					// A cache hit needs a non-empty URL equal to the one saved after the last
					// successful download, so a changed URL forces a fresh download even when the
					// file exists.
					if (!TextUtils.isEmpty(advpic)
							&& advpic.equals(settings.getUserInfo("advpic"))) {
						File file = new File(context.getFilesDir(), "mq_adv_pic.jpg");
						if (file.exists()) {
							if (iv != null) {
								BitmapFactory.Options opts = new BitmapFactory.Options();
								opts.inJustDecodeBounds = false;
								iv.setImageBitmap(BitmapFactory
										.decodeFile(file.toString(), opts));
							}
						} else {
							// The URL still matches but the file is gone, so the image is fetched
							// again.
							task = new SaveAdvPicTask(advpic);
							AsyncTaskCompat.executeParallel(task);
						}
					} else {
						task = new SaveAdvPicTask(advpic);
						AsyncTaskCompat.executeParallel(task);
					}
				}
			} catch (Exception e) {
				Log.i("《AdvPicTask》", "onPostExecute");
				e.printStackTrace();
			}
		}
	}

	// 保存图片
	private class SaveAdvPicTask extends AsyncTask<Object, Object, File> {
		private String url;
		/**
		 * Stays null unless the server answers 200, so a non-OK status also reaches onPostExecute
		 * as null.
		 */
		private File file;

		public SaveAdvPicTask(String url) {
			super();
			this.url = url;
		}

		@Override
		protected File doInBackground(Object... params) {
			HttpURLConnection conn = null;
			try {
				URL mURL = new URL(url);
				conn = (HttpURLConnection) mURL.openConnection();
				conn.setRequestMethod("GET");
				// 设置请求超时
				conn.setConnectTimeout(5 * 1000);
				// 设置读数据超时
				conn.setReadTimeout(3 * 1000);

				// 打开通道，并连接通道
				conn.connect();

				// 获取连接响应码
				int code = conn.getResponseCode();
				// Only an HTTP 200 writes the file; any other code falls through and returns the
				// still-null field.
				if (code == HttpURLConnection.HTTP_OK) {
					file = new File(context.getFilesDir(), "mq_adv_pic.jpg");
					// Any earlier image is removed before the stream is copied in 256-byte chunks.
					if (file.exists()) {
						file.delete();
					}
					InputStream is = conn.getInputStream();
					try {
						FileOutputStream fos = new FileOutputStream(file);
						try {
							int l = 0;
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
				if (null != conn)
					conn.disconnect();
				// Cleared on every exit path, including exceptions, so the outer task no longer
				// refers to this download.
				task = null;
			}
			return file;
		}

		@Override
		protected void onPostExecute(File file) {
			// The URL is recorded only after a file was written, so the next AdvPicTask run treats
			// that image as cached.
			if (file != null) {
				settings.modifyUserInfo("advpic", url);
			}
			if (file != null && iv != null) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				iv.setImageBitmap(BitmapFactory.decodeFile(file.toString(), opts));
			}
		}
	}
}
