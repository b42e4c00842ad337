/*
 * Opens the AlarmDatas.db SQLite file at version 1 and creates the AlarmDatas table the first time
 * it is opened; AlarmDBManager does all of its reads and writes through this class.
 */
package com.galratec.bleblood.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.orhanobut.logger.Logger;

public class AlarmHelper extends SQLiteOpenHelper {

	/**
	 * These column names are the same strings that AlarmDBManager passes to ContentValues and
	 * getColumnIndex, so a rename has to change both places.
	 */
	public static final String CREATE_ALARMDATAS = "create table AlarmDatas("
			+ "id integer primary key autoincrement, " + "flag integer, "
			+ "hour integer, " + "minute integer, " + "week integer, "
			+ "ison integer, " + "tips text, " + "other text, "
			+ "soundOrVibrator integer" + " )";

	private Context mContext;

	private static final String DATABASE_NAME = "AlarmDatas.db";
	private static final int DATABASE_VERSION = 1;

	public AlarmHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	public AlarmHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_ALARMDATAS);
        Logger.i("闹钟提醒数据建表成功");
	}

	/**
	 * This method does nothing, so raising DATABASE_VERSION would leave the existing table and its
	 * columns unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
