/*
 * Room entity for the kv table, with one row per key because of the unique index. The typed
 * constructors fill the key, one value column and the write time, and leave the other columns at
 * their Java defaults (null, false or 0). Readers must know which column a key was stored in:
 * every column is always present, and a getter for an unused one just returns that default.
 */
package com.example.commonutil.db.entity;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One row of the key-value table kv: a unique key, a value in the column of its type, and the
 * time it was written.
 */
@Entity(tableName = "kv", indices = {@Index(value = "key", unique = true)})
public class KeyValue {
    public String key;
    public String valueString;
    public boolean valueBoolean;
    public double valueDouble;
    public float valueFloat;
    public long valueLong;
    public int valueInt;
    public String[] valueStringArray;
    public double[] valueDoubleArray;
    public float[] valueFloatArray;
    public long[] valueLongArray;
    public int[] valueIntArray;
    public int groupId;
    // 0 means not yet stored; the insert statement turns an id of 0 into NULL so that SQLite
    // assigns one.
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long time;

    // Room builds rows through this no-argument constructor and then sets the public fields; the
    // other constructors are @Ignore so Room does not pick them.
    public KeyValue() {
    }

    @Ignore
    public KeyValue(String key, String value) {
        this.key = key;
        this.valueString = value;
        this.time = System.currentTimeMillis();
    }

    @Ignore
    public KeyValue(String key, boolean value) {
        this.key = key;
        this.valueBoolean = value;
        this.time = System.currentTimeMillis();
    }

    @Ignore
    public KeyValue(String key, long value) {
        this.key = key;
        this.valueLong = value;
        this.time = System.currentTimeMillis();
    }

    public String getStringValue() {
        return valueString;
    }

    public boolean getBooleanValue() {
        return valueBoolean;
    }

    public long getLongValue() {
        return valueLong;
    }

    /** When the row was written, in System.currentTimeMillis() time. */
    public long getTimestamp() {
        return time;
    }
}
