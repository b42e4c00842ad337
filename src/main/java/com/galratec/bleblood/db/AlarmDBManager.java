/*
 * Keeps alarm records in the AlarmDatas SQLite table through AlarmHelper. Each method opens the
 * writable database, runs one insert, query, update or delete, and closes the database before it
 * returns. Rows map to AlertBeen field by field, and the column names must match the create
 * statement in AlarmHelper. The single mDatabase field is reassigned and closed on each call, so
 * calls on one instance should not overlap.
 */
package com.galratec.bleblood.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galratec.bleblood.beens.AlertBeen;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class AlarmDBManager {

	/**
	 * Holds no open connection between calls; each method sets it at the start and closes it at
	 * the end.
	 */
	private SQLiteDatabase mDatabase;
	private AlarmHelper mHelper;

	public AlarmDBManager(Context context) {
		mHelper = new AlarmHelper(context);
	}

	/**
	 * 插入一条数据
	 * 
	 * @param alarmbean
	 */
	public void addData(AlertBeen alarmbean) {
		// The first open of the database runs AlarmHelper.onCreate, which creates the table.
		mDatabase = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("flag", alarmbean.getFlag());
		values.put("hour", alarmbean.getHour());
		values.put("minute", alarmbean.getMinute());
		values.put("ison", alarmbean.getIsOn());
		values.put("week", alarmbean.getWeek());
		values.put("soundOrVibrator", alarmbean.getSoundOrVibrator());
		values.put("tips", alarmbean.getTips());
		values.put("other", alarmbean.getOther());

		// id is left out because the column is autoincrement, so SQLite assigns it. The row id or
		// -1 returned by insert is ignored, so the log after this line prints success either way.
		mDatabase.insert("AlarmDatas", null, values);
		mDatabase.close();
        Log.e("insert: addOne", "闹钟数据插入成功");
	}

	/**
	 * 查询所有数据
	 */
	public List<AlertBeen> queryAllDatas() {
		List<AlertBeen> listGo = new ArrayList<>();
		// With no selection and no order clause, every row comes back in SQLite's own order, not
		// sorted by hour or minute.
		mDatabase = mHelper.getWritableDatabase();
		Cursor cursor = mDatabase.query("AlarmDatas", null, null, null, null,
				null, null);
		// On an empty table moveToFirst returns false, so the method returns an empty list, never
		// null.
		if (cursor.moveToFirst()) {

			do {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				int flag = cursor.getInt(cursor.getColumnIndex("flag"));
				int hour = cursor.getInt(cursor.getColumnIndex("hour"));
				int minute = cursor.getInt(cursor.getColumnIndex("minute"));
				int week = cursor.getInt(cursor.getColumnIndex("week"));
				int isOn = cursor.getInt(cursor.getColumnIndex("ison"));
				int soundorVibrator = cursor.getInt(cursor.getColumnIndex("soundOrVibrator"));
				String tips = cursor.getString(cursor.getColumnIndex("tips"));
				String other = cursor.getString(cursor.getColumnIndex("other"));

				AlertBeen alarmBeen = new AlertBeen();

				alarmBeen.setId(id);
				alarmBeen.setFlag(flag);
				alarmBeen.setHour(hour);
				alarmBeen.setMinute(minute);
				alarmBeen.setWeek(week);
				alarmBeen.setIsOn(isOn);
				alarmBeen.setSoundOrVibrator(soundorVibrator);

				alarmBeen.setTips(tips);
				alarmBeen.setOther(other);

				listGo.add(alarmBeen);

			} while (cursor.moveToNext());
		}
		cursor.close();
		mDatabase.close();
        Logger.e("查询所有数据完成！！！");
		return listGo;
	}

	/**
	 * 根据id，查询闹钟数据
	 * 
	 * @return AlertBeen
	 */
	public AlertBeen queryById(String mId) {
		// The bean is created before the query, so a missing id returns an AlertBeen at its
		// default values instead of null.
		AlertBeen alarmBean = new AlertBeen();
		mDatabase = mHelper.getWritableDatabase();

		Cursor cursor = mDatabase.query("AlarmDatas", null, "id = ? ",
				new String[] { mId }, null, null, null);
		if (cursor.moveToFirst()) {
			// id is the primary key, so this loop runs at most once.
			do {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				int flag = cursor.getInt(cursor.getColumnIndex("flag"));
				int hour = cursor.getInt(cursor.getColumnIndex("hour"));
				int minute = cursor.getInt(cursor.getColumnIndex("minute"));
				int week = cursor.getInt(cursor.getColumnIndex("week"));
				int isOn = cursor.getInt(cursor.getColumnIndex("ison"));
				int soundorVibrator = cursor.getInt(cursor.getColumnIndex("soundOrVibrator"));
				String tips = cursor.getString(cursor.getColumnIndex("tips"));
				String other = cursor.getString(cursor.getColumnIndex("other"));

				alarmBean.setId(id);
				alarmBean.setFlag(flag);
				alarmBean.setHour(hour);
				alarmBean.setMinute(minute);
				alarmBean.setWeek(week);
				alarmBean.setIsOn(isOn);
				alarmBean.setSoundOrVibrator(soundorVibrator);

				alarmBean.setTips(tips);
				alarmBean.setOther(other);

			} while (cursor.moveToNext());
		}
		cursor.close();
		mDatabase.close();
		Log.e("shujuku", "查询指定时间数据完成！！！");
		return alarmBean;
	}

	/**
	 * 查询符合指定时间闹钟
	 */
	public AlertBeen queryByTime(String h, String m) {
		AlertBeen alarmBean = new AlertBeen();

		mDatabase = mHelper.getWritableDatabase();

		// hour and minute are bound as strings such as "8" and "30"; the integer column affinity
		// lets them match stored 8 and 30.
		Cursor cursor = mDatabase.query("AlarmDatas", null, "hour = ? and  minute = ? ",
				new String[] { h, m }, null, null, null);
		if (cursor.moveToFirst()) {
			// When several alarms share the same time, each row overwrites the same bean, so only
			// the last row read is returned.
			do {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				int flag = cursor.getInt(cursor.getColumnIndex("flag"));
				int hour = cursor.getInt(cursor.getColumnIndex("hour"));
				int minute = cursor.getInt(cursor.getColumnIndex("minute"));
				int week = cursor.getInt(cursor.getColumnIndex("week"));
				int isOn = cursor.getInt(cursor.getColumnIndex("ison"));
				int soundorVibrator = cursor.getInt(cursor.getColumnIndex("soundOrVibrator"));
				String tips = cursor.getString(cursor.getColumnIndex("tips"));
				String other = cursor.getString(cursor.getColumnIndex("other"));
				
				alarmBean.setId(id);
				alarmBean.setFlag(flag);
				alarmBean.setHour(hour);
				alarmBean.setMinute(minute);
				alarmBean.setWeek(week);
				alarmBean.setIsOn(isOn);
				alarmBean.setSoundOrVibrator(soundorVibrator);

				alarmBean.setTips(tips);
				alarmBean.setOther(other);

			} while (cursor.moveToNext());
		}
		cursor.close();
		mDatabase.close();
		Log.e("shujuku", "查询指定时间数据完成！！！");
		return alarmBean;
	}

	/**
	 * 更新闹钟开关状态
	 * 
	 * @param isOn
	 * @param id
	 */
	public void upDataAlarm(int isOn, String id) {
		mDatabase = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Only the ison column changes. An id with no match updates zero rows and no error is
		// raised.
		values.put("ison", isOn);
		mDatabase.update("AlarmDatas", values, "id = ?", new String[] { id });
        Logger.e("已经更新数据库");
		mDatabase.close();

	}

	/**
	 * 删除数据
	 * 
	 * @param mId
	 */
	public void deleteById(String mId) {
		mDatabase = mHelper.getWritableDatabase();
		// Deleting an id that does not exist removes nothing and raises no error.
		mDatabase.delete("AlarmDatas", "id = ?", new String[] { mId });
		mDatabase.close();
        Logger.e("数据删除成功！！！");
	}

}
