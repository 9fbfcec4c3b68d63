/*
 * Room database holding the account, category and transaction tables, handed out as one shared
 * instance through getDatabase.
 */
package com.example.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [AccountEntity::class, CategoryEntity::class, TransactionEntity::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun kassenbuchDao(): KassenbuchDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // Checked again inside the lock, so two threads racing past the first check still
            // build only one database; applicationContext keeps no Activity alive.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "kassenbuch_database"
                ).build().also { INSTANCE = it }
            }
        }
    }
}
