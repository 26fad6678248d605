/*
 * Rotates texts through an AutoTextView every 7000 ms. start posts this runnable, and each run
 * advances the view, shows the next text and reposts itself until onDestroyView removes it.
 * setSwitcher must come before start, because start uses its handler.
 */
package com.quasanix.screenlock.home;

import android.os.Handler;

public class NoticeImpl implements Runnable {
	
	/**
	 * 轮换时间
	 */
	private final static int SWITCH_TIME = 7000;
	private CharSequence[] text;
	private String[] url;
	private Handler handler;
	private AutoTextView switcher;
	private short index = 0;

	public void setText(CharSequence[] text, String[] url) {
		this.text = text;
		this.url = url;
		index = 0;
	}
	
	public String getUrl(){
		// index already points past the text on screen: after text[2] is shown, index is 3 and
		// url[2] is returned.
		return url != null && url.length > 0 ? url[index - 1] : null;
	}
	
	public void setSwitcher(AutoTextView switcher) {
		this.switcher = switcher;
		handler = switcher.getHandler();
		if (handler == null) {
			handler = new Handler();
		}
	}
	
	public void start() {
		handler.removeCallbacks(this);
		handler.post(this);
	}
	
	public void onDestroyView() {
		handler.removeCallbacks(this);
		handler = null;
		switcher = null;
	}

	private CharSequence nextText() {
		CharSequence s = null;
		if (text != null) {
			if (index >= text.length)
				index = 0;
			s = text[index];
			index++;
		}
		return s;
	}

	@Override
	public void run() {
		if (text == null || text.length <= 0)
			return;
		switcher.next();
		switcher.setText(nextText());
		handler.postDelayed(this, SWITCH_TIME);
	}
}
