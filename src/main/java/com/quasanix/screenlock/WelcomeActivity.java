/*
 * Splash screen that fades an image in over two seconds, starts AdvPicTask in parallel and closes
 * itself after about three seconds with RESULT_OK set.
 */
package com.quasanix.screenlock;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.AsyncTaskCompat;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.quasanix.screenlock.home.AdvPicTask;

/**
 * 欢迎页
 */
public class WelcomeActivity extends Activity implements Runnable {

	/**
	 * run is posted at once and reposts itself while time is 3, 2 and 1, so the call with time 0
	 * comes about three seconds later and finishes the activity.
	 */
	private int time = 3;

	private Handler handler;

	private ImageView imageView;

	private AlphaAnimation alphaAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		AsyncTaskCompat.executeParallel(new AdvPicTask(
				this.getApplicationContext(), null));
		imageView = (ImageView) findViewById(R.id.iv);
		alphaAnimation = new AlphaAnimation(0.2f, 1.0f);
		alphaAnimation.setDuration(2000);
		imageView.startAnimation(alphaAnimation);
		handler = new Handler();
		handler.post(this);
		// Set before the timed finish, so the result returned on finish is RESULT_OK.
		setResult(Activity.RESULT_OK);
	}

	@Override
	public void run() {
		if (time == 0) {
			// Releases the handler, image and animation before finishing; time then drops to -1,
			// but nothing is reposted.
			handler.removeCallbacks(this);
			handler = null;
			imageView.setImageBitmap(null);
			imageView.setImageDrawable(null);
			imageView = null;
			alphaAnimation = null;
			finish();
			System.gc();
		} else {
			handler.postDelayed(this, 1000);
		}
		time--;
	}
}
