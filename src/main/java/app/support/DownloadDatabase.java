/*
 * Stores download rows in the single table of downloads.db, schema version 1; every method gets
 * the database from the helper on each call and runs on the caller's thread.
 */
package app.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download records behind DownloadProvider: one row per download in progress (its address, file, title and
 * percent done).
 */
public class DownloadDatabase extends SQLiteOpenHelper {
    public static final String TABLE = "downloading";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_FILE = "save_path";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_PERCENT = "percent";

    public DownloadDatabase(Context context) {
        super(context, "downloads.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE address is what makes insert's CONFLICT_REPLACE act as an upsert: a second
        // row for the same url deletes the first and is inserted with a new _id.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_URL
                + " TEXT UNIQUE, " + COLUMN_FILE + " TEXT, " + COLUMN_TITLE + " TEXT, " + COLUMN_PERCENT + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds or replaces the row of the values' address; its row id, -1 when it fails. */
    public long insert(ContentValues values) {
        return getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * A null selection deletes every row.
     */
    public int delete(String selection, String[] selectionArgs) {
        return getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    /**
     * The caller owns the returned cursor and must close it; a null projection returns all
     * columns.
     */
    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }
}
