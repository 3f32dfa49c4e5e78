/*
 * Base for SQLite helpers that open the file named after dbName and run raw queries and
 * statements.
 */
package com.k20.go.command;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DbHelper extends SQLiteOpenHelper {
    public final String dbName;

    public DbHelper(Context context, String dbName) {
        // The version is fixed at 1, so onUpgrade runs only if this number is raised.
        super(context, dbName + ".db", null, 1);
        this.dbName = dbName;
    }

    public final QueryResult query(String script, String... args) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(script, args);
        // The caller owns the returned cursor and must close it through QueryResult.close.
        return new QueryResult(db, cursor);
    }

    public final boolean execute(String script, Object... args) {
        SQLiteDatabase db = getWritableDatabase();
        boolean result = true;
        try {
            db.execSQL(script, args);
        } catch (Exception ex) {
            // Failures are printed and reported as false rather than thrown; query lets its
            // exceptions propagate.
            result = false;
            ex.printStackTrace();
        }
        return result;
    }
}
