/*
 * Sets up the app's Room database of nine tables and hands out one data-access object per table
 * group. createOpenHelper and createInvalidationTracker are called by the RoomDatabase base while
 * it is set up. When the file is first opened, RoomOpenHelper calls back into the delegate:
 * createAllTables for a new file, or migrations followed by validateMigration for an existing one,
 * and then onOpen. The table names must agree across createAllTables, dropAllTables,
 * validateMigration, createInvalidationTracker and clearAllTables. The column lists in
 * createAllTables and validateMigration must also agree, because validation rejects any schema
 * that differs from what creation builds. Every DAO is built with this database instance, so all
 * DAOs share one open helper and one invalidation tracker.
 */
package com.ixlavio.kinesis.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.ixlavio.kinesis.database.dao.CustomerDao;
import com.ixlavio.kinesis.database.dao.CustomerDao_Impl;
import com.ixlavio.kinesis.database.dao.NotificationCountDAO;
import com.ixlavio.kinesis.database.dao.NotificationCountDAO_Impl;
import com.ixlavio.kinesis.database.dao.NotificationDAO;
import com.ixlavio.kinesis.database.dao.NotificationDAO_Impl;
import com.ixlavio.kinesis.database.dao.SettingDao;
import com.ixlavio.kinesis.database.dao.SettingDao_Impl;
import com.ixlavio.kinesis.database.dao.TelematicsDao;
import com.ixlavio.kinesis.database.dao.TelematicsDao_Impl;
import com.ixlavio.kinesis.database.dao.TelematicsGroupDao;
import com.ixlavio.kinesis.database.dao.TelematicsGroupDao_Impl;
import com.ixlavio.kinesis.database.dao.UserDao;
import com.ixlavio.kinesis.database.dao.UserDao_Impl;
import com.ixlavio.kinesis.database.dao.VehicleDao;
import com.ixlavio.kinesis.database.dao.VehicleDao_Impl;
import com.ixlavio.kinesis.database.dao.VehiclesGroupDao;
import com.ixlavio.kinesis.database.dao.VehiclesGroupDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Final subclass that fills in KinesisDatabase's abstract DAO getters and RoomDatabase's helper
 * and tracker factories.
 */
@SuppressWarnings("unchecked")
public final class KinesisDatabase_Impl extends KinesisDatabase {
  /**
   * Each DAO field stays null until its getter is first called, then holds that DAO for the life
   * of this database. volatile lets the unlocked null check in the getters see an instance that
   * another thread stored inside its synchronized block.
   */
  private volatile NotificationCountDAO _notificationCountDAO;

  private volatile CustomerDao _customerDao;

  private volatile NotificationDAO _notificationDAO;

  private volatile SettingDao _settingDao;

  private volatile TelematicsDao _telematicsDao;

  private volatile TelematicsGroupDao _telematicsGroupDao;

  private volatile UserDao _userDao;

  private volatile VehicleDao _vehicleDao;

  private volatile VehiclesGroupDao _vehiclesGroupDao;

