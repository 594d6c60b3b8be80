/*
 * Implements the two telematics queries against one RoomDatabase. The clear method runs a single
 * reusable DELETE statement inside a transaction, while the read method runs a SELECT and maps
 * each cursor row into a Telematics object. Both start with Room's check against running a
 * blocking call while a suspending transaction is in progress. Both also hand their statement back
 * in a finally block, so an exception cannot leave it checked out.
 */
package com.ixlavio.kinesis.database.dao;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.ixlavio.kinesis.database.entities.Telematics;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class TelematicsDao_Impl implements TelematicsDao {
  private final RoomDatabase __db;

  /**
   * One DELETE statement shared across calls through acquire and release, so repeated clears reuse
   * the same compiled SQL.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearTelematics;

  public TelematicsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // createQuery supplies the SQL text that the shared statement compiles.
    this.__preparedStmtOfClearTelematics = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Telematics";
        return _query;
      }
    };
  }

  @Override
  public void clearTelematics() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTelematics.acquire();
    // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction rolls
    // the delete back, so the table is either fully cleared or untouched.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction has ended, and this happens on both
      // the success and the failure path.
      __preparedStmtOfClearTelematics.release(_stmt);
    }
  }

  @Override
  public List<Telematics> getAllTelematics() {
    final String _sql = "SELECT * FROM Telematics";
    // Zero bind arguments, because this SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Each column position is resolved by name once, before the loop. A column missing from the
      // table throws here instead of feeding a wrong value into the object.
      final int _cursorIndexOfTelematicsObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "telematics_object_id");
      final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_id");
      final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_name");
      final int _cursorIndexOfMobilePhone = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile_phone");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
      final int _cursorIndexOfVehicleRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle_registration");
      final int _cursorIndexOfCardpackRef = CursorUtil.getColumnIndexOrThrow(_cursor, "cardpack_ref");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // The list is presized from the row count. An empty table gives an empty list, not null.
      final List<Telematics> _result = new ArrayList<Telematics>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Telematics _item;
        final String _tmpTelematics_object_id;
        _tmpTelematics_object_id = _cursor.getString(_cursorIndexOfTelematicsObjectId);
        final String _tmpDriver_id;
        _tmpDriver_id = _cursor.getString(_cursorIndexOfDriverId);
        final String _tmpDriver_name;
        _tmpDriver_name = _cursor.getString(_cursorIndexOfDriverName);
        final String _tmpMobile_phone;
        _tmpMobile_phone = _cursor.getString(_cursorIndexOfMobilePhone);
        final String _tmpService_id;
        _tmpService_id = _cursor.getString(_cursorIndexOfServiceId);
        final String _tmpVehicle_registration;
        _tmpVehicle_registration = _cursor.getString(_cursorIndexOfVehicleRegistration);
        final String _tmpCardpack_ref;
        _tmpCardpack_ref = _cursor.getString(_cursorIndexOfCardpackRef);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        // Argument order must match the Telematics constructor. Every column is read as a string,
        // so a NULL cell passes null for that field.
        _item = new Telematics(_tmpTelematics_object_id,_tmpDriver_id,_tmpDriver_name,_tmpMobile_phone,_tmpService_id,_tmpVehicle_registration,_tmpCardpack_ref,_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released whether the mapping finished or threw.
      _cursor.close();
      _statement.release();
    }
  }
}
