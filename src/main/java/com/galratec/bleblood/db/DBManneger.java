/*
 * Stores and reads measurement rows in the SQLite table BloodDatas through a helper created once
 * per instance. Every method except closeDB asks the helper for a writable handle and stores it in
 * the shared mDatabase field. It then runs one insert, update, delete or query, and either closes
 * that handle itself or leaves it open for closeDB. Query methods copy each cursor row, column by
 * column, into BloodDatasBeen objects. The date-range queries first turn two-digit year, month and
 * day numbers into zero-padded text bounds, so that text comparison on bloodTime follows calendar
 * order.
 */
package com.galratec.bleblood.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galratec.bleblood.beens.BloodDatasBeen;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * mDatabase is replaced on every call, so an instance never holds one fixed handle; whichever
 * method ran last decides what closeDB will close.
 */
public class DBManneger {

    /**
     * Built once in the constructor; getWritableDatabase on it supplies every handle this class
     * uses.
     */
    private MyDatabaseHelper mHelper;
    /**
     * Holds the handle from the most recent method call, overwritten by each method; it stays null
     * until the first data method runs.
     */
    private SQLiteDatabase mDatabase;

    public DBManneger(Context context) {
        // Only the helper is built here; no database is opened until a method calls
        // getWritableDatabase.
        mHelper = new MyDatabaseHelper(context);
    }

    /**
     * update the test level of one record
     */
    public void upDateMyblood(String testLevel, String id) {
        // Only the testLevel column of the row whose id equals the given text changes; an id with
        // no matching row updates zero rows and raises no error. The handle is closed at the end,
        // so mDatabase cannot be used again until another method reopens it.
        mDatabase = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("testLevel", testLevel);
        mDatabase.update("BloodDatas", values, "id = ?", new String[]{id});
        Logger.e("已经更新数据库");
        mDatabase.close();

    }

    /**
     * add one data in the table
     */
    public void addOne(String user, String groups, String testLevel, String arrhyth,
                       String bloodTime, String year, String months, String day, String hours, String min,
                       String sys, String dia, String pr) {
        mDatabase = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        // Every numeric field goes through Integer.valueOf, so a null or non-numeric string such
        // as "12a" throws NumberFormatException before insert runs, and nothing is written.
        // bloodTime is the one field stored as the text it was given.
        values.put("user", Integer.valueOf(user));
        values.put("groups", Integer.valueOf(groups));
        values.put("testLevel", Integer.valueOf(testLevel));
        values.put("arrhythmiaLogo", Integer.valueOf(arrhyth));
        values.put("bloodTime", bloodTime);
        values.put("year", Integer.valueOf(year));
        values.put("months", Integer.valueOf(months));
        values.put("day", Integer.valueOf(day));
        values.put("hours", Integer.valueOf(hours));
        values.put("minutes", Integer.valueOf(min));
        values.put("sys", Integer.valueOf(sys));
        values.put("Dia", Integer.valueOf(dia));
        values.put("PR", Integer.valueOf(pr));

        // The handle is left open after the insert; only closeDB or a later closing method shuts a
        // handle.
        mDatabase.insert("BloodDatas", null, values);
        Log.e("insert: addOne", "数据插入成功");
    }

    /**
     * add a list of data in the table within one transaction
     */

