package com.welrerio.ge.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 断点续传：各下载线程已写到的位置 */
public class DownPositionDB extends SQLiteOpenHelper {
	/** 一个下载最多的线程数 */
	public static final int MAX_THREADS = 5;

	public DownPositionDB(Context context) {
		super(context, "ge_down_position.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE down_position (down_id TEXT, data_type TEXT, thread_id INTEGER,"
				+ " position INTEGER, state INTEGER DEFAULT 0, PRIMARY KEY (down_id, data_type, thread_id))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS down_position");
		onCreate(db);
	}

	public synchronized void updatePosition(String id, String dataType, int threadId, long position) {
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO down_position (down_id, data_type, thread_id, position)"
				+ " VALUES (?, ?, ?, ?)", new Object[] { id, dataType, threadId, position });
	}

	/** 各线程记录的位置，下标为线程号，无记录为 0 */
	public synchronized long[] getDownloadPositionById(String id, String dataType) {
		long[] positions = new long[MAX_THREADS];
		Cursor c = getReadableDatabase().rawQuery("SELECT thread_id, position FROM down_position"
				+ " WHERE down_id = ? AND data_type = ?", new String[] { id, dataType });
		while (c.moveToNext()) {
			positions[c.getInt(0)] = c.getLong(1);
		}
		c.close();
		return positions;
	}

	public synchronized boolean isExist(String id, String dataType) {
		Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM down_position WHERE down_id = ? AND data_type = ?",
				new String[] { id, dataType });
		boolean exist = c.moveToFirst();
		c.close();
		return exist;
	}

	public synchronized void updateThreadState(int state, String id, String dataType) {
		getWritableDatabase().execSQL("UPDATE down_position SET state = ? WHERE down_id = ? AND data_type = ?",
				new Object[] { state, id, dataType });
	}

	public synchronized void resetData(String id, String dataType) {
		getWritableDatabase().execSQL("DELETE FROM down_position WHERE down_id = ? AND data_type = ?",
				new Object[] { id, dataType });
	}
}
