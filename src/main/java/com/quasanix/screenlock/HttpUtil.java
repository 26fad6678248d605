/*
 * Wraps HttpURLConnection for the app's server calls and for downloading files into the app's
 * files directory. postJSON, getJSON, getCacheable and postCacheable each return the response body
 * as a string and turn any failure into a readable message rather than throwing, so callers tell
 * the two apart only by parsing the result. getCacheable first checks a CacheImpl entry and goes
 * to the network only when the entry is missing or too old. readFromStream is the shared body
 * reader, and getImagePath names the local files that get fills and clearImagePath later prunes.
 */
package com.quasanix.screenlock;

import android.content.Context;
import android.util.Log;

import com.sina.weibo.sdk.utils.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONObject;

/**
 * 网络访问帮助类
 * 
 */
public class HttpUtil {
	private static final String TAG="HttpUtil";
	/**
	 * 以JSON格式POST数据
	 * 
	 * @param url
	 * @return
	 */
	public static String postJSON(String url,JSONObject jsonPost) {
		String result = "";
		try {
			Log.i(TAG, "postJSON");
			URL path = new URL(url);
			// 得到connection对象。
			HttpURLConnection connection = (HttpURLConnection) path
					.openConnection();
			connection.setRequestMethod("POST");
			// 设置连接超时时间
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(30000);
			// Output must be enabled before getOutputStream, or HttpURLConnection refuses to open
			// a request body.
			connection.setDoOutput(true);
			
			connection.setRequestProperty("Content-Type", "application/json");
		    OutputStream out = connection.getOutputStream();  
		    // getBytes() with no argument encodes the JSON text in the platform default charset.
		    out.write(jsonPost.toString().getBytes());
		    out.flush();
		    out.close();
			
			// getResponseCode sends the request and blocks for the status line; reads here may
			// wait up to 30 s, against 3 s in the other methods.
			int returncode = connection.getResponseCode();
			Log.i("postJSON", "返回码：" + returncode);
			// Only status 200 reads a body; any other code, including other 2xx codes, becomes the
			// error text with the code appended.
			if (returncode == HttpURLConnection.HTTP_OK) {
				InputStream is = connection.getInputStream();
				result=readFromStream(is);
				Log.i(TAG, "postJSON："+result);
			} else {
				Log.i("postJSON", "返回码：" + returncode);
				result="连接服务器失败，错误代码："+returncode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result="服务器无响应";
		}
		return result;
	}
	public static String getJSON(String url) {
		String result = "";
		try {
			Log.i(TAG, "getJSON");
			URL path = new URL(url);
			// 得到connection对象。
			HttpURLConnection connection = (HttpURLConnection) path.openConnection();
			connection.setRequestMethod("GET");
			// 设置连接超时时间
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(3000);
			
			int returncode = connection.getResponseCode();
			Log.i("getJSON", "返回码：" + returncode);
			if (returncode == HttpURLConnection.HTTP_OK) {
				InputStream is = connection.getInputStream();
				result=readFromStream(is);
				Log.i(TAG, "getJSON："+result);
			} else {
				Log.i("getJSON", "返回码：" + returncode);
				result="连接服务器失败，错误代码："+returncode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result="服务器无响应";
		}
		return result;
	}

	/**
	 * time is the maximum cache age in milliseconds; for example, an entry saved at 1000 and read
	 * at 61000 with time 60000 gives 60000 <= 60000 and is served, while a read at 61001
	 * refetches.
	 */
	public static String getCacheable(Context context, String url,long time) {
		String cache = null;
		CacheImpl c = new CacheImpl(context);
		CacheImpl.CacheData cacheData = c.getCacheData(url);
		if (cacheData != null
				&& System.currentTimeMillis() - cacheData.getTime() <= time)
			cache = cacheData.getData();
		else {
			try {
				URL path = new URL(url);
				// 得到connection对象。
				HttpURLConnection connection = (HttpURLConnection) path
						.openConnection();
				// 设置连接超时时间
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(3000);
				int returncode = connection.getResponseCode();
				if (returncode == HttpURLConnection.HTTP_OK) {
					InputStream is = connection.getInputStream();
					cache = readFromStream(is);
					// Only a 200 body is saved; error texts are returned but not cached, so the
					// next call tries the network again.
					c.save(url, cache);
				} else {
					cache = "连接服务器失败，错误代码：" + returncode;
				}
			} catch (Exception e) {
				e.printStackTrace();
				cache = "服务器错误";
			}
			Log.i("HttpUtil", "getCacheable：" + cache);
		}
		return cache;
	}
	/**
	 * Sends jsonPost as a POST and returns the body or an error text, like postJSON but with a 3 s
	 * read timeout and a different message on exception.
	 */
	public static String postCacheable(Context context, String url, String positionId, JSONObject jsonPost,long time) {
		String cache = "";
		try {
			URL path = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) path.openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(3000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
		    OutputStream out = connection.getOutputStream();  
		    out.write(jsonPost.toString().getBytes());
		    out.flush();
		    out.close();
			int returncode = connection.getResponseCode();
			if (returncode == HttpURLConnection.HTTP_OK) {
				InputStream is = connection.getInputStream();
				cache = readFromStream(is);
			} else {
				cache = "连接服务器失败，错误代码：" + returncode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			cache = "服务器错误";
		}
		Log.i("HttpUtil", "postCacheable：" + cache);
		return cache;
	}
	
	/**
	 * Reads to end of stream and closes the input stream itself, so callers must not reuse it; the
	 * bytes are decoded in the platform default charset.
	 */
	public static String readFromStream(InputStream is) throws IOException{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int len = 0;
		byte[] buffer = new byte[1024];
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		String result = bos.toString();
		bos.close();
		return result;
	}
	/**
	 * 获得此url的数据并于file中,如果file已存在则比较时间，复写file,如果时间不同
	 * 
	 * @param url
	 * @param file
	 * @return 是否下载成功，如果file存在则返回true.
	 */
	public static boolean get(String url, File file) throws IOException {
		// Returns true only for status 200; any other code returns false and leaves file
		// untouched.
		boolean get = false;
		URL imageUrl = new URL(url);
		// 打开连接
		URLConnection con = imageUrl.openConnection();
		con.connect();
		int responseCode = ((HttpURLConnection) con).getResponseCode();
		switch (responseCode) {
		case HttpURLConnection.HTTP_OK:
			// An existing file is kept when its timestamp and size equal the server's
			// Last-Modified and Content-Length; an unknown length reads as -1, which no file
			// length equals, so such responses are always downloaded again.
			if (file.exists() && file.lastModified() == con.getLastModified()
					&& file.length() == con.getContentLength()) {
				get = true;
				break;
			}
			// Captured before streaming so the file's timestamp can be set to the server time
			// afterwards, which is what the check above compares on the next call.
			long time = con.getLastModified();
			// 获得输入流
			InputStream is = con.getInputStream();
			// If copying throws, done stays false and the finally block deletes the partial file
			// before the exception propagates.
			boolean done = false;
			try {
				// 获得输出流
				FileOutputStream os = new FileOutputStream(file);
				try {
					byte[] buf = new byte[256];
					int len = 0;
					while ((len = is.read(buf)) > -1) {
						os.write(buf, 0, len);
					}
					os.flush();
				} finally {
					os.close();
				}
				done = true;
			} finally {
				if (!done) file.delete();
				is.close();
			}
			file.setLastModified(time);
			get = true;
			break;
		}
		return get;
	}

	/**
	 * 获得此url的文件
	 * 
	 * @param context
	 *            Context
	 * @param url
	 *            String
	 * @return File
	 */
	public static File getImagePath(Context context, String url) {
		String name = url.substring(url.lastIndexOf('.'), url.length());
		return new File(context.getFilesDir(), MD5.hexdigest(url) + name + '_');
	}

	/**
	 * 清除缓存
	 * 
	 * @param context
	 * @param imageUrls
	 */
	public static void clearImagePath(Context context, Set<String> imageUrls) {
		// listFiles returns null if the directory cannot be read, which is treated like an empty
		// directory.
		File[] files = context.getFilesDir().listFiles();
		if (files == null || files.length == 0)
			return;
		ArrayList<File> arrayList = new ArrayList<File>(files.length);
		for (File file : files) {
			arrayList.add(file);
		}
		for (String imageUrl : imageUrls) {
			File file = getImagePath(context, imageUrl);
			// remove matches by File.equals on the path; both sides are built from getFilesDir, so
			// the paths of kept urls match.
			arrayList.remove(file);
		}
		for (File file : arrayList) {
			// Only names ending in "_", the mark getImagePath adds, are deleted, so other files in
			// the directory survive.
			if (file.getName().endsWith("_")) file.delete();
		}
	}

}
