/*
 * A picture carousel built from two stacked ImageViews: setView binds the container, the two views
 * and a dot strip, setData or setPicUrl supplies URLs, and start loads the first pictures and arms
 * auto-advance. showNext and showPrevious move a circular index, load the new picture into the
 * back view, rotate the front view out and the back view in, then swap the two so ivC always
 * refers to the shown view. A Handler reposts autoSwitchTask SWITCH_TIME ms after every switch;
 * touches pause it and horizontal swipes switch by hand. setIndex reads the dot strip, so setView
 * must run before any setter, and setters must not run after onDestroyView.
 */
package com.quasanix.screenlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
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

import com.obvalix.imageloader.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryImpl {

	private Activity activity;
	private ImageLoader loader;
	private ViewGroup mContainer;
	// 自动切换屏幕间隔时间
	private static final int SWITCH_TIME = 7000;
	/**
	 * Well under SWITCH_TIME, so a switch animation ends before the next automatic one.
	 */
	private static final int ANIMATION_TIME = 2000;
	private Handler handler = new Handler();
	// 下一张与当前显示的ImageView
	private ImageView ivN, ivC;
	// 触摸效果
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		// 记录按下时的X、Y坐标
		float x, y;

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// With no pictures, touches are not consumed and the auto-switch is left alone.
			if (getCount() == 0)
				return false;
			else
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					x = event.getX();
					y = event.getY();
					// 屏蔽自动切换
					handler.removeCallbacks(autoSwitchTask);
					// Consuming the down event is what makes the later move and up events arrive
					// here.
					return true;
				case MotionEvent.ACTION_MOVE:
					// x < 0 marks a swipe that already switched; a vertical drift of 5 px or more
					// is left to the parent, such as a refresh layout.
					if (x < 0 || (event.getY() - y) >= 5
							|| (event.getY() - y) <= -5)
						return false;
					// E.g. down at x=100, move to 112: drift 12 ≥ 10 shows the previous picture;
					// setting x to -1 makes one swipe switch only once.
					if ((event.getX() - x) >= 10) {
						showPrevious();
						x = -1;
					} else if ((event.getX() - x) <= -10) {
						showNext();
						x = -1;
					}
					return false;
				default:
					// After a swipe or a vertical drag, only the timer is re-armed, and only when
					// more than one picture exists.
					if (x < 0 || (event.getY() - y) >= 5
							|| (event.getY() - y) <= -5) {
						handler.removeCallbacks(autoSwitchTask);
						if (getCount() > 1)
							handler.postDelayed(autoSwitchTask, SWITCH_TIME);
						return false;
					}
					// A release with no swipe and little vertical drift counts as a tap and
					// advances.
					showNext();
					return false;

				}
		}
	};

	// 默认轮播自动切换
	Runnable autoSwitchTask = new Runnable() {
		@Override
		public void run() {
			showNext();
		}
	};
	private LinearLayout point;

	public GalleryImpl() {
		super();
		loader = ImageLoader.getInstance();
	}

	public GalleryImpl(ImageLoader loader) {
		super();
		this.loader = loader;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	private String[] linkUrl;
	private String[] picUrl;

	/**
	 * An empty or null array keeps the previous URLs, but the dots are still rebuilt and the index
	 * reset to 0.
	 */
	public void setData(JSONArray array) {
		if (array != null) {
			int len = array.length();
			if (len > 0) {
				picUrl = new String[len];
				linkUrl = new String[len];
				for (int j = 0; j < len; j++) {
					JSONObject json = array.optJSONObject(j);
					picUrl[j] = json.optString("picUrl");
					linkUrl[j] = json.optString("linkUrl");
				}
			}
		}
		loader.remove(ivC);
		loader.remove(ivN);
		addPoint();
		setIndex(0);
	}

	public void setPicUrl(JSONArray array) {
		if (array != null) {
			int len = array.length();
			if (len > 0) {
				picUrl = new String[len];
				for (int j = 0; j < len; j++) {
					picUrl[j] = array.optString(j);
				}
			}
		}
		loader.remove(ivC);
		loader.remove(ivN);
		addPoint();
		setIndex(0);
	}

	public void setPicUrl(String url) {
		if (url != null) {
			picUrl = new String[1];
			picUrl[0] = url;
		}
		loader.remove(ivC);
		loader.remove(ivN);
		addPoint();
		setIndex(0);
	}

	private int getCount() {
		return picUrl == null ? 0 : picUrl.length;
	}

	/**
	 * Dots are rebuilt only when their count differs from the picture count; one or zero pictures
	 * leave the strip empty. With pointWidth 10 px, each dot is 10×10 with 5 px margins, a 20 px
	 * pitch.
	 */
	private void addPoint() {
		if (point != null) {
			int len = getCount();
			if (point.getChildCount() != len) {
				point.removeAllViews();
				if (len > 1) {
					for (int i = 0; i < len; i++) {
						View point = new CheckedTextView(this.point
								.getContext());
						point.setBackgroundResource(R.drawable.guider_point);
						int wh = this.point.getResources()
								.getDimensionPixelSize(R.dimen.pointWidth);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								wh, wh);
						lp.setMargins(wh / 2, 0, wh / 2, 0);
						this.point.addView(point, lp);
					}
				}
			}
		}
	}

	private int index;

	/**
	 * Exactly the dot at the new index ends up checked.
	 */
	public void setIndex(int index) {
		this.index = index;
		int len = point.getChildCount();
		for (int i = 0; i < len; i++) {
			((CheckedTextView) point.getChildAt(i)).setChecked(index == i);
		}
	}

	public void setView(View view) {
		setView(view, null);
	}

	public void setView(View view, SwipeRefreshLayout swipeRefreshLayout) {
		mContainer = (ViewGroup) view.findViewById(R.id.content);
		mContainer.setOnTouchListener(touchListener);
		// iv1 starts as the back (next) view and iv2 as the shown one.
		ivN = (ImageView) mContainer.findViewById(R.id.iv1);
		ivC = (ImageView) mContainer.findViewById(R.id.iv2);
		point = (LinearLayout) view.findViewById(R.id.point);
		ivC.setFocusable(true);
		ivN.setFocusable(true);
		mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
	}

	/**
	 * One picture is just shown with no auto-switch; two or more also preload the second into the
	 * back view.
	 */
	public void start() {
		switch (getCount()) {
		case 0:
			break;
		case 1:
			loader.get(picUrl[0], ivC);
			break;
		default:
			loader.get(picUrl[0], ivC);
			loader.get(picUrl[1], ivN);
			handler.postDelayed(autoSwitchTask, SWITCH_TIME);
			break;
		}
	}

	public void onDestroyView() {
		this.point = null;
		handler.removeCallbacks(autoSwitchTask);
	}

	/**
	 * Wraps around: with 3 pictures, index 2 goes to 0. The timer is restarted so the next
	 * automatic switch counts from this one.
	 */
	public void showNext() {
		int index = this.index + 1;
		if (index >= picUrl.length)
			index = 0;
		setIndex(index);
		handler.removeCallbacks(autoSwitchTask);
		handler.postDelayed(autoSwitchTask, SWITCH_TIME);
		// Blanking first keeps the back view from showing its old picture while the new one loads.
		ivN.setImageResource(android.R.color.white);
		loader.get(picUrl[index], ivN);

		hideToLeft(ivC);
		showFromRight(ivN);

		// After the swap ivC is the view now shown, ready for the next switch.
		ImageView temp = ivC;
		ivC = ivN;
		ivN = temp;
	}

	private void showPrevious() {
		int index = this.index - 1;
		// With 3 pictures, index 0 goes back to 2.
		if (index < 0)
			index = picUrl.length - 1;
		setIndex(index);
		handler.removeCallbacks(autoSwitchTask);
		handler.postDelayed(autoSwitchTask, SWITCH_TIME);
		ivN.setImageResource(android.R.color.white);
		loader.get(picUrl[index], ivN);

		hideToRight(ivC);
		showFromLeft(ivN);

		ImageView temp = ivC;
		ivC = ivN;
		ivN = temp;
	}

	/**
	 * Turns the view from 0° to 90° about the container's right edge at mid-height while fading it
	 * out; fillAfter keeps it hidden after the animation.
	 */
	private void hideToRight(View view) {
		final float centerX = mContainer.getWidth();
		final float centerY = mContainer.getHeight() / 2.0f;
		final float depthZ = 1.25f * mContainer.getWidth();

		Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, centerX,
				centerY, depthZ, true);
		rotation.setDuration(ANIMATION_TIME);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(rotation);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(ANIMATION_TIME);
		alphaAnimation.setFillAfter(true);
		rotation.setInterpolator(new LinearInterpolator());
		animationSet.addAnimation(alphaAnimation);

		view.startAnimation(animationSet);
	}

	/**
	 * Turns the view from 270° to 360° about the left edge; bringToFront draws it over the view
	 * leaving.
	 */
	private void showFromLeft(View view) {
		final float centerY = mContainer.getHeight() / 2.0f;
		final float depthZ = 1.25f * mContainer.getWidth();

		Rotate3dAnimation rotation = new Rotate3dAnimation(270, 360, 0,
				centerY, depthZ, false);
		rotation.setDuration(ANIMATION_TIME);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());

		view.startAnimation(rotation);
		view.bringToFront();
	}

	/**
	 * Turns the view from 90° back to 0° about the right edge, pairing with hideToLeft for a
	 * forward switch.
	 */
	private void showFromRight(View view) {
		final float centerX = mContainer.getWidth();
		final float centerY = mContainer.getHeight() / 2.0f;
		final float depthZ = 1.25f * mContainer.getWidth();

		Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX,
				centerY, depthZ, false);
		rotation.setDuration(ANIMATION_TIME);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());

		view.startAnimation(rotation);
		view.bringToFront();
	}

	/**
	 * Turns the view from 360° to 270° about the left edge while fading out, the mirror of
	 * hideToRight.
	 */
	private void hideToLeft(View view) {
		final float centerY = mContainer.getHeight() / 2.0f;
		final float depthZ = 1.25f * mContainer.getWidth();

		Rotate3dAnimation rotation = new Rotate3dAnimation(360, 270, 0,
				centerY, depthZ, true);
		rotation.setDuration(ANIMATION_TIME);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(rotation);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(ANIMATION_TIME);
		alphaAnimation.setFillAfter(true);
		rotation.setInterpolator(new LinearInterpolator());
		animationSet.addAnimation(alphaAnimation);

		view.startAnimation(animationSet);
	}

}
