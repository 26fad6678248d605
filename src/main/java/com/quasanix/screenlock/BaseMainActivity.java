/*
 * Base activity that sets up the shared ImageLoader once and calls BaiduPushImpl.bindBaidu on
 * creation, and reports each resume and pause to MobclickAgent.
 */
package com.quasanix.screenlock;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.quasanix.screenlock.notice.BaiduPushImpl;
import com.umeng.analytics.MobclickAgent;
import com.obvalix.imageloader.ImageLoader;

public class BaseMainActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//加载图片
		initImageLoader();
		//绑定百度推送
		BaiduPushImpl.bindBaidu(this);
	}
	
	/**
	 * Setup runs only while the loader is uninitialised, so later activities reuse it. Scale is
	 * the short screen side over 1080, so a 720x1280 screen gives 0.667 and a cache of about
	 * 5592405 bytes.
	 */
	private void initImageLoader(){
		ImageLoader loader = ImageLoader.getInstance();
		if(!loader.isInited()){
			DisplayMetrics dm = getResources().getDisplayMetrics();
			float scaleXY = Math.min(dm.widthPixels, dm.heightPixels) / 1080f;//控件大小的缩放倍数
			
			int memorySize = (int) (8 * 1024 * 1024 * scaleXY);//缓存8M的图片
			loader.init(memorySize, ImageLoader.defalutPath(this));
			loader.setScaleXY(scaleXY);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);//友盟统计
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);//友盟统计
	}
}
