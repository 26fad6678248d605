/*
 * Holds one load request: the owning loader, the URL, the target cache file and the view. It adds
 * a completed flag that ImageLoader sets when the request is cancelled, superseded or delivered.
 */
package com.obvalix.imageloader;

import java.io.File;

import android.widget.ImageView;

/**
 * 一次图片加载：地址、磁盘文件、目标控件
 */
public class TaskBean {

	private final ImageLoader loader;
	private final String url;
	private final File file;
	private final ImageView view;
	/**
	 * Volatile because the main thread writes it and pool threads may read it.
	 */
	private volatile boolean completed;

	TaskBean(ImageLoader loader, String url, File file, ImageView view) {
		this.loader = loader;
		this.url = url;
		this.file = file;
		this.view = view;
	}

	public ImageLoader getLoader() {
		return loader;
	}

	public String getUrl() {
		return url;
	}

	public File getFile() {
		return file;
	}

	public ImageView getView() {
		return view;
	}

	public boolean isCompleted() {
		return completed;
	}

	void setCompleted() {
		completed = true;
	}
}
