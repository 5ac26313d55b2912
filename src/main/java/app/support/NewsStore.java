/*
 * Maps NewsInfoData to rows of the news_info table and back through the shared NewsDatabaseHelper
 * instance. replace writes banners and news together in one transaction, and query reads them back
 * through an optional SQL selection. Rows carry no flag for banner versus article, so query
 * returns both unless its selection tells them apart. Images are spread over the columns IMG1 to
 * IMG3, and style is kept as text.
 */
package app.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.benchmark.ui.news.model.NewsInfoData;

import java.util.ArrayList;
import java.util.List;

/**
 * The news kept on the device (the news_info table of NewsDatabaseHelper), shown when no network
 * answer comes. The first page of each successful load replaces what is kept.
 */
public class NewsStore {
    private static final String TABLE = "news_info";
    /**
     * Image columns in list order; at most three images are kept per item.
     */
    private static final String[] IMAGES = {"IMG1", "IMG2", "IMG3"};

    private final NewsDatabaseHelper helper;

    public NewsStore(Context context) {
        helper = NewsDatabaseHelper.getInstance(context);
    }

    /** The kept news that selection (with ? for each of args) picks, in the order they were kept. */
    public List<NewsInfoData> query(String selection, String[] args) {
        List<NewsInfoData> list = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase()
                .query(TABLE, null, selection, args, null, null, "t_id")) {
            while (cursor.moveToNext()) {
                NewsInfoData news = new NewsInfoData();
                news.newsId = text(cursor, "id");
                news.picture = text(cursor, "picture");
                news.title = text(cursor, "title");
                // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks the
                // column.
                news.addTime = cursor.getLong(cursor.getColumnIndexOrThrow("addtime"));
                news.origin = text(cursor, "origin");
                news.hits = text(cursor, "hits");
                news.url = text(cursor, "url");
                news.summary = text(cursor, "summary");
                // Turns the stored text back into a number: "3" gives 3, while null or non-numeric
                // text gives 0.
                news.style = NumberParser.parseInt(text(cursor, "style"), 0);
                news.imageList = new ArrayList<>();
                // Null columns are skipped, so an item stored with two images reads back a list of
                // two.
                for (String column : IMAGES) {
                    if (text(cursor, column) != null) {
                        news.imageList.add(text(cursor, column));
                    }
                }
                news.extendType = text(cursor, "extend_type");
                news.apkUrl = text(cursor, "apk_url");
                news.likeCount = cursor.getInt(cursor.getColumnIndexOrThrow("love"));
                news.commentCount = cursor.getInt(cursor.getColumnIndexOrThrow("comment"));
                list.add(news);
            }
        }
        return list;
    }

    /** Replaces the kept news with banners and news. */
    public void replace(List<NewsInfoData> banners, List<NewsInfoData> news) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The delete and the inserts share one transaction, so a failure part way leaves the
            // previous rows in place.
            db.delete(TABLE, null, null);
            // Banners are inserted before news, so in insert order banners come first.
            for (List<NewsInfoData> list : new List[] {banners, news}) {
                if (list == null) {
                    continue;
                }
                for (NewsInfoData item : list) {
                    db.insert(TABLE, null, values(item));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            // Without setTransactionSuccessful, endTransaction rolls everything back.
            db.endTransaction();
        }
    }

    private static ContentValues values(NewsInfoData news) {
        ContentValues values = new ContentValues();
        values.put("id", news.newsId);
        values.put("picture", news.picture);
        values.put("title", news.title);
        values.put("addtime", news.addTime);
        values.put("origin", news.origin);
        values.put("hits", news.hits);
        values.put("url", news.url);
        values.put("summary", news.summary);
        // Stored as text; a null style stays null and reads back as 0.
        values.put("style", news.style == null ? null : String.valueOf(news.style));
        // Only the first three images are stored. Missing ones leave their columns unset, which
        // query reads as null and skips.
        for (int i = 0; news.imageList != null && i < IMAGES.length && i < news.imageList.size(); i++) {
            values.put(IMAGES[i], news.imageList.get(i));
        }
        // Kept as "" when absent, so that the selections on extend_type (= or !=) match the row.
        values.put("extend_type", news.extendType == null ? "" : news.extendType);
        values.put("apk_url", news.apkUrl);
        values.put("love", news.likeCount);
        values.put("comment", news.commentCount);
        return values;
    }

    private static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
