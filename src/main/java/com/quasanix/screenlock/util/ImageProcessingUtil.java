/*
 * Box blur on ARGB pixel arrays. fastblur copies the bitmap's pixels out, runs three
 * horizontal-then-vertical passes of boxBlur between two buffers, and writes the result back.
 * boxBlur keeps running channel sums so each pixel costs the same whatever the radius.
 */
package com.quasanix.screenlock.util;

import android.graphics.Bitmap;

/**
 * 图片处理工具。
 */
public class ImageProcessingUtil {

	/**
	 * 快速模糊：对位图就地做三遍横向 + 纵向的盒式模糊（近似高斯模糊），半径越大越模糊。
	 * 位图须可修改（如 Fresco 后处理器交来的位图）；返回同一个位图。
	 */
	public static Bitmap fastblur(Bitmap bitmap, int radius) {
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Each pass reads one buffer and writes the other. After every vertical pass the result is
		// back in pixels, which is what setPixels copies.
		int[] pixels = new int[w * h];
		int[] temp = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pixels, temp, w, h, radius, true);
			boxBlur(temp, pixels, w, h, radius, false);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 一维盒式模糊：每个像素取半径内（边缘处夹到边界）2*radius+1 个像素的平均值。
	 * horizontal 为 true 时沿行，否则沿列；结果写入 out。
	 */
	private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
		int lines = horizontal ? h : w;
		int length = horizontal ? w : h;
		// The step is the index distance between neighbours: 1 along a row, w along a column.
		int step = horizontal ? 1 : w;
		int window = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int start = horizontal ? line * w : line;
			int last = length - 1;
			// Each sum covers window pixels of at most 255 per channel.
			long a = 0, r = 0, g = 0, b = 0;
			// 初始窗口 [-radius, radius]，越界的取边缘像素
			for (int i = -radius; i <= radius; i++) {
				// Indices before the start clamp to 0, so the first pixel is counted radius + 1
				// times. For radius 2 the window reads indices 0, 0, 0, 1, 2.
				int p = in[start + Math.min(Math.max(i, 0), last) * step];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < length; i++) {
				// Integer division floors each average. For example, radius 1 over alphas 255,
				// 255, 0 gives 510 / 3 = 170.
				out[start + i * step] = (int) ((a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window));
				// 窗口右移一格：加入 i+radius+1，移出 i-radius
				int pIn = in[start + Math.min(i + radius + 1, last) * step];
				int pOut = in[start + Math.max(i - radius, 0) * step];
				// Adding the pixel that enters and subtracting the one that leaves keeps the sums
				// equal to the next window, including when clamping repeats an edge pixel.
				a += (pIn >>> 24) - (pOut >>> 24);
				r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				b += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}
}
