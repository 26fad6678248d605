/*
 * Singleton that puts images from URLs into ImageViews. It checks a byte-sized LRU memory cache
 * first on the calling thread, and on a miss queues an HttpTask on a three-thread pool, keyed by a
 * disk file named from the URL's MD5. The tasks map holds the latest TaskBean per view.
 * notifyComplete caches the bitmap and, on the main thread, sets it only if that bean is still the
 * view's current one, so late results for reused views are dropped. init must run before get,
 * because get reads memoryCache.
 */
package com.obvalix.imageloader;

import java.io.File;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 图片加载：内存缓存、磁盘缓存、网络下载
 */
public class ImageLoader {

	private static ImageLoader instance;

	private LruCache<String, Bitmap> memoryCache;
	private File diskDir;
	private float scaleXY = 1f;
	/**
	 * Shared by downloads and clearDiskCache, so a cache clear waits behind any queued loads.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 控件当前绑定的加载任务，只在主线程读写 */
	private final Map<ImageView, TaskBean> tasks = new WeakHashMap<ImageView, TaskBean>();

	/**
	 * Created lazily under the class lock. init still has to be called separately.
	 */
	public static synchronized ImageLoader getInstance() {
		if (instance == null)
			instance = new ImageLoader();
		return instance;
	}

	/** 默认的磁盘缓存目录 */
	public static String defalutPath(Context context) {
		return new File(context.getCacheDir(), "images").getPath();
	}

	public boolean isInited() {
		return memoryCache != null;
	}

	/**
	 * @param memorySize 内存缓存的字节数
	 * @param path 磁盘缓存目录
	 */
	public ImageLoader init(int memorySize, String path) {
		// sizeOf returns bytes, so memorySize is a byte budget. For example, a 100x100 ARGB_8888
		// bitmap counts as 40000.
		memoryCache = new LruCache<String, Bitmap>(memorySize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		diskDir = new File(path);
		diskDir.mkdirs();
		return this;
	}

	/** 未初始化时按默认值初始化 */
	public ImageLoader init(Context context) {
		if (!isInited())
			init((int) (Runtime.getRuntime().maxMemory() / 8), defalutPath(context));
		return this;
	}

	public void setScaleXY(float scaleXY) {
		this.scaleXY = scaleXY;
	}

	float getScaleXY() {
		return scaleXY;
	}

	public void get(String url, ImageView iv) {
		get(url, iv, null);
	}

	public void get(String url, ImageView iv, Drawable placeholder) {
		// Cancels the view's previous request first, so an older load cannot overwrite this one.
		// This also happens when the URL is empty.
		remove(iv);
		if (url == null || url.length() == 0) {
			// An empty or null URL shows the placeholder. A null placeholder clears the view.
			iv.setImageDrawable(placeholder);
			return;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
			return;
		}
		// On a cache miss without a placeholder, the view keeps whatever it showed before.
		if (placeholder != null)
			iv.setImageDrawable(placeholder);
		// The same URL always maps to the same file, which HttpGetter reuses if it exists.
		TaskBean bean = new TaskBean(this, url, new File(diskDir, md5(url)), iv);
		tasks.put(iv, bean);
		executor.execute(new HttpTask(bean));
	}

	/** 取消控件上未完成的加载 */
	public void remove(ImageView iv) {
		TaskBean bean = tasks.remove(iv);
		if (bean != null)
			bean.setCompleted();
	}

	void notifyComplete(final TaskBean bean, final Bitmap bitmap) {
		// Stores the bitmap on the calling thread, before the view check, so even a superseded
		// result warms the cache.
		if (bitmap != null)
			memoryCache.put(bean.getUrl(), bitmap);
		handler.post(new Runnable() {
			@Override
			public void run() {
				ImageView iv = bean.getView();
				// Identity comparison: a newer get or a remove on this view has replaced or
				// dropped the bean, and then the bitmap is not applied.
				if (tasks.get(iv) == bean) {
					tasks.remove(iv);
					if (bitmap != null)
						iv.setImageBitmap(bitmap);
				}
				// Runs whether or not the result was applied.
				bean.setCompleted();
			}
		});
	}

	/** 磁盘缓存的字节数 */
	public long getDiskCacheSize() {
		long size = 0;
		// Sums only the direct entries of the directory. A missing directory makes listFiles
		// return null, giving 0.
		File[] files = diskDir.listFiles();
		if (files != null)
			for (File f : files)
				size += f.length();
		return size;
	}

	/** 在后台清空磁盘缓存，完成后回调 */
	public void clearDiskCache(final ClearDiskCacheListener listener) {
		// Runs on the download pool rather than the caller's thread.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				deleteFiles(diskDir);
				if (listener != null)
					listener.onDiskCacheCleared();
			}
		});
	}

	/** 立即清空该应用默认目录下的磁盘缓存 */
	public void _clearDiskCache(Context context) {
		// Deletes on the caller's thread, using the default path rather than the diskDir passed to
		// init.
		deleteFiles(new File(defalutPath(context)));
	}

	private static void deleteFiles(File dir) {
		// Removes only direct entries. A subdirectory that is not empty remains, because
		// File.delete fails on it.
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}

	private static String md5(String s) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : b)
				sb.append(String.format("%02x", x & 0xff));
			return sb.toString();
		} catch (Exception e) {
			// The fallback is the decimal hashCode, which can be negative and can collide.
			return String.valueOf(s.hashCode());
		}
	}
}
