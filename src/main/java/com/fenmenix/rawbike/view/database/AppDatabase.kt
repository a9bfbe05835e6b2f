/*
 * Builds one Room database with device, geofence and lat/lng item tables, and uses DataConverter
 * to store list columns as JSON text. getInstance creates it on first call and returns the same
 * object afterwards; deviceDao gives the reads and writes.
 */
package com.fenmenix.rawbike.view.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [DeviceUnitData::class, GeofenceUnitDb::class, DeviceLatLngItem::class], version = 1, exportSchema = false)
@TypeConverters(DataConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun deviceDao(): DeviceDao

    companion object {

        private val LOG_TAG = AppDatabase::class.java.simpleName

        private val LOCK = Any()

        private const val DATABASE_NAME = "device_info"

        private var sInstance: AppDatabase? = null


        private val roomCallback = object : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)

            }


        }

        @Synchronized
        fun getInstance(ctx: Context): AppDatabase {
            if (sInstance == null) {
                sInstance = Room.databaseBuilder(
                    ctx.applicationContext,
                    AppDatabase::class.java, "note_database"
                )
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .addCallback(roomCallback).build()

            }
            return sInstance!!
        }

    }
}
