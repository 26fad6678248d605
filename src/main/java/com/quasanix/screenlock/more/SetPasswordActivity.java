/*
 * Lets the user pick a four-digit unlock code on an on-screen keypad laid over a wallpaper
 * background. Each keypress checks the next of four indicator views and stores the digit in that
 * view's id. The first full entry is copied into pwd, and the screen switches to confirm mode,
 * where a second entry must match digit for digit. A match saves the code through Settings and
 * finishes with RESULT_OK. A mismatch shakes the indicators and clears them for another try.
 */
package com.quasanix.screenlock.more;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.RunningService;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.SimpleAnimationListener;

import java.io.File;
import java.util.LinkedList;
import java.util.Random;
import java.util.Set;

/**
 * 设置解锁密码
 * 
 */
public class SetPasswordActivity extends CustomActionBarActivity implements View.OnClickListener {
	/**
	 * Four indicators: a checked one marks an entered digit, and its id holds that digit.
	 */
	private CheckedTextView[] ctv = new CheckedTextView[4];
	private TextView title;
	private ImageButton back;
	private ViewGroup ctvg;

	/**
	 * The first entry as the characters '0' to '9', filled when the fourth digit goes in during
	 * set mode and read back while confirming.
	 */
	private char[] pwd = new char[4];
	private boolean confirm = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("设置密码");
		setContentView(R.layout.view_lockscreen_password);

		// 显示背景图
		ViewGroup vg = (ViewGroup) this.findViewById(R.id.b);
		// Translucent black layer: it is added at index 0 first, so the wallpaper image inserted
		// later at index 0 ends up below it.
		View view = new View(this);
		view.setBackgroundColor(0x44000000);
		vg.addView(view, 0);

		ImageView vi = new ImageView(this);
		vi.setScaleType(ImageView.ScaleType.CENTER_CROP);
		vi.setImageBitmap(getAd());
		vg.addView(vi, 0);

		vg = (ViewGroup) this.findViewById(R.id.grid);
		title = (TextView) vg.findViewById(R.id.title);
		ctvg = (ViewGroup) vg.getChildAt(1);
		for (int i = 0; i < ctv.length; i++) {
			ctv[i] = (CheckedTextView) ctvg.getChildAt(i);
		}
		// Grid children 2 to 10 are keys 1 to 9, and each view id carries the digit that onClick
		// copies into an indicator.
		for (int i = 0; i < 9; i++) {
			view = vg.getChildAt(i + 2);
			view.setId(i + 1);
			view.setOnClickListener(this);
		}

		view = vg.getChildAt(12);
		view.setOnClickListener(this);
		view.setId(0);
		back = (ImageButton) vg.getChildAt(13);
		back.setOnClickListener(this);
		// android.R.id.edit serves as the delete key's id so it cannot collide with digit ids 0 to
		// 9 in onClick's switch.
		back.setId(android.R.id.edit);

