/*
 * Wraps a cursor with lookups by column name and row stepping; close releases only the cursor, not
 * the database.
 */
package com.k20.go.command;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class QueryResult {

        public Cursor cursor;
        SQLiteDatabase db;

        public QueryResult(SQLiteDatabase db, Cursor cursor) {
            this.cursor = cursor;
            this.db = db;
        }

        public final long getLong(String name) {
            // getColumnIndex gives -1 for an unknown name, so the name must match a selected
            // column.
            return cursor.getLong(cursor.getColumnIndex(name));
        }

        public final boolean next() {
            return cursor.moveToNext();
        }

        public final String getString(String name) {
            return cursor.getString(cursor.getColumnIndex(name));
        }

        public final void close() {
            cursor.close();
        }
    }
