/*
 * Defines the schema of the h5db.db file: history and favourite tables of URL records, and two
 * key-value tables, one for short values and one for long text.
 */
package com.k20.go.command;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * @Description: H5 KV 存储
 */

public class H5DbHelper extends DbHelper {

    public H5DbHelper(Context context) {
        super(context, "h5db");
    }
    @Override
    public void onCreate(SQLiteDatabase db) {

        // onCreate runs only when the database file is first created, so schema changes here do
        // not reach a database that already exists.
        String sql = "create table historys (id integer primary key autoincrement,key varchar(40), url varchar(200), title varchar(100),logo varchar(100), logTime long);";
        db.execSQL(sql);
        sql = "create table favorites (id integer primary key autoincrement,key varchar(40), tag varchar(40), url varchar(200), title varchar(100),logo varchar(100), logTime long);";
        db.execSQL(sql);
        createKeyValueTables(db);
    }

    private static void createKeyValueTables(SQLiteDatabase db) {
        String sql;
        // SQLite does not enforce varchar lengths, so the 40 and 500 limits are not checked; the
        // key indexes serve DataStore's key=? lookups.
        sql = "create table sets (id integer primary key autoincrement,key varchar(40), val varchar(500));";
        db.execSQL(sql);
        sql = "CREATE INDEX IX_sets_key ON sets (key);";
        db.execSQL(sql);
        sql = "create table txts (id integer primary key autoincrement,key varchar(40), val text);";
        db.execSQL(sql);
        sql = "CREATE INDEX IX_txts_key ON txts (key);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
