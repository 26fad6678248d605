/*
 * Builds a full-screen lock view and attaches it directly to the window manager as a system-level
 * window instead of showing it through an activity. The constructor prepares the layout
 * parameters, then inflates the view with a wallpaper and the unlock amount. lock() and unlock()
 * add and remove that single view, guarded by isLocked. SlideUnlockView reports back through
 * onSlide, which either acts at once or first shows the inner PasswordKeyboard. Both paths end in
 * enterSystem, which acts on the slide progress and then removes the overlay.
 */
package com.quasanix.screenlock.screenlock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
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

public class LockLayer implements SlideUnlockView.LockListener {
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLockViewLayoutParams;
    private View mLockView;
    private Context context;
    /**
     * True while mLockView is attached to the window manager. lock() and unlock() check it so the
     * view is not added twice or removed when it is not there.
     */
    private boolean isLocked;
    private SlideUnlockView lockSeek;
    /**
     * Unlock amount read from Settings when the view is built. Its last character is displayed,
     * and the full value goes to RunningService on a progress-100 slide.
     */
    private String money;
    /**
     * Created lazily by initPWD on the first slide that needs a password, then reused for later
     * slides.
     */
    private PasswordKeyboard keyboard;

    /**
     * init() must run first so the layout parameters exist. setLockView() then builds the view,
     * which stays detached until lock() is called.
     */
    public LockLayer(Context context) {
        this.context = context;
        init();
        setLockView();
    }

