/*
 * Provides one process-wide Room database file, kv_db, holding KeyValue rows and exposing its
 * KeyValueDao. getDatabase builds it lazily on first use and registers the version 1 to 2
 * migration that adds the array columns.
 */
package com.example.commonutil.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.example.commonutil.db.dao.KeyValueDao
import com.example.commonutil.db.entity.KeyValue

@TypeConverters(Converters::class)
@Database(entities = [KeyValue::class], version = 2, exportSchema = false)
abstract class DBHelper : RoomDatabase() {

    abstract fun getKeyValueDao(): KeyValueDao

    companion object {
        private const val DATABASE_NAME = "kv_db"

        /**
         * Volatile, so a thread that skips the lock sees the fully built instance once another
         * thread has stored it.
         */
        @Volatile
        private var INSTANCE: DBHelper? = null
        /**
         * A zero-length array used only as the monitor for the build step.
         */
        private val LOCK = ByteArray(0);


        @JvmStatic
        fun getDatabase(pContext: Context): DBHelper {
            if (INSTANCE == null) {
                synchronized(LOCK) {
                    // Checked again under the lock because two threads may both pass the outer
                    // check. Only the first of them builds the database.
                    if (INSTANCE == null) {
                        // Using the application context keeps the singleton from holding a
                        // shorter-lived context.
                        INSTANCE = Room.databaseBuilder(pContext.applicationContext, DBHelper::class.java, DATABASE_NAME)
                                .allowMainThreadQueries()
                                .addMigrations(MIGRATION_1_2)
                                .build()
                    }
                }
            }
            return INSTANCE!!
        }


        /**
         * Each statement adds a nullable TEXT column to kv, so existing rows read NULL there.
         * Without this migration, Room refuses to open a version 1 file.
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE kv " + " ADD COLUMN valueStringArray TEXT")
                database.execSQL("ALTER TABLE kv " + " ADD COLUMN valueDoubleArray TEXT")
                database.execSQL("ALTER TABLE kv " + " ADD COLUMN valueFloatArray TEXT")
                database.execSQL("ALTER TABLE kv " + " ADD COLUMN valueLongArray TEXT")
                database.execSQL("ALTER TABLE kv " + " ADD COLUMN valueIntArray TEXT")
            }
        }
    }
}
