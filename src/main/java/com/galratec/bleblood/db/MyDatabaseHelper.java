/*
 * Opens the SQLite file bloodDatas.db through SQLiteOpenHelper and creates the BloodDatas table
 * the first time that file is opened. Each row holds sys, Dia and PR values, with the reading time
 * kept both as text and split into integer columns.
 */
package com.galratec.bleblood.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.orhanobut.logger.Logger;

public class MyDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "bloodDatas.db";

    private static final int DATABASE_VERSION = 1;

    private Context mContext;

    public static final String CREATE_BLOODDATAS = "create table BloodDatas("
            + "id integer primary key autoincrement, "
            + "user integer, "
            + "groups integer, "
            + "testLevel integer, "
            + "arrhythmiaLogo integer, "
            + "bloodTime text, "
            + "year integer, "
            + "months integer, "
            + "day integer, "
            + "hours integer, "
            + "minutes integer, "
            + "sys integer, "
            + "Dia integer, "
            + "PR integer )";

    public MyDatabaseHelper(Context context){
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public MyDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    /**
     * Runs only when the file has no schema yet, on the first getReadableDatabase or
     * getWritableDatabase call, so edits to CREATE_BLOODDATAS reach existing installs only through
     * onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_BLOODDATAS);
        Logger.i("血压数据建表成功");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
