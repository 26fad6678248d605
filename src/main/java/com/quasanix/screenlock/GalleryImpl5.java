/*
 * Runs an image carousel inside a container view. setView binds two ImageViews and a row of
 * indicator dots. setData or setPicUrl then loads the picture list and resets to index 0, and
 * start shows the first pictures and schedules automatic advancing. showNext and showPrevious load
 * the target picture into the hidden view, animate both views with a 3D rotation and fade, then
 * swap ivC and ivN so ivC names the view now shown. Touches either swipe, pause the timer, or open
 * a screen chosen by the current item's jumpType and report the click in the background.
 */
package com.quasanix.screenlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quasanix.screenlock.exchange.CouponDetailActivity2;
import com.quasanix.screenlock.exchange.ProductDetailActivity;
import com.quasanix.screenlock.exchange.WithdrawalDetailActivity;
import com.quasanix.screenlock.home.EarnCoinActivity3;
import com.quasanix.screenlock.notice.SystemNoticeWebActivity;
import com.quasanix.screenlock.store.StoreActivity3;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryImpl5 {
    private ImageLoader loader;

	public GalleryImpl5() {
		loader = ImageLoader.getInstance();
	}

	public GalleryImpl5(ImageLoader loader) {
		this.loader = loader;
	}

	/**
	 * Set by setData from each item's "advPic" or by setPicUrl from plain strings; setPicUrl
	 * leaves array as the last setData call left it.
	 */
	private String[] picUrl;
	/**
	 * ivC holds the picture on screen and ivN receives the next one; every switch swaps the two
	 * references.
	 */
	private ImageView ivC;
	private ImageView ivN;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	private Activity activity;
	private JSONArray array;

	/**
	 * Null or empty input keeps the previous list but still clears pending loads, resets the dots
	 * and returns to index 0.
	 */
	public void setData(JSONArray data) {
		if (data != null) {
			int count = data.length();
			if (count > 0) {
				array = data;
				picUrl = new String[count];
				for (int i = 0; i < count; i++) {
					JSONObject json = data.optJSONObject(i);
					picUrl[i] = json.optString("advPic");
				}
			}
		}
		// Cancelling pending loads keeps an image requested for the old list from landing in
		// either view after the reset.
		loader.cancelDisplayTask(ivC);
		loader.cancelDisplayTask(ivN);
		addPoint();
		setIndex(0);
	}

	/**
	 * Unlike setData, each element is read as a URL string and array is not touched, so taps still
	 * use whatever array setData stored.
	 */
	public void setPicUrl(JSONArray data) {
		if (data != null) {
			int count = data.length();
			if (count > 0) {
				picUrl = new String[count];
				for (int i = 0; i < count; i++) {
					picUrl[i] = data.optString(i);
				}
			}
		}
		loader.cancelDisplayTask(ivC);
		loader.cancelDisplayTask(ivN);
		addPoint();
		setIndex(0);
	}

	/** 实现手势滑动切换 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		// Touch-down coordinates; x becomes -1 after a swipe switches, so the rest of that gesture
		// neither switches again nor counts as a tap.
		float x, y;

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (picUrl == null || picUrl.length == 0) {
				return false;
			} else {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					x = event.getX();
					y = event.getY();
					// Auto-switching pauses while the finger is down. Any other action, as well as
					// showNext and showPrevious, posts it again.
					handler.removeCallbacks(autoSwitchTask);
					// Returning true on down makes the container keep receiving the move and up
					// events of this gesture.
					return true;
				case MotionEvent.ACTION_MOVE:
					// Vertical drift of 5 px or more drops the gesture; 10 px of horizontal travel
					// switches once, e.g. down at x=100 and move to x=112 gives 12, so
					// showPrevious runs and x becomes -1.
					if (x < 0 || event.getY() - y >= 5 || event.getY() - y <= -5)
						return false;
					else if (event.getX() - x >= 10) {
						showPrevious();
						x = -1;
					} else if (event.getX() - x <= -10) {
						showNext();
						x = -1;
					}
					break;
				default:
					// Any non-down, non-move action, such as up or cancel, lands here; the timer
					// restarts only when there are at least two pictures.
					if (getCount() > 1) {
						handler.removeCallbacks(autoSwitchTask);
						handler.postDelayed(autoSwitchTask, SWITCH_TIME);
					}
					if (x < 0 || event.getY() - y >= 5 || event.getY() - y <= -5)
						return false;
					else {
						// Without array, for example after only setPicUrl, or with index past its
						// end, a tap advances instead of opening a screen.
						if (array!=null && index < array.length()) {
							JSONObject json = array.optJSONObject(index);
							// jumpType picks the screen: 1 and 2 pass "eid", 3 passes "describ" as
							// the URL, 15 to 18 pass "id"; 0 and unknown values open nothing.
							switch (json.optInt("jumpType")) {
							case 0:
								break;
							case 1:
								Intent intent1 = new Intent(activity, StoreActivity3.class);
								intent1.putExtra("eid", json.optInt("eid"));
								activity.startActivity(intent1);
								break;
							case 2:
								Intent intent2 = new Intent(activity, EarnCoinActivity3.class);
								intent2.putExtra("eid", json.optInt("eid"));
								activity.startActivity(intent2);
								break;
							case 3:
								Intent intent3 = new Intent(activity, SystemNoticeWebActivity.class);
								intent3.putExtra("jumpUrl", json.optString("describ"));
								intent3.putExtra("url", 6);
								activity.startActivity(intent3);
								break;
							case 15:
								Intent intent5 = new Intent(activity, CouponDetailActivity2.class);
								intent5.putExtra("vid", json.optInt("id"));
								intent5.putExtra("store", true);
								activity.startActivity(intent5);
								break;
							case 16:
								Intent intent6 = new Intent(activity, ProductDetailActivity.class);
								intent6.putExtra("pid", json.optInt("id"));
								intent6.putExtra("store", true);
								activity.startActivity(intent6);
								break;
							case 17:
								Intent intent7 = new Intent(activity, WithdrawalDetailActivity.class);
								intent7.putExtra("wid", json.optInt("id"));
								activity.startActivity(intent7);
								break;
							case 18:
								Intent intent8 = new Intent(activity, WithdrawalDetailActivity.class);
								intent8.putExtra("wid", json.optInt("id"));
								activity.startActivity(intent8);
								break;
							default:
								break;
							}
							// The click is reported after every tap on an item, even when jumpType
							// opens nothing.
							AsyncTaskCompat.executeParallel(new ClickTask());
						} else {
							showNext();
						}
					}
					break;
				}
				return false;
			}
		}

	};

	/**
	 * Posts the advert, entry and user ids of the item at index; index is read when doInBackground
	 * runs, not when the tap happened.
	 */
	private class ClickTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			try {
				JSONObject json = array.optJSONObject(index);
				jsonPost.put("advId", json.optInt("advId"));
				jsonPost.put("eid", json.optInt("eid"));
				jsonPost.put("uid", json.optString("uid"));
				jsonPost.put("userid", new Settings(activity).getUid());
			} catch (Exception e) {
				Log.i("《ClickTask》", "doInBackground");
				e.printStackTrace();
				// Any failure while building the body returns null without sending; the returned
				// response is not used afterwards.
				return null;
			}
			return HttpUtil.postJSON("https://www.lockscreen.example/mqscreensec/api/focus/countClick", jsonPost);
		}

	}
	
	private int getCount() {
		return picUrl == null ? 0 : picUrl.length;
	}
	
	/** 点 */
	private LinearLayout point;

	/**
	 * Rebuilds the dots only when their count differs from the picture count; a single picture
	 * gets no dots, and nothing happens while point is null.
	 */
	private void addPoint() {
		if (point != null) {
			int count = getCount();
			if (point.getChildCount() != count) {
				point.removeAllViews();
				if (count > 1)
					for (int i = 0; i < count; i++) {
						CheckedTextView ctv = new CheckedTextView(point.getContext());
						ctv.setBackgroundResource(R.drawable.guider_point);
						int pointWidth = point.getResources().getDimensionPixelSize(R.dimen.pointWidth);
						android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(pointWidth, pointWidth);
						// Half a dot width on each side leaves one dot width between neighbouring
						// dots.
						layoutParams.setMargins(pointWidth / 2, 0, pointWidth / 2, 0);
						point.addView(ctv, layoutParams);
					}
			}
		}
	}

	/*
	 * 当前索引
	 */
	private int index;

	/**
	 * 设置当前索引
	 */
	public void setIndex(int index) {
		// Needs point set, that is setView called and onDestroyView not yet; exactly the dot at
		// index is checked.
		this.index = index;
		int count = point.getChildCount();
		for (int i = 0; i < count; i++) {
			((CheckedTextView) point.getChildAt(i)).setChecked(index == i);
		}
	}

	private ViewGroup mContainer;

	public void setView(View v) {
		setView(v,null);
	}
	public void setView(View v,SwipeRefreshLayout s) {
		// The layout must contain content, iv1, iv2 and point; iv2 starts as the shown view and
		// iv1 as the next one.
		mContainer = (ViewGroup) v.findViewById(R.id.content);
		mContainer.setOnTouchListener(touchListener);
		ivN = (ImageView) mContainer.findViewById(R.id.iv1);
		ivC = (ImageView) mContainer.findViewById(R.id.iv2);
		point = (LinearLayout) v.findViewById(R.id.point);
		/** 可获得焦点 */
		ivC.setFocusable(true);
		ivN.setFocusable(true);
		mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
	}

	/**
	 * The no-argument Handler runs autoSwitchTask on the thread that built this object.
	 */
	private Handler handler = new Handler();

	public void start() {
		switch (getCount()) {
		case 0:
			break;
		case 1:
			loader.displayImage(picUrl[0], ivC);
			break;
		default:
			loader.displayImage(picUrl[0], ivC);
			loader.displayImage(picUrl[1], ivN);
			// One picture is shown statically; only two or more preload the next view and start
			// the timer.
			handler.postDelayed(autoSwitchTask, SWITCH_TIME);
			break;
		}
	}

	public void onDestroyView() {
		// Nulling point makes addPoint skip later rebuilds.
		point = null;
		this.handler.removeCallbacks(autoSwitchTask);
	}

	public void showNext() {
		// Wraps past the end, e.g. with 3 pictures index 2 goes to 0.
		int current = index + 1;
		if (current >= picUrl.length)
			current = 0;
		setIndex(current);
		// Removing before posting keeps a single pending auto-switch whether this ran from the
		// timer or a swipe.
		this.handler.removeCallbacks(autoSwitchTask);
		this.handler.postDelayed(autoSwitchTask, SWITCH_TIME);
		// 刷新图片
		ivN.setImageResource(android.R.color.white);
		loader.displayImage(picUrl[current], ivN);
		// 动画切换
		hideToLeft(ivC);
		showFromRight(ivN);
		// After the swap ivC names the incoming view, which the next switch animates out.
		ImageView tmp1 = ivC;
		ivC = ivN;
		ivN = tmp1;
	}

	private void showPrevious() {
		// Wraps below zero, e.g. with 3 pictures index 0 goes to 2.
		int current = index - 1;
		if (current < 0)
			current = picUrl.length - 1;
		setIndex(current);
		this.handler.removeCallbacks(autoSwitchTask);
		this.handler.postDelayed(autoSwitchTask, SWITCH_TIME);
		// 刷新图片
		ivN.setImageResource(android.R.color.white);
		loader.displayImage(picUrl[current], ivN);
		// 动画切换
		hideToRight(ivC);
		showFromLeft(ivN);
		ImageView tmp1 = ivC;
		ivC = ivN;
		ivN = tmp1;
	}

	/**
	 * A transition takes 2666 ms and switches are 8000 ms apart, leaving about 5.3 s of rest after
	 * each animation.
	 */
	private static final int ANIMATION_TIME = 2000 + 666;
	private static final int SWITCH_TIME = 6000 + 2000;

	// 此Runnable调用showNext()函数，
	Runnable autoSwitchTask = new Runnable() {
		@Override
		public void run() {
			showNext();
		}
	};

	// 实现内容切换的3D开关门效果

	/**
	 * 从左边开门
	 */
	private void showFromLeft(View v) {
		// The "from left" and "from right" variants differ in pivot x, 0 versus the container
		// width, and in angle range; depth is 1.25 times the width.
		final float centerY = mContainer.getHeight() / 2.0f;
		final float centerZ = mContainer.getWidth() * 1.25f;
		Rotate3dAnimation rotation = new Rotate3dAnimation(270, 360, 0, centerY, centerZ, false);
		rotation.setDuration(ANIMATION_TIME);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		v.startAnimation(rotation);
		// Bringing the incoming view to front draws it over the outgoing one.
		v.bringToFront();
	}

	/**
	 * 从右边开门
	 */
	private void showFromRight(final View v) {
		final float centerX = mContainer.getWidth();
		final float centerY = mContainer.getHeight() / 2.0f;
		final float centerZ = mContainer.getWidth() * 1.25f;
		Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, centerZ, false);
		rotation.setDuration(ANIMATION_TIME);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		v.startAnimation(rotation);
		v.bringToFront();
	}

	/**
	 * 关右边门
	 */
	private void hideToRight(View v) {
		final float centerX = mContainer.getWidth();
		final float centerY = mContainer.getHeight() / 2.0f;
		final float centerZ = mContainer.getWidth() * 1.25f;
		Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, centerX, centerY, centerZ, true);
		rotation.setDuration(ANIMATION_TIME);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(rotation);
		// The fade runs over the same 2666 ms, and fillAfter keeps the outgoing view transparent
		// once it ends.
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		alpha.setDuration(ANIMATION_TIME);
		alpha.setFillAfter(true);
		rotation.setInterpolator(new LinearInterpolator());
		set.addAnimation(alpha);
		v.startAnimation(set);
	}

	/**
	 * 关左边门
	 */
	private void hideToLeft(final View v) {
		final float centerY = mContainer.getHeight() / 2.0f;
		final float centerZ = mContainer.getWidth() * 1.25f;
		// Mirror of showFromLeft: pivot at x 0 with the angles running 360 down to 270.
		Rotate3dAnimation rotation = new Rotate3dAnimation(360, 270, 0, centerY, centerZ, true);
		rotation.setDuration(ANIMATION_TIME);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(rotation);
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		alpha.setDuration(ANIMATION_TIME);
		alpha.setFillAfter(true);
		rotation.setInterpolator(new LinearInterpolator());
		set.addAnimation(alpha);
		v.startAnimation(set);
	}
}
