/*
 * Sets up process-wide services once, when the app process starts: the image libraries, analytics
 * settings, one shared server client and the screen metrics. It then starts the Alibaba SDK in the
 * background. Other code reaches the server client and the metrics through the two getters, so it
 * depends on onCreate having already run.
 */
package com.quasanix.screenlock.widget;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.quasanix.screenlock.server.ServerImpl;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

public class MyApplication extends Application {

    /**
     * Created once in onCreate and handed out by getServerImpl, so every caller shares this one
     * instance.
     */
    private ServerImpl mServerImpl;
    /**
     * Filled in place in onCreate from the default display; getDisplayMetrics returns this same
     * object, so a caller that edits it changes what every other caller sees.
     */
    private DisplayMetrics mDisplayMetrics = new DisplayMetrics();

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        // 关闭友盟默认的Activity时长统计
        MobclickAgent.openActivityDurationTrack(false);

        if (mServerImpl == null) {
            mServerImpl = new ServerImpl(this);
        }

        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(mDisplayMetrics);

        // 在Application中初始化ImageLoader
        initImageLoader(this);
        // The init runs asynchronously. Both callbacks only print to standard output, so the
        // failure code and message are dropped and startup goes on either way.
        AlibabaSDK.asyncInit(this, new InitResultCallback() {
            @Override
            public void onSuccess() {
                System.out.println("淘宝SDK初始化成功");
            }

            @Override
            public void onFailure(int i, String s) {
                System.out.println("淘宝SDK初始化异常");
            }
        });
    }

    public ServerImpl getServerImpl() {
        return this.mServerImpl;
    }

    public DisplayMetrics getDisplayMetrics() {
        return this.mDisplayMetrics;
    }

    /**
     * Configures the global ImageLoader singleton, which must happen before any ImageLoader
     * display call. RGB_565 stores 2 bytes per pixel instead of 4. The weak memory cache lets the
     * garbage collector reclaim bitmaps. The thread priority works out to 5 - 2 = 3, and LIFO
     * loads the most recently requested image first.
     */
    private void initImageLoader(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                // 设置图片解码格式
                .bitmapConfig(Bitmap.Config.RGB_565)
                // 设置下载的图片是否缓存在SD卡中
                .cacheOnDisk(true)
                // 设置图片的缩放类型，该方法可以有效减少内存的占用
                .imageScaleType(ImageScaleType.EXACTLY).build();
        // 创建配置ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                // 设置内存缓存
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(defaultOptions)
                // 设置线程的优先级
                .threadPriority(Thread.NORM_PRIORITY - 2)
                // 内存中不缓存同一图片的多种尺寸
                .denyCacheImageMultipleSizesInMemory()
                // 自定义保存图片时的文件名
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                // 设置加载显示图片队列进程
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // 全局初始化此配置
        ImageLoader.getInstance().init(config);
    }
}
