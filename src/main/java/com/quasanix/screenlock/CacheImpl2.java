/*
 * Works like CacheImpl but uses its own database, and rows are keyed by the pair of uri and
 * positionId instead of uri alone. save upserts the JSON and the current time for that pair, and
 * getCacheData reads it back. Each call opens and closes its own database handle.
 */
package com.quasanix.screenlock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据缓存2
 */
public class CacheImpl2 extends SQLiteOpenHelper {

	public CacheImpl2(Context context) {
		super(context, "cache2", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE t_data_2 (id integer PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "uri varchar(255)," + "data text," + "positionId varchar(2),"+"time integer"
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Both uri and positionId must match, so a row with the same uri under another positionId is
	 * not returned. Null comes back when nothing matches.
	 */
	public CacheData2 getCacheData(String uri,String positionId) {
		CacheData2 cd = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.query("t_data_2", null, "uri = ? and positionId = ?", new String[] { uri,positionId },
				null, null, null);
		if (cur != null) {
			if (cur.moveToNext()) {
				cd = new CacheData2();
				cd.uri = uri;
				cd.data = cur.getString(cur.getColumnIndex("data"));
				cd.time = cur.getLong(cur.getColumnIndex("time"));
				cd.positionId = cur.getString(cur.getColumnIndex("positionId"));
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
	public boolean save(String uri, String json,String positionId) {
		// An existing (uri, positionId) pair is overwritten with the new data and time, and a new
		// pair gets a new row. The result is false only when an insert returns -1.
		long result = -1;

		ContentValues values = new ContentValues();
		values.put("uri", uri);
		values.put("data", json);
		values.put("time", System.currentTimeMillis());
		values.put("positionId", positionId);

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cur = db.query("t_data_2", null, "uri = ? and positionId = ?", new String[] { uri,positionId },
				null, null, null);
		if (cur == null){
			result = db.insert("t_data_2", null, values);
		} else {
			if (cur.moveToNext())
				result = db.update("t_data_2", values, "uri = ? and positionId = ?",new String[] { uri,positionId });
			else
				result = db.insert("t_data_2", null, values);
			cur.close();
		}
		db.close();
		
		return result != -1;
	}
	
	/**
	 * Built only by getCacheData, which sets its private fields directly.
	 */
	public class CacheData2 {
		private String uri;
		private String positionId;
		private String data;
		private long time;
		
		public String getUri() {
			return uri;
		}
		public String getPositionId() {
			return positionId;
		}
		public String getData() {
			return data;
		}
		public long getTime() {
			return time;
		}
		
	}
}
