/*
 * Keeps one JSON string per uri in a local SQLite table, stamped with the save time. save writes
 * it as an upsert and getCacheData reads it back, and each call opens and closes its own database
 * handle.
 */
package com.quasanix.screenlock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据缓存
 */
public class CacheImpl extends SQLiteOpenHelper {

	public CacheImpl(Context context) {
		super(context, "cache", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE t_data (id integer PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "uri varchar(255)," + "data text," + "time integer"
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Returns the first row for the uri as a CacheData, or null when no row matches.
	 */
	public CacheData getCacheData(String uri) {
		CacheData cd = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.query("t_data", null, "uri = ?", new String[] { uri },
				null, null, null);
		if (cur != null) {
			if (cur.moveToNext()) {
				cd = new CacheData();
				cd.uri = uri;
				cd.data = cur.getString(cur.getColumnIndex("data"));
				cd.time = cur.getLong(cur.getColumnIndex("time"));
			}
			cur.close();
		}
		db.close();
		return cd;
	}

	/**
	 * 保存数据到数据库
	 * 
	 * @param uri
	 *            这个数据的标识
	 * @param json
	 *            返回的数据
	 */
	public boolean save(String uri, String json) {
		// If a row with this uri exists, every matching row gets the new data and time, and
		// otherwise a row is inserted. The result is false only when insert returns -1, because
		// update returns a row count and even 0 rows gives true.
		long result = -1;

		ContentValues values = new ContentValues();
		values.put("uri", uri);
		values.put("data", json);
		values.put("time", System.currentTimeMillis());

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cur = db.query("t_data", null, "uri = ?", new String[] { uri },
				null, null, null);
		if (cur == null){
			result = db.insert("t_data", null, values);
		} else {
			if (cur.moveToNext())
				result = db.update("t_data", values, "uri = ?",new String[] { uri });
			else
				result = db.insert("t_data", null, values);
			cur.close();
		}
		db.close();
		
		return result != -1;
	}
	
	/**
	 * Built only by getCacheData, which sets the private fields directly. time holds milliseconds
	 * from System.currentTimeMillis.
	 */
	public class CacheData {
		private String uri;
		private String data;
		private long time;
		
		public String getUri() {
			return uri;
		}
		public String getData() {
			return data;
		}
		public long getTime() {
			return time;
		}
		
	}
}
