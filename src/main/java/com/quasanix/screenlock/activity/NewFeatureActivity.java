/*
 * Guide screen: a ViewPager shows full-screen images, a row of dots tracks the current page, and
 * an enter button appears only on the last page and simply finishes the activity. Opening the
 * screen clears the new-first-run flag in Settings straight away, before the user pages through.
 * Page count, dot count and the last-page test all come from the PICS array.
 */
package com.quasanix.screenlock.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.util.Settings;

/**
 * 新版本首次运行的引导页，翻到最后一页点击进入
 */
public class NewFeatureActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Adding or removing an image here also changes the number of pages and dots and which page
     * counts as last.
     */
    private static final int[] PICS = {R.drawable.new_feature1, R.drawable.new_feature2,
            R.drawable.new_feature3, R.drawable.new_feature4};

    private LinearLayout mDotLl;
    private View mOkTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_feature);

        // 引导页已显示，之后启动不再清空登录信息
        new Settings(context).setNewFirstRun(false);

        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_content);
        mDotLl = (LinearLayout) findViewById(R.id.ll);
        mOkTv = findViewById(R.id.tv_ok);
        mOkTv.setOnClickListener(this);

        // 8 dp in pixels. At density 3.0 this is 24 px per dot, with 12 px margins on each side.
        int dotSize = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < PICS.length; i++) {
            ImageView dot = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
            lp.leftMargin = dotSize / 2;
            lp.rightMargin = dotSize / 2;
            dot.setLayoutParams(lp);
            // Only the first dot starts checked, because the pager starts on page 0 and
            // onPageSelected does not fire for the initial page.
            dot.setImageResource(i == 0 ? R.drawable.shape_new_feature_dot_checked
                    : R.drawable.shape_new_feature_dot_normal);
            mDotLl.addView(dot);
        }

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PICS.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is its ImageView, so identity is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(NewFeatureActivity.this);
                // CENTER_CROP fills the page and crops whatever overflows instead of letterboxing.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageResource(PICS[position]);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes pages the pager drops as they move out of its offscreen range.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Dot index i matches page i because the dots were added in PICS order.
        for (int i = 0; i < mDotLl.getChildCount(); i++) {
            ((ImageView) mDotLl.getChildAt(i)).setImageResource(i == position
                    ? R.drawable.shape_new_feature_dot_checked : R.drawable.shape_new_feature_dot_normal);
        }
        // 最后一页显示进入按钮
        mOkTv.setVisibility(position == PICS.length - 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        // mOkTv is the only view with this listener.
        finish();
    }
}