    private void init() {
        isLocked = false;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mLockViewLayoutParams = new LayoutParams();
        mLockViewLayoutParams.width = LayoutParams.MATCH_PARENT;
        mLockViewLayoutParams.height = LayoutParams.MATCH_PARENT;
        // A system window type places the layer above other apps' windows rather than tying it to
        // an activity.
        mLockViewLayoutParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
        // Keeps the window shown over the keyguard and dismisses a non-secure one. It also makes
        // the window fullscreen and lays it out over the whole screen area.
        mLockViewLayoutParams.flags = LayoutParams.FLAG_HARDWARE_ACCELERATED |
                LayoutParams.FLAG_DISMISS_KEYGUARD |
                LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                LayoutParams.FLAG_FULLSCREEN |
                LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // Low profile dims the system bars, the soft keyboard never resizes the layer, and the
        // layer is fixed to portrait.
        mLockViewLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        mLockViewLayoutParams.softInputMode = LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
        mLockViewLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public synchronized void lock() {
        // A second lock() while attached does nothing, because isLocked is already true.
        if (mLockView != null && !isLocked) {
            mWindowManager.addView(mLockView, mLockViewLayoutParams);
        }
        isLocked = true;
    }

    public synchronized void unlock() {
        // Removal is attempted only while the view is attached, since WindowManager throws when
        // asked to remove a view it does not hold.
        if (mWindowManager != null && isLocked) {
            mWindowManager.removeView(mLockView);
        }
        isLocked = false;
    }

    private synchronized void setLockView() {
        View lockView = View.inflate(context, R.layout.activity_lockscreen, null);
        ScrollImageView adView = (ScrollImageView) lockView.findViewById(R.id.adView);
        int[] images = {R.drawable.wallpaper1, R.drawable.wallpaper2, R.drawable.wallpaper3};
        // A random built-in wallpaper is set first. The getAd() result, when there is one, replaces it.
        adView.setImageResource(images[new Random().nextInt(images.length)]);
        // getAd returns null only when Settings has no wallpaper list, in which case the built-in
        // wallpaper stays.
        Bitmap image = getAd();
        if (image != null) adView.setImageBitmap(image);

        lockSeek = (SlideUnlockView) lockView.findViewById(R.id.lockView);
        lockSeek.setLockListener(this);

        // Only the last character of the amount is shown, e.g. "0.05" shows "5". A null amount
        // leaves the text null.
        money = new Settings(context).getUnLockMoney();
        TextView textView = (TextView) lockView.findViewById(R.id.unlock_money);
        String v = money;
        if (v != null) {
            v = String.valueOf(v.charAt(v.length() - 1));
        }
        textView.setText(v);

        // lock(), unlock() and the keyboard's findViewById calls all work on this one view.
        mLockView = lockView;
    }

    /**
     * Draws a random cached wallpaper from the file names stored in Settings. Each name whose file
     * is missing or won't decode is removed, and another is tried until one loads or the list runs
     * out. Any failure asks RunningService to download the files again. With no list at all, it
     * asks for the list and returns null.
     */
    private Bitmap getAd() {
        Set<String> adList = new Settings(context).getWallpaper();
        if (adList != null) {
            LinkedList<String> filenames = new LinkedList<>(adList);
            Bitmap bitmap = null;
            boolean refresh = false;
            while (filenames.size() > 0) {
                int size = filenames.size();
                // The index is drawn from the names still left, e.g. with three names where the
                // one at index 1 fails, the next draw is from two.
                int index = new Random().nextInt(size);
                String filename = filenames.get(index);
                File file = HttpUtil.getImagePath(context, filename);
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
                Intent i = new Intent(context, RunningService.class);
                i.putExtra(RunningService.COMMAND, RunningService.COMMAND_GET_WALLPAPER_FILE);
                context.startService(i);
            }
            // Reached only when every listed file failed, so a bundled wallpaper is used; the cast
            // assumes it is a bitmap drawable.
            if (bitmap == null) {
                int[] images = {R.drawable.wallpaper1, R.drawable.wallpaper2, R.drawable.wallpaper3};
                Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), images[new Random().nextInt(images.length)], context.getTheme());
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }

            // The bitmap is stretched to a square whose side is the larger screen dimension,
            // ignoring its aspect ratio, e.g. a 1080x1920 screen gives 1920x1920.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int temp;
            if (dm.widthPixels > dm.heightPixels) {
                temp = dm.widthPixels;
            } else {
                temp = dm.heightPixels;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, temp, temp, false);
            return bitmap;
        } else {
            Intent intent = new Intent(context, RunningService.class);
            intent.putExtra(RunningService.COMMAND, RunningService.COMMAND_GET_WALLPAPER_LIST);
            context.startService(intent);
        }
        return null;
    }

    /**
     * SlideUnlockView calls this with the slide result. When a password is set, the progress is
     * parked in the keyboard and applied only after the right code is typed; otherwise it is
     * applied at once. The slider is reset in both cases, so it starts from the beginning when the
     * layer is shown again.
     */
    @Override
    public void onSlide(SlideUnlockView v, int progress) {
        if (new Settings(context).isPasswordLockScreen()) {
            initPWD();
            keyboard.showPWD();
            keyboard.progress = progress;
        } else {
            enterSystem(progress);
        }
        lockSeek.reset();
    }

    /**
     * The grid is found inside panel b of the current lock view. It is built only once because
     * PasswordKeyboard rewrites the ids and listeners of the grid's children.
     */
    private void initPWD() {
        if (keyboard == null) {
            View b = mLockView.findViewById(R.id.b);
            View grid = b.findViewById(R.id.grid);
            keyboard = new PasswordKeyboard((GridLayout) grid);
        }
    }

    /**
     * A progress of 0 opens the reward page when a user id is stored. A progress of 100 sends
     * COMMAND_UNLOCK with the amount and user id to RunningService. Every progress value ends by
     * removing the overlay.
     */
    private void enterSystem(int progress) {
        if (progress == 0) {
            Settings settings = new Settings(context);
            String uid = settings.getUid();
            if (!TextUtils.isEmpty(uid)) {
                Intent i = new Intent(context, RedEnvelopeActivity.class);
                i.putExtra("url", RedEnvelopeActivity.USER_GET);
                // FLAG_ACTIVITY_NEW_TASK lets the activity start from any Context, not only from
                // an activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                i.putExtra("fromlock", true);
                context.startActivity(i);
            }
        } else if (progress == 100) {
            Intent i = new Intent(context, RunningService.class);
            i.putExtra(RunningService.COMMAND, RunningService.COMMAND_UNLOCK);
            i.putExtra("money", money);
            i.putExtra("uid", new Settings(context).getUid());
            context.startService(i);
        }
        unlock();
    }


    /**
     * Turns a GridLayout of dots and keys into four-digit code entry. Child 1 holds the four dots.
     * Each filled dot keeps the typed digit as its own view id, and onClick compares those ids
     * with the saved password once the fourth dot fills.
     */
    private class PasswordKeyboard implements View.OnClickListener {
        //CheckedTextView的父容器
        private ViewGroup ctvg;
        //PWD点
        private CheckedTextView ctv[];
        /**
         * Slide progress waiting for a correct code. The value 50 also serves as the hidden marker
         * that hidePWD checks.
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
            // The back key takes android.R.id.edit as its id, which onClick uses to tell it apart
            // from the digit ids 0 to 9.
            back.setId(android.R.id.edit);
        }

        /**
         * Panel a slides up by its own height while panel b slides in from that same distance
         * below and panel c fades in, all over 500 ms. setFillAfter keeps the end states, because
         * view animations don't move the views' layout.
         */
        public void showPWD() {
            View a = mLockView.findViewById(R.id.a);
            TranslateAnimation animationA = new TranslateAnimation(0, 0, 0, -a.getHeight());
            animationA.setDuration(500);
            animationA.setFillAfter(true);
            a.startAnimation(animationA);

            View b = mLockView.findViewById(R.id.b);
            TranslateAnimation animationB = new TranslateAnimation(0, 0, a.getHeight(), 0);
            animationB.setDuration(500);
            animationB.setFillAfter(true);
            b.startAnimation(animationB);

            View c = mLockView.findViewById(R.id.c);
            AlphaAnimation animationC = new AlphaAnimation(0, 1);
            animationC.setDuration(500);
            animationC.setFillAfter(true);
            c.startAnimation(animationC);

            // On the first show, b and c are made visible so the animations have something to
            // display.
            if (b.getVisibility() != View.VISIBLE) {
                b.setVisibility(View.VISIBLE);
                c.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Reverses showPWD. It returns early while progress is 50, so a keyboard that is already
         * hidden is not animated again, and it resets progress to 50 when it does hide.
         */
        public void hidePWD() {
            if (keyboard.progress == 50) {
                return;
            }
            keyboard.progress = 50;
            View a = mLockView.findViewById(R.id.a);
            TranslateAnimation animationA = new TranslateAnimation(0, 0, -a.getHeight(), 0);
            animationA.setDuration(500);
            animationA.setFillAfter(true);
            a.startAnimation(animationA);

            View b = mLockView.findViewById(R.id.b);
            TranslateAnimation animationB = new TranslateAnimation(0, 0, 0, a.getHeight());
            animationB.setDuration(500);
            animationB.setFillAfter(true);
            b.startAnimation(animationB);

            View c = mLockView.findViewById(R.id.c);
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
                    // count ends as the position of the dot just filled plus one, so the third
                    // digit gives 3 and the fourth gives 4, which starts the check.
                    int count = 0;
                    for (int i = 0; i < ctv.length; i++) {
                        count++;
                        CheckedTextView cv = ctv[i];
                        if (!cv.isChecked()) {
                            cv.setChecked(true);
                            // The dot's id now holds the digit that was typed, for the comparison
                            // below.
                            cv.setId(v.getId());
                            if (i == 0) {
                                back.setImageResource(R.drawable.del);
                            }
                            break;
                        }
                    }

                    if (count == 4) {
                        Settings settings = new Settings(context);
                        String pwd = settings.getPasswordLockScreen();

                        // Each saved character minus '0' must equal the matching dot's id, e.g. a
                        // saved "2580" needs ids 2, 5, 8 and 0. The first mismatch shakes the dots
                        // and clears them; reaching i 3 means all four matched. The saved password
                        // is expected to have at least four characters.
                        for (int i = 0; i < 4; i++) {
                            CheckedTextView cv = ctv[i];
                            if (pwd.charAt(i) - '0' != cv.getId()) {
                                clearPWD();
                                break;
                            }

                            if (i == 3) {
                                // Dots and icon are reset before unlocking, so the keyboard is
                                // empty if the layer is shown again.
                                for (CheckedTextView d : ctv) {
                                    d.setChecked(false);
                                }
                                back.setImageResource(R.drawable.back);
                                enterSystem(progress);
                            }
                        }
                    }
                    break;
            }
        }

        /**
         * Shakes the dot row 10 px sideways through five cycles over 600 ms. The dots are cleared
         * only when the shake ends, so the wrong entry stays visible during it.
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
