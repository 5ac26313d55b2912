/*
 * Declares the two Room operations on the kv table; the unique index on key makes any key match at
 * most one row.
 */
package com.example.commonutil.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.example.commonutil.db.entity.KeyValue;

@Dao
public interface KeyValueDao {
    /** A row with the same key is replaced. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(KeyValue keyValue);

    /** null when the key has no row. */
    @Query("SELECT * FROM kv WHERE `key` = :key LIMIT 1")
    KeyValue get(String key);
}
