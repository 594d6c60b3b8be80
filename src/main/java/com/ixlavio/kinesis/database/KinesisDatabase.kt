/*
 * Declares the app's Room database of nine entity tables and one migration step. Room supplies the
 * implementation, including every abstract DAO accessor, so callers reach all tables through one
 * built instance.
 */
package com.ixlavio.kinesis.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.ixlavio.kinesis.database.dao.CustomerDao
import com.ixlavio.kinesis.database.dao.NotificationCountDAO
import com.ixlavio.kinesis.database.dao.NotificationDAO
import com.ixlavio.kinesis.database.dao.SettingDao
import com.ixlavio.kinesis.database.dao.TelematicsDao
import com.ixlavio.kinesis.database.dao.TelematicsGroupDao
import com.ixlavio.kinesis.database.dao.UserDao
import com.ixlavio.kinesis.database.dao.VehicleDao
import com.ixlavio.kinesis.database.dao.VehiclesGroupDao
import com.ixlavio.kinesis.database.entities.Customer
import com.ixlavio.kinesis.database.entities.NotificationCount
import com.ixlavio.kinesis.database.entities.NotificationEntry
import com.ixlavio.kinesis.database.entities.Setting
import com.ixlavio.kinesis.database.entities.Telematics
import com.ixlavio.kinesis.database.entities.TelematicsGroup
import com.ixlavio.kinesis.database.entities.User
import com.ixlavio.kinesis.database.entities.Vehicle
import com.ixlavio.kinesis.database.entities.VehiclesGroup

/**
 * Raising version needs a migration path from each stored version; otherwise Room will not open an
 * older database unless the builder allows destructive fallback. With exportSchema false, no
 * schema file is written for checking migrations.
 */
@Database(
    entities = [User::class, Customer::class, Setting::class, Vehicle::class, Telematics::class,
        TelematicsGroup::class, VehiclesGroup::class, NotificationEntry::class, NotificationCount::class],
    version = 17,
    exportSchema = false
)
abstract class KinesisDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun customerDao(): CustomerDao
    abstract fun settingDao(): SettingDao
    abstract fun vehicleDao(): VehicleDao
    abstract fun telematicsDao(): TelematicsDao
    abstract fun telematicsGroupDao(): TelematicsGroupDao
    abstract fun vehiclesGroupDao(): VehiclesGroupDao
    abstract fun notificationDao(): NotificationDAO
    abstract fun notificationCountDao(): NotificationCountDAO
}

/** The 5 to 6 step leaves the stored tables as they are. */
val MIGRATION_5_6: Migration = object : Migration(5, 6) {
    // Takes effect only when passed to the Room builder's addMigrations, and covers the move from
    // version 5 to 6 only.
    override fun migrate(database: SupportSQLiteDatabase) {
    }
}
