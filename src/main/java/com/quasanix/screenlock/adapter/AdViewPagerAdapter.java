/*
 * Supplies a ViewPager with one full-size image page per string in the array, each string parsed
 * as that page's image URI. Pages are built fresh in instantiateItem and removed again in
 * destroyItem, and the page view itself serves as the page key.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 广告轮播图适配器：每页一张图片，地址依次取自传入的数组
 */
public class AdViewPagerAdapter extends PagerAdapter {

	private String[] mImg;

	private Context mContext;

	public AdViewPagerAdapter(String[] img, Context context) {
		mImg = img;
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null array yields zero pages, so instantiateItem is never asked for a position.
		return mImg != null ? mImg.length : 0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		SimpleDraweeView iv = new SimpleDraweeView(mContext);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		iv.setImageURI(Uri.parse(mImg[position]));
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
