/*
 * Runs the two VehiclesGroup queries against the RoomDatabase passed to the constructor. The
 * delete reuses one shared statement held for the object's lifetime. Each call acquires that
 * statement, runs it in its own transaction and releases it. The select takes a pooled query,
 * walks its cursor and builds one VehiclesGroup per row.
 */
package com.ixlavio.kinesis.database.dao;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.ixlavio.kinesis.database.entities.VehiclesGroup;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class VehiclesGroupDao_Impl implements VehiclesGroupDao {
  private final RoomDatabase __db;

  private final SharedSQLiteStatement __preparedStmtOfClearVehicleGroup;

  public VehiclesGroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Holds one reusable DELETE statement. Each acquire in clearVehicleGroup is paired with a
    // release in its finally block.
    this.__preparedStmtOfClearVehicleGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM VehiclesGroup";
        return _query;
      }
    };
  }

  @Override
  public void clearVehicleGroup() {
    // Room throws here if the calling thread is inside a suspending transaction, because this is a
    // blocking call.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearVehicleGroup.acquire();
    // The delete is committed only if setTransactionSuccessful runs. If executeUpdateDelete
    // throws, endTransaction rolls it back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearVehicleGroup.release(_stmt);
    }
  }

  @Override
  public List<VehiclesGroup> getAllVehicleGroups() {
    final String _sql = "SELECT * FROM VehiclesGroup";
    // The query has zero bind arguments. The query object is pooled and goes back through release
    // in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column indexes are looked up by name once, before the loop. A missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "members");
      // The list is sized from the row count. An empty table gives an empty list, not null.
      final List<VehiclesGroup> _result = new ArrayList<VehiclesGroup>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VehiclesGroup _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final int _tmpMembers;
        _tmpMembers = _cursor.getInt(_cursorIndexOfMembers);
        // The arguments must follow VehiclesGroup's parameter order: id, name, color, type,
        // members.
        _item = new VehiclesGroup(_tmpId,_tmpName,_tmpColor,_tmpType,_tmpMembers);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
