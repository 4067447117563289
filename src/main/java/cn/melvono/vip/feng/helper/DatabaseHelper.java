package cn.melvono.vip.feng.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 已安装应用表 installed_app */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, "devinstalled.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table installed_app (_id integer primary key autoincrement, appname text, appid text,"
				+ " score text, score_state integer, intall_state integer, packagename text, sign_type integer,"
				+ " sign_mark integer, sign_id text, sign_mess text, is_sign_app integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists installed_app");
		onCreate(db);
	}
}
