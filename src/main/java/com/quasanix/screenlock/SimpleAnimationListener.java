/*
 * AnimationListener whose three callbacks do nothing, so a subclass overrides only the ones it
 * needs.
 */
package com.quasanix.screenlock;

import android.view.animation.Animation;

/**
 * 空实现的动画监听，子类只重写需要的方法
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
