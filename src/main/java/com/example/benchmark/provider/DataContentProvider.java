/*
 * A content provider that keeps the test results in a properties file inside the app's files
 * folder, with one key=value line per test id. Insert and delete each load the whole file, change
 * it in memory and write it all back. Both are synchronized, so within one provider instance the
 * two never interleave. Query, update and getType do nothing.
 */
package com.example.benchmark.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import app.support.AuthorityUtil;

/**
 * The 3D plugin's results for the running benchmark: the plugin inserts one row per test (id, average fps) into
 * the data file that the engine's benchmarkProcess3D reads. A delete's selection is the test id whose row goes,
 * "0" for every row.
 */
public class DataContentProvider extends ContentProvider {
    public static final String DATA_FILE = "95du3_data.dat";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_FPS = "fps";

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + AuthorityUtil.getAuthority(context, DataContentProvider.class.getName(), "") + "/data");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Properties rows = read();
        rows.setProperty(String.valueOf(values.getAsInteger(COLUMN_ID)), String.valueOf(values.getAsDouble(COLUMN_FPS)));
        // Returns the given URI with the id appended, or null when writing the file fails.
        return write(rows) ? Uri.withAppendedPath(uri, values.getAsString(COLUMN_ID)) : null;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Properties rows = read();
        int count = rows.size();
        // A selection of "0" clears every row; any other selection is taken as a single id key.
        if ("0".equals(selection)) {
            rows.clear();
        } else {
            rows.remove(selection);
        }
        // count ends up as the number of rows removed. For example, with 4 rows, deleting "2"
        // gives 1, while an absent id gives 0.
        count -= rows.size();
        // The && short-circuits, so the file is rewritten only when a row actually went, and a
        // failed write reports 0.
        return count > 0 && write(rows) ? count : 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private File file() {
        return new File(getContext().getFilesDir(), DATA_FILE);
    }

    private Properties read() {
        Properties rows = new Properties();
        try (InputStream in = new FileInputStream(file())) {
            // Properties.load parses the key=value lines back into the rows.
            rows.load(in);
        } catch (IOException e) {
            // no file yet: no rows
        }
        return rows;
    }

    private boolean write(Properties rows) {
        // FileOutputStream truncates the file first, so every write replaces the whole file.
        try (OutputStream out = new FileOutputStream(file())) {
            rows.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
