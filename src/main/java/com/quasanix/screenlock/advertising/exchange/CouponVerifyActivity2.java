/*
 * Hosts two order-list fragments in a ViewPager, with a RadioGroup tab bar and an underline that
 * slides under the checked tab. Swipes and tab taps drive each other: onPageSelected checks the
 * radio button at that page's index, and onCheckedChanged moves the pager and animates the
 * underline. Before switching, a non-empty orderNumber left in the other fragment is passed to the
 * target fragment's refreshAdapter and then cleared, so a pending order update is carried across
 * tabs once. Push messages are also switched off in Settings when the screen is created.
 */
package com.quasanix.screenlock.advertising.exchange;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

public class CouponVerifyActivity2 extends CustomActionBarActivity implements
        RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    private ViewPager viewpager;
    private RadioGroup tabs;
    private View tab_underLine;
    private Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Settings setting = new Settings(CouponVerifyActivity2.this);
        setting.setPushMessage(false);
        setContentView(R.layout.activity_product_delivery);

        tab_underLine = findViewById(R.id.tab_underLine);
        tabs = (RadioGroup) findViewById(R.id.main_exchange_tab);
        tabs.setOnCheckedChangeListener(this);

        ViewGroup.LayoutParams params = tab_underLine.getLayoutParams();
        int tabCount = tabs.getChildCount();
        // The underline is as wide as one tab; for example, a 1080-pixel screen with 2 tabs gives
        // 540 pixels.
        params.width = getResources().getDisplayMetrics().widthPixels / tabCount;
        tab_underLine.setLayoutParams(params);

        viewpager = (ViewPager) findViewById(R.id.pager);
        adapter = new Adapter(getSupportFragmentManager());
        viewpager.addOnPageChangeListener(this);
        viewpager.setAdapter(adapter);
    }

    private class Adapter extends FragmentPagerAdapter {
        /**
         * Caches the two fragments so onCheckedChanged can reach them by index; getItem creates
         * them lazily when a slot is empty.
         */
        Fragment[] fs = new Fragment[2];

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = fs[position];
            if (f == null) {
                switch (position) {
                    case 0:
                        fs[position] = f = new AllProductOrderFragment();
                        break;
                    case 1:
                        fs[position] = f = new UnshippedProductOrderFragment();
                        break;
                }
            }
            return f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Replaces the cached entry with the fragment the FragmentManager actually holds,
            // which may be an instance restored from saved state instead of the one getItem
            // created.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            fs[position] = f;
            return f;
        }

        @Override
        public int getCount() {
            // The page count is the cache size, 2, matching the two cases handled in getItem.
            return fs.length;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.exchange_tab_1:

                // Switching to the first tab pulls a pending order number from the second
                // fragment, applies it to the first and clears it, so the update is applied only
                // once.
                String orderNumber2 = ((UnshippedProductOrderFragment) adapter
                        .getItem(1)).orderNumber;
                if (!TextUtils.isEmpty(orderNumber2)) {
                    ((AllProductOrderFragment) adapter.getItem(0))
                            .refreshAdapter(orderNumber2);
                    ((UnshippedProductOrderFragment) adapter
                            .getItem(1)).orderNumber = null;
                }

                viewpager.setCurrentItem(0);
                break;
            case R.id.exchange_tab_2:

                // The mirror case: a pending order number from the first fragment is applied to
                // the second before it is shown.
                String orderNumber3 = ((AllProductOrderFragment) adapter
                        .getItem(0)).orderNumber;
                if (!TextUtils.isEmpty(orderNumber3)) {
                    ((UnshippedProductOrderFragment) adapter
                            .getItem(1)).refreshAdapter(orderNumber3);
                    ((AllProductOrderFragment) adapter.getItem(0)).orderNumber = null;
                }

                viewpager.setCurrentItem(1);
                break;
        }

        // The tag holds the previously checked button; on the first check there is none, so the
        // slide starts from x = 0.
        View preView = (View) tab_underLine.getTag();
        int fromX = 0;
        if (preView != null) {
            fromX = preView.getLeft();
        }

        View curView = group.findViewById(checkedId);
        int toXDelta = curView.getLeft();
        tab_underLine.setTag(curView);

        // The deltas are relative to the underline's laid-out position, and fillAfter keeps it at
        // the end point; moving from a tab at left 0 to one at left 540 slides it 540 pixels.
        TranslateAnimation anim = new TranslateAnimation(fromX, toXDelta, 0, 0);
        anim.setDuration(300);
        anim.setFillAfter(true);
        tab_underLine.startAnimation(anim);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Checking the button triggers onCheckedChanged, which calls setCurrentItem with the page
     * already shown and animates the underline; a button that is already checked does not fire the
     * listener again.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton) tabs.getChildAt(position)).setChecked(true);
    }
}
