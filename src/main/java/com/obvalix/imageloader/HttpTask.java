/*
 * Runs HttpGetter for one TaskBean; on OK it reads the bitmap from DiskCache and hands it to the
 * bean's loader, otherwise it hands over null unless the bean is already completed.
 */
package com.obvalix.imageloader;

import android.graphics.Bitmap;

public class HttpTask implements Runnable {

	private TaskBean bean;

	public HttpTask(TaskBean bean) {
		this.bean = bean;
	}

	@Override
	public void run() {
		switch (HttpGetter.get(bean)) {
		case OK:
			Bitmap bitmap = DiskCache.get(bean);
			bean.getLoader().notifyComplete(bean, bitmap);			
			break;
		default:
			if (!bean.isCompleted())
				bean.getLoader().notifyComplete(bean, null);			
			break;
		}
	}
}
