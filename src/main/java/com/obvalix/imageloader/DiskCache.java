/*
 * Decodes a task's cached file into a Bitmap and shrinks it by a power-of-two sample size chosen
 * from the loader's scale factor. Returns null if the file cannot be opened or read.
 */
package com.obvalix.imageloader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 从磁盘缓存文件解码图片，按控件缩放倍数缩小
 */
public class DiskCache {

	public static Bitmap get(TaskBean bean) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		int sample = 1;
		float scale = bean.getLoader().getScaleXY();
		// Doubles the sample while scale still fits into half of it. For scale 0.3, 0.3*1*2=0.6≤1
		// gives 2, then 0.3*2*2=1.2 stops, so the sample is 2. A scale of 1 or more, or one that
		// is zero or negative, keeps 1.
		while (scale > 0 && scale * sample * 2 <= 1)
			sample *= 2;
		opts.inSampleSize = sample;
		try {
			InputStream in = new FileInputStream(bean.getFile());
			try {
				return BitmapFactory.decodeStream(in, null, opts);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// Only I/O errors reach here. BitmapFactory returns null on its own for data it cannot
			// decode.
			return null;
		}
	}
}
