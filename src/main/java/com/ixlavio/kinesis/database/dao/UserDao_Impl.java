/*
 * Stores and reads User rows through one RoomDatabase. Inserts go through an insertion adapter
 * whose INSERT OR REPLACE statement binds each User field to a numbered placeholder. Listing reads
 * the rows back in descending last_accessed order and decodes them in the reverse direction.
 * Clearing runs a shared DELETE statement. Each write runs inside its own transaction, so a failed
 * insert or clear leaves the table as it was.
 */
package com.ixlavio.kinesis.database.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.ixlavio.kinesis.database.entities.User;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class UserDao_Impl implements UserDao {
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE SQL and the bind logic that fills its nine placeholders from a
   * User.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUser;

  private final SharedSQLiteStatement __preparedStmtOfClearUsers;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter pairs the SQL text with bind(), which it calls for each entity passed to insert.
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder numbers used in bind, so adding or
        // reordering a column means renumbering every bind call.
        return "INSERT OR REPLACE INTO `User`(`user_id`,`user_first_name`,`user_last_name`,`user_distance_unit`,`user_email`,`token`,`default_customer`,`multi_customer`,`last_accessed`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // Placeholders are 1-based. user_id and the other primitive fields are bound directly with
        // no null check.
        stmt.bindLong(1, value.getUser_id());
        // Nullable strings bind SQL NULL when absent; calling bindString with null is not done on
        // any path here.
        if (value.getUser_first_name() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUser_first_name());
        }
        if (value.getUser_last_name() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUser_last_name());
        }
        // The distance unit is stored as a plain integer at placeholder 4.
        stmt.bindLong(4, value.getUser_distance_unit());
        if (value.getUser_email() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUser_email());
        }
        if (value.getToken() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getToken());
        }
        if (value.getDefault_customer() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDefault_customer());
        }
        final int _tmp;
        // The boolean is stored as 0 or 1. For example, multi_customer true binds 1, and it is
        // read back as true because the value is nonzero.
        _tmp = value.getMulti_customer() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        // last_accessed is bound as a long; getCurrentUserList sorts on this column.
        stmt.bindLong(9, value.getLast_accessed());
      }
    };
    this.__preparedStmtOfClearUsers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM User";
        return _query;
      }
    };
  }

  @Override
  public void insertUser(final User user) {
    __db.assertNotSuspendingTransaction();
    // The insert runs in a transaction, so a failed bind or insert rolls back instead of leaving a
    // partial write.
    __db.beginTransaction();
    try {
      // Because of OR REPLACE, a row that clashes on a unique key is deleted and this user is
      // written in its place, so repeated inserts do not fail.
      __insertionAdapterOfUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearUsers() {
    __db.assertNotSuspendingTransaction();
    // The DELETE statement is shared and must be handed back, which the finally block does after
    // the transaction ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearUsers.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearUsers.release(_stmt);
    }
  }

  @Override
  public List<User> getCurrentUserList() {
    // DESC puts the largest last_accessed first; rows with values 200 and 100 come back in that
    // order, so index 0 is the most recently accessed user.
    final String _sql = "SELECT * FROM User ORDER BY last_accessed DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfUserFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_first_name");
      final int _cursorIndexOfUserLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_last_name");
      final int _cursorIndexOfUserDistanceUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "user_distance_unit");
      final int _cursorIndexOfUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "user_email");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfDefaultCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "default_customer");
      final int _cursorIndexOfMultiCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_customer");
      final int _cursorIndexOfLastAccessed = CursorUtil.getColumnIndexOrThrow(_cursor, "last_accessed");
      // An empty table gives an empty list.
      final List<User> _result = new ArrayList<User>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final User _item;
        final int _tmpUser_id;
        // user_id is read with getInt even though it was written with bindLong, so it comes back
        // as an int.
        _tmpUser_id = _cursor.getInt(_cursorIndexOfUserId);
        final String _tmpUser_first_name;
        _tmpUser_first_name = _cursor.getString(_cursorIndexOfUserFirstName);
        final String _tmpUser_last_name;
        _tmpUser_last_name = _cursor.getString(_cursorIndexOfUserLastName);
        final int _tmpUser_distance_unit;
        _tmpUser_distance_unit = _cursor.getInt(_cursorIndexOfUserDistanceUnit);
        final String _tmpUser_email;
        _tmpUser_email = _cursor.getString(_cursorIndexOfUserEmail);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        final String _tmpDefault_customer;
        _tmpDefault_customer = _cursor.getString(_cursorIndexOfDefaultCustomer);
        final boolean _tmpMulti_customer;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMultiCustomer);
        // Any nonzero stored value decodes as true, and only 0 decodes as false.
        _tmpMulti_customer = _tmp != 0;
        final long _tmpLast_accessed;
        // last_accessed is read as a long, matching the way it was bound.
        _tmpLast_accessed = _cursor.getLong(_cursorIndexOfLastAccessed);
        // The nine values are passed in the User constructor's order, which differs in source but
        // matches the INSERT column list.
        _item = new User(_tmpUser_id,_tmpUser_first_name,_tmpUser_last_name,_tmpUser_distance_unit,_tmpUser_email,_tmpToken,_tmpDefault_customer,_tmpMulti_customer,_tmpLast_accessed);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
