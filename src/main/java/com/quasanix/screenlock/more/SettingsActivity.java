/*
 * Binds the lock-screen switches to Settings and tells RunningService to turn the lock screen or
 * notification on or off when they change. Turning the password switch on opens
 * SetPasswordActivity, and the setting is stored only on RESULT_OK. A background task computes the
 * image loader's disk cache size. Its text is kept in the size view's tag, which gates clearing.
 */
package com.quasanix.screenlock.more;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.RunningService;
import com.quasanix.screenlock.Settings;
import com.obvalix.imageloader.ClearDiskCacheListener;
import com.obvalix.imageloader.ImageLoader;

import java.text.DecimalFormat;

/**
 * 屏锁设置
 *
 */
public class SettingsActivity extends CustomActionBarActivity implements CompoundButton.OnCheckedChangeListener, ClearDiskCacheListener {
	private ImageLoader loader;
	private Settings settings;
	private CompoundButton lockScreenSwitch, notificationSwitch, passwordSwitch;
	private TextView cacheSizeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		settings = new Settings(this);
		loader = ImageLoader.getInstance().init(this);

		lockScreenSwitch = (CompoundButton) findViewById(R.id.iv1);
		notificationSwitch = (CompoundButton) findViewById(R.id.iv2);
		passwordSwitch = (CompoundButton) findViewById(R.id.iv4);
		cacheSizeText = (TextView) findViewById(R.id.iv5);

		// Switches get their stored values before listeners are attached, so these calls send no
		// service commands.
		lockScreenSwitch.setChecked(settings.isLockScreen());
		notificationSwitch.setChecked(settings.isNotification());
		passwordSwitch.setChecked(settings.isPasswordLockScreen());

		lockScreenSwitch.setOnCheckedChangeListener(this);
		notificationSwitch.setOnCheckedChangeListener(this);
		passwordSwitch.setOnCheckedChangeListener(this);

		// The cache size is read off the UI thread on the parallel executor.
		AsyncTaskCompat.executeParallel(new GetCacheSizeTask());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.iv1:// 本地锁屏
			// The command is chosen from the stored state before it is overwritten.
			int command = settings.isLockScreen() ? RunningService.COMMAND_SCREENLOCK_OFF : RunningService.COMMAND_SCREENLOCK_ON;
			Intent intent = new Intent(SettingsActivity.this, RunningService.class);
			intent.putExtra(RunningService.COMMAND, command);
			startService(intent);
			settings.setLockScreen(isChecked);
			break;
		case R.id.iv2:// 显示通知
			command = settings.isNotification() ? RunningService.COMMAND_NOTIFICATION_OFF : RunningService.COMMAND_NOTIFICATION_ON;
			intent = new Intent(SettingsActivity.this, RunningService.class);
			intent.putExtra(RunningService.COMMAND, command);
			startService(intent);
			settings.setNotification(isChecked);
			break;
		case R.id.iv4:// 解锁密码
			// Turning on waits for onActivityResult, while turning off is saved at once.
			if (isChecked) {
				Intent setpwd = new Intent(this, SetPasswordActivity.class);
				this.startActivityForResult(setpwd, 0);
			} else {
				settings.setPasswordLockScreen(isChecked);
			}
			break;
		}
	}

	public void clearDiskCache(View v) {
		// The tag is set only after the size task finishes and is cleared after a clear, so
		// presses before the size shows or right after clearing do nothing.
		if (cacheSizeText.getTag() != null) {
			loader.clearDiskCache(this);
			loader._clearDiskCache(this);
		}
	}

	@Override
	public void onDiskCacheCleared() {
		// View changes are posted to the UI thread, since the callback's thread is not assumed to
		// be it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cacheSizeText.setText("0MB");
				cacheSizeText.setTag(null);
				Toast.makeText(SettingsActivity.this, "清理完毕", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:// 设置解锁密码
			if (resultCode == RESULT_OK) {
				settings.setPasswordLockScreen(true);
			} else {// 未设置密码
				// Unchecking here fires onCheckedChanged with false, which stores the password
				// setting as off.
				passwordSwitch.setChecked(false);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class GetCacheSizeTask extends AsyncTask<Object, String, String> {
		@Override
		protected String doInBackground(Object... params) {
			// Formatted by magnitude: 0 gives "0MB", and under 1024 gives the raw float plus "B",
			// e.g. "512.0B". Larger sizes give two decimals, e.g. 1536 is "1.50KB" and 3145728 is
			// "3.00MB".
			float size = loader.getDiskCacheSize();
			DecimalFormat df = new DecimalFormat(".00");
			float size1 = size / 1024;
			String text;
			if (size == 0) {
				text = "0MB";
			} else if (size < 1024) {
				text = String.valueOf(size) + "B";
			} else if (size1 < 1024) {
				text = df.format(size1) + "KB";
			} else {
				size1 = size1 / 1024;
				text = df.format(size1) + "MB";
			}
			return text;
		}

		@Override
		protected void onPostExecute(String result) {
			cacheSizeText.setText(result);
			// Storing the text as the tag is what lets clearDiskCache run.
			cacheSizeText.setTag(result);
		}
	}
}
