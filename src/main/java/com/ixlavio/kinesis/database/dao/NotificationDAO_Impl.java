/*
 * Implements NotificationDAO on SQLite with three reusable write statements: insert-or-replace,
 * update by notificationId, and delete-all. Each write runs in its own transaction and commits
 * only if the statement finishes without throwing. The two List reads run once on the calling
 * thread and release their query at once. The alert-type read returns a Flowable that re-runs its
 * query whenever the NotificationEntry table changes. Every read maps a row the same way: it finds
 * 26 columns by name, turns 0 or 1 into booleans, and passes all values to the NotificationEntry
 * constructor in column order.
 */
package com.ixlavio.kinesis.database.dao;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.ixlavio.kinesis.database.entities.NotificationEntry;
import io.reactivex.Flowable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The adapter fields are raw types, so their insert and handle calls are unchecked.
 */
@SuppressWarnings("unchecked")
public final class NotificationDAO_Impl implements NotificationDAO {
  /**
   * The database every method uses for transactions and queries. It is also the source of the
   * change signals that drive the Flowable.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement. Inserting an entry whose notificationId, the key the
   * update below matches on, already exists replaces the old row with the new one.
   */
  private final EntityInsertionAdapter __insertionAdapterOfNotificationEntry;

  /**
   * Holds the UPDATE statement. Its handle call returns how many rows changed, and
   * updateNotification ignores that count.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfNotificationEntry;

  /**
   * One DELETE statement, built when first acquired and shared by all clearNotifications calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearNotifications;

  /**
   * Only builds the three statement holders; no SQL runs until a DAO method is called.
   */
  public NotificationDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Built once. createQuery supplies the SQL, and bind fills in one entry's values each time an
    // entry is inserted, once per entry for the list form.
    this.__insertionAdapterOfNotificationEntry = new EntityInsertionAdapter<NotificationEntry>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the bind order: notificationId is 1, isUploaded 6, alertTypeId 15
        // and odometerUnit 26. bind below must use the same numbers.
        return "INSERT OR REPLACE INTO `NotificationEntry`(`notificationId`,`isSent`,`isSeen`,`isRead`,`isConfirmed`,`isUploaded`,`alertType`,`alertName`,`speed`,`roadSpeedLimit`,`odometerValue`,`journeyStartLongitude`,`journeyStartLatitude`,`dateTime`,`alertTypeId`,`address`,`pulseAlertId`,`timestamp`,`latitude`,`longitude`,`serviceId`,`driverName`,`vehicleRegistration`,`updatedAt`,`speedUnit`,`odometerUnit`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationEntry value) {
        // String fields may be null and bindString does not accept null, so each nullable string
        // binds NULL explicitly.
        if (value.getNotificationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNotificationId());
        }
        final int _tmp;
        // Booleans are stored as 1 or 0. The read queries filter on isRead = 1 and isUploaded = 0
        // or 1, so this encoding must not change.
        _tmp = value.isSent() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSeen() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isRead() ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isConfirmed() ? 1 : 0;
        stmt.bindLong(5, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isUploaded() ? 1 : 0;
        stmt.bindLong(6, _tmp_4);
        // Whole numbers are bound with bindLong, whatever their width in the entity.
        stmt.bindLong(7, value.getAlertType());
        if (value.getAlertName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAlertName());
        }
        stmt.bindLong(9, value.getSpeed());
        stmt.bindLong(10, value.getRoadSpeedLimit());
        stmt.bindLong(11, value.getOdometerValue());
        // Longitude takes index 12 before latitude at 13, as in the column list. Swapping these
        // binds would swap the stored journey-start coordinates.
        stmt.bindDouble(12, value.getJourneyStartLongitude());
        stmt.bindDouble(13, value.getJourneyStartLatitude());
        if (value.getDateTime() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDateTime());
        }
        stmt.bindLong(15, value.getAlertTypeId());
        if (value.getAddress() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getAddress());
        }
        if (value.getPulseAlertId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPulseAlertId());
        }
        stmt.bindLong(18, value.getTimestamp());
        // The current position uses the opposite order: latitude at 19, then longitude at 20.
        stmt.bindDouble(19, value.getLatitude());
        stmt.bindDouble(20, value.getLongitude());
        if (value.getServiceId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getServiceId());
        }
        if (value.getDriverName() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getDriverName());
        }
        if (value.getVehicleRegistration() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getVehicleRegistration());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getUpdatedAt());
        }
        if (value.getSpeedUnit() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getSpeedUnit());
        }
        if (value.getOdometerUnit() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getOdometerUnit());
        }
      }
    };
    // Built once like the insert adapter. handle binds one entry and runs the UPDATE.
    this.__updateAdapterOfNotificationEntry = new EntityDeletionOrUpdateAdapter<NotificationEntry>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT rewrites every column, the key included, of the row whose notificationId
        // equals the 27th value. A constraint conflict aborts the statement and throws, and the
        // surrounding transaction then rolls back.
        return "UPDATE OR ABORT `NotificationEntry` SET `notificationId` = ?,`isSent` = ?,`isSeen` = ?,`isRead` = ?,`isConfirmed` = ?,`isUploaded` = ?,`alertType` = ?,`alertName` = ?,`speed` = ?,`roadSpeedLimit` = ?,`odometerValue` = ?,`journeyStartLongitude` = ?,`journeyStartLatitude` = ?,`dateTime` = ?,`alertTypeId` = ?,`address` = ?,`pulseAlertId` = ?,`timestamp` = ?,`latitude` = ?,`longitude` = ?,`serviceId` = ?,`driverName` = ?,`vehicleRegistration` = ?,`updatedAt` = ?,`speedUnit` = ?,`odometerUnit` = ? WHERE `notificationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationEntry value) {
        // Indexes 1 to 26 are bound exactly as in the insert adapter, so the two must be changed
        // together.
        if (value.getNotificationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNotificationId());
        }
        final int _tmp;
        _tmp = value.isSent() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSeen() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isRead() ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isConfirmed() ? 1 : 0;
        stmt.bindLong(5, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isUploaded() ? 1 : 0;
        stmt.bindLong(6, _tmp_4);
        stmt.bindLong(7, value.getAlertType());
        if (value.getAlertName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAlertName());
        }
        stmt.bindLong(9, value.getSpeed());
        stmt.bindLong(10, value.getRoadSpeedLimit());
        stmt.bindLong(11, value.getOdometerValue());
        stmt.bindDouble(12, value.getJourneyStartLongitude());
        stmt.bindDouble(13, value.getJourneyStartLatitude());
        if (value.getDateTime() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDateTime());
        }
        stmt.bindLong(15, value.getAlertTypeId());
        if (value.getAddress() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getAddress());
        }
        if (value.getPulseAlertId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPulseAlertId());
        }
        stmt.bindLong(18, value.getTimestamp());
        stmt.bindDouble(19, value.getLatitude());
        stmt.bindDouble(20, value.getLongitude());
        if (value.getServiceId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getServiceId());
        }
        if (value.getDriverName() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getDriverName());
        }
        if (value.getVehicleRegistration() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getVehicleRegistration());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getUpdatedAt());
        }
        if (value.getSpeedUnit() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getSpeedUnit());
        }
        if (value.getOdometerUnit() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getOdometerUnit());
        }
        // Index 27 is the WHERE key, the same notificationId as index 1. A null id binds NULL, and
        // notificationId = NULL is never true in SQL, so no row is updated.
        if (value.getNotificationId() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getNotificationId());
        }
      }
    };
    this.__preparedStmtOfClearNotifications = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A DELETE with no WHERE clause: every entry goes, read or not, uploaded or not.
        final String _query = "DELETE FROM NotificationEntry";
        return _query;
      }
    };
  }

  /**
   * Writes one entry in its own transaction, replacing any stored entry with the same
   * notificationId.
   */
  @Override
  public void insertNotification(final NotificationEntry notification) {
    // Room's guard against running inside a suspending transaction, checked before this
    // transaction opens.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNotificationEntry.insert(notification);
      // Reached only if the insert did not throw. Otherwise endTransaction in finally rolls the
      // row back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * An empty list opens and commits a transaction that writes nothing.
   */
  @Override
  public void insertNotifications(final List<NotificationEntry> notifications) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so one failing row rolls back all of them. Two
      // entries with the same notificationId leave only the later one.
      __insertionAdapterOfNotificationEntry.insert(notifications);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateNotification(final NotificationEntry notification) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An entry with no stored row changes nothing and raises no error; unlike insert, this never
      // adds a row.
      __updateAdapterOfNotificationEntry.handle(notification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties the table; any Flowable from getSubscribeableNotifications then emits an empty list.
   */
  @Override
  public void clearNotifications() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction and released in finally after it ends,
    // so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearNotifications.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed; that number is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearNotifications.release(_stmt);
    }
  }

  /**
   * Runs synchronously and returns a snapshot; later changes to the table do not show in the
   * returned list.
   */
  @Override
  public List<NotificationEntry> getReadNotifications() {
    // Selects entries that are read and not yet uploaded: isRead 1 with isUploaded 0. An entry
    // that is both read and uploaded is left out.
    final String _sql = "SELECT * FROM NotificationEntry WHERE isRead = 1 AND isUploaded = 0";
    // Takes no arguments. This one-shot statement is released in the finally below once the list
    // is built.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs on the calling thread and returns a full list, not a stream. false means the cursor is
    // not copied into memory first.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are looked up by name, so their order in the table does not matter. A missing
      // column throws IllegalArgumentException before any row is read.
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
      final int _cursorIndexOfIsSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "isSeen");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfIsConfirmed = CursorUtil.getColumnIndexOrThrow(_cursor, "isConfirmed");
      final int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
      final int _cursorIndexOfAlertType = CursorUtil.getColumnIndexOrThrow(_cursor, "alertType");
      final int _cursorIndexOfAlertName = CursorUtil.getColumnIndexOrThrow(_cursor, "alertName");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfRoadSpeedLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "roadSpeedLimit");
      final int _cursorIndexOfOdometerValue = CursorUtil.getColumnIndexOrThrow(_cursor, "odometerValue");
      final int _cursorIndexOfJourneyStartLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "journeyStartLongitude");
      final int _cursorIndexOfJourneyStartLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "journeyStartLatitude");
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTime");
      final int _cursorIndexOfAlertTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "alertTypeId");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfPulseAlertId = CursorUtil.getColumnIndexOrThrow(_cursor, "pulseAlertId");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
      final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driverName");
      final int _cursorIndexOfVehicleRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleRegistration");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfSpeedUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "speedUnit");
      final int _cursorIndexOfOdometerUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "odometerUnit");
      // Sized to the row count. No matching rows gives an empty list, not null.
      final List<NotificationEntry> _result = new ArrayList<NotificationEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NotificationEntry _item;
        final String _tmpNotificationId;
        _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
        final boolean _tmpIsSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSent);
        // Any non-zero value reads as true, so a stored 2 would also mean sent.
        _tmpIsSent = _tmp != 0;
        final boolean _tmpIsSeen;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSeen);
        _tmpIsSeen = _tmp_1 != 0;
        final boolean _tmpIsRead;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp_2 != 0;
        final boolean _tmpIsConfirmed;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsConfirmed);
        _tmpIsConfirmed = _tmp_3 != 0;
        final boolean _tmpIsUploaded;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsUploaded);
        _tmpIsUploaded = _tmp_4 != 0;
        final int _tmpAlertType;
        _tmpAlertType = _cursor.getInt(_cursorIndexOfAlertType);
        final String _tmpAlertName;
        // getString gives null for a NULL column, while getInt, getLong and getDouble give 0. A
        // NULL speed therefore reads back as 0.
        _tmpAlertName = _cursor.getString(_cursorIndexOfAlertName);
        final int _tmpSpeed;
        _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
        final int _tmpRoadSpeedLimit;
        _tmpRoadSpeedLimit = _cursor.getInt(_cursorIndexOfRoadSpeedLimit);
        final long _tmpOdometerValue;
        // odometerValue and timestamp are read as long; speed, roadSpeedLimit, alertType and
        // alertTypeId are read as int.
        _tmpOdometerValue = _cursor.getLong(_cursorIndexOfOdometerValue);
        final double _tmpJourneyStartLongitude;
        _tmpJourneyStartLongitude = _cursor.getDouble(_cursorIndexOfJourneyStartLongitude);
        final double _tmpJourneyStartLatitude;
        _tmpJourneyStartLatitude = _cursor.getDouble(_cursorIndexOfJourneyStartLatitude);
        final String _tmpDateTime;
        _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
        final int _tmpAlertTypeId;
        _tmpAlertTypeId = _cursor.getInt(_cursorIndexOfAlertTypeId);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final String _tmpPulseAlertId;
        _tmpPulseAlertId = _cursor.getString(_cursorIndexOfPulseAlertId);
        final long _tmpTimestamp;
        // timestamp is read as a long, so values beyond the int range survive the round trip.
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        // Each coordinate is read back as a double, matching bindDouble in the writes.
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final String _tmpServiceId;
        _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
        final String _tmpDriverName;
        _tmpDriverName = _cursor.getString(_cursorIndexOfDriverName);
        final String _tmpVehicleRegistration;
        _tmpVehicleRegistration = _cursor.getString(_cursorIndexOfVehicleRegistration);
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        final String _tmpSpeedUnit;
        _tmpSpeedUnit = _cursor.getString(_cursorIndexOfSpeedUnit);
        final String _tmpOdometerUnit;
        _tmpOdometerUnit = _cursor.getString(_cursorIndexOfOdometerUnit);
        // The 26 values go to the constructor by position, in column order. If the constructor's
        // parameter order changed, fields of matching types would silently receive the wrong
        // columns.
        _item = new NotificationEntry(_tmpNotificationId,_tmpIsSent,_tmpIsSeen,_tmpIsRead,_tmpIsConfirmed,_tmpIsUploaded,_tmpAlertType,_tmpAlertName,_tmpSpeed,_tmpRoadSpeedLimit,_tmpOdometerValue,_tmpJourneyStartLongitude,_tmpJourneyStartLatitude,_tmpDateTime,_tmpAlertTypeId,_tmpAddress,_tmpPulseAlertId,_tmpTimestamp,_tmpLatitude,_tmpLongitude,_tmpServiceId,_tmpDriverName,_tmpVehicleRegistration,_tmpUpdatedAt,_tmpSpeedUnit,_tmpOdometerUnit);
        // Rows are added in cursor order. The query has no ORDER BY, so callers cannot rely on any
        // particular order.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the one-shot statement are released on every path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NotificationEntry> getUploadedNotifications() {
    // Complements getReadNotifications: an entry moves from that list to this one when its
    // isUploaded becomes 1.
    final String _sql = "SELECT * FROM NotificationEntry WHERE isUploaded = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Maps rows the same way as getReadNotifications; only the WHERE clause differs.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column indexes are found once per call, before the loop, and reused for every row.
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
      final int _cursorIndexOfIsSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "isSeen");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfIsConfirmed = CursorUtil.getColumnIndexOrThrow(_cursor, "isConfirmed");
      final int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
      final int _cursorIndexOfAlertType = CursorUtil.getColumnIndexOrThrow(_cursor, "alertType");
      final int _cursorIndexOfAlertName = CursorUtil.getColumnIndexOrThrow(_cursor, "alertName");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfRoadSpeedLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "roadSpeedLimit");
      final int _cursorIndexOfOdometerValue = CursorUtil.getColumnIndexOrThrow(_cursor, "odometerValue");
      final int _cursorIndexOfJourneyStartLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "journeyStartLongitude");
      final int _cursorIndexOfJourneyStartLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "journeyStartLatitude");
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTime");
      final int _cursorIndexOfAlertTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "alertTypeId");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfPulseAlertId = CursorUtil.getColumnIndexOrThrow(_cursor, "pulseAlertId");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
      final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driverName");
      final int _cursorIndexOfVehicleRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleRegistration");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfSpeedUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "speedUnit");
      final int _cursorIndexOfOdometerUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "odometerUnit");
      // Empty when nothing has been uploaded.
      final List<NotificationEntry> _result = new ArrayList<NotificationEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NotificationEntry _item;
        final String _tmpNotificationId;
        _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
        final boolean _tmpIsSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSent);
        _tmpIsSent = _tmp != 0;
        final boolean _tmpIsSeen;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSeen);
        _tmpIsSeen = _tmp_1 != 0;
        final boolean _tmpIsRead;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp_2 != 0;
        final boolean _tmpIsConfirmed;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsConfirmed);
        _tmpIsConfirmed = _tmp_3 != 0;
        final boolean _tmpIsUploaded;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsUploaded);
        // isUploaded reads back as true for every row here, because the query selects only
        // isUploaded = 1.
        _tmpIsUploaded = _tmp_4 != 0;
        final int _tmpAlertType;
        _tmpAlertType = _cursor.getInt(_cursorIndexOfAlertType);
        final String _tmpAlertName;
        _tmpAlertName = _cursor.getString(_cursorIndexOfAlertName);
        final int _tmpSpeed;
        _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
        final int _tmpRoadSpeedLimit;
        _tmpRoadSpeedLimit = _cursor.getInt(_cursorIndexOfRoadSpeedLimit);
        final long _tmpOdometerValue;
        _tmpOdometerValue = _cursor.getLong(_cursorIndexOfOdometerValue);
        final double _tmpJourneyStartLongitude;
        _tmpJourneyStartLongitude = _cursor.getDouble(_cursorIndexOfJourneyStartLongitude);
        final double _tmpJourneyStartLatitude;
        _tmpJourneyStartLatitude = _cursor.getDouble(_cursorIndexOfJourneyStartLatitude);
        final String _tmpDateTime;
        _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
        final int _tmpAlertTypeId;
        _tmpAlertTypeId = _cursor.getInt(_cursorIndexOfAlertTypeId);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final String _tmpPulseAlertId;
        _tmpPulseAlertId = _cursor.getString(_cursorIndexOfPulseAlertId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final String _tmpServiceId;
        _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
        final String _tmpDriverName;
        _tmpDriverName = _cursor.getString(_cursorIndexOfDriverName);
        final String _tmpVehicleRegistration;
        _tmpVehicleRegistration = _cursor.getString(_cursorIndexOfVehicleRegistration);
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        final String _tmpSpeedUnit;
        _tmpSpeedUnit = _cursor.getString(_cursorIndexOfSpeedUnit);
        final String _tmpOdometerUnit;
        _tmpOdometerUnit = _cursor.getString(_cursorIndexOfOdometerUnit);
        // Built exactly as in getReadNotifications. Any change to the entry's fields must be made
        // in all three row mappings in this class.
        _item = new NotificationEntry(_tmpNotificationId,_tmpIsSent,_tmpIsSeen,_tmpIsRead,_tmpIsConfirmed,_tmpIsUploaded,_tmpAlertType,_tmpAlertName,_tmpSpeed,_tmpRoadSpeedLimit,_tmpOdometerValue,_tmpJourneyStartLongitude,_tmpJourneyStartLatitude,_tmpDateTime,_tmpAlertTypeId,_tmpAddress,_tmpPulseAlertId,_tmpTimestamp,_tmpLatitude,_tmpLongitude,_tmpServiceId,_tmpDriverName,_tmpVehicleRegistration,_tmpUpdatedAt,_tmpSpeedUnit,_tmpOdometerUnit);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Freed in finally, so an exception while mapping still closes the cursor and releases the
      // statement.
      _statement.release();
    }
  }

  /**
   * No query runs until the Flowable is subscribed. Each subscriber first gets the current list,
   * then a new one after each table change.
   */
  @Override
  public Flowable<List<NotificationEntry>> getSubscribeableNotifications(final int alertTypeId) {
    final String _sql = "SELECT * FROM NotificationEntry WHERE alertTypeId = ?";
    // Bound once here. Every later emission reuses the same statement and argument, so this
    // Flowable always queries this one alert type.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int argument is widened to a long; alertTypeId 3 gives WHERE alertTypeId = 3.
    _statement.bindLong(_argIndex, alertTypeId);
    // RxRoom re-runs the callable whenever any NotificationEntry row changes, even a row of
    // another alert type, so subscribers may receive an unchanged list again. false means no
    // transaction wraps the query.
    return RxRoom.createFlowable(__db, false, new String[]{"NotificationEntry"}, new Callable<List<NotificationEntry>>() {
      @Override
      public List<NotificationEntry> call() throws Exception {
        // Each emission opens a new cursor on the same bound statement.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Indexes are looked up again on each emission, because each run opens a new cursor.
          final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
          final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
          final int _cursorIndexOfIsSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "isSeen");
          final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
          final int _cursorIndexOfIsConfirmed = CursorUtil.getColumnIndexOrThrow(_cursor, "isConfirmed");
          final int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
          final int _cursorIndexOfAlertType = CursorUtil.getColumnIndexOrThrow(_cursor, "alertType");
          final int _cursorIndexOfAlertName = CursorUtil.getColumnIndexOrThrow(_cursor, "alertName");
          final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
          final int _cursorIndexOfRoadSpeedLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "roadSpeedLimit");
          final int _cursorIndexOfOdometerValue = CursorUtil.getColumnIndexOrThrow(_cursor, "odometerValue");
          final int _cursorIndexOfJourneyStartLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "journeyStartLongitude");
          final int _cursorIndexOfJourneyStartLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "journeyStartLatitude");
          final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTime");
          final int _cursorIndexOfAlertTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "alertTypeId");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfPulseAlertId = CursorUtil.getColumnIndexOrThrow(_cursor, "pulseAlertId");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
          final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driverName");
          final int _cursorIndexOfVehicleRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleRegistration");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfSpeedUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "speedUnit");
          final int _cursorIndexOfOdometerUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "odometerUnit");
          // An alert type with no entries emits an empty list.
          final List<NotificationEntry> _result = new ArrayList<NotificationEntry>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NotificationEntry _item;
            final String _tmpNotificationId;
            _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
            final boolean _tmpIsSent;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSent);
            _tmpIsSent = _tmp != 0;
            final boolean _tmpIsSeen;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsSeen);
            _tmpIsSeen = _tmp_1 != 0;
            final boolean _tmpIsRead;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsRead);
            _tmpIsRead = _tmp_2 != 0;
            final boolean _tmpIsConfirmed;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsConfirmed);
            _tmpIsConfirmed = _tmp_3 != 0;
            final boolean _tmpIsUploaded;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsUploaded);
            _tmpIsUploaded = _tmp_4 != 0;
            final int _tmpAlertType;
            _tmpAlertType = _cursor.getInt(_cursorIndexOfAlertType);
            final String _tmpAlertName;
            _tmpAlertName = _cursor.getString(_cursorIndexOfAlertName);
            final int _tmpSpeed;
            _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
            final int _tmpRoadSpeedLimit;
            _tmpRoadSpeedLimit = _cursor.getInt(_cursorIndexOfRoadSpeedLimit);
            final long _tmpOdometerValue;
            _tmpOdometerValue = _cursor.getLong(_cursorIndexOfOdometerValue);
            final double _tmpJourneyStartLongitude;
            _tmpJourneyStartLongitude = _cursor.getDouble(_cursorIndexOfJourneyStartLongitude);
            final double _tmpJourneyStartLatitude;
            _tmpJourneyStartLatitude = _cursor.getDouble(_cursorIndexOfJourneyStartLatitude);
            final String _tmpDateTime;
            _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
            final int _tmpAlertTypeId;
            _tmpAlertTypeId = _cursor.getInt(_cursorIndexOfAlertTypeId);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final String _tmpPulseAlertId;
            _tmpPulseAlertId = _cursor.getString(_cursorIndexOfPulseAlertId);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final String _tmpServiceId;
            _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
            final String _tmpDriverName;
            _tmpDriverName = _cursor.getString(_cursorIndexOfDriverName);
            final String _tmpVehicleRegistration;
            _tmpVehicleRegistration = _cursor.getString(_cursorIndexOfVehicleRegistration);
            final String _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            final String _tmpSpeedUnit;
            _tmpSpeedUnit = _cursor.getString(_cursorIndexOfSpeedUnit);
            final String _tmpOdometerUnit;
            _tmpOdometerUnit = _cursor.getString(_cursorIndexOfOdometerUnit);
            // This is the third copy of the row mapping; keep it in step with the other two.
            _item = new NotificationEntry(_tmpNotificationId,_tmpIsSent,_tmpIsSeen,_tmpIsRead,_tmpIsConfirmed,_tmpIsUploaded,_tmpAlertType,_tmpAlertName,_tmpSpeed,_tmpRoadSpeedLimit,_tmpOdometerValue,_tmpJourneyStartLongitude,_tmpJourneyStartLatitude,_tmpDateTime,_tmpAlertTypeId,_tmpAddress,_tmpPulseAlertId,_tmpTimestamp,_tmpLatitude,_tmpLongitude,_tmpServiceId,_tmpDriverName,_tmpVehicleRegistration,_tmpUpdatedAt,_tmpSpeedUnit,_tmpOdometerUnit);
            _result.add(_item);
          }
          // Each emission builds a new list; earlier lists are not changed.
          return _result;
        } finally {
          // Only the cursor is closed on each run; the statement stays bound for the next
          // emission.
          _cursor.close();
        }
      }

      // The bound statement goes back to Room's pool when the callable is finalized, so it
      // outlives every single query and is freed only once.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