  /**
   * Builds the helper that owns the database file. The RoomOpenHelper callback wraps the delegate
   * below and decides, when the file is actually opened, whether to create tables, run the
   * migrations from the configuration, or fall back to dropAllTables and recreate, before calling
   * onOpen.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper compares version 17 with the version stored in the file to choose between
    // creating and migrating. The two trailing strings are the identity hash it expects in
    // room_master_table and a legacy hash it also accepts. The first string must stay equal to the
    // value written in createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(17) {
      // Runs for a fresh file, and again after a destructive reset. Every column is NOT NULL, and
      // each table has a single-column primary key with no foreign keys or indices, matching the
      // TableInfo values rebuilt in validateMigration.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column order here fixes the physical order in the file. Validation compares columns
        // by name through a map, though, so a different order alone never causes a mismatch.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`user_id` INTEGER NOT NULL, `user_first_name` TEXT NOT NULL, `user_last_name` TEXT NOT NULL, `user_distance_unit` INTEGER NOT NULL, `user_email` TEXT NOT NULL, `token` TEXT NOT NULL, `default_customer` TEXT NOT NULL, `multi_customer` INTEGER NOT NULL, `last_accessed` INTEGER NOT NULL, PRIMARY KEY(`user_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Customer` (`customer_id` TEXT NOT NULL, `customer_name` TEXT NOT NULL, `kinesis_cust_service_tel_no` TEXT NOT NULL, `telematics_fleet_type` INTEGER NOT NULL, `customer_services_tel_no` TEXT NOT NULL, `eroute_app_url` TEXT NOT NULL, `graphql_token` TEXT NOT NULL, `multi_brand_customer` INTEGER NOT NULL, `show_velos_feature` INTEGER NOT NULL, `kinesis_core_customer` INTEGER NOT NULL, `country_code` TEXT NOT NULL, `show_telematics_mpg_feature` INTEGER NOT NULL, `features` TEXT NOT NULL, `last_updated` INTEGER NOT NULL, `has_live_map` INTEGER NOT NULL, `has_journey_history` INTEGER NOT NULL, `has_driver_performance` INTEGER NOT NULL, `has_group_manage` INTEGER NOT NULL, `is_atom_only_customer` INTEGER NOT NULL, PRIMARY KEY(`customer_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Setting` (`setting_key` TEXT NOT NULL, `setting_type` TEXT NOT NULL, `setting_integer` INTEGER NOT NULL, `setting_boolean` INTEGER NOT NULL, `setting_long` INTEGER NOT NULL, `setting_string` TEXT NOT NULL, `setting_float` REAL NOT NULL, PRIMARY KEY(`setting_key`))");
        // lat, lon and direction are declared REAL so fractional values keep their precision. The
        // other numeric Vehicle columns use INTEGER affinity.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Vehicle` (`id` INTEGER NOT NULL, `private_vehicle` INTEGER NOT NULL, `driver_id` TEXT NOT NULL, `post_code` TEXT NOT NULL, `speed` INTEGER NOT NULL, `lon` REAL NOT NULL, `driver_name` TEXT NOT NULL, `direction` REAL NOT NULL, `mobile_phone` TEXT NOT NULL, `speed_measure_text` TEXT NOT NULL, `groups` TEXT NOT NULL, `service_id` TEXT NOT NULL, `lat` REAL NOT NULL, `device_group_color` TEXT NOT NULL, `town` TEXT NOT NULL, `driver_name_list_display` TEXT NOT NULL, `country` TEXT NOT NULL, `driver_group_color` TEXT NOT NULL, `group_color` TEXT NOT NULL, `street` TEXT NOT NULL, `ignition` TEXT NOT NULL, `time` TEXT NOT NULL, `device_groups` TEXT NOT NULL, `vehicle_registration` TEXT NOT NULL, `driver_groups` TEXT NOT NULL, `visible` INTEGER NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Telematics` (`telematics_object_id` TEXT NOT NULL, `driver_id` TEXT NOT NULL, `driver_name` TEXT NOT NULL, `mobile_phone` TEXT NOT NULL, `service_id` TEXT NOT NULL, `vehicle_registration` TEXT NOT NULL, `cardpack_ref` TEXT NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`telematics_object_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TelematicsGroup` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `color` TEXT NOT NULL, `type` TEXT NOT NULL, `members` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VehiclesGroup` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `color` TEXT NOT NULL, `type` TEXT NOT NULL, `members` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // SQLite has no boolean type, so the isSent, isSeen, isRead, isConfirmed and isUploaded
        // columns are INTEGER columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NotificationEntry` (`notificationId` TEXT NOT NULL, `isSent` INTEGER NOT NULL, `isSeen` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `isConfirmed` INTEGER NOT NULL, `isUploaded` INTEGER NOT NULL, `alertType` INTEGER NOT NULL, `alertName` TEXT NOT NULL, `speed` INTEGER NOT NULL, `roadSpeedLimit` INTEGER NOT NULL, `odometerValue` INTEGER NOT NULL, `journeyStartLongitude` REAL NOT NULL, `journeyStartLatitude` REAL NOT NULL, `dateTime` TEXT NOT NULL, `alertTypeId` INTEGER NOT NULL, `address` TEXT NOT NULL, `pulseAlertId` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `serviceId` TEXT NOT NULL, `driverName` TEXT NOT NULL, `vehicleRegistration` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `speedUnit` TEXT NOT NULL, `odometerUnit` TEXT NOT NULL, PRIMARY KEY(`notificationId`))");
        // A single INTEGER PRIMARY KEY column is an alias for SQLite's rowid, so `id` here is the
        // row's rowid. Tables keyed by TEXT keep a separate hidden rowid.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NotificationCount` (`id` INTEGER NOT NULL, `speeding` INTEGER NOT NULL, `oOH` INTEGER NOT NULL, `mileage` INTEGER NOT NULL, `geofence` INTEGER NOT NULL, `idling` INTEGER NOT NULL, `powerLoss` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table holds its row under the fixed id 42. INSERT OR REPLACE overwrites that
        // row rather than adding a second one, so repeated creation leaves exactly one stored
        // hash.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This string equals the first hash passed to RoomOpenHelper below. On later opens the
        // helper reads it back and refuses to use the file if it differs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '45c7d2ad48e35949a9fe7d0dcfd0310f')");
      }

      // RoomOpenHelper calls this when no migration path exists and destructive fallback is
      // allowed, just before createAllTables rebuilds everything. room_master_table is not dropped
      // here; createAllTables rewrites its row.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `User`");
        _db.execSQL("DROP TABLE IF EXISTS `Customer`");
        _db.execSQL("DROP TABLE IF EXISTS `Setting`");
        _db.execSQL("DROP TABLE IF EXISTS `Vehicle`");
        _db.execSQL("DROP TABLE IF EXISTS `Telematics`");
        _db.execSQL("DROP TABLE IF EXISTS `TelematicsGroup`");
        _db.execSQL("DROP TABLE IF EXISTS `VehiclesGroup`");
        _db.execSQL("DROP TABLE IF EXISTS `NotificationEntry`");
        _db.execSQL("DROP TABLE IF EXISTS `NotificationCount`");
      }

      // Forwards creation to each RoomDatabase.Callback registered when the database was built.
      // The list may be null when none were added, hence the check.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the tracker is initialised and before user callbacks run,
        // so that queries issued from an onOpen callback find an open database.
        mDatabase = _db;
        // Prepares the tracker's temporary bookkeeping table on this connection, so that writes to
        // the tables can later be reported to observers.
        internalInitInvalidationTracker(_db);
        // Registered callbacks see the database only after Room's own setup above has finished.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any leftover full-text-search sync triggers before migrations alter tables. None
        // of the tables created here is a virtual FTS table, so this normally finds nothing to
        // drop.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty: with no FTS tables, there are no sync triggers to recreate after a migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Runs after migrations to check that the upgraded file matches this schema. For each table
      // it builds the expected TableInfo and reads the actual one from the file. It throws
      // IllegalStateException on the first table that differs, with both descriptions in the
      // message. For example, a migration that left Vehicle with 26 columns instead of 27 fails
      // here rather than at some later query.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The last Column argument is the column's position in the primary key: 1 for user_id, the
        // only key column, and 0 for every column outside the key. true marks NOT NULL. The map is
        // sized for the nine columns.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(9);
        _columnsUser.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 1));
        _columnsUser.put("user_first_name", new TableInfo.Column("user_first_name", "TEXT", true, 0));
        _columnsUser.put("user_last_name", new TableInfo.Column("user_last_name", "TEXT", true, 0));
        _columnsUser.put("user_distance_unit", new TableInfo.Column("user_distance_unit", "INTEGER", true, 0));
        _columnsUser.put("user_email", new TableInfo.Column("user_email", "TEXT", true, 0));
        _columnsUser.put("token", new TableInfo.Column("token", "TEXT", true, 0));
        _columnsUser.put("default_customer", new TableInfo.Column("default_customer", "TEXT", true, 0));
        _columnsUser.put("multi_customer", new TableInfo.Column("multi_customer", "INTEGER", true, 0));
        _columnsUser.put("last_accessed", new TableInfo.Column("last_accessed", "INTEGER", true, 0));
        // Empty sets mean the expected table has no foreign keys or indices. An index that a
        // migration adds but that is not listed here makes the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("User", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "User");
        // Equality covers the column map, foreign keys and indices, so a change to any column's
        // type, nullability or key position is enough to throw.
        if (!_infoUser.equals(_existingUser)) {
          throw new IllegalStateException("Migration didn't properly handle User(com.ixlavio.kinesis.database.entities.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // Customer's 19 expected columns are keyed by the TEXT customer_id. The has_* and show_*
        // flags are INTEGER, as in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsCustomer = new HashMap<String, TableInfo.Column>(19);
        _columnsCustomer.put("customer_id", new TableInfo.Column("customer_id", "TEXT", true, 1));
        _columnsCustomer.put("customer_name", new TableInfo.Column("customer_name", "TEXT", true, 0));
        _columnsCustomer.put("kinesis_cust_service_tel_no", new TableInfo.Column("kinesis_cust_service_tel_no", "TEXT", true, 0));
        _columnsCustomer.put("telematics_fleet_type", new TableInfo.Column("telematics_fleet_type", "INTEGER", true, 0));
        _columnsCustomer.put("customer_services_tel_no", new TableInfo.Column("customer_services_tel_no", "TEXT", true, 0));
        _columnsCustomer.put("eroute_app_url", new TableInfo.Column("eroute_app_url", "TEXT", true, 0));
        _columnsCustomer.put("graphql_token", new TableInfo.Column("graphql_token", "TEXT", true, 0));
        _columnsCustomer.put("multi_brand_customer", new TableInfo.Column("multi_brand_customer", "INTEGER", true, 0));
        _columnsCustomer.put("show_velos_feature", new TableInfo.Column("show_velos_feature", "INTEGER", true, 0));
        _columnsCustomer.put("kinesis_core_customer", new TableInfo.Column("kinesis_core_customer", "INTEGER", true, 0));
        _columnsCustomer.put("country_code", new TableInfo.Column("country_code", "TEXT", true, 0));
        _columnsCustomer.put("show_telematics_mpg_feature", new TableInfo.Column("show_telematics_mpg_feature", "INTEGER", true, 0));
        _columnsCustomer.put("features", new TableInfo.Column("features", "TEXT", true, 0));
        _columnsCustomer.put("last_updated", new TableInfo.Column("last_updated", "INTEGER", true, 0));
        _columnsCustomer.put("has_live_map", new TableInfo.Column("has_live_map", "INTEGER", true, 0));
        _columnsCustomer.put("has_journey_history", new TableInfo.Column("has_journey_history", "INTEGER", true, 0));
        _columnsCustomer.put("has_driver_performance", new TableInfo.Column("has_driver_performance", "INTEGER", true, 0));
        _columnsCustomer.put("has_group_manage", new TableInfo.Column("has_group_manage", "INTEGER", true, 0));
        _columnsCustomer.put("is_atom_only_customer", new TableInfo.Column("is_atom_only_customer", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCustomer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCustomer = new TableInfo("Customer", _columnsCustomer, _foreignKeysCustomer, _indicesCustomer);
        final TableInfo _existingCustomer = TableInfo.read(_db, "Customer");
        if (!_infoCustomer.equals(_existingCustomer)) {
          throw new IllegalStateException("Migration didn't properly handle Customer(com.ixlavio.kinesis.database.entities.Customer).\n"
                  + " Expected:\n" + _infoCustomer + "\n"
                  + " Found:\n" + _existingCustomer);
        }
        // Setting keeps one typed column per value kind under a single TEXT key. All seven are NOT
        // NULL, so every row must supply all of them, whatever its setting_type.
        final HashMap<String, TableInfo.Column> _columnsSetting = new HashMap<String, TableInfo.Column>(7);
        _columnsSetting.put("setting_key", new TableInfo.Column("setting_key", "TEXT", true, 1));
        _columnsSetting.put("setting_type", new TableInfo.Column("setting_type", "TEXT", true, 0));
        _columnsSetting.put("setting_integer", new TableInfo.Column("setting_integer", "INTEGER", true, 0));
        _columnsSetting.put("setting_boolean", new TableInfo.Column("setting_boolean", "INTEGER", true, 0));
        _columnsSetting.put("setting_long", new TableInfo.Column("setting_long", "INTEGER", true, 0));
        _columnsSetting.put("setting_string", new TableInfo.Column("setting_string", "TEXT", true, 0));
        _columnsSetting.put("setting_float", new TableInfo.Column("setting_float", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSetting = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSetting = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSetting = new TableInfo("Setting", _columnsSetting, _foreignKeysSetting, _indicesSetting);
        final TableInfo _existingSetting = TableInfo.read(_db, "Setting");
        if (!_infoSetting.equals(_existingSetting)) {
          throw new IllegalStateException("Migration didn't properly handle Setting(com.ixlavio.kinesis.database.entities.Setting).\n"
                  + " Expected:\n" + _infoSetting + "\n"
                  + " Found:\n" + _existingSetting);
        }
        // Vehicle's map holds 27 entries, keyed by the INTEGER id. Each type and nullability must
        // equal the CREATE statement exactly, or the check below throws.
        final HashMap<String, TableInfo.Column> _columnsVehicle = new HashMap<String, TableInfo.Column>(27);
        _columnsVehicle.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsVehicle.put("private_vehicle", new TableInfo.Column("private_vehicle", "INTEGER", true, 0));
        _columnsVehicle.put("driver_id", new TableInfo.Column("driver_id", "TEXT", true, 0));
        _columnsVehicle.put("post_code", new TableInfo.Column("post_code", "TEXT", true, 0));
        _columnsVehicle.put("speed", new TableInfo.Column("speed", "INTEGER", true, 0));
        _columnsVehicle.put("lon", new TableInfo.Column("lon", "REAL", true, 0));
        _columnsVehicle.put("driver_name", new TableInfo.Column("driver_name", "TEXT", true, 0));
        _columnsVehicle.put("direction", new TableInfo.Column("direction", "REAL", true, 0));
        _columnsVehicle.put("mobile_phone", new TableInfo.Column("mobile_phone", "TEXT", true, 0));
        _columnsVehicle.put("speed_measure_text", new TableInfo.Column("speed_measure_text", "TEXT", true, 0));
        _columnsVehicle.put("groups", new TableInfo.Column("groups", "TEXT", true, 0));
        _columnsVehicle.put("service_id", new TableInfo.Column("service_id", "TEXT", true, 0));
        _columnsVehicle.put("lat", new TableInfo.Column("lat", "REAL", true, 0));
        _columnsVehicle.put("device_group_color", new TableInfo.Column("device_group_color", "TEXT", true, 0));
        _columnsVehicle.put("town", new TableInfo.Column("town", "TEXT", true, 0));
        _columnsVehicle.put("driver_name_list_display", new TableInfo.Column("driver_name_list_display", "TEXT", true, 0));
        _columnsVehicle.put("country", new TableInfo.Column("country", "TEXT", true, 0));
        _columnsVehicle.put("driver_group_color", new TableInfo.Column("driver_group_color", "TEXT", true, 0));
        _columnsVehicle.put("group_color", new TableInfo.Column("group_color", "TEXT", true, 0));
        _columnsVehicle.put("street", new TableInfo.Column("street", "TEXT", true, 0));
        _columnsVehicle.put("ignition", new TableInfo.Column("ignition", "TEXT", true, 0));
        _columnsVehicle.put("time", new TableInfo.Column("time", "TEXT", true, 0));
        _columnsVehicle.put("device_groups", new TableInfo.Column("device_groups", "TEXT", true, 0));
        _columnsVehicle.put("vehicle_registration", new TableInfo.Column("vehicle_registration", "TEXT", true, 0));
        _columnsVehicle.put("driver_groups", new TableInfo.Column("driver_groups", "TEXT", true, 0));
        _columnsVehicle.put("visible", new TableInfo.Column("visible", "INTEGER", true, 0));
        _columnsVehicle.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVehicle = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVehicle = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVehicle = new TableInfo("Vehicle", _columnsVehicle, _foreignKeysVehicle, _indicesVehicle);
        final TableInfo _existingVehicle = TableInfo.read(_db, "Vehicle");
        if (!_infoVehicle.equals(_existingVehicle)) {
          throw new IllegalStateException("Migration didn't properly handle Vehicle(com.ixlavio.kinesis.database.entities.Vehicle).\n"
                  + " Expected:\n" + _infoVehicle + "\n"
                  + " Found:\n" + _existingVehicle);
        }
        // Telematics reuses column names found in Vehicle, such as driver_id and service_id. Each
        // table is read and compared on its own, so the shared names do not interact.
        final HashMap<String, TableInfo.Column> _columnsTelematics = new HashMap<String, TableInfo.Column>(8);
        _columnsTelematics.put("telematics_object_id", new TableInfo.Column("telematics_object_id", "TEXT", true, 1));
        _columnsTelematics.put("driver_id", new TableInfo.Column("driver_id", "TEXT", true, 0));
        _columnsTelematics.put("driver_name", new TableInfo.Column("driver_name", "TEXT", true, 0));
        _columnsTelematics.put("mobile_phone", new TableInfo.Column("mobile_phone", "TEXT", true, 0));
        _columnsTelematics.put("service_id", new TableInfo.Column("service_id", "TEXT", true, 0));
        _columnsTelematics.put("vehicle_registration", new TableInfo.Column("vehicle_registration", "TEXT", true, 0));
        _columnsTelematics.put("cardpack_ref", new TableInfo.Column("cardpack_ref", "TEXT", true, 0));
        _columnsTelematics.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTelematics = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTelematics = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTelematics = new TableInfo("Telematics", _columnsTelematics, _foreignKeysTelematics, _indicesTelematics);
        final TableInfo _existingTelematics = TableInfo.read(_db, "Telematics");
        if (!_infoTelematics.equals(_existingTelematics)) {
          throw new IllegalStateException("Migration didn't properly handle Telematics(com.ixlavio.kinesis.database.entities.Telematics).\n"
                  + " Expected:\n" + _infoTelematics + "\n"
                  + " Found:\n" + _existingTelematics);
        }
        // TelematicsGroup has a TEXT id key and an INTEGER members count alongside three TEXT
        // columns.
        final HashMap<String, TableInfo.Column> _columnsTelematicsGroup = new HashMap<String, TableInfo.Column>(5);
        _columnsTelematicsGroup.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsTelematicsGroup.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsTelematicsGroup.put("color", new TableInfo.Column("color", "TEXT", true, 0));
        _columnsTelematicsGroup.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsTelematicsGroup.put("members", new TableInfo.Column("members", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTelematicsGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTelematicsGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTelematicsGroup = new TableInfo("TelematicsGroup", _columnsTelematicsGroup, _foreignKeysTelematicsGroup, _indicesTelematicsGroup);
        final TableInfo _existingTelematicsGroup = TableInfo.read(_db, "TelematicsGroup");
        if (!_infoTelematicsGroup.equals(_existingTelematicsGroup)) {
          throw new IllegalStateException("Migration didn't properly handle TelematicsGroup(com.ixlavio.kinesis.database.entities.TelematicsGroup).\n"
                  + " Expected:\n" + _infoTelematicsGroup + "\n"
                  + " Found:\n" + _existingTelematicsGroup);
        }
        // Same five columns as TelematicsGroup, but VehiclesGroup is a separate table, so a
        // migration has to bring each of them into line independently.
        final HashMap<String, TableInfo.Column> _columnsVehiclesGroup = new HashMap<String, TableInfo.Column>(5);
        _columnsVehiclesGroup.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsVehiclesGroup.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsVehiclesGroup.put("color", new TableInfo.Column("color", "TEXT", true, 0));
        _columnsVehiclesGroup.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsVehiclesGroup.put("members", new TableInfo.Column("members", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVehiclesGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVehiclesGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVehiclesGroup = new TableInfo("VehiclesGroup", _columnsVehiclesGroup, _foreignKeysVehiclesGroup, _indicesVehiclesGroup);
        final TableInfo _existingVehiclesGroup = TableInfo.read(_db, "VehiclesGroup");
        if (!_infoVehiclesGroup.equals(_existingVehiclesGroup)) {
          throw new IllegalStateException("Migration didn't properly handle VehiclesGroup(com.ixlavio.kinesis.database.entities.VehiclesGroup).\n"
                  + " Expected:\n" + _infoVehiclesGroup + "\n"
                  + " Found:\n" + _existingVehiclesGroup);
        }
        // NotificationEntry uses camelCase column names, and the map keys are compared by exact
        // string. The names here must therefore match createAllTables character for character
        // across all 26 entries.
        final HashMap<String, TableInfo.Column> _columnsNotificationEntry = new HashMap<String, TableInfo.Column>(26);
        _columnsNotificationEntry.put("notificationId", new TableInfo.Column("notificationId", "TEXT", true, 1));
        _columnsNotificationEntry.put("isSent", new TableInfo.Column("isSent", "INTEGER", true, 0));
        _columnsNotificationEntry.put("isSeen", new TableInfo.Column("isSeen", "INTEGER", true, 0));
        _columnsNotificationEntry.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0));
        _columnsNotificationEntry.put("isConfirmed", new TableInfo.Column("isConfirmed", "INTEGER", true, 0));
        _columnsNotificationEntry.put("isUploaded", new TableInfo.Column("isUploaded", "INTEGER", true, 0));
        _columnsNotificationEntry.put("alertType", new TableInfo.Column("alertType", "INTEGER", true, 0));
        _columnsNotificationEntry.put("alertName", new TableInfo.Column("alertName", "TEXT", true, 0));
        _columnsNotificationEntry.put("speed", new TableInfo.Column("speed", "INTEGER", true, 0));
        _columnsNotificationEntry.put("roadSpeedLimit", new TableInfo.Column("roadSpeedLimit", "INTEGER", true, 0));
        _columnsNotificationEntry.put("odometerValue", new TableInfo.Column("odometerValue", "INTEGER", true, 0));
        _columnsNotificationEntry.put("journeyStartLongitude", new TableInfo.Column("journeyStartLongitude", "REAL", true, 0));
        _columnsNotificationEntry.put("journeyStartLatitude", new TableInfo.Column("journeyStartLatitude", "REAL", true, 0));
        _columnsNotificationEntry.put("dateTime", new TableInfo.Column("dateTime", "TEXT", true, 0));
        _columnsNotificationEntry.put("alertTypeId", new TableInfo.Column("alertTypeId", "INTEGER", true, 0));
        _columnsNotificationEntry.put("address", new TableInfo.Column("address", "TEXT", true, 0));
        _columnsNotificationEntry.put("pulseAlertId", new TableInfo.Column("pulseAlertId", "TEXT", true, 0));
        _columnsNotificationEntry.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsNotificationEntry.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsNotificationEntry.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsNotificationEntry.put("serviceId", new TableInfo.Column("serviceId", "TEXT", true, 0));
        _columnsNotificationEntry.put("driverName", new TableInfo.Column("driverName", "TEXT", true, 0));
        _columnsNotificationEntry.put("vehicleRegistration", new TableInfo.Column("vehicleRegistration", "TEXT", true, 0));
        _columnsNotificationEntry.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0));
        _columnsNotificationEntry.put("speedUnit", new TableInfo.Column("speedUnit", "TEXT", true, 0));
        _columnsNotificationEntry.put("odometerUnit", new TableInfo.Column("odometerUnit", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotificationEntry = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotificationEntry = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotificationEntry = new TableInfo("NotificationEntry", _columnsNotificationEntry, _foreignKeysNotificationEntry, _indicesNotificationEntry);
        final TableInfo _existingNotificationEntry = TableInfo.read(_db, "NotificationEntry");
        // A mismatch aborts opening the database; the message shows both schemas so the differing
        // column can be found.
        if (!_infoNotificationEntry.equals(_existingNotificationEntry)) {
          throw new IllegalStateException("Migration didn't properly handle NotificationEntry(com.ixlavio.kinesis.database.entities.NotificationEntry).\n"
                  + " Expected:\n" + _infoNotificationEntry + "\n"
                  + " Found:\n" + _existingNotificationEntry);
        }
        // NotificationCount is the last table checked. If it passes, validateMigration returns
        // normally and RoomOpenHelper goes on to record the identity hash for the migrated file.
        final HashMap<String, TableInfo.Column> _columnsNotificationCount = new HashMap<String, TableInfo.Column>(7);
        _columnsNotificationCount.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsNotificationCount.put("speeding", new TableInfo.Column("speeding", "INTEGER", true, 0));
        _columnsNotificationCount.put("oOH", new TableInfo.Column("oOH", "INTEGER", true, 0));
        _columnsNotificationCount.put("mileage", new TableInfo.Column("mileage", "INTEGER", true, 0));
        _columnsNotificationCount.put("geofence", new TableInfo.Column("geofence", "INTEGER", true, 0));
        _columnsNotificationCount.put("idling", new TableInfo.Column("idling", "INTEGER", true, 0));
        _columnsNotificationCount.put("powerLoss", new TableInfo.Column("powerLoss", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotificationCount = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotificationCount = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotificationCount = new TableInfo("NotificationCount", _columnsNotificationCount, _foreignKeysNotificationCount, _indicesNotificationCount);
        final TableInfo _existingNotificationCount = TableInfo.read(_db, "NotificationCount");
        if (!_infoNotificationCount.equals(_existingNotificationCount)) {
          throw new IllegalStateException("Migration didn't properly handle NotificationCount(com.ixlavio.kinesis.database.entities.NotificationCount).\n"
                  + " Expected:\n" + _infoNotificationCount + "\n"
                  + " Found:\n" + _existingNotificationCount);
        }
      }
    }, "45c7d2ad48e35949a9fe7d0dcfd0310f", "52482fb24960fc6363c5ea684d7490fa");
    // The file name comes from the builder's configuration; a null name gives an in-memory
    // database that is lost when closed. The RoomOpenHelper above becomes the callback that
    // receives create, upgrade and open events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration creates the helper: framework SQLite by default, or a
    // replacement supplied to the builder. No file is opened until a readable or writable database
    // is first requested.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because none of the tables has FTS shadow tables and there are no
    // database views to map to their base tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists the tables whose changes the tracker can report, so observers can only watch these
    // names. A table added to createAllTables must also be added here for its writes to reach
    // observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "User","Customer","Setting","Vehicle","Telematics","TelematicsGroup","VehiclesGroup","NotificationEntry","NotificationCount");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless main-thread queries were allowed when the
    // database was built.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All nine deletes share one transaction, so if any of them throws, setTransactionSuccessful
      // is skipped and endTransaction rolls every table back. With no foreign keys between tables,
      // the order of the deletes does not matter.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `User`");
      _db.execSQL("DELETE FROM `Customer`");
      _db.execSQL("DELETE FROM `Setting`");
      _db.execSQL("DELETE FROM `Vehicle`");
      _db.execSQL("DELETE FROM `Telematics`");
      _db.execSQL("DELETE FROM `TelematicsGroup`");
      _db.execSQL("DELETE FROM `VehiclesGroup`");
      _db.execSQL("DELETE FROM `NotificationEntry`");
      _db.execSQL("DELETE FROM `NotificationCount`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block runs whether or not the deletes succeeded. Ending the transaction first
      // is required, because the checkpoint and VACUUM below cannot take effect inside an open
      // transaction.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead-log pages back into the main file. The returned
      // cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. It is skipped when the caller already held an
      // outer transaction, which endTransaction above only left nested; in that case the freed
      // pages stay in the file.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Creates the DAO lazily with double-checked locking. Once the DAO exists, the first read avoids
   * taking the lock. Inside the lock the field is checked again, so two threads racing on first
   * use build only one UserDao_Impl.
   */
  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      // Every DAO getter locks on this same database object, so the first-time creation of
      // different DAOs is serialised, though this stays short because each getter only runs a
      // constructor.
      synchronized(this) {
        if(_userDao == null) {
          // The new DAO receives this database, so it shares the open helper, transactions and
          // invalidation tracker set up above.
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  /**
   * Same lazy pattern as userDao; every caller gets the one CustomerDao_Impl built for this
   * database instance.
   */
  @Override
  public CustomerDao customerDao() {
    if (_customerDao != null) {
      return _customerDao;
    } else {
      synchronized(this) {
        if(_customerDao == null) {
          _customerDao = new CustomerDao_Impl(this);
        }
        return _customerDao;
      }
    }
  }

  /**
   * One SettingDao_Impl per database instance, created on first request and returned unchanged
   * afterwards.
   */
  @Override
  public SettingDao settingDao() {
    if (_settingDao != null) {
      return _settingDao;
    } else {
      synchronized(this) {
        if(_settingDao == null) {
          _settingDao = new SettingDao_Impl(this);
        }
        return _settingDao;
      }
    }
  }

  /**
   * The second null check inside the lock is what prevents a duplicate VehicleDao_Impl when two
   * threads both saw null above.
   */
  @Override
  public VehicleDao vehicleDao() {
    if (_vehicleDao != null) {
      return _vehicleDao;
    } else {
      synchronized(this) {
        if(_vehicleDao == null) {
          _vehicleDao = new VehicleDao_Impl(this);
        }
        return _vehicleDao;
      }
    }
  }

  /**
   * Same double-checked creation; the volatile field guarantees a fully constructed
   * TelematicsDao_Impl is seen by the unlocked read.
   */
  @Override
  public TelematicsDao telematicsDao() {
    if (_telematicsDao != null) {
      return _telematicsDao;
    } else {
      synchronized(this) {
        if(_telematicsDao == null) {
          _telematicsDao = new TelematicsDao_Impl(this);
        }
        return _telematicsDao;
      }
    }
  }

  /**
   * Lazily built once, like the other getters; TelematicsGroupDao_Impl is given this database as
   * its only argument.
   */
  @Override
  public TelematicsGroupDao telematicsGroupDao() {
    if (_telematicsGroupDao != null) {
      return _telematicsGroupDao;
    } else {
      synchronized(this) {
        if(_telematicsGroupDao == null) {
          _telematicsGroupDao = new TelematicsGroupDao_Impl(this);
        }
        return _telematicsGroupDao;
      }
    }
  }

  /**
   * Returns the cached VehiclesGroupDao once set; the lock is only taken while the field is still
   * null.
   */
  @Override
  public VehiclesGroupDao vehiclesGroupDao() {
    if (_vehiclesGroupDao != null) {
      return _vehiclesGroupDao;
    } else {
      synchronized(this) {
        if(_vehiclesGroupDao == null) {
          _vehiclesGroupDao = new VehiclesGroupDao_Impl(this);
        }
        return _vehiclesGroupDao;
      }
    }
  }

  /**
   * Same lazy creation for the notification DAO, backed by the _notificationDAO field.
   */
  @Override
  public NotificationDAO notificationDao() {
    if (_notificationDAO != null) {
      return _notificationDAO;
    } else {
      synchronized(this) {
        if(_notificationDAO == null) {
          _notificationDAO = new NotificationDAO_Impl(this);
        }
        return _notificationDAO;
      }
    }
  }

  /**
   * Last of the nine DAO getters. The first call builds NotificationCountDAO_Impl under the shared
   * lock, and later calls return it without locking.
   */
  @Override
  public NotificationCountDAO notificationCountDao() {
    if (_notificationCountDAO != null) {
      return _notificationCountDAO;
    } else {
      synchronized(this) {
        if(_notificationCountDAO == null) {
          _notificationCountDAO = new NotificationCountDAO_Impl(this);
        }
        return _notificationCountDAO;
      }
    }
  }
}
