/*
 * Runs a timed shake game and submits its result. Creating the view posts this Runnable, which
 * counts down once per second in tv1, while accelerometer readings above the threshold on any axis
 * raise shakeCount and play a sound. When the countdown ends, the count is capped at 35, stored
 * through Settings under "YaoYiYao", and the rl1 panel is shown. Pressing btn starts YaoYiYaoTask,
 * which posts that stored value with the user id and, on success, shows the earned coins in rl3.
 */
package com.quasanix.screenlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.util.share.Constants;
import com.quasanix.screenlock.share.WXutils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeFragment extends Fragment implements SensorEventListener, Runnable, View.OnClickListener {
	private SensorManager mSensorManager;
	private AnimationDrawable animation;
	private YaoYiYaoTask yyyt;
	private SoundPool soundPool;
	private int soundId;
	/**
	 * Threshold in m/s² for any single axis; at rest gravity gives about 9.8 on one axis, so
	 * roughly double that is needed.
	 */
	private final int ROCKPOWER = 18;
	private View view;
	/**
	 * Updated on the main thread by sensor callbacks, the countdown and onPostExecute, which
	 * overwrites it with the server's coin amount.
	 */
	int shakeCount = 0;
	// 要计时的时间
	private final int TIME_DELAY = 10;
	/**
	 * Decremented after each tick; the value -1 marks the end of the countdown.
	 */
	private int timeLeft = TIME_DELAY;
	private Handler handler;
	private TextView tv1;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_shake, null, false);
		ImageView iv = (ImageView) view.findViewById(R.id.iv);
		iv.setBackgroundResource(R.drawable.shake_up_down);
		animation = (AnimationDrawable) iv.getBackground();
		mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		tv1 = (TextView) view.findViewById(R.id.tv1);
		if (handler == null) {
			handler = new Handler();
		}
		// Starts the countdown as soon as the view exists, independent of onResume.
		handler.post(this);
		view.findViewById(R.id.btn).setOnClickListener(this);
		view.findViewById(R.id.iv1).setOnClickListener(this);
		view.findViewById(R.id.btn1).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		animation.start();
		// Listening is tied to the resumed state and removed in onPause, so shakes while paused
		// are not counted.
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		if (soundPool == null) {
			soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		}
		// Loaded on every resume; the pool itself is created once and released only in onDestroy.
		soundId = soundPool.load(getActivity(), R.raw.yaoyiyao, 1);
	}

	@Override
	public void onPause() {
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Stops pending ticks so run() does not touch a view that no longer exists.
		handler.removeCallbacks(this);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		super.onDestroy();
	}

	@Override
	public void run() {
		// Ticks show 10 down to 0, one per second, and the call after that ends the game, so it
		// lasts about eleven seconds after the view is created.
		if (timeLeft == -1) {
			handler.removeCallbacks(this);
			timeLeft = TIME_DELAY;
			if (shakeCount > 35) {
				shakeCount = 35;
			}
			((TextView) view.findViewById(R.id.tv)).setText("恭喜摇了" + shakeCount + "下");
			// Saved as a string because YaoYiYaoTask reads the count back from Settings rather
			// than from this field.
			new Settings(getActivity()).modifyUserInfo("YaoYiYao", String.valueOf(shakeCount));
			view.findViewById(R.id.rl1).setVisibility(View.VISIBLE);
			view.findViewById(R.id.rl2).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.rl3).setVisibility(View.INVISIBLE);
			// The sound stays unloaded until the next onResume loads it again.
			soundPool.unload(soundId);
		} else {
			tv1.setText(String.valueOf(timeLeft));
			handler.postDelayed(this, 1000);
		}
		timeLeft--;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// Every sample over the threshold counts, so one vigorous motion can add several
			// shakes at the SENSOR_DELAY_NORMAL rate.
			if ((Math.abs(values[0]) > ROCKPOWER || Math.abs(values[1]) > ROCKPOWER || Math.abs(values[2]) > ROCKPOWER)) {
				shakeCount++;
				soundPool.play(soundId, 1, 1, 0, 0, 1);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv1:
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
			break;
		case R.id.btn1:
			// The shared Constants title and link are swapped in for this share and then set back
			// to their default values, so later shares use those.
			Constants.MQ_TITLE = "我参加了“摇机机换好礼”活动，大家快来帮帮我。";
			Constants.WX_URL = "http://www.screenlock.example/mqscreen/wx/share.jsp";
			new WXutils(getActivity()).share(0);
			Constants.MQ_TITLE = "玩秒趣多多，做土豪";
			Constants.WX_URL = "http://www.screenlock.example/mqscreen/qspdownload.jsp";
			break;
		case R.id.btn:
			// The null check allows only one submission in flight; onPostExecute clears yyyt in
			// its finally block so btn works again.
			if (yyyt == null) {
				yyyt = new YaoYiYaoTask();
				AsyncTaskCompat.executeParallel(yyyt);
			}
			break;
		}
	}

	/**
	 * 提交摇一摇结果
	 */
	public class YaoYiYaoTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("uid", new Settings(getActivity()).getUid());
				// Sends whatever string was last stored under "YaoYiYao"; it is null if nothing
				// has been stored under that key yet.
				jsonPost.put("coin", new Settings(getActivity()).getUserInfo("YaoYiYao"));
				jsonPost.put("type", 19);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("《YaoYiYaoTask》", "JSONException");
				Toast.makeText(getActivity(), "网速不给力呀，努力加载中", Toast.LENGTH_SHORT).show();
			}
			return HttpUtil.postJSON("https://www.screenlock.example/mqscreensec/api/actives/yaoyiyao", jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonResult = new JSONObject(result);
				if ("success".equals(jsonResult.optString("result"))) {
					shakeCount = jsonResult.optInt("earnCoin");
					TextView tv = (TextView) view.findViewById(R.id.tv2);
					StringBuilder sb = new StringBuilder(tv.getText());
					// Replaces the first '0' in tv2's current text with the earned amount, e.g. a
					// text holding "0" with earnCoin 25 shows "25" in its place.
					int start = sb.indexOf("0");
					sb.replace(start, start + 1, String.valueOf(shakeCount));
					tv.setText(sb.toString());
					view.findViewById(R.id.rl3).setVisibility(View.VISIBLE);
					view.findViewById(R.id.rl2).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.rl1).setVisibility(View.INVISIBLE);
				} else if ("failure".equals(jsonResult.optString("result"))) {
					Toast.makeText(getActivity(), "领取失败，请重新点击领取银元", Toast.LENGTH_SHORT).show();
				} else if ("isshake".equals(jsonResult.optString("result"))) {
					Toast.makeText(getActivity(), "已经领取过了", Toast.LENGTH_SHORT).show();
					view.findViewById(R.id.rl3).setVisibility(View.VISIBLE);
					view.findViewById(R.id.rl2).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.rl1).setVisibility(View.INVISIBLE);
				} else {
					Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("《YaoYiYaoTask》", "JSONException");
				Toast.makeText(getActivity(), "网速不给力呀，努力加载中", Toast.LENGTH_SHORT).show();
			} finally {
				yyyt = null;
			}
		}

	}
}
