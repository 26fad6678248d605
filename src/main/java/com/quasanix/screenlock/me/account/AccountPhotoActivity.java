/*
 * Changes the user's profile picture. The two buttons open the camera or the gallery for a result,
 * and onActivityResult passes either the camera's Bitmap or the picked image's Uri to PhotoTask.
 * The task shows a progress dialog and, off the main thread, decodes a Uri through decode(). It
 * then compresses the image to JPEG at quality 80, Base64-encodes it and posts it with the uid as
 * JSON. On "success" it saves the returned picture address to Settings and finishes with
 * RESULT_OK; every other outcome shows a toast.
 */
package com.quasanix.screenlock.me.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.recommended.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 修改头像：拍照或从相册选取，上传（Base64）后把新头像地址存入 Settings "headimgurl"，返回 RESULT_OK。
 */
public class AccountPhotoActivity extends CustomActionBarActivity implements View.OnClickListener {

	private static final int TAKE_PHOTO = 0;
	private static final int PICK_PHOTO = 1;
	/** 上传图片的最长边 */
	private static final int MAX_SIZE = 480;

	private PhotoTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_photo);
		setTitle("修改头像");
		// Shows the current picture from the stored address under the same key that a successful
		// upload later overwrites.
		ImageLoader.getInstance().displayImage(new Settings(getApplicationContext()).getUserInfo("headimgurl"),
				(CircularImageView) findViewById(R.id.img_photo));
		findViewById(R.id.btn_camera).setOnClickListener(this);
		findViewById(R.id.btn_album).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_camera:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
			break;
		case R.id.btn_album:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					PICK_PHOTO);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores cancelled or empty results and any result that arrives while an upload is still
		// pending, since task is cleared only in onPostExecute.
		if (resultCode != RESULT_OK || data == null || task != null)
			return;
		switch (requestCode) {
		case TAKE_PHOTO:
			// With no output Uri given, the camera returns only a small Bitmap in the "data"
			// extra, so this path needs no decoding.
			task = new PhotoTask(null, (Bitmap) data.getParcelableExtra("data"));
			AsyncTaskCompat.executeParallel(task);
			break;
		case PICK_PHOTO:
			task = new PhotoTask(data.getData(), null);
			AsyncTaskCompat.executeParallel(task);
			break;
		}
	}

	/** 按最长边 MAX_SIZE 缩小读入 */
	private Bitmap decode(Uri uri) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size without allocating pixels. The stream is opened
		// again below because the first pass used it up.
		options.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		// Integer division picks the factor: 1920x1080 gives 1920/480 = 4 and decodes to 480x270.
		// The decoder rounds down to a power of two, so a 1500-pixel side gives 3, decodes at
		// factor 2 and yields 750 pixels. Images whose longest side is under 480 keep factor 1.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIZE);
		options.inJustDecodeBounds = false;
		in = getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}

	private class PhotoTask extends AsyncTask<Object, Object, String> {
		private Uri uri;
		private Bitmap bitmap;
		private ProgressDialog pd;

		PhotoTask(Uri uri, Bitmap bitmap) {
			this.uri = uri;
			this.bitmap = bitmap;
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(AccountPhotoActivity.this);
			pd.setMessage("头像上传中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			try {
				if (bitmap == null)
					bitmap = decode(uri);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// A picked file that cannot be decoded leaves bitmap null, so this call throws and
				// the catch below returns null.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				jsonPost.put("uid", new Settings(getApplicationContext()).getUid());
				// NO_WRAP keeps the Base64 text on one line, without the line breaks that DEFAULT
				// inserts, so the JSON value is one unbroken string.
				jsonPost.put("headPortrait", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
			} catch (Exception e) {
				Log.i("《PhotoTask》", "doInBackground");
				e.printStackTrace();
				// Any failure while reading, compressing or building the JSON becomes a null
				// result, which onPostExecute reports as a picture read failure.
				return null;
			}
			return HttpUtil.postJSON("https://www.screenlock.example/screensec/api/user/modifyUser", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before anything else, so it closes on every outcome.
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			// Cleared so that a later camera or gallery result can start a new upload.
			task = null;
			if (result == null) {
				Toast.makeText(getApplicationContext(), "读取图片失败", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonResult = new JSONObject(result);
				if ("success".equals(jsonResult.optString("result"))) {
					// Saves the picture address from the server's reply, not the local image, so
					// the next display loads the uploaded copy.
					new Settings(getApplicationContext()).modifyUserInfo("headimgurl",
							jsonResult.optString("headPortrait"));
					Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
				} else if ("failure".equals(jsonResult.optString("result"))) {
					Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
				Log.i("《PhotoTask》", "onPostExecute");
				e.printStackTrace();
			}
		}
	}
}
