/*
 * Opens one SQLite database through a single shared helper, built on the application context so
 * that no activity is held. onCreate makes the table the first time the database is opened, at
 * schema version 1.
 */
package app.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the battery capacity loss records (table battery_capacity_loss), one helper for the app.
 */
public class BatteryCapacityDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "battery_capacity_loss.db";
    private static BatteryCapacityDbHelper instance;

    private BatteryCapacityDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized BatteryCapacityDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BatteryCapacityDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps _id values from being reused after rows are deleted; the other
        // columns are plain integers with no constraints, so they may hold null.
        db.execSQL("CREATE TABLE battery_capacity_loss (_id INTEGER PRIMARY KEY AUTOINCREMENT, charge_status INTEGER,"
                + " charge_total_time INTEGER, start_level INTEGER, current_level INTEGER, level_change INTEGER,"
                + " capacity INTEGER, charge_finish_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
