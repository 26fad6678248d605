/*
 * Long-running background service driven by integer commands in the COMMAND extra of start
 * intents. onCreate reads Settings to optionally register the screen-on receiver and post the
 * ongoing notification, and creates the LockLayer used by COMMAND_LOCK. Registering the receiver
 * also schedules a repeating alarm that sends COMMAND_GET_WALLPAPER_LIST back to this service.
 * That task fetches a wallpaper list sized to the screen when more than an hour has passed since
 * the stored wallpaper version, saves it, then downloads each image. COMMAND_UNLOCK posts an
 * unlock reward request and reports the reply in a separate auto-cancelling notification.
 */
package com.quasanix.screenlock;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;

import com.quasanix.screenlock.screenlock.LockLayer;
import com.quasanix.screenlock.screenlock.ScreenOnReceiver;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class RunningService extends Service {

	/**
	 * Values 1 to 8 below select a branch in onStartCommand; a missing extra reads as 0 and does
	 * nothing.
	 */
	public static final String COMMAND = "command";
	public static final int COMMAND_GET_WALLPAPER_LIST = 1;
	public static final int COMMAND_GET_WALLPAPER_FILE = 2;
	public static final int COMMAND_NOTIFICATION_ON = 3;
	public static final int COMMAND_NOTIFICATION_OFF = 4;
	public static final int COMMAND_SCREENLOCK_ON = 5;
	public static final int COMMAND_SCREENLOCK_OFF = 6;
	public static final int COMMAND_UNLOCK = 7;
	public static final int COMMAND_LOCK = 8;

	/**
	 * Non-null only while registered; startReceiver and stopReceiver keep that pairing.
	 */
	private ScreenOnReceiver screenOnReceiver;
	private LockLayer locklayer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Settings settings = new Settings(this);
		if (settings.isLockScreen()) {
			startReceiver();
		}
		if (settings.isNotification()) {
			startNotification();
		}
		locklayer = new LockLayer(this);
	}

	@Override
	public void onDestroy() {
		stopReceiver();
		super.onDestroy();
	}

	/**
	 * Registers on every call, so COMMAND_SCREENLOCK_ON checks for null first. The alarm uses the
	 * same intent and request code, so re-scheduling replaces the earlier alarm.
	 */
	private void startReceiver() {
		if (screenOnReceiver == null) {
			screenOnReceiver = new ScreenOnReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.setPriority(1000);
		registerReceiver(screenOnReceiver, filter);
		startCycle();
	}

	private void stopReceiver() {
		if (screenOnReceiver != null) {
			unregisterReceiver(screenOnReceiver);
			screenOnReceiver = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is treated as command 0 and falls to the no-op default.
		int command = intent == null ? 0 : intent.getIntExtra(COMMAND, 0);
		switch (command) {
		case COMMAND_GET_WALLPAPER_LIST:

			AsyncTaskCompat.executeParallel(new GetWallPaperTask());
			break;
		case COMMAND_GET_WALLPAPER_FILE:
			AsyncTaskCompat.executeParallel(new DownloadImageTask());
			break;
		case COMMAND_NOTIFICATION_ON:
			startNotification();
			break;
		case COMMAND_NOTIFICATION_OFF:
			stopNotification();
			break;
		case COMMAND_SCREENLOCK_ON:
			if (screenOnReceiver == null) startReceiver();
			break;
		case COMMAND_SCREENLOCK_OFF:
			stopReceiver();
			break;
		case COMMAND_UNLOCK:
			// The order matters: EarnMoneyTask reads params[0] as money and params[1] as uid.
			AsyncTaskCompat.executeParallel(new EarnMoneyTask(),
					intent.getStringExtra("money"), intent.getStringExtra("uid"));
			break;
		case COMMAND_LOCK:
			// The lock-screen setting is read again here, so a lock command is ignored once the
			// setting is off.
			if (new Settings(this).isLockScreen()) {
				locklayer.lock();
			}
			break;
		default:
			break;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 获取用于请求的壁纸尺寸
	 */
	private String getWallpaperSize(Context context) {
		// Orientation is normalised so width is the short side. For example, 1920x1080 is swapped
		// by the XOR steps to 1080x1920, and since 1080 > 720 and 1920 > 1280 the result is
		// "pic3".
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		if (width > height) {
			width ^= height;
			height ^= width;
			width ^= height;
		}
		// Both comparisons are strict: exactly 720x1280 gives "pic2" and exactly 480x854 gives
		// "pic1".
		if (width > 720 && height > 1280) {
			return "pic3";
		} else if (width > 480 && height > 854) {
			return "pic2";
		} else {
			return "pic1";
		}
	}

	/**
	 * 常驻通知
	 */
	private void startNotification() {
		// Uses id 0, the same id stopNotification cancels; posting again replaces the existing
		// ongoing notification.
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this);
		builder.setSmallIcon(R.drawable.nill);
		builder.setPriority(NotificationCompat.PRIORITY_MIN);
		builder.setOngoing(true);
		Drawable draw = ResourcesCompat.getDrawable(getResources(),
				R.drawable.ic_launcher, getTheme());
		// The cast requires ic_launcher to resolve to a BitmapDrawable.
		builder.setLargeIcon(((BitmapDrawable) draw).getBitmap());
		Intent intent = getPackageManager().getLaunchIntentForPackage(
				getPackageName());
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		builder.setContentTitle(getString(R.string.notification_title));
		builder.setContentText(getString(R.string.notification_content));
		manager.notify(0, builder.build());
	}

	/**
	 * 取消常驻通知
	 */
	private void stopNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancel(0);
	}

	/**
	 * 开始轮询
	 */
	private void startCycle() {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// 18,000,000 ms still fits in int arithmetic; with RTC the alarm does not wake a sleeping
		// device.
		long intervalMillis = 5 * 60 * 60 * 1000;// 间隔5小时
		long triggerAtMillis = System.currentTimeMillis() + 5000;// 延迟5秒首次执行
		Intent intent = new Intent(this, getClass());
		intent.putExtra(RunningService.COMMAND,
				RunningService.COMMAND_GET_WALLPAPER_LIST);
		PendingIntent operation = PendingIntent.getService(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		am.setRepeating(AlarmManager.RTC, triggerAtMillis,
				intervalMillis, operation);
	}

	/**
	 * 通知
	 */
	private void sendNotification(String msg) {
		// Id 2 and request code 2 keep this apart from the ongoing id-0 notification; each new
		// message replaces the previous one.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this);
		builder.setSmallIcon(R.drawable.ic_notification);
		Drawable draw = ResourcesCompat.getDrawable(getResources(),
				R.drawable.ic_launcher, getTheme());
		builder.setLargeIcon(((BitmapDrawable) draw).getBitmap());
		builder.setAutoCancel(true);
		Intent intent = getPackageManager().getLaunchIntentForPackage(
				getPackageName());
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 2,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		builder.setContentTitle(getString(R.string.app_name));
		builder.setContentText(msg);
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.notify(2, builder.build());
	}

	private class GetWallPaperTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			Context context = RunningService.this;
			Settings settings = new Settings(RunningService.this);
			// 3,600,000 ms: no request is made within an hour of the stored wallpaper version.
			if (System.currentTimeMillis() - settings.getWallpaperVersion() > 60 * 60 * 1000) {
				String key = getWallpaperSize(context);
				HashSet<String> wallpapers = new HashSet<String>();
				try {
					String json = HttpUtil.getJSON("https://api.screenlock.example/screensec/api/screen/pics");
					JSONObject jsonObject = new JSONObject(json);
					if ("success".equals(jsonObject.optString("result"))) {
						JSONArray jsonArray = jsonObject
								.optJSONArray("screenPicList");
						if (jsonArray != null) {
							int length = jsonArray.length();
							for (int i = 0; i < length; i++) {
								// A missing size key yields "" via optString. The HashSet drops
								// duplicate URLs, and an exception midway keeps the entries
								// already collected.
								json = jsonArray.optJSONObject(i).optString(key);
								wallpapers.add(json);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// An empty set leaves the stored list and version untouched, so the next alarm
				// tries again.
				if (wallpapers.size() > 0) {
					HttpUtil.clearImagePath(context, wallpapers);
					settings.setWallpaper(wallpapers,
							System.currentTimeMillis());
					// DownloadImageTask ignores its argument and reads the list just saved back
					// from Settings.
					AsyncTaskCompat.executeParallel(new DownloadImageTask(),
							context);
				}
			}
			return null;
		}

	}

	private class DownloadImageTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			Context context = RunningService.this;
			Set<String> images = new Settings(RunningService.this)
					.getWallpaper();
			// No saved list means nothing is downloaded; an IOException on one URL moves on to the
			// next.
			if (images != null) {
				File path;
				for (String url : images) {
					path = HttpUtil.getImagePath(context, url);
					try {
						HttpUtil.get(url, path);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

	}

	private class EarnMoneyTask extends AsyncTask<String, Object, JSONObject> {

		/**
		 * Kept in a field so onPostExecute can put the amount in the message.
		 */
		private String money;

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				money = params[0];
				String uid = params[1];
				// A missing money or uid extra returns null, and no notification follows.
				if (money != null && uid != null) {
					JSONObject json = new JSONObject();
					json.put("uid", uid);
					json.put("money", money);
					String data = HttpUtil.postJSON("https://api.screenlock.example/screensec/api/money/unlock", json);
					json = new JSONObject(data);
					// Any reply other than "failure" records the unlock time, including
					// "unlockmore" and "noUser".
					if (!"failure".equals(json.optString("result"))) {
						new Settings(getApplicationContext()).saveUnLockTime(System
								.currentTimeMillis());
					}
					return json;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("EarnMoneyTask", "doInBackground");
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Result strings other than the three listed produce no notification.
			if (result != null) {
				String data = result.optString("result");
				if ("success".equals(data)) {
					sendNotification("恭喜您获得" + money + "元");
				} else if ("unlockmore".equals(data)) {
					sendNotification("超过限制次数");
				} else if ("noUser".equals(data)) {
					sendNotification("账户异常，请重新登录");
				}
			}

		}

	}
}
