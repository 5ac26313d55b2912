/*
 * SQLite helper at schema version 1 that holds a key-value table and a news table, shared through
 * a lazily created singleton. onCreate builds both tables with their indexes. onUpgrade walks one
 * version at a time and runs the statements getUpgradeSql returns for each step.
 */
package app.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class NewsDatabaseHelper extends SQLiteOpenHelper {
    public static final String TAG = NewsDatabaseHelper.class.getSimpleName();
    public static volatile NewsDatabaseHelper instance = null;

    public NewsDatabaseHelper(Context context) {
        super(context, "antutu_news_db", null, 1);
    }

    /**
     * Double-checked locking on the volatile field creates one instance per process; it keeps the
     * application context so that no Activity is held.
     */
    public static NewsDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NewsDatabaseHelper.class) {
                if (instance == null) {
                    instance = new NewsDatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // sp_create_time defaults to the insert time in epoch milliseconds, taking the seconds
        // from strftime and multiplying by 1000.
        String sql = "CREATE TABLE IF NOT EXISTS sp(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "sp_key VARCHAR,sp_value VARCHAR,sp_create_time INTEGER DEFAULT (strftime('%s','now')*1000))";
        db.execSQL(sql);
        String action = "CREATE INDEX IF NOT EXISTS  sp_key_index  on sp ( sp_key ) ";
        db.execSQL(action);

        sql = "CREATE TABLE IF NOT EXISTS news_info(t_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "id TEXT,picture TEXT,title TEXT,addtime LONG,origin TEXT,hits TEXT,url TEXT,summary TEXT,"
                + "style TEXT,IMG1 TEXT,IMG2 TEXT,IMG3 TEXT,"
                + "extend_type TEXT,apk_url TEXT,love LONG,comment LONG)";
        db.execSQL(sql);
        action = "CREATE INDEX IF NOT EXISTS  db_id_index  on news_info ( t_id ) ";
        db.execSQL(action);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int latestVersion = oldVersion;
        // Steps one version at a time, so going from 1 to 3 runs the statements for 2 and then for
        // 3; a failing statement is logged and the remaining ones still run.
        while (latestVersion < newVersion) {
            List<String> list = getUpgradeSql(latestVersion + 1);
            for (String sql : list) {
                try {
                    db.execSQL(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            latestVersion++;
        }
    }

    /**
     * Builds the statements that bring the schema up to newVersion; onUpgrade runs them in list
     * order.
     */
    private List<String> getUpgradeSql(int newVersion) {
        List<String> sqls = new ArrayList<>();
        return sqls;
    }
}
