/*
 * Shows the lock screen as an activity over the keyguard. It picks a wallpaper, shows the unlock
 * amount and handles the slide result. When a password is set, the inner PasswordKeyboard collects
 * four digits before the slide result is applied. enterSystem then opens the reward page or sends
 * the unlock command, and closes the activity. Back and new intents fold the keyboard away, and
 * the wallpaper bitmap is recycled on destroy.
 */
package com.quasanix.screenlock.screenlock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckedTextView;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.RunningService;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.SimpleAnimationListener;
import com.quasanix.screenlock.red_envelope.RedEnvelopeActivity;

import java.io.File;
import java.util.LinkedList;
import java.util.Random;
import java.util.Set;

public class ScreenLockActivity extends Activity implements SlideUnlockView.LockListener {
    private SlideUnlockView lockSeek;
    private String money;
    private Settings settings;
    /**
     * The scaled wallpaper is kept so onDestroy can recycle it.
     */
    private Bitmap mBitmap;
    private PasswordKeyboard keyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>ScreenLockActivity>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        settings = new Settings(getApplicationContext());
        // Window flags are set before the content view so the activity shows over the keyguard and
        // dismisses a non-secure one.
        setEnableOnLockScreen();
        setContentView(R.layout.activity_lockscreen);

        ScrollImageView adView = (ScrollImageView) findViewById(R.id.adView);
        // getAd falls back to a bundled wallpaper in each branch, so the view gets a bitmap even
        // without cached files.
        mBitmap = getAd();
        adView.setImageBitmap(mBitmap);

