/*
 * Implements the settings contract on a RoomDatabase. insertSetting binds a Setting's seven fields
 * into an INSERT OR REPLACE statement inside a transaction. retrieveSettingByKey runs a
 * one-parameter SELECT and maps the first row back into a Setting. The insertion adapter is built
 * once in the constructor and reused for every insert.
 */
package com.ixlavio.kinesis.database.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.ixlavio.kinesis.database.entities.Setting;

@SuppressWarnings("unchecked")
public final class SettingDao_Impl implements SettingDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSetting;

  public SettingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSetting = new EntityInsertionAdapter<Setting>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indices 1 to 7 used in bind; OR REPLACE makes a row
        // that clashes on a unique constraint be replaced instead of failing the insert.
        return "INSERT OR REPLACE INTO `Setting`(`setting_key`,`setting_type`,`setting_integer`,`setting_boolean`,`setting_long`,`setting_string`,`setting_float`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Setting value) {
        // Nullable text fields are bound as SQL NULL instead of being passed to bindString.
        if (value.getSetting_key() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSetting_key());
        }
        if (value.getSetting_type() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSetting_type());
        }
        stmt.bindLong(3, value.getSetting_integer());
        final int _tmp;
        // Booleans are stored as integers: true becomes 1 and false 0, and retrieveSettingByKey
        // reads any non-zero value back as true.
        _tmp = value.getSetting_boolean() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.getSetting_long());
        if (value.getSetting_string() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSetting_string());
        }
        // The float is widened to a double for binding and is narrowed back with getFloat when
        // read.
        stmt.bindDouble(7, value.getSetting_float());
      }
    };
  }

  @Override
  public void insertSetting(final Setting setting) {
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful must run before endTransaction, otherwise endTransaction rolls the
    // insert back; an exception from insert skips it, so a failed insert is not committed.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSetting.insert(setting);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Setting retrieveSettingByKey(final String key) {
    final String _sql = "SELECT * FROM Setting WHERE setting_key = ?";
    // The query object has one argument slot and is released in the finally block once the cursor
    // is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds NULL, and because "setting_key = NULL" is never true in SQL, no row matches
    // and the method returns null.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up by name once, so the mapping does not depend on the table's
      // column order; a missing column throws here.
      final int _cursorIndexOfSettingKey = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_key");
      final int _cursorIndexOfSettingType = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_type");
      final int _cursorIndexOfSettingInteger = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_integer");
      final int _cursorIndexOfSettingBoolean = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_boolean");
      final int _cursorIndexOfSettingLong = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_long");
      final int _cursorIndexOfSettingString = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_string");
      final int _cursorIndexOfSettingFloat = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_float");
      final Setting _result;
      // Only the first row is read; an empty result yields null.
      if(_cursor.moveToFirst()) {
        final String _tmpSetting_key;
        _tmpSetting_key = _cursor.getString(_cursorIndexOfSettingKey);
        final String _tmpSetting_type;
        _tmpSetting_type = _cursor.getString(_cursorIndexOfSettingType);
        final int _tmpSetting_integer;
        _tmpSetting_integer = _cursor.getInt(_cursorIndexOfSettingInteger);
        final boolean _tmpSetting_boolean;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSettingBoolean);
        _tmpSetting_boolean = _tmp != 0;
        final long _tmpSetting_long;
        _tmpSetting_long = _cursor.getLong(_cursorIndexOfSettingLong);
        final String _tmpSetting_string;
        _tmpSetting_string = _cursor.getString(_cursorIndexOfSettingString);
        final float _tmpSetting_float;
        _tmpSetting_float = _cursor.getFloat(_cursorIndexOfSettingFloat);
        _result = new Setting(_tmpSetting_key,_tmpSetting_type,_tmpSetting_integer,_tmpSetting_boolean,_tmpSetting_long,_tmpSetting_string,_tmpSetting_float);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }
}
