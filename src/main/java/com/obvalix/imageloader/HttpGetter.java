/*
 * Downloads a task's URL into its cache file and skips the request entirely when that file already
 * exists. Bytes are written to a temporary file beside the target, which is then renamed into
 * place, so the final name only ever holds a complete download. The connection is closed on every
 * exit path.
 */
package com.obvalix.imageloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片到磁盘缓存文件（已缓存则不再下载）
 */
public class HttpGetter {

	public enum Result {
		OK, FAILED
	}

	public static Result get(TaskBean bean) {
		File file = bean.getFile();
		if (file.exists())
			return Result.OK;
		// The thread id in the name gives each pool thread its own temporary file when two threads
		// fetch the same URL at once.
		File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(bean.getUrl()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200 fails before anything is written to disk.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return Result.FAILED;
			// Recreates the cache directory in case it was deleted after init.
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
			} finally {
				out.close();
				in.close();
			}
			if (tmp.renameTo(file))
				return Result.OK;
			// The rename can fail when another thread has already put the file in place. Success
			// is then judged only by whether the target exists.
			tmp.delete();
			return file.exists() ? Result.OK : Result.FAILED;
		} catch (Exception e) {
			// Covers bad URLs, timeouts and write errors alike, and removes any partial temporary
			// file.
			tmp.delete();
			return Result.FAILED;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
