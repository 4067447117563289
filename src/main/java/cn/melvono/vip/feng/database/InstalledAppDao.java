/*
 * Reads and writes rows of the installed_app SQLite table through DatabaseHelper, mapping them to
 * and from InstalledApp objects. Each public method opens its own database handle from the helper
 * and closes it before returning. readList turns a query cursor into a list and closes the cursor.
 * insertApp stores one app with its score and sign fields plus the global isSignApp flag;
 * getUnscoredApps returns rows whose score_state is 0; updateScoreState rewrites that state by
 * package name; queryInstalled hands back the cursor of rows whose intall_state is 1.
 */
package cn.melvono.vip.feng.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.melvono.vip.feng.helper.DatabaseHelper;
import cn.melvono.vip.feng.model.InstalledApp;
import cn.melvono.vip.feng.ui.scorewall.adapter.ScoreWallConfig;
import cn.melvono.vip.feng.utils.DevLog;

import java.util.ArrayList;
import java.util.List;

/** 操作已安装应用数据库 */
public class InstalledAppDao {

	/**
	 * Created once per DAO; every method asks it for a database and closes that database itself.
	 */
	private DatabaseHelper dbHelper = null;
	public InstalledAppDao(Context ctx) {
		dbHelper = new DatabaseHelper(ctx);
	}
	/**
	 * 查询结果封装成list返回，无数据时返回null
	 */
	private List readList(Cursor cursor){
		InstalledApp app;
		List appList;
		// Rows are read by count, not by moveToNext's return value. An empty result closes the
		// cursor and returns null rather than an empty list, so callers must check for null.
		int count = cursor.getCount();
		if (count == 0 || !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		appList = new ArrayList();

		// Each pass copies one row's columns, looked up by name; "intall_state" is spelled the
		// same way here, in insertApp and in queryInstalled.
		for (int i = 0; i < count; i++) {
			app = new InstalledApp();
			app.setAppName(cursor.getString(cursor.getColumnIndex("appname")));
			app.setInstallState(cursor.getInt(cursor
					.getColumnIndex("intall_state")));
			app.setPackageName(cursor.getString(cursor.getColumnIndex("packagename")));
			app.setScore(cursor.getString(cursor.getColumnIndex("score")));
			app.setScoreState(cursor.getInt(cursor.getColumnIndex("score_state")));
			
			app.setSignId(cursor.getString(cursor
					.getColumnIndex("sign_id")));
			app.setSignMark(cursor.getInt(cursor.getColumnIndex("sign_mark")));
			app.setSignMess(cursor.getString(cursor.getColumnIndex("sign_mess")));
			app.setSignType(cursor.getInt(cursor.getColumnIndex("sign_type")));
			app.setAppId(cursor.getString(cursor.getColumnIndex("appid")));
			
			appList.add(app);
			// Advancing only after the copy means that after count passes every row has been read
			// exactly once.
			cursor.moveToNext();
		}
		cursor.close();
		return appList;
	}
	
	/**
	 * 插入已安装应用
	 * @param app
	 */
	public long insertApp(InstalledApp app) {
		DevLog.debugTagged("DevScore", "插入数据");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("appname", app.getAppName());
		values.put("appid", app.getAppId());
		values.put("score", app.getScore());
		values.put("score_state", app.getScoreState());
		values.put("intall_state", app.getInstallState());
		values.put("packagename", app.getPackageName());		
		values.put("sign_type", app.getSignType());
		values.put("sign_mark", app.getSignMark());
		values.put("sign_id", app.getSignId());
		values.put("sign_mess", app.getSignMess());
		// is_sign_app comes from the global ScoreWallConfig flag, not from the app object.
		values.put("is_sign_app", ScoreWallConfig.isSignApp);
		// insert returns the new row id, or -1 if the row could not be inserted; that value goes
		// straight back to the caller.
		long i = db.insert("installed_app", null, values);
		db.close();
		return i;
	}
	
	/**
	 * 获取未扫描得到的应用对象列表
	 * @return 未扫描得分App集合
	 */
	public List getUnscoredApps() {
		// 打开数据库连接
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// score_state 0 marks apps whose score has not been scanned yet; the 0 is bound as a
		// string argument.
		String sql = "select * from installed_app where score_state=?";
		Cursor cursor = db.rawQuery(sql, new String[] { "0" });
		// readList closes the cursor, so the list (or null when nothing matches) is fully built
		// before the database is closed.
		List apps = readList(cursor);
		db.close();
		return apps;
	}

	/**
	 * 更新数据库中指定应用得分状态
	 * @param packageName
	 * @param scoreState
	 */
	public void updateScoreState(String packageName, int scoreState) {
		// 打开数据库连接
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// scoreState is an int and is concatenated into the SQL, while packageName goes through a
		// bind parameter.
		String sql = "Update installed_app set score_state=" + scoreState
				+ " where packagename=?;";
		DevLog.writeLogFile("sql:"+sql);
		// i is a success flag. It is -1 once execSQL returns without throwing and 0 after an
		// SQLException, and only success writes the log line.
		int i = 0;
		try {
			db.execSQL(sql, new Object[] { packageName });
			i = -1;
		} catch (SQLException ex) {
			Log.i("err", "update failed");
			i = 0;
		}
		// 关闭数据库连接
		db.close();
		if(i == -1){
			DevLog.writeLogFile("更新数据库成功");
		}
		
	}

	/**
	 * 获取已经安装的App
	 * @return 已安装的App
	 */
	public Cursor queryInstalled() {
		// 打开数据库连接
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// intall_state 1 selects the rows recorded as installed.
		String sql = "select * from installed_app where intall_state=?";
		Cursor c = db.rawQuery(sql, new String[]{"1"});
		// 数据库长度
		Log.d("tag","数据库长度--"+ c.getCount());
		// 第一列名称
		Log.d("tag","数据库列名称--"+ c.getColumnName(0));
		// 数据库有几列
		Log.d("tag","数据库列数--"+ c.getColumnCount());
		// 如果不存在则抛出一个异常
		Log.d("tag","数据库名称是第几列--"+ c.getColumnIndexOrThrow("_id"));
		// 数据库位置
		Log.d("tag","数据库位置---|" + c.getPosition());
		// 关闭数据库连接
		db.close();
		// The cursor is returned unclosed; closing it is the caller's job.
		return c;
	}

}