        lockSeek = (SlideUnlockView) findViewById(R.id.lockView);
        lockSeek.setLockListener(this);
        money = settings.getUnLockMoney();
        TextView textView = (TextView) findViewById(R.id.unlock_money);
        // Only the last character of the amount is shown, e.g. "0.05" shows "5". A null amount
        // leaves the text null.
        String v = money;
        if (v != null) {
            v = String.valueOf(v.charAt(v.length() - 1));
        }
        textView.setText(v);
    }

    /**
     * Draws random cached wallpapers from the names stored in Settings, dropping any that are
     * missing or fail to decode, until one loads. Any failure asks RunningService to download the
     * files again. With no list at all, it asks for the list instead.
     */
    private Bitmap getAd() {
        Set<String> adList = settings.getWallpaper();
        if (adList != null) {
            LinkedList<String> filenames = new LinkedList<>(adList);
            Bitmap bitmap = null;
            boolean refresh = false;
            while (filenames.size() > 0) {
                int size = filenames.size();
                int index = new Random().nextInt(size);
                String filename = filenames.get(index);
                File file = HttpUtil.getImagePath(this, filename);
                if (file.exists()) {
                    bitmap = BitmapFactory.decodeFile(file.toString());
                    if (bitmap != null) {
                        break;
                    }
                }
                refresh = true;
                filenames.remove(index);
            }

            if (refresh) {//发现缓存图片被清除了 或者损坏了,重新下载
                Intent i = new Intent(getApplicationContext(), RunningService.class);
                i.putExtra(RunningService.COMMAND, RunningService.COMMAND_GET_WALLPAPER_FILE);
                startService(i);
            }
            return bitmap != null ? scaleBitmap(bitmap) : getLocalBitmap();
        } else {
            Intent i = new Intent(getApplicationContext(), RunningService.class);
            i.putExtra(RunningService.COMMAND, RunningService.COMMAND_GET_WALLPAPER_LIST);
            startService(i);
            return getLocalBitmap();
        }
    }

    /**
     * Picks one of three bundled wallpapers at random and scales it. The cast assumes each one is
     * a bitmap drawable.
     */
    private Bitmap getLocalBitmap() {
        int[] images = {R.drawable.wallpaper1, R.drawable.wallpaper2, R.drawable.wallpaper3};
        int i = images[new Random().nextInt(images.length)];
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), i, getTheme());
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return scaleBitmap(bitmap);
    }

    /**
     * The output is a square whose side is the larger screen dimension, e.g. 1080x1920 gives
     * 1920x1920, ignoring the aspect ratio.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int temp;
        if (dm.widthPixels > dm.heightPixels) {
            temp = dm.widthPixels;
        } else {
            temp = dm.heightPixels;
        }
        bitmap = Bitmap.createScaledBitmap(bitmap, temp, temp, false);
        return bitmap;
    }

    private void setEnableOnLockScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * With a password set, the progress is parked in the keyboard and the slider is reset for the
     * next try. Otherwise enterSystem runs at once and the activity closes.
     */
    @Override
    public void onSlide(SlideUnlockView v, int progress) {
        if (settings.isPasswordLockScreen()) {
            initPWD();
            keyboard.showPWD();
            keyboard.progress = progress;
            lockSeek.reset();
        } else {
            enterSystem(progress);
        }

    }

    /**
     * Built only once, because PasswordKeyboard rewrites the ids and listeners of the grid's
     * children.
     */
    private void initPWD() {
        if (keyboard == null) {
            View b = findViewById(R.id.b);
            View grid = b.findViewById(R.id.grid);
            keyboard = new PasswordKeyboard((GridLayout) grid);
        }
    }

    /**
     * An open keyboard is folded away when the activity receives a new intent, so the screen
     * starts again from the slider.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (keyboard != null) {
            keyboard.hidePWD();
        }
    }

    /**
     * Returning true for HOME and BACK keeps the default handling from running; back only folds
     * the keyboard away. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                break;
            case KeyEvent.KEYCODE_BACK:
                if (keyboard != null) {
                    keyboard.hidePWD();
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * A progress of 0 opens the reward page when a user id is stored. A progress of 100 sends
     * COMMAND_UNLOCK with the amount and user id to RunningService. Any progress closes the
     * activity.
     */
    private void enterSystem(int progress) {
        if (progress == 0) {
            String uid = settings.getUid();
            if (!TextUtils.isEmpty(uid)) {
                Intent i = new Intent(ScreenLockActivity.this, RedEnvelopeActivity.class);
                i.putExtra("url", RedEnvelopeActivity.USER_GET);
                i.putExtra("fromlock", true);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }
            finish();
        } else if (progress == 100) {
            Intent i = new Intent(getApplicationContext(), RunningService.class);
            i.putExtra(RunningService.COMMAND, RunningService.COMMAND_UNLOCK);
            i.putExtra("money", money);
            i.putExtra("uid", settings.getUid());
            startService(i);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The bitmap is recycled only if it has not been already, and the field is cleared so it
        // isn't used afterwards.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        super.onDestroy();
    }

    /**
     * Turns the grid of dots and keys into four-digit code entry. Each filled dot keeps the typed
     * digit as its own view id, and those ids are compared with the saved password once the fourth
     * dot fills.
     */
    private class PasswordKeyboard implements View.OnClickListener {
        //CheckedTextView的父容器
        private ViewGroup ctvg;
        //PWD点
        private CheckedTextView ctv[];
        /**
         * 50 marks the keyboard as hidden, and onSlide overwrites it after showing.
         */
        private int progress = 50;
        //回退键
        private ImageButton back;

        public PasswordKeyboard(GridLayout grid) {
            ctvg = (ViewGroup) grid.getChildAt(1);
            ctv = new CheckedTextView[4];
            for (int i = 0; i < ctv.length; i++) {
                ctv[i] = (CheckedTextView) ctvg.getChildAt(i);
            }

            // Children 2 to 10 become digits 1 to 9 through their ids, e.g. child 5 gets id 4.
            // Child 11 gets no listener, and child 12 is digit 0.
            for (int i = 2; i < 11; i++) {
                View v = grid.getChildAt(i);
                v.setId(i - 1);
                v.setOnClickListener(this);
            }
            View v = grid.getChildAt(12);
            v.setOnClickListener(this);
            v.setId(0);
            //13为ImageButton
            back = (ImageButton) grid.getChildAt(13);
            back.setOnClickListener(this);
            back.setId(android.R.id.edit);
        }

        /**
         * Panel a slides up by its height while panel b slides in from that distance below and
         * panel c fades in, over 500 ms. The end states are kept with fill-after.
         */
        public void showPWD() {
            View a = findViewById(R.id.a);
            TranslateAnimation animationA = new TranslateAnimation(0, 0, 0, -a.getHeight());
            animationA.setDuration(500);
            animationA.setFillAfter(true);
            a.startAnimation(animationA);

            View b = findViewById(R.id.b);
            TranslateAnimation animationB = new TranslateAnimation(0, 0, a.getHeight(), 0);
            animationB.setDuration(500);
            animationB.setFillAfter(true);
            b.startAnimation(animationB);

            View c = findViewById(R.id.c);
            AlphaAnimation animationC = new AlphaAnimation(0, 1);
            animationC.setDuration(500);
            animationC.setFillAfter(true);
            c.startAnimation(animationC);

            if (b.getVisibility() != View.VISIBLE) {
                b.setVisibility(View.VISIBLE);
                c.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Returns early while progress is 50 so a hidden keyboard isn't animated again. Otherwise
         * it resets progress and runs the showPWD animations in reverse.
         */
        public void hidePWD() {
            if (keyboard.progress == 50) {
                return;
            }
            keyboard.progress = 50;
            View a = findViewById(R.id.a);
            TranslateAnimation animationA = new TranslateAnimation(0, 0, -a.getHeight(), 0);
            animationA.setDuration(500);
            animationA.setFillAfter(true);
            a.startAnimation(animationA);

            View b = findViewById(R.id.b);
            TranslateAnimation animationB = new TranslateAnimation(0, 0, 0, a.getHeight());
            animationB.setDuration(500);
            animationB.setFillAfter(true);
            b.startAnimation(animationB);

            View c = findViewById(R.id.c);
            AlphaAnimation animationC = new AlphaAnimation(1, 0);
            animationC.setDuration(500);
            animationC.setFillAfter(true);
            c.startAnimation(animationC);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case android.R.id.edit:
                    //ImageButton
                    for (int i = ctv.length - 1; i >= 0; i--) {
                        CheckedTextView cv = ctv[i];
                        if (cv.isChecked()) {
                            cv.setChecked(false);
                            if (i == 0) {
                                back.setImageResource(R.drawable.back);
                            }
                            break;
                        }

                        if (i == 0) {
                            hidePWD();
                        }
                    }
                    return;
                default:
                    // count becomes the filled dot's position plus one, so only the fourth digit
                    // brings it to 4 and starts the check.
                    int count = 0;
                    for (int i = 0; i < ctv.length; i++) {
                        count++;
                        CheckedTextView cv = ctv[i];
                        if (!cv.isChecked()) {
                            cv.setChecked(true);
                            cv.setId(v.getId());
                            if (i == 0) {
                                back.setImageResource(R.drawable.del);
                            }
                            break;
                        }
                    }

                    if (count == 4) {
                        String pwd = settings.getPasswordLockScreen();

                        // Each saved character minus '0' must match the dot's id, e.g. a saved
                        // "2580" needs ids 2, 5, 8 and 0. A mismatch shakes the dots and clears
                        // them; reaching i 3 applies the parked slide progress.
                        for (int i = 0; i < 4; i++) {
                            CheckedTextView cv = ctv[i];
                            if (pwd.charAt(i) - '0' != cv.getId()) {
                                clearPWD();
                                break;
                            }

                            if (i == 3) {
                                enterSystem(progress);
                            }
                        }
                    }
                    break;
            }
        }

        /**
         * Shakes the dot row 10 px through five cycles over 600 ms and clears the dots once the
         * shake ends.
         */
        private void clearPWD() {
            Animation animation = new TranslateAnimation(0, 10, 0, 0);
            animation.setInterpolator(new CycleInterpolator(5));
            animation.setDuration(600);
            animation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    for (CheckedTextView cv : ctv) {
                        cv.setChecked(false);
                        back.setImageResource(R.drawable.back);
                    }
                }
            });
            ctvg.startAnimation(animation);
        }
    }
}
