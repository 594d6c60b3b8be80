/*
 * Gives Room-backed access to the Vehicle table through one RoomDatabase. The three read methods
 * each run a SELECT, resolve the same 27 column positions by name, and build Vehicle objects field
 * by field. Integer flag columns become booleans, numeric position columns become doubles or ints,
 * and all other columns stay strings. The two lookups return only the first matching row, or null
 * when none matches, and the listing returns every row. Clearing runs a shared DELETE inside a
 * transaction. Every method releases its cursor and statement in a finally block.
 */
package com.ixlavio.kinesis.database.dao;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.ixlavio.kinesis.database.entities.Vehicle;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class VehicleDao_Impl implements VehicleDao {
  /**
   * The database that every query and transaction in this class goes through.
   */
  private final RoomDatabase __db;

  /**
   * A DELETE statement reused across calls through acquire and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearVehicles;

  public VehicleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // createQuery provides the SQL that the shared statement compiles.
    this.__preparedStmtOfClearVehicles = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Vehicle";
        return _query;
      }
    };
  }

  @Override
  public void clearVehicles() {
    // Room's check against running this blocking call while a suspending transaction is in
    // progress.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearVehicles.acquire();
    // Running the delete in a transaction means an exception skips setTransactionSuccessful and
    // endTransaction rolls the delete back, leaving the rows in place.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is returned only after the transaction has ended, on both the normal and the
      // exceptional path.
      __preparedStmtOfClearVehicles.release(_stmt);
    }
  }

  @Override
  public Vehicle findVehicleByID(final int id) {
    // The id is passed as a bound parameter instead of being joined into the SQL text.
    final String _sql = "SELECT * FROM Vehicle WHERE id = ?";
    // One bind argument, for the single placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bind indexes are 1-based, so the id fills the first and only placeholder.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Every column index is looked up by name before reading, and getColumnIndexOrThrow fails if
      // the table lacks that column. The same 27 lookups are repeated in each read method, so a
      // schema change must touch all three.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrivateVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "private_vehicle");
      final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_id");
      final int _cursorIndexOfPostCode = CursorUtil.getColumnIndexOrThrow(_cursor, "post_code");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_name");
      final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
      final int _cursorIndexOfMobilePhone = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile_phone");
      final int _cursorIndexOfSpeedMeasureText = CursorUtil.getColumnIndexOrThrow(_cursor, "speed_measure_text");
      final int _cursorIndexOfGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "groups");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfDeviceGroupColor = CursorUtil.getColumnIndexOrThrow(_cursor, "device_group_color");
      final int _cursorIndexOfTown = CursorUtil.getColumnIndexOrThrow(_cursor, "town");
      final int _cursorIndexOfDriverNameListDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_name_list_display");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfDriverGroupColor = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_group_color");
      final int _cursorIndexOfGroupColor = CursorUtil.getColumnIndexOrThrow(_cursor, "group_color");
      final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
      final int _cursorIndexOfIgnition = CursorUtil.getColumnIndexOrThrow(_cursor, "ignition");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfDeviceGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "device_groups");
      final int _cursorIndexOfVehicleRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle_registration");
      final int _cursorIndexOfDriverGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_groups");
      final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // Assigned exactly once: either the mapped first row or null.
      final Vehicle _result;
      // Only the first row is used. If several rows shared an id, the rest would be ignored; with
      // no row, the else branch returns null.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final boolean _tmpPrivate_vehicle;
        final int _tmp;
        // private_vehicle is stored as an integer; any nonzero value means true, for example 1
        // maps to true and 0 to false.
        _tmp = _cursor.getInt(_cursorIndexOfPrivateVehicle);
        _tmpPrivate_vehicle = _tmp != 0;
        final String _tmpDriver_id;
        _tmpDriver_id = _cursor.getString(_cursorIndexOfDriverId);
        final String _tmpPost_code;
        _tmpPost_code = _cursor.getString(_cursorIndexOfPostCode);
        final int _tmpSpeed;
        // speed is read as an int, so a stored fractional value would lose its fraction.
        _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
        final double _tmpLon;
        // lon, direction and lat are the only double columns; they are read with getDouble to keep
        // their fractional part.
        _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
        final String _tmpDriver_name;
        _tmpDriver_name = _cursor.getString(_cursorIndexOfDriverName);
        final double _tmpDirection;
        _tmpDirection = _cursor.getDouble(_cursorIndexOfDirection);
        final String _tmpMobile_phone;
        _tmpMobile_phone = _cursor.getString(_cursorIndexOfMobilePhone);
        final String _tmpSpeed_measure_text;
        _tmpSpeed_measure_text = _cursor.getString(_cursorIndexOfSpeedMeasureText);
        final String _tmpGroups;
        // groups, like the other group and color fields, is kept as the raw stored string with no
        // parsing here.
        _tmpGroups = _cursor.getString(_cursorIndexOfGroups);
        final String _tmpService_id;
        _tmpService_id = _cursor.getString(_cursorIndexOfServiceId);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final String _tmpDevice_group_color;
        _tmpDevice_group_color = _cursor.getString(_cursorIndexOfDeviceGroupColor);
        final String _tmpTown;
        _tmpTown = _cursor.getString(_cursorIndexOfTown);
        final String _tmpDriver_name_list_display;
        _tmpDriver_name_list_display = _cursor.getString(_cursorIndexOfDriverNameListDisplay);
        final String _tmpCountry;
        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        final String _tmpDriver_group_color;
        _tmpDriver_group_color = _cursor.getString(_cursorIndexOfDriverGroupColor);
        final String _tmpGroup_color;
        _tmpGroup_color = _cursor.getString(_cursorIndexOfGroupColor);
        final String _tmpStreet;
        _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
        final String _tmpIgnition;
        // ignition and time are read as strings, not as a flag or a number.
        _tmpIgnition = _cursor.getString(_cursorIndexOfIgnition);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpDevice_groups;
        _tmpDevice_groups = _cursor.getString(_cursorIndexOfDeviceGroups);
        final String _tmpVehicle_registration;
        _tmpVehicle_registration = _cursor.getString(_cursorIndexOfVehicleRegistration);
        final String _tmpDriver_groups;
        _tmpDriver_groups = _cursor.getString(_cursorIndexOfDriverGroups);
        final boolean _tmpVisible;
        final int _tmp_1;
        // visible uses the same nonzero-means-true decoding as private_vehicle.
        _tmp_1 = _cursor.getInt(_cursorIndexOfVisible);
        _tmpVisible = _tmp_1 != 0;
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        // The 27 arguments must follow the Vehicle constructor's order exactly. This order differs
        // from the order of the index lookups, so adding a column means updating both places.
        _result = new Vehicle(_tmpId,_tmpPrivate_vehicle,_tmpDriver_id,_tmpPost_code,_tmpSpeed,_tmpLon,_tmpDriver_name,_tmpDirection,_tmpMobile_phone,_tmpSpeed_measure_text,_tmpGroups,_tmpService_id,_tmpLat,_tmpDevice_group_color,_tmpTown,_tmpDriver_name_list_display,_tmpCountry,_tmpDriver_group_color,_tmpGroup_color,_tmpStreet,_tmpIgnition,_tmpTime,_tmpDevice_groups,_tmpVehicle_registration,_tmpDriver_groups,_tmpVisible,_tmpType);
      } else {
        // No matching id means the Kotlin caller receives null, which the nullable return type
        // Vehicle? allows.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if building the Vehicle throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Vehicle findVehicleByServiceID(final String serviceId) {
    // Same column mapping as findVehicleByID, filtered on service_id instead.
    final String _sql = "SELECT * FROM Vehicle WHERE service_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null serviceId binds SQL NULL. Because service_id = NULL is never true in SQL, that call
    // matches no rows and returns null.
    if (serviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serviceId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // These name lookups mirror the id lookup; both must stay in step with the Vehicle table.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrivateVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "private_vehicle");
      final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_id");
      final int _cursorIndexOfPostCode = CursorUtil.getColumnIndexOrThrow(_cursor, "post_code");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_name");
      final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
      final int _cursorIndexOfMobilePhone = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile_phone");
      final int _cursorIndexOfSpeedMeasureText = CursorUtil.getColumnIndexOrThrow(_cursor, "speed_measure_text");
      final int _cursorIndexOfGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "groups");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfDeviceGroupColor = CursorUtil.getColumnIndexOrThrow(_cursor, "device_group_color");
      final int _cursorIndexOfTown = CursorUtil.getColumnIndexOrThrow(_cursor, "town");
      final int _cursorIndexOfDriverNameListDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_name_list_display");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfDriverGroupColor = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_group_color");
      final int _cursorIndexOfGroupColor = CursorUtil.getColumnIndexOrThrow(_cursor, "group_color");
      final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
      final int _cursorIndexOfIgnition = CursorUtil.getColumnIndexOrThrow(_cursor, "ignition");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfDeviceGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "device_groups");
      final int _cursorIndexOfVehicleRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle_registration");
      final int _cursorIndexOfDriverGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_groups");
      final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final Vehicle _result;
      // If several vehicles share a service_id, only the first row the query yields is returned,
      // and no ORDER BY fixes which one that is.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final boolean _tmpPrivate_vehicle;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPrivateVehicle);
        // Integer flag decoded to a boolean: nonzero becomes true.
        _tmpPrivate_vehicle = _tmp != 0;
        final String _tmpDriver_id;
        _tmpDriver_id = _cursor.getString(_cursorIndexOfDriverId);
        final String _tmpPost_code;
        _tmpPost_code = _cursor.getString(_cursorIndexOfPostCode);
        final int _tmpSpeed;
        _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
        final double _tmpLon;
        _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
        final String _tmpDriver_name;
        _tmpDriver_name = _cursor.getString(_cursorIndexOfDriverName);
        final double _tmpDirection;
        _tmpDirection = _cursor.getDouble(_cursorIndexOfDirection);
        final String _tmpMobile_phone;
        _tmpMobile_phone = _cursor.getString(_cursorIndexOfMobilePhone);
        final String _tmpSpeed_measure_text;
        _tmpSpeed_measure_text = _cursor.getString(_cursorIndexOfSpeedMeasureText);
        final String _tmpGroups;
        _tmpGroups = _cursor.getString(_cursorIndexOfGroups);
        final String _tmpService_id;
        _tmpService_id = _cursor.getString(_cursorIndexOfServiceId);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final String _tmpDevice_group_color;
        _tmpDevice_group_color = _cursor.getString(_cursorIndexOfDeviceGroupColor);
        final String _tmpTown;
        _tmpTown = _cursor.getString(_cursorIndexOfTown);
        final String _tmpDriver_name_list_display;
        _tmpDriver_name_list_display = _cursor.getString(_cursorIndexOfDriverNameListDisplay);
        final String _tmpCountry;
        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        final String _tmpDriver_group_color;
        _tmpDriver_group_color = _cursor.getString(_cursorIndexOfDriverGroupColor);
        final String _tmpGroup_color;
        _tmpGroup_color = _cursor.getString(_cursorIndexOfGroupColor);
        final String _tmpStreet;
        _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
        final String _tmpIgnition;
        _tmpIgnition = _cursor.getString(_cursorIndexOfIgnition);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpDevice_groups;
        _tmpDevice_groups = _cursor.getString(_cursorIndexOfDeviceGroups);
        final String _tmpVehicle_registration;
        _tmpVehicle_registration = _cursor.getString(_cursorIndexOfVehicleRegistration);
        final String _tmpDriver_groups;
        _tmpDriver_groups = _cursor.getString(_cursorIndexOfDriverGroups);
        final boolean _tmpVisible;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfVisible);
        _tmpVisible = _tmp_1 != 0;
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        // Constructor argument order is identical to the one in findVehicleByID.
        _result = new Vehicle(_tmpId,_tmpPrivate_vehicle,_tmpDriver_id,_tmpPost_code,_tmpSpeed,_tmpLon,_tmpDriver_name,_tmpDirection,_tmpMobile_phone,_tmpSpeed_measure_text,_tmpGroups,_tmpService_id,_tmpLat,_tmpDevice_group_color,_tmpTown,_tmpDriver_name_list_display,_tmpCountry,_tmpDriver_group_color,_tmpGroup_color,_tmpStreet,_tmpIgnition,_tmpTime,_tmpDevice_groups,_tmpVehicle_registration,_tmpDriver_groups,_tmpVisible,_tmpType);
      } else {
        // No vehicle with that service_id gives null.
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs on every path so the pooled query object is always released.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Vehicle> getAllVehicles() {
    // No WHERE clause and no ORDER BY, so rows come back in whatever order SQLite returns them.
    final String _sql = "SELECT * FROM Vehicle";
    // Zero bind arguments, because this SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // The column indexes are resolved once and reused for every row in the loop below.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrivateVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "private_vehicle");
      final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_id");
      final int _cursorIndexOfPostCode = CursorUtil.getColumnIndexOrThrow(_cursor, "post_code");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_name");
      final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
      final int _cursorIndexOfMobilePhone = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile_phone");
      final int _cursorIndexOfSpeedMeasureText = CursorUtil.getColumnIndexOrThrow(_cursor, "speed_measure_text");
      final int _cursorIndexOfGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "groups");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfDeviceGroupColor = CursorUtil.getColumnIndexOrThrow(_cursor, "device_group_color");
      final int _cursorIndexOfTown = CursorUtil.getColumnIndexOrThrow(_cursor, "town");
      final int _cursorIndexOfDriverNameListDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_name_list_display");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfDriverGroupColor = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_group_color");
      final int _cursorIndexOfGroupColor = CursorUtil.getColumnIndexOrThrow(_cursor, "group_color");
      final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
      final int _cursorIndexOfIgnition = CursorUtil.getColumnIndexOrThrow(_cursor, "ignition");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfDeviceGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "device_groups");
      final int _cursorIndexOfVehicleRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle_registration");
      final int _cursorIndexOfDriverGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_groups");
      final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // The list is presized to the row count. An empty table gives an empty list, never null.
      final List<Vehicle> _result = new ArrayList<Vehicle>(_cursor.getCount());
      // moveToNext starts before the first row, so each row is visited exactly once and the loop
      // ends after the last one.
      while(_cursor.moveToNext()) {
        final Vehicle _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final boolean _tmpPrivate_vehicle;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPrivateVehicle);
        // Nonzero stored values become true; only 0 becomes false.
        _tmpPrivate_vehicle = _tmp != 0;
        final String _tmpDriver_id;
        _tmpDriver_id = _cursor.getString(_cursorIndexOfDriverId);
        final String _tmpPost_code;
        _tmpPost_code = _cursor.getString(_cursorIndexOfPostCode);
        final int _tmpSpeed;
        _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
        final double _tmpLon;
        _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
        final String _tmpDriver_name;
        _tmpDriver_name = _cursor.getString(_cursorIndexOfDriverName);
        final double _tmpDirection;
        _tmpDirection = _cursor.getDouble(_cursorIndexOfDirection);
        final String _tmpMobile_phone;
        _tmpMobile_phone = _cursor.getString(_cursorIndexOfMobilePhone);
        final String _tmpSpeed_measure_text;
        _tmpSpeed_measure_text = _cursor.getString(_cursorIndexOfSpeedMeasureText);
        final String _tmpGroups;
        _tmpGroups = _cursor.getString(_cursorIndexOfGroups);
        final String _tmpService_id;
        _tmpService_id = _cursor.getString(_cursorIndexOfServiceId);
        final double _tmpLat;
        // Latitude keeps its fraction because it is read as a double.
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final String _tmpDevice_group_color;
        _tmpDevice_group_color = _cursor.getString(_cursorIndexOfDeviceGroupColor);
        final String _tmpTown;
        _tmpTown = _cursor.getString(_cursorIndexOfTown);
        final String _tmpDriver_name_list_display;
        _tmpDriver_name_list_display = _cursor.getString(_cursorIndexOfDriverNameListDisplay);
        final String _tmpCountry;
        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        final String _tmpDriver_group_color;
        _tmpDriver_group_color = _cursor.getString(_cursorIndexOfDriverGroupColor);
        final String _tmpGroup_color;
        _tmpGroup_color = _cursor.getString(_cursorIndexOfGroupColor);
        final String _tmpStreet;
        _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
        final String _tmpIgnition;
        _tmpIgnition = _cursor.getString(_cursorIndexOfIgnition);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpDevice_groups;
        _tmpDevice_groups = _cursor.getString(_cursorIndexOfDeviceGroups);
        final String _tmpVehicle_registration;
        _tmpVehicle_registration = _cursor.getString(_cursorIndexOfVehicleRegistration);
        final String _tmpDriver_groups;
        _tmpDriver_groups = _cursor.getString(_cursorIndexOfDriverGroups);
        final boolean _tmpVisible;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfVisible);
        // visible is decoded the same way as private_vehicle.
        _tmpVisible = _tmp_1 != 0;
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        // The same 27-argument order as in the single-row lookups; all three must change together.
        _item = new Vehicle(_tmpId,_tmpPrivate_vehicle,_tmpDriver_id,_tmpPost_code,_tmpSpeed,_tmpLon,_tmpDriver_name,_tmpDirection,_tmpMobile_phone,_tmpSpeed_measure_text,_tmpGroups,_tmpService_id,_tmpLat,_tmpDevice_group_color,_tmpTown,_tmpDriver_name_list_display,_tmpCountry,_tmpDriver_group_color,_tmpGroup_color,_tmpStreet,_tmpIgnition,_tmpTime,_tmpDevice_groups,_tmpVehicle_registration,_tmpDriver_groups,_tmpVisible,_tmpType);
        // Each row becomes a new Vehicle appended in cursor order.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even if a row fails to map.
      _cursor.close();
      _statement.release();
    }
  }
}
