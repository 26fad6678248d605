/*
 * Shows one line of text at a time in a TextSwitcher. makeView builds the single-line,
 * end-ellipsized 14sp TextView that fills each of the switcher's two child slots. Call next()
 * before setText, so the new text slides up from below while the old one slides off the top, each
 * move taking 500 ms.
 */
package com.quasanix.screenlock.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * 首页公告轮播：每次 next() 后 setText 的文字从下方滚入，旧文字向上滚出。
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

	private static final int DURATION = 500;

	public AutoTextView(Context context) {
		this(context, null);
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This must run in the constructor: setFactory calls makeView right away to create both
		// children, and setText needs them.
		setFactory(this);
	}

	@Override
	public View makeView() {
		TextView tv = new TextView(getContext());
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return tv;
	}

	/** 切换到下一条：新文字自下而上进入 */
	public void next() {
		// This only installs the animations; the visible switch happens on the next setText call.
		setInAnimation(slide(1f, 0f));
		setOutAnimation(slide(0f, -1f));
	}

	private Animation slide(float fromY, float toY) {
		// Offsets are fractions of the view's own height: 1 is one full height below, -1 is one
		// full height above, and 0 is the resting place.
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		anim.setDuration(DURATION);
		return anim;
	}
}