		this.setConfirm(false);
	}

	/**
	 * Clears every indicator and switches the title and the delete icon between the two modes; pwd
	 * is left as it is.
	 */
	private void setConfirm(boolean mode) {
		this.confirm = mode;
		for (CheckedTextView tv : ctv) {
			tv.setChecked(false);
		}
		if (mode) {
			title.setText("确认密码");
			back.setImageResource(R.drawable.back);
		} else {
			title.setText("设置密码");
			back.setImageResource(R.drawable.del);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case android.R.id.edit:// 回删
			// Only the last checked indicator is unchecked. In confirm mode, a press with nothing
			// checked goes back to set mode.
			for (int i = ctv.length - 1; i >= 0; i--) {
				CheckedTextView view = ctv[i];
				if (view.isChecked()) {
					view.setChecked(false);
					if (i == 0 && confirm) {
						back.setImageResource(R.drawable.back);
					}
					return;
				}
			}
			if (confirm) {
				this.setConfirm(false);
			}
			break;
		default:
			// offset ends as the 1-based position of the slot just filled, so it is 4 when the
			// fourth digit goes in; e.g. three checked, then key 5, gives 4.
			int offset = 0;
			for (int i = 0; i < ctv.length; i++) {
				offset++;
				CheckedTextView view = ctv[i];
				if (view.isChecked()) {
					continue;
				}
				view.setChecked(true);
				view.setId(v.getId());
				if (i == 0) {
					back.setImageResource(R.drawable.del);
				}
				break;
			}
			if (offset == 4) {// 输入完成
				if (confirm) {
					for (int i = 0; i < 4; i++) {
						CheckedTextView view = ctv[i];
						// Digit chars are offset by 48, so '7' minus 48 gives 7, matched against
						// key 7's id stored in the indicator.
						if ((pwd[i] - 48) != view.getId()) {
							this.clearPWD();
							return;
						}
					}
					Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
					new Settings(this).setPasswordLockScreen(new String(pwd));
					this.setResult(RESULT_OK);
					this.finish();
				} else {
					for (int i = 0; i < 4; i++) {
						CheckedTextView view = ctv[i];
						pwd[i] = (char) (view.getId() + 48);
					}
					this.setConfirm(true);
				}
			}
			break;
		}
	}

	/**
	 * A 10-pixel horizontal shift with CycleInterpolator(5) swings five times in 600 ms. Only when
	 * it ends are the indicators cleared, still in confirm mode with the same pwd.
	 */
	private void clearPWD() {
		Animation animation = new TranslateAnimation(0, 10, 0, 0);
		animation.setInterpolator(new CycleInterpolator(5));
		animation.setDuration(600);
		animation.setAnimationListener(new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				for (CheckedTextView tv : ctv) {
					tv.setChecked(false);
					back.setImageResource(R.drawable.back);
				}
			}
		});
		ctvg.startAnimation(animation);
	}

	@SuppressWarnings("deprecation")
	private Bitmap getAd() {
		Settings settings = new Settings(this);
		Set<String> list = settings.getWallpaper();
		// 有图片缓存
		if (list != null) {
			LinkedList<String> urls = new LinkedList<String>(list);
			File file;
			Bitmap bitmap = null;
			boolean redown = false;
			while (urls.size() > 0) {
				int size = urls.size();
				int index = new Random().nextInt(size);
				String url = urls.get(index);
				file = HttpUtil.getImagePath(this, url);
				if (file.exists()) {// 磁盘存在
					bitmap = BitmapFactory.decodeFile(file.toString());
					if (bitmap != null) {// 文件完整
						break;
					}
				}
				// Entries that are missing or won't decode are dropped, which keeps the loop
				// finite, and flag a redownload.
				redown = true;
				urls.remove(index);
			}
			// 重新加载图片
			if (redown) {
				Intent intent = new Intent(this, RunningService.class);
				intent.putExtra(RunningService.COMMAND, RunningService.COMMAND_GET_WALLPAPER_FILE);
				startService(intent);
			}

			if (bitmap == null) {
				int[] resIDs = { R.drawable.wallpaper1, R.drawable.wallpaper2, R.drawable.wallpaper3 };
				Drawable draw = getResources().getDrawable(resIDs[new Random().nextInt(resIDs.length)]);
				bitmap = ((BitmapDrawable) draw).getBitmap();
			}
			// 缩放图片尺寸
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// A square of the longer screen side: 1080x1920 gives 1920x1920, which CENTER_CROP
			// then crops, so the source's aspect ratio is not kept.
			int size = dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels;
			return Bitmap.createScaledBitmap(bitmap, size, size, false);
		} else {// 数据为空，通知服务获取
			Intent service = new Intent(this, RunningService.class);
			service.putExtra(RunningService.COMMAND, RunningService.COMMAND_GET_WALLPAPER_LIST);
			this.startService(service);
		}
		return null;
	}
}