    public void addList(List<BloodDatasBeen> bloodDatasBeens) {
        // Opens the handle and, like addOne, leaves it open.
        mDatabase = mHelper.getWritableDatabase();
        mDatabase.beginTransaction();  //手动设置开始事务

        try {
            // Values are bound by position, so their order must match the table's column order,
            // with the leading null filling the first column. If any row throws,
            // setTransactionSuccessful is skipped and endTransaction discards every row inserted
            // so far. An empty list commits an empty transaction, and a null list throws before
            // the loop.
            for (BloodDatasBeen bloodDatasBeen : bloodDatasBeens) {

                mDatabase.execSQL("INSERT INTO BloodDatas VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{
                                bloodDatasBeen.user,
                                bloodDatasBeen.groups,
                                bloodDatasBeen.testLevel,
                                bloodDatasBeen.arrhythmiaLogo,
                                bloodDatasBeen.bloodTime,
                                bloodDatasBeen.year,
                                bloodDatasBeen.months,
                                bloodDatasBeen.day,
                                bloodDatasBeen.hours,
                                bloodDatasBeen.minutes,
                                bloodDatasBeen.sys,
                                bloodDatasBeen.Dia,
                                bloodDatasBeen.PR
                        });
            }
            mDatabase.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            mDatabase.endTransaction();  //处理完成
        }
    }

    public void deleteAll() {
        // A null where clause makes delete remove every row of BloodDatas; the handle is left open
        // afterwards.
        mDatabase = mHelper.getWritableDatabase();
        mDatabase.delete("BloodDatas", null, null);
        Logger.e("所有数据删除成功！！！");
    }

    /**
     * search the record with the given id
     */
    @SuppressLint("Range")
    public BloodDatasBeen queryById(String id) {
        int _id, groups, arrhythmiaLogo, testLevel, year, months, day, hours, minutes, sys, user;
        int PR, Dia;
        String bloodTime;
        // This one bean is returned whatever the query finds. With no matching row none of its
        // setters run, so the caller gets a bean with default field values rather than null. If
        // several rows shared the id, each pass of the loop would overwrite it, leaving the last
        // row's values.
        BloodDatasBeen bloodDatasBeen = new BloodDatasBeen();
        mDatabase = mHelper.getWritableDatabase();

        // query the BloodDatas table
        Cursor cursor = mDatabase.query("BloodDatas", null,
                "id = ?",
                new String[]{id},
                null, null, null);

        if (cursor.moveToFirst()) {
            do {
                // getColumnIndex returns -1 for a column name absent from the result, and the
                // Range lint suppression on this method silences the warning about passing that
                // straight to getInt instead of checking it.
                _id = cursor.getInt(cursor.getColumnIndex("id"));
                groups = cursor.getInt(cursor.getColumnIndex("groups"));
                user = cursor.getInt(cursor.getColumnIndex("user"));
                testLevel = cursor.getInt(cursor.getColumnIndex("testLevel"));
                arrhythmiaLogo = cursor.getInt(cursor.getColumnIndex("arrhythmiaLogo"));
                bloodTime = cursor.getString(cursor.getColumnIndex("bloodTime"));
                year = cursor.getInt(cursor.getColumnIndex("year"));
                months = cursor.getInt(cursor.getColumnIndex("months"));
                day = cursor.getInt(cursor.getColumnIndex("day"));
                hours = cursor.getInt(cursor.getColumnIndex("hours"));
                minutes = cursor.getInt(cursor.getColumnIndex("minutes"));
                sys = cursor.getInt(cursor.getColumnIndex("sys"));
                Dia = cursor.getInt(cursor.getColumnIndex("Dia"));
                PR = cursor.getInt(cursor.getColumnIndex("PR"));

                bloodDatasBeen.setId(_id);
                bloodDatasBeen.setUser(user);
                bloodDatasBeen.setGroups(groups);
                bloodDatasBeen.setTestLevel(testLevel);
                bloodDatasBeen.setArrhythmiaLogo(arrhythmiaLogo);
                bloodDatasBeen.setBloodTime(bloodTime);
                bloodDatasBeen.setYear(year);
                bloodDatasBeen.setMonths(months);
                bloodDatasBeen.setDay(day);
                bloodDatasBeen.setHours(hours);
                bloodDatasBeen.setMinutes(minutes);
                bloodDatasBeen.setSys(sys);
                bloodDatasBeen.setDia(Dia);
                bloodDatasBeen.setPR(PR);

            } while (cursor.moveToNext());
        }
        cursor.close();  //close the cursor
        mDatabase.close();  //close the database
        Logger.e("根据Id 查询成功");
        return bloodDatasBeen;
    }


    /**
     * check whether a record with the given time, user, Dia and PR exists
     */
    @SuppressLint("Range")
    public boolean queryBytime(String time, String user, String dia, String pr) {
        // flag stays false when the cursor is empty, so false means no row has this bloodTime,
        // user, Dia and PR together; all four values are bound as text.
        boolean flag = false;
        mDatabase = mHelper.getWritableDatabase();

        // query the BloodDatas table
        Cursor cursor = mDatabase.query("BloodDatas", null,
                "bloodTime = ? and user = ? and Dia = ? and PR = ? ",
                new String[]{time, user, dia, pr},
                null, null, null);

        // Only whether a row exists matters; any match sets the flag.
        if (cursor.moveToFirst()) {
            do {
                flag = true;
            } while (cursor.moveToNext());
        }
        cursor.close();  //close the cursor
        // The result is already held in flag, so closing the cursor and handle here does not
        // affect the return value; the next call must reopen the database.
        mDatabase.close();  //close the database
        return flag;
    }


    /**
     * query all the data of a user in the table
     * ordered by time
     */
    @SuppressLint("Range")
    public List<BloodDatasBeen> queryAllDatasByUser(String muser) {
        // A new list is always returned; it is empty when the user has no rows, never null.
        List<BloodDatasBeen> bloodDatasBeens = new ArrayList<>();
        mDatabase = mHelper.getWritableDatabase();  //open the database

        // query the BloodDatas table
        Cursor cursor = mDatabase.query("BloodDatas", null,
                "user = ? ",
                new String[]{muser},
                null, null, "bloodTime desc");

        // Ordering by bloodTime descending puts the newest reading first only while bloodTime text
        // is zero-padded to fixed width, the same form the date-range queries build for their
        // bounds.
        if (cursor.moveToFirst()) {
            int id, user, testLevel, arrhythmiaLogo, year, months, day, hours, minutes, sys, groups, PR, Dia;
            String bloodTime;
            do {
                id = cursor.getInt(cursor.getColumnIndex("id"));
                user = cursor.getInt(cursor.getColumnIndex("user"));
                groups = cursor.getInt(cursor.getColumnIndex("groups"));
                testLevel = cursor.getInt(cursor.getColumnIndex("testLevel"));
                arrhythmiaLogo = cursor.getInt(cursor.getColumnIndex("arrhythmiaLogo"));
                bloodTime = cursor.getString(cursor.getColumnIndex("bloodTime"));
                year = cursor.getInt(cursor.getColumnIndex("year"));
                months = cursor.getInt(cursor.getColumnIndex("months"));
                day = cursor.getInt(cursor.getColumnIndex("day"));
                hours = cursor.getInt(cursor.getColumnIndex("hours"));
                minutes = cursor.getInt(cursor.getColumnIndex("minutes"));
                sys = cursor.getInt(cursor.getColumnIndex("sys"));
                Dia = cursor.getInt(cursor.getColumnIndex("Dia"));
                PR = cursor.getInt(cursor.getColumnIndex("PR"));

                // A fresh bean per row is needed here, unlike queryById, because each one is kept
                // in the list; reusing a single object would leave every entry holding the last
                // row's values.
                BloodDatasBeen bloodDatasBeen = new BloodDatasBeen();

                bloodDatasBeen.setId(id);
                bloodDatasBeen.setUser(user);
                bloodDatasBeen.setGroups(groups);
                bloodDatasBeen.setTestLevel(testLevel);
                bloodDatasBeen.setArrhythmiaLogo(arrhythmiaLogo);
                bloodDatasBeen.setBloodTime(bloodTime);
                bloodDatasBeen.setYear(year);
                bloodDatasBeen.setMonths(months);
                bloodDatasBeen.setDay(day);
                bloodDatasBeen.setHours(hours);
                bloodDatasBeen.setMinutes(minutes);
                bloodDatasBeen.setSys(sys);
                bloodDatasBeen.setDia(Dia);
                bloodDatasBeen.setPR(PR);

                bloodDatasBeens.add(bloodDatasBeen);
            }
            while (cursor.moveToNext());
        }
        cursor.close();  //close the cursor
        mDatabase.close();  //close the database
        Logger.e("查询所有数据完成！！！");
        return bloodDatasBeens;
    }


    /**
     * query all the data in the table
     */
    @SuppressLint("Range")
    public List<BloodDatasBeen> queryAllDatas() {
        List<BloodDatasBeen> bloodDatasBeens = new ArrayList<>();
        mDatabase = mHelper.getWritableDatabase();  //open the database

        // query the BloodDatas table
        Cursor cursor = mDatabase.query("BloodDatas", null, null,
                null, null, null, null);

        // No selection and no orderBy are passed, so every row of BloodDatas comes back in
        // whatever order SQLite produces.
        if (cursor.moveToFirst()) {
            int id, user, testLevel, arrhythmiaLogo, year, months, day, hours, minutes, sys, groups, PR, Dia;
            String bloodTime;
            do {
                id = cursor.getInt(cursor.getColumnIndex("id"));
                user = cursor.getInt(cursor.getColumnIndex("user"));
                groups = cursor.getInt(cursor.getColumnIndex("groups"));
                testLevel = cursor.getInt(cursor.getColumnIndex("testLevel"));
                arrhythmiaLogo = cursor.getInt(cursor.getColumnIndex("arrhythmiaLogo"));
                bloodTime = cursor.getString(cursor.getColumnIndex("bloodTime"));
                year = cursor.getInt(cursor.getColumnIndex("year"));
                months = cursor.getInt(cursor.getColumnIndex("months"));
                day = cursor.getInt(cursor.getColumnIndex("day"));
                hours = cursor.getInt(cursor.getColumnIndex("hours"));
                minutes = cursor.getInt(cursor.getColumnIndex("minutes"));
                sys = cursor.getInt(cursor.getColumnIndex("sys"));
                Dia = cursor.getInt(cursor.getColumnIndex("Dia"));
                PR = cursor.getInt(cursor.getColumnIndex("PR"));

                BloodDatasBeen bloodDatasBeen = new BloodDatasBeen();

                bloodDatasBeen.setId(id);
                bloodDatasBeen.setUser(user);
                bloodDatasBeen.setGroups(groups);
                bloodDatasBeen.setTestLevel(testLevel);
                bloodDatasBeen.setArrhythmiaLogo(arrhythmiaLogo);
                bloodDatasBeen.setBloodTime(bloodTime);
                bloodDatasBeen.setYear(year);
                bloodDatasBeen.setMonths(months);
                bloodDatasBeen.setDay(day);
                bloodDatasBeen.setHours(hours);
                bloodDatasBeen.setMinutes(minutes);
                bloodDatasBeen.setSys(sys);
                bloodDatasBeen.setDia(Dia);
                bloodDatasBeen.setPR(PR);

                bloodDatasBeens.add(bloodDatasBeen);
            }
            while (cursor.moveToNext());
        }
        cursor.close();  //close the cursor
        mDatabase.close();  //close the database
        Logger.e("查询所有数据完成！！！");
        return bloodDatasBeens;
    }

    /**
     * query the data of a user within a date and hour range with the given test level
     */
    @SuppressLint("Range")
    public List<BloodDatasBeen> queryAssignTimeDatasAndtestLevel(String mYear, String mMonths, String mDay, String mmYear, String mmMonths, String mmDay, String mHours1, String mHours2, String muser, String mtestLevel) {
        List<BloodDatasBeen> bloodDatasBeens = new ArrayList<>();

        // The end day is moved one day forward before padding, so that the upper bound at 00-00 of
        // the following day still admits readings late on the requested end day. For example,
        // mmDay "7" becomes "8", giving a bound that lies above any time on the 7th. With mmDay
        // "31" the bound day becomes "32", which as text still sorts after every real day of that
        // month. Integer.parseInt throws NumberFormatException for non-numeric input before the
        // database is opened.
        int endDay = Integer.parseInt(mmDay);
        String mmday = String.valueOf(endDay + 1);
        // Two-digit padding keeps the fixed-width text form that bloodTime comparison depends on:
        // without it "2024-5-…" would sort after "2024-10-…", because '5' is greater than '1'. For
        // example, mMonths "5" becomes "05".
        if (Integer.parseInt(mMonths) < 10) {
            mMonths = "0" + mMonths;
        }
        if (Integer.parseInt(mmMonths) < 10) {
            mmMonths = "0" + mmMonths;
        }
        if (Integer.parseInt(mDay) < 10) {
            mDay = "0" + mDay;
        }
        if (Integer.parseInt(mmday) < 10) {
            mmday = "0" + mmday;
        }
        // Years are taken as two digits and prefixed with "20", so mYear "24", mMonths "05" and
        // mDay "03" give "2024-05-03-00-00"; starting at 00-00 includes the whole start day.
        String bloodtime1 = "20" + mYear + "-" + mMonths + "-" + mDay + "-00-00";
        String bloodtime2 = "20" + mmYear + "-" + mmMonths + "-" + mmday + "-00-00";
        mDatabase = mHelper.getWritableDatabase();  //open the database

        // query the BloodDatas table
        Cursor cursor = mDatabase.query("BloodDatas", null,
                "bloodTime >= ?  and bloodTime <= ? and hours >= ? and hours <= ? and user = ? and testLevel = ?",
                new String[]{bloodtime1, bloodtime2, mHours1, mHours2, muser, mtestLevel},
                null, null, "bloodTime asc");

        // The hours condition applies to each day separately, not to the span. With mHours1 "8"
        // and mHours2 "12", only readings whose hours value is 8 through 12 are kept on every day
        // in the range. Rows are further limited to the given user and testLevel and come back
        // oldest first.
        if (cursor.moveToFirst()) {
            int id, user, testLevel, arrhythmiaLogo, year, months, day, hours, minutes, sys, groups, PR, Dia;
            String bloodTime;
            do {
                id = cursor.getInt(cursor.getColumnIndex("id"));
                user = cursor.getInt(cursor.getColumnIndex("user"));
                groups = cursor.getInt(cursor.getColumnIndex("groups"));
                testLevel = cursor.getInt(cursor.getColumnIndex("testLevel"));
                arrhythmiaLogo = cursor.getInt(cursor.getColumnIndex("arrhythmiaLogo"));
                bloodTime = cursor.getString(cursor.getColumnIndex("bloodTime"));
                year = cursor.getInt(cursor.getColumnIndex("year"));
                months = cursor.getInt(cursor.getColumnIndex("months"));
                day = cursor.getInt(cursor.getColumnIndex("day"));
                hours = cursor.getInt(cursor.getColumnIndex("hours"));
                minutes = cursor.getInt(cursor.getColumnIndex("minutes"));
                sys = cursor.getInt(cursor.getColumnIndex("sys"));
                Dia = cursor.getInt(cursor.getColumnIndex("Dia"));
                PR = cursor.getInt(cursor.getColumnIndex("PR"));

                BloodDatasBeen bloodDatasBeen = new BloodDatasBeen();

                bloodDatasBeen.setId(id);
                bloodDatasBeen.setUser(user);
                bloodDatasBeen.setGroups(groups);
                bloodDatasBeen.setTestLevel(testLevel);
                bloodDatasBeen.setArrhythmiaLogo(arrhythmiaLogo);
                bloodDatasBeen.setBloodTime(bloodTime);
                bloodDatasBeen.setYear(year);
                bloodDatasBeen.setMonths(months);
                bloodDatasBeen.setDay(day);
                bloodDatasBeen.setHours(hours);
                bloodDatasBeen.setMinutes(minutes);
                bloodDatasBeen.setSys(sys);
                bloodDatasBeen.setDia(Dia);
                bloodDatasBeen.setPR(PR);

                bloodDatasBeens.add(bloodDatasBeen);
            }
            while (cursor.moveToNext());
        }
        cursor.close();  //close the cursor
        mDatabase.close();  //close the database
        Log.e("数据查询：", "查询指定年月日时、排除 数据完成！！！");
        return bloodDatasBeens;
    }

    /**
     * query the data of a user within a date and hour range with test level 0
     */
    @SuppressLint("Range")
    public List<BloodDatasBeen> queryAssignTimeDatasWithtestLevel(String mYear, String mMonths, String mDay, String mmYear, String mmMonths, String mmDay, String mHours1, String mHours2, String muser, String orderBy) {
        List<BloodDatasBeen> bloodDatasBeens = new ArrayList<>();

        // The bounds are built exactly as in queryAssignTimeDatasAndtestLevel: end day plus one,
        // two-digit padding and a "20" year prefix.
        int endDay = Integer.parseInt(mmDay);
        String mmday = String.valueOf(endDay + 1);
        if (Integer.parseInt(mMonths) < 10) {
            mMonths = "0" + mMonths;
        }
        if (Integer.parseInt(mmMonths) < 10) {
            mmMonths = "0" + mmMonths;
        }
        if (Integer.parseInt(mDay) < 10) {
            mDay = "0" + mDay;
        }
        if (Integer.parseInt(mmday) < 10) {
            mmday = "0" + mmday;
        }
        String bloodtime1 = "20" + mYear + "-" + mMonths + "-" + mDay + "-00-00";
        String bloodtime2 = "20" + mmYear + "-" + mmMonths + "-" + mmday + "-00-00";
        mDatabase = mHelper.getWritableDatabase();  //open the database

        // testLevel is fixed to "0" here instead of coming from the caller; apart from that and
        // the caller-chosen order, the filter matches queryAssignTimeDatasAndtestLevel.
        String mtestLevel = "0";
        // query the BloodDatas table
        Cursor cursor = mDatabase.query("BloodDatas", null,
                "bloodTime >= ?  and bloodTime <= ? and hours >= ? and hours <= ? and user = ? and testLevel = ?",
                new String[]{bloodtime1, bloodtime2, mHours1, mHours2, muser, mtestLevel},
                null, null, orderBy);

        // orderBy is passed straight through as the ORDER BY text, for example "bloodTime asc";
        // null leaves the row order to SQLite.
        if (cursor.moveToFirst()) {
            int id, user, testLevel, arrhythmiaLogo, year, months, day, hours, minutes, sys, groups, PR, Dia;
            String bloodTime;
            do {
                id = cursor.getInt(cursor.getColumnIndex("id"));
                user = cursor.getInt(cursor.getColumnIndex("user"));
                groups = cursor.getInt(cursor.getColumnIndex("groups"));
                testLevel = cursor.getInt(cursor.getColumnIndex("testLevel"));
                arrhythmiaLogo = cursor.getInt(cursor.getColumnIndex("arrhythmiaLogo"));
                bloodTime = cursor.getString(cursor.getColumnIndex("bloodTime"));
                year = cursor.getInt(cursor.getColumnIndex("year"));
                months = cursor.getInt(cursor.getColumnIndex("months"));
                day = cursor.getInt(cursor.getColumnIndex("day"));
                hours = cursor.getInt(cursor.getColumnIndex("hours"));
                minutes = cursor.getInt(cursor.getColumnIndex("minutes"));
                sys = cursor.getInt(cursor.getColumnIndex("sys"));
                Dia = cursor.getInt(cursor.getColumnIndex("Dia"));
                PR = cursor.getInt(cursor.getColumnIndex("PR"));

                BloodDatasBeen bloodDatasBeen = new BloodDatasBeen();

                bloodDatasBeen.setId(id);
                bloodDatasBeen.setUser(user);
                bloodDatasBeen.setGroups(groups);
                bloodDatasBeen.setTestLevel(testLevel);
                bloodDatasBeen.setArrhythmiaLogo(arrhythmiaLogo);
                bloodDatasBeen.setBloodTime(bloodTime);
                bloodDatasBeen.setYear(year);
                bloodDatasBeen.setMonths(months);
                bloodDatasBeen.setDay(day);
                bloodDatasBeen.setHours(hours);
                bloodDatasBeen.setMinutes(minutes);
                bloodDatasBeen.setSys(sys);
                bloodDatasBeen.setDia(Dia);
                bloodDatasBeen.setPR(PR);

                bloodDatasBeens.add(bloodDatasBeen);
            }
            while (cursor.moveToNext());
        }
        cursor.close();  //close the cursor
        mDatabase.close();  //close the database
        Log.e("数据查询：", "查询指定年月日时数据完成！！！");
        return bloodDatasBeens;
    }

    /**
     * query the data of a user within a date and hour range
     */
    @SuppressLint("Range")
    public List<BloodDatasBeen> queryAssignTimeDatas(String mYear, String mMonths, String mDay, String mmYear, String mmMonths, String mmDay, String mHours1, String mHours2, String muser, String orderBy) {
        List<BloodDatasBeen> bloodDatasBeens = new ArrayList<>();

        // The bounds use the same end-day shift, padding and "20" year prefix as the other
        // date-range queries, so the same input rules apply.
        int endDay = Integer.parseInt(mmDay);
        String mmday = String.valueOf(endDay + 1);
        if (Integer.parseInt(mMonths) < 10) {
            mMonths = "0" + mMonths;
        }
        if (Integer.parseInt(mmMonths) < 10) {
            mmMonths = "0" + mmMonths;
        }
        if (Integer.parseInt(mDay) < 10) {
            mDay = "0" + mDay;
        }
        if (Integer.parseInt(mmday) < 10) {
            mmday = "0" + mmday;
        }
        String bloodtime1 = "20" + mYear + "-" + mMonths + "-" + mDay + "-00-00";
        String bloodtime2 = "20" + mmYear + "-" + mmMonths + "-" + mmday + "-00-00";
        mDatabase = mHelper.getWritableDatabase();  //open the database


        // query the BloodDatas table
        Cursor cursor = mDatabase.query("BloodDatas", null,
                "bloodTime >= ?  and bloodTime <= ? and hours >= ? and hours <= ? and user = ?",
                new String[]{bloodtime1, bloodtime2, mHours1, mHours2, muser},
                null, null, orderBy);

        // With no testLevel condition, rows of every test level for the user inside the date and
        // hour window are returned, in the order given by orderBy.
        if (cursor.moveToFirst()) {
            int id, user, testLevel, arrhythmiaLogo, year, months, day, hours, minutes, sys, groups, PR, Dia;
            String bloodTime;
            do {
                id = cursor.getInt(cursor.getColumnIndex("id"));
                user = cursor.getInt(cursor.getColumnIndex("user"));
                groups = cursor.getInt(cursor.getColumnIndex("groups"));
                testLevel = cursor.getInt(cursor.getColumnIndex("testLevel"));
                arrhythmiaLogo = cursor.getInt(cursor.getColumnIndex("arrhythmiaLogo"));
                bloodTime = cursor.getString(cursor.getColumnIndex("bloodTime"));
                year = cursor.getInt(cursor.getColumnIndex("year"));
                months = cursor.getInt(cursor.getColumnIndex("months"));
                day = cursor.getInt(cursor.getColumnIndex("day"));
                hours = cursor.getInt(cursor.getColumnIndex("hours"));
                minutes = cursor.getInt(cursor.getColumnIndex("minutes"));
                sys = cursor.getInt(cursor.getColumnIndex("sys"));
                Dia = cursor.getInt(cursor.getColumnIndex("Dia"));
                PR = cursor.getInt(cursor.getColumnIndex("PR"));

                BloodDatasBeen bloodDatasBeen = new BloodDatasBeen();

                bloodDatasBeen.setId(id);
                bloodDatasBeen.setUser(user);
                bloodDatasBeen.setGroups(groups);
                bloodDatasBeen.setTestLevel(testLevel);
                bloodDatasBeen.setArrhythmiaLogo(arrhythmiaLogo);
                bloodDatasBeen.setBloodTime(bloodTime);
                bloodDatasBeen.setYear(year);
                bloodDatasBeen.setMonths(months);
                bloodDatasBeen.setDay(day);
                bloodDatasBeen.setHours(hours);
                bloodDatasBeen.setMinutes(minutes);
                bloodDatasBeen.setSys(sys);
                bloodDatasBeen.setDia(Dia);
                bloodDatasBeen.setPR(PR);

                bloodDatasBeens.add(bloodDatasBeen);
            }
            while (cursor.moveToNext());
        }
        cursor.close();  //close the cursor
        mDatabase.close();  //close the database
        Log.e("数据查询：", "查询指定年月日时数据完成！！！");
        return bloodDatasBeens;
    }

    public Cursor queryTheCursor() {
        // Opens the handle and leaves it open for the cursor; the caller owns the returned cursor
        // and must close it.
        mDatabase = mHelper.getWritableDatabase();
        // SELECT * returns every column of every row with no ORDER BY, so row order is whatever
        // SQLite produces.
        return mDatabase.rawQuery("SELECT * FROM BloodDatas", null);
    }

    /**
     * close the database
     */
    public void closeDB() {
        // This closes only the handle stored by the most recent method; it must follow at least
        // one data method, since mDatabase is null until then.
        mDatabase.close();
    }
}
