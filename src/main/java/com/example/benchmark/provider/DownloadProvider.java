/*
 * Exposes a download table through a content provider. onCreate derives the authority, builds the
 * MIME type, registers two URI patterns in the shared static matcher and opens the
 * DownloadDatabase. query, insert and delete act only on the collection URI and pass their
 * arguments to the database; insert and delete notify observers when rows change. update always
 * returns 0.
 */
package com.example.benchmark.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import app.support.AuthorityUtil;
import app.support.DownloadDatabase;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.support.Logger;

public class DownloadProvider extends ContentProvider {
    public static final String TAG = DownloadProvider.class.getSimpleName();

    public static final int CODE_DOWNLOADING_ITEM = 0;
    public static final int CODE_DOWNLOADING = 1;

    /**
     * Static, so every instance shares it; it stays empty until onCreate registers the patterns,
     * and until then match returns NO_MATCH.
     */
    public static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public DownloadDatabase db;

    /**
     * Empty until onCreate builds it from the authority.
     */
    public String mimeType = "";

    public static Uri getContentUri(Context context) {
        String uriString = "content://" + AuthorityUtil.getAuthority(context, DownloadProvider.class.getName(), "") + "/downloading";

        return Uri.parse(uriString);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        Logger.debug(TAG, uri.toString());

        int count = 0;
        switch (uriMatcher.match(uri)) {
            case CODE_DOWNLOADING:
                // Observers are notified only when at least one row was removed, so a delete that
                // matches nothing causes no notification.
                count = db.delete(selection, selectionArgs);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
        }

        return count;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        switch (uriMatcher.match(uri)) {
            case CODE_DOWNLOADING:
                return mimeType;

            default:
                return null;
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        Logger.debug(TAG, uri.toString());

        switch (uriMatcher.match(uri)) {
            case CODE_DOWNLOADING:
                long id = db.insert(values);
                // A non-positive id is taken as failure and returns null without a notification;
                // on success the row URI, such as .../downloading/5 for id 5, is both notified and
                // returned.
                if (id > 0) {
                    Uri _uri = ContentUris.withAppendedId(uri, id);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }

                return null;
        }

        return null;
    }

    @Override
    public boolean onCreate() {
        String authority = AuthorityUtil.getAuthority(getContext(), DownloadProvider.class.getName(), "");
        mimeType = "vnd.android.cursor.downloading/vnd." + authority;

        uriMatcher.addURI(authority, "downloading/*", CODE_DOWNLOADING_ITEM);
        uriMatcher.addURI(authority, "downloading", CODE_DOWNLOADING);

        db = new DownloadDatabase(getContext());

        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (uriMatcher.match(uri)) {
            case CODE_DOWNLOADING:
                // Only the collection URI is queried; the caller's projection, selection and sort
                // order go to the database unchanged.
                return db.query(projection, selection, selectionArgs, sortOrder);

            default:
                return null;
        }
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Logger.debug(TAG, uri.toString());

        // Updates are not supported.
        return 0;
    }
}
