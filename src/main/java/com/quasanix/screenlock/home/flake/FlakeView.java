/*
 * Draws one falling, spinning coin bitmap for each flake added by addFlakes. A ValueAnimator
 * repeating forever serves only as a frame tick. Each tick measures the seconds since prevTime,
 * moves and turns every flake by its own speeds, sends any flake that fell past the bottom back
 * above the top, and invalidates so onDraw paints the new positions. Attaching the view to a
 * window starts the tick, and detaching stops it.
 */
package com.quasanix.screenlock.home.flake;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import com.quasanix.screenlock.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * 签到得银元时飘落的银元动画：addFlakes 加入若干枚，落到底部后从顶部重新落下。
 */
public class FlakeView extends View {

	private final ArrayList<Flake> flakes = new ArrayList<Flake>();
	private final Random random = new Random();
	private final Matrix matrix = new Matrix();
	private final Bitmap bitmap;
	private final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
	private long prevTime;

	public FlakeView(Context context) {
		super(context);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_home_top_coin);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setDuration(3000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				long now = System.currentTimeMillis();
				// Moving by speed times elapsed seconds keeps the fall rate in pixels per second
				// whatever the frame rate: at 200 px/s, a 16 ms frame moves 3.2 px.
				float secs = (now - prevTime) / 1000f;
				prevTime = now;
				for (Flake flake : flakes) {
					flake.y += flake.speed * secs;
					if (flake.y > getHeight()) {
						// Restarting at -size puts the whole coin just above the top edge, and a
						// new random x gives it a new column.
						flake.y = -flake.size;
						flake.x = random.nextFloat();
					}
					flake.rotation += flake.rotationSpeed * secs;
				}
				invalidate();
			}
		});
	}

	/** 加入 quantity 枚飘落的银元 */
	public void addFlakes(int quantity) {
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < quantity; i++) {
			Flake flake = new Flake();
			// This gives 24 to 47 dp in pixels. At density 2, nextInt returning 10 gives (24 + 10)
			// * 2 = 68 px.
			flake.size = (int) ((24 + random.nextInt(24)) * density);
			flake.x = random.nextFloat();
			// Starting up to 400 dp above the top staggers the coins so they do not enter
			// together.
			flake.y = -flake.size - random.nextInt(400) * density;
			flake.speed = (100 + random.nextInt(200)) * density;
			// This gives -90 to 89 degrees per second, so some coins spin the other way.
			flake.rotationSpeed = random.nextInt(180) - 90;
			flakes.add(flake);
		}
	}

	public void pause() {
		animator.cancel();
	}

	public void resume() {
		// Resetting prevTime before starting keeps the first frame from counting the whole paused
		// time, which would make the coins jump.
		prevTime = System.currentTimeMillis();
		animator.start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		resume();
	}

	@Override
	protected void onDetachedFromWindow() {
		pause();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null)
			return;
		for (Flake flake : flakes) {
			float scale = (float) flake.size / bitmap.getWidth();
			matrix.setScale(scale, scale);
			matrix.postRotate(flake.rotation, flake.size / 2f, flake.size / 2f);
			// Scale first, rotate about the scaled centre, then move, so each coin spins in place.
			// Multiplying x by (width - size) keeps the coin inside the view horizontally.
			matrix.postTranslate(flake.x * (getWidth() - flake.size), flake.y);
			canvas.drawBitmap(bitmap, matrix, null);
		}
	}

	private static class Flake {
		float x; // 横向位置，占可用宽度的比例
		float y;
		float rotation;
		float speed;
		float rotationSpeed;
		int size;
	}
}
