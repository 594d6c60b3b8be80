/*
 * Implements NotificationCountDAO on SQLite. Each write runs in its own transaction through a
 * statement that is built once and reused. The read returns a Flowable that re-runs its SELECT
 * whenever the NotificationCount table changes. Rows become NotificationCount objects by reading
 * the seven columns by name and passing them to the constructor in column order.
 */
package com.ixlavio.kinesis.database.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.ixlavio.kinesis.database.entities.NotificationCount;
import io.reactivex.Flowable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class NotificationCountDAO_Impl implements NotificationCountDAO {
  private final RoomDatabase __db;

  /**
   * Declared as a raw type, which is why the class suppresses unchecked warnings. It holds the
   * INSERT OR REPLACE statement.
   */
  private final EntityInsertionAdapter __insertionAdapterOfNotificationCount;

  private final SharedSQLiteStatement __preparedStmtOfClearNotificationCount;

  public NotificationCountDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotificationCount = new EntityInsertionAdapter<NotificationCount>(__db) {
      @Override
      public String createQuery() {
        // Placeholder n takes bind index n: id is 1 and powerLoss is 7. The column list here and
        // the binds below must stay in step.
        return "INSERT OR REPLACE INTO `NotificationCount`(`id`,`speeding`,`oOH`,`mileage`,`geofence`,`idling`,`powerLoss`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationCount value) {
        // Each field is bound with bindLong, so each getter's value is widened to a long.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getSpeeding());
        stmt.bindLong(3, value.getOOH());
        stmt.bindLong(4, value.getMileage());
        stmt.bindLong(5, value.getGeofence());
        stmt.bindLong(6, value.getIdling());
        stmt.bindLong(7, value.getPowerLoss());
      }
    };
    this.__preparedStmtOfClearNotificationCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM NotificationCount";
        return _query;
      }
    };
  }

  @Override
  public void insertCount(final NotificationCount count) {
    // Room's guard against a call from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNotificationCount.insert(count);
      // Marked successful only after the insert returns. If the insert throws, endTransaction
      // rolls it back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearNotificationCount() {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared DELETE statement and returns it in the finally block, so later calls can
    // reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearNotificationCount.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearNotificationCount.release(_stmt);
    }
  }

  @Override
  public Flowable<List<NotificationCount>> getNotificationCount() {
    final String _sql = "SELECT * FROM NotificationCount";
    // Has no arguments. The statement lives as long as the Flowable's callable and is released in
    // finalize, not after each query, because every emission reuses it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the query is not wrapped in a transaction. Room watches the listed table name to
    // trigger a new emission.
    return RxRoom.createFlowable(__db, false, new String[]{"NotificationCount"}, new Callable<List<NotificationCount>>() {
      @Override
      public List<NotificationCount> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // A missing column throws here, before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSpeeding = CursorUtil.getColumnIndexOrThrow(_cursor, "speeding");
          final int _cursorIndexOfOOH = CursorUtil.getColumnIndexOrThrow(_cursor, "oOH");
          final int _cursorIndexOfMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "mileage");
          final int _cursorIndexOfGeofence = CursorUtil.getColumnIndexOrThrow(_cursor, "geofence");
          final int _cursorIndexOfIdling = CursorUtil.getColumnIndexOrThrow(_cursor, "idling");
          final int _cursorIndexOfPowerLoss = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLoss");
          // Sized from the cursor's row count. An empty table gives an empty list, not null.
          final List<NotificationCount> _result = new ArrayList<NotificationCount>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NotificationCount _item;
            final int _tmpId;
            // getInt reads a NULL stored in any of these columns as 0.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpSpeeding;
            _tmpSpeeding = _cursor.getInt(_cursorIndexOfSpeeding);
            final int _tmpOOH;
            _tmpOOH = _cursor.getInt(_cursorIndexOfOOH);
            final int _tmpMileage;
            _tmpMileage = _cursor.getInt(_cursorIndexOfMileage);
            final int _tmpGeofence;
            _tmpGeofence = _cursor.getInt(_cursorIndexOfGeofence);
            final int _tmpIdling;
            _tmpIdling = _cursor.getInt(_cursorIndexOfIdling);
            final int _tmpPowerLoss;
            _tmpPowerLoss = _cursor.getInt(_cursorIndexOfPowerLoss);
            _item = new NotificationCount(_tmpId,_tmpSpeeding,_tmpOOH,_tmpMileage,_tmpGeofence,_tmpIdling,_tmpPowerLoss);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every path, including an exception while mapping.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
