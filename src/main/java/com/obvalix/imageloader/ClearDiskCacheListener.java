/*
 * Callback that ImageLoader.clearDiskCache invokes on one of its executor threads after it deletes
 * the cache files.
 */
package com.obvalix.imageloader;

/**
 * 磁盘缓存清理完毕的回调（可能在后台线程）
 */
public interface ClearDiskCacheListener {
	void onDiskCacheCleared();
}
