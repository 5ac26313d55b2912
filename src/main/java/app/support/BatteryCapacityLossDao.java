/*
 * Stores and reads battery capacity loss records in the battery_capacity_loss table through a
 * shared BatteryCapacityDbHelper. Every public database method takes the lock monitor and opens
 * the database, and the writes wrap their work in a transaction that endTransactionSafely ends.
 * fillContentValues maps a BatteryCapacityLossInfo to columns on the way in, and readInfo maps a
 * row back on the way out; the queries walk the cursor and close it before returning. Exceptions
 * are caught inside each method, so callers see default results such as -1, 0, an empty list or an
 * empty object.
 */
package app.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.benchmark.ui.batterycapacity.model.BatteryCapacityLossInfo;

import java.util.ArrayList;
import java.util.List;

public class BatteryCapacityLossDao {

    public static final String TAG = "pa0";
    /**
     * Zero-length array used only as the monitor for synchronized blocks; existsById takes it
     * again while upsert already holds it, which works because Java monitors are reentrant.
     */
    public final byte[] lock = new byte[0];
    public BatteryCapacityDbHelper dbHelper;

    public BatteryCapacityLossDao(Context context) {
        this.dbHelper = BatteryCapacityDbHelper.getInstance(context);
    }

    //插入或更新一条容量损失记录
    public long upsert(BatteryCapacityLossInfo batteryCapacityLossInfo) {
        // Stays -1 when the record is null or the write throws; otherwise it holds the update's
        // affected-row count or the insert's new row id, so its meaning depends on the branch
        // taken.
        long insertId = -1;
        SQLiteDatabase sqLiteDatabase;

        synchronized (lock) {
            sqLiteDatabase = dbHelper.getWritableDatabase();
            try {
                // A null record makes no insert or update call, and -1 is returned.
                if (batteryCapacityLossInfo != null) {
                    sqLiteDatabase.beginTransaction();
                    int id = batteryCapacityLossInfo.getRecordId();
                    ContentValues contentValues = new ContentValues();
                    fillContentValues(contentValues, batteryCapacityLossInfo);
                    // The record id picks the branch: a row with that _id is updated, and an id
                    // with no matching row leads to an insert.
                    if (existsById(sqLiteDatabase, id)) {
                        insertId = sqLiteDatabase.update("battery_capacity_loss", contentValues, "_id=? ", new String[]{String.valueOf(id)});
                    } else {
                        //不存在该条记录,插入一条数据
                        insertId = sqLiteDatabase.insert("battery_capacity_loss", null, contentValues);
                    }
                    // Without this call, endTransaction in finally rolls the write back, which is
                    // what happens when update or insert throws.
                    sqLiteDatabase.setTransactionSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                endTransactionSafely(sqLiteDatabase);

            }

            return insertId;
        }
    }

    /**
     * Checks for a row with the given _id on the caller's database handle, so upsert can call it
     * inside its own open transaction.
     */
    public boolean existsById(SQLiteDatabase sqLiteDatabase, int id) {
        synchronized (lock) {
            Cursor cursor = sqLiteDatabase.query("battery_capacity_loss", null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);

            Boolean exists = hasRows(cursor);
            cursor.close();
            return exists;
        }
    }

    //将batteryCapacityLossInfo的各字段填入contentValues对应的键值对
    private ContentValues fillContentValues(ContentValues cv, BatteryCapacityLossInfo batteryCapacityLossInfo) {
        // Clears first so stale keys in a reused ContentValues never reach the write; _id is never
        // put, so an update leaves the key unchanged.
        cv.clear();

        if (batteryCapacityLossInfo == null) {
            return cv;
        }

        cv.put("charge_status", batteryCapacityLossInfo.getChargeStatus());
        cv.put("charge_total_time", batteryCapacityLossInfo.getChargeTotalTime());
        cv.put("start_level", batteryCapacityLossInfo.getStartLevel());
        cv.put("current_level", batteryCapacityLossInfo.getCurrentLevel());
        cv.put("level_change", batteryCapacityLossInfo.getLevelChange());
        cv.put("capacity", batteryCapacityLossInfo.getCapacity());
        cv.put("charge_finish_time", batteryCapacityLossInfo.getChargeFinishTime());

        return cv;
    }

    /**
     * Deletes every row whose charge_finish_time equals the argument exactly and returns how many
     * were removed; it returns 0 when none match or the delete throws.
     */
    public int deleteByChargeFinishTime(long chargeFinishTime) {
        int deleteRows = 0;
        SQLiteDatabase sqLiteDatabase;
        synchronized (lock) {
            sqLiteDatabase = dbHelper.getWritableDatabase();
            try {
                sqLiteDatabase.beginTransaction();
                //删除记录
                deleteRows = sqLiteDatabase.delete("battery_capacity_loss", "charge_finish_time=?", new String[]{String.valueOf(chargeFinishTime)});
                sqLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.error(TAG, "delete Exception ", e);
            } finally {
                endTransactionSafely(sqLiteDatabase);
            }
            return deleteRows;
        }
    }

    //返回结果集中是否有记录
    public boolean hasRows(Cursor cursor) {
        // Uses the row count, so an empty result gives false without moving the cursor.
        return cursor.getCount() > 0;
    }

    //读取一条电池容量损失信息记录
    public BatteryCapacityLossInfo readInfo(Cursor cursor) {

        BatteryCapacityLossInfo batteryCapacityLossInfo = new BatteryCapacityLossInfo();
        // Reads the row the cursor is on now, so callers must position it first; each column is
        // looked up by name, which needs a query that selects all columns, as the null column list
        // does here.
        batteryCapacityLossInfo.setRecordId(cursor.getInt(cursor.getColumnIndex("_id")));
        batteryCapacityLossInfo.setChargeStatus(cursor.getInt(cursor.getColumnIndex("charge_status")));
        batteryCapacityLossInfo.setChargeTotalTime(cursor.getInt(cursor.getColumnIndex("charge_total_time")));
        batteryCapacityLossInfo.setStartLevel(cursor.getInt(cursor.getColumnIndex("start_level")));
        batteryCapacityLossInfo.setCurrentLevel(cursor.getInt(cursor.getColumnIndex("current_level")));
        batteryCapacityLossInfo.setLevelChange(cursor.getInt(cursor.getColumnIndex("level_change")));
        batteryCapacityLossInfo.setCapacity(cursor.getLong(cursor.getColumnIndex("capacity")));
        batteryCapacityLossInfo.setChargeFinishTime(cursor.getLong(cursor.getColumnIndex("charge_finish_time")));

        return batteryCapacityLossInfo;
    }

    //安全地结束事务
    private void endTransactionSafely(SQLiteDatabase sqLiteDatabase) {
        // Catches Error as well as Exception so ending a transaction never throws out of the
        // finally blocks that call this.
        if (sqLiteDatabase != null) {
            try {
                sqLiteDatabase.endTransaction();
            } catch (Exception e) {
                Logger.error(TAG, "endTransaction Exception ", e);
            } catch (Error e) {
                Logger.error(TAG, "endTransaction Error ", e);
            }
        }
    }

    //读取最后一条电池损电池损失记录
    public BatteryCapacityLossInfo queryLatest() {
        BatteryCapacityLossInfo batteryCapacityLossInfo = null;
        Cursor cursor;
        synchronized (lock) {
            // Starts as an empty BatteryCapacityLossInfo, so callers get that object, not null,
            // when the table is empty or the query throws.
            batteryCapacityLossInfo = new BatteryCapacityLossInfo();
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

            try {
                //读取所有数据
                cursor = sqLiteDatabase.query("battery_capacity_loss", null, null, null, null, null, null);

                if (hasRows(cursor)) {
                    // The query has no ORDER BY, so the latest record here is the last row of the
                    // order SQLite returns for a full table read.
                    cursor.moveToLast();
                    batteryCapacityLossInfo = readInfo(cursor);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return batteryCapacityLossInfo;
        }
    }

    //读取所有电池损失记录
    public List<BatteryCapacityLossInfo> queryAll() {
        Cursor cursor;
        // Collects the rows from first to last; an empty table or a failing query yields an empty
        // list.
        List<BatteryCapacityLossInfo> batteryCapacityLossInfoList = new ArrayList<>();
        synchronized (lock) {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

            try {
                //读取所有数据
                cursor = sqLiteDatabase.query("battery_capacity_loss", null, null, null, null, null, null);

                if (hasRows(cursor)) {
                    cursor.moveToFirst();
                    while (cursor.isAfterLast() == false) {
                        batteryCapacityLossInfoList.add(readInfo(cursor));
                        cursor.moveToNext();
                    }
                }
                //关闭游标
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return batteryCapacityLossInfoList;
        }
    }

    //读取某段时间内的所有电池容量损失记录
    public List<BatteryCapacityLossInfo> queryInRange(long startTime, long endTime) {
        Cursor cursor;
        List<BatteryCapacityLossInfo> batteryCapacityLossInfoList = new ArrayList<>();
        synchronized (lock) {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

            try {

                //获取满足某段时间的所有数据
                cursor = sqLiteDatabase.query("battery_capacity_loss", null, "charge_finish_time>=? AND charge_finish_time<?", new String[]{String.valueOf(startTime), String.valueOf(endTime)}, null, null, "charge_finish_time ASC");
                // The range is half-open and sorted by finish time: with start 1000 and end 2000,
                // a row at 1000 is included and a row at 2000 is not.
                if (hasRows(cursor)) {
                    cursor.moveToFirst();
                    while (cursor.isAfterLast() == false) {
                        batteryCapacityLossInfoList.add(readInfo(cursor));
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return batteryCapacityLossInfoList;
        }
    }

}
