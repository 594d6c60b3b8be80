/*
 * Stores Customer rows in a Room database table and reads them back, implementing CustomerDao. The
 * constructor builds four reusable statement helpers that all share one database handle: an
 * insert-or-replace adapter, a delete-by-id adapter, an update-by-id adapter and a whole-table
 * delete. Each write method runs its helper inside a database transaction that commits only if the
 * helper returns without throwing. Both reads map each cursor row back to a Customer by column
 * name and turn stored integer flags into booleans. getAllCustomers re-runs its query whenever the
 * customer table changes, while findCustomerByID runs once on the caller's thread.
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

import com.ixlavio.kinesis.database.entities.Customer;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The adapter fields are declared as raw types, so the unchecked warnings from passing Customer
 * values into them are silenced for the whole class.
 */
@SuppressWarnings("unchecked")
public final class CustomerDao_Impl implements CustomerDao {
  /**
   * Every helper and query in this class runs against this database, and every transaction begins
   * and ends on it.
   */
  private final RoomDatabase __db;

  /**
   * Writes all columns of a Customer. Because the statement is INSERT OR REPLACE, an insert that
   * would break a uniqueness constraint replaces the conflicting row instead of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCustomer;

  /**
   * Deletes by customer_id alone, so no other field of the passed Customer affects which row is
   * removed.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCustomer;

  /**
   * Rewrites every column of the row whose customer_id matches the passed Customer.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCustomer;

  /**
   * One statement that is reused across calls to clearCustomers through acquire and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearCustomers;

  /**
   * Only builds the helpers; no SQL runs until one of the DAO methods is called.
   */
  public CustomerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCustomer = new EntityInsertionAdapter<Customer>(__db) {
      @Override
      public String createQuery() {
        // The 19 column names here, the placeholders and the bind indices below must stay in the
        // same order. Adding a column means changing this query, both bind methods, the UPDATE
        // statement and the cursor reads together.
        return "INSERT OR REPLACE INTO `Customer`(`customer_id`,`customer_name`,`kinesis_cust_service_tel_no`,`telematics_fleet_type`,`customer_services_tel_no`,`eroute_app_url`,`graphql_token`,`multi_brand_customer`,`show_velos_feature`,`kinesis_core_customer`,`country_code`,`show_telematics_mpg_feature`,`features`,`last_updated`,`has_live_map`,`has_journey_history`,`has_driver_performance`,`has_group_manage`,`is_atom_only_customer`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Customer value) {
        if (value.getCustomer_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCustomer_id());
        }
        if (value.getCustomer_name() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCustomer_name());
        }
        if (value.getKinesis_cust_service_tel_no() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKinesis_cust_service_tel_no());
        }
        // Fleet type is read as a primitive int, so it needs no null check and is bound as a long.
        stmt.bindLong(4, value.getTelematics_fleet_type());
        if (value.getCustomer_services_tel_no() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCustomer_services_tel_no());
        }
        if (value.getEroute_app_url() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEroute_app_url());
        }
        if (value.getGraphql_token() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getGraphql_token());
        }
        final int _tmp;
        // Booleans are stored as integers, so true is bound as 1 and false as 0. The read paths
        // treat any nonzero value as true.
        _tmp = value.getMulti_brand_customer() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getShow_velos_feature() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getKinesis_core_customer() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        if (value.getCountry_code() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCountry_code());
        }
        final int _tmp_3;
        _tmp_3 = value.getShow_telematics_mpg_feature() ? 1 : 0;
        stmt.bindLong(12, _tmp_3);
        if (value.getFeatures() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getFeatures());
        }
        // The last_updated long is stored unchanged, with no conversion.
        stmt.bindLong(14, value.getLast_updated());
        final int _tmp_4;
        _tmp_4 = value.getHas_live_map() ? 1 : 0;
        stmt.bindLong(15, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.getHas_journey_history() ? 1 : 0;
        stmt.bindLong(16, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.getHas_driver_performance() ? 1 : 0;
        stmt.bindLong(17, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.getHas_group_manage() ? 1 : 0;
        stmt.bindLong(18, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.is_atom_only_customer() ? 1 : 0;
        stmt.bindLong(19, _tmp_8);
      }
    };
    this.__deletionAdapterOfCustomer = new EntityDeletionOrUpdateAdapter<Customer>(__db) {
      @Override
      public String createQuery() {
        // If customer_id is null, placeholder 1 is bound to NULL. In SQL, customer_id = NULL is
        // never true, so such a delete removes no row.
        return "DELETE FROM `Customer` WHERE `customer_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Customer value) {
        if (value.getCustomer_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCustomer_id());
        }
      }
    };
    this.__updateAdapterOfCustomer = new EntityDeletionOrUpdateAdapter<Customer>(__db) {
      @Override
      public String createQuery() {
        // Placeholder 20 in the WHERE clause finds the row, and the SET clause writes customer_id
        // again. The OR REPLACE clause means that if the new values break a uniqueness constraint,
        // the conflicting row is removed rather than the update failing.
        return "UPDATE OR REPLACE `Customer` SET `customer_id` = ?,`customer_name` = ?,`kinesis_cust_service_tel_no` = ?,`telematics_fleet_type` = ?,`customer_services_tel_no` = ?,`eroute_app_url` = ?,`graphql_token` = ?,`multi_brand_customer` = ?,`show_velos_feature` = ?,`kinesis_core_customer` = ?,`country_code` = ?,`show_telematics_mpg_feature` = ?,`features` = ?,`last_updated` = ?,`has_live_map` = ?,`has_journey_history` = ?,`has_driver_performance` = ?,`has_group_manage` = ?,`is_atom_only_customer` = ? WHERE `customer_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Customer value) {
        // Indices 1 to 19 mirror the insert bind exactly, so a column added to one must be added
        // to both at the same position.
        if (value.getCustomer_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCustomer_id());
        }
        if (value.getCustomer_name() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCustomer_name());
        }
        if (value.getKinesis_cust_service_tel_no() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKinesis_cust_service_tel_no());
        }
        stmt.bindLong(4, value.getTelematics_fleet_type());
        if (value.getCustomer_services_tel_no() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCustomer_services_tel_no());
        }
        if (value.getEroute_app_url() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEroute_app_url());
        }
        if (value.getGraphql_token() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getGraphql_token());
        }
        final int _tmp;
        _tmp = value.getMulti_brand_customer() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getShow_velos_feature() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getKinesis_core_customer() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        if (value.getCountry_code() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCountry_code());
        }
        final int _tmp_3;
        _tmp_3 = value.getShow_telematics_mpg_feature() ? 1 : 0;
        stmt.bindLong(12, _tmp_3);
        if (value.getFeatures() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getFeatures());
        }
        stmt.bindLong(14, value.getLast_updated());
        final int _tmp_4;
        _tmp_4 = value.getHas_live_map() ? 1 : 0;
        stmt.bindLong(15, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.getHas_journey_history() ? 1 : 0;
        stmt.bindLong(16, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.getHas_driver_performance() ? 1 : 0;
        stmt.bindLong(17, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.getHas_group_manage() ? 1 : 0;
        stmt.bindLong(18, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.is_atom_only_customer() ? 1 : 0;
        stmt.bindLong(19, _tmp_8);
        // Index 20 binds the same id as index 1, so an update never changes a row's id. A Customer
        // whose id matches no stored row updates nothing and raises no error.
        if (value.getCustomer_id() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getCustomer_id());
        }
      }
    };
    this.__preparedStmtOfClearCustomers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no placeholders and removes every row of the table.
        final String _query = "DELETE FROM customer";
        return _query;
      }
    };
  }

  @Override
  public void insertCustomer(final Customer customer) {
    // Room rejects this blocking call when the thread is inside a transaction opened from a
    // suspending context.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // setTransactionSuccessful is reached only if the insert returns normally. endTransaction in
    // the finally block then commits; after an exception it rolls back and the exception still
    // propagates.
    try {
      __insertionAdapterOfCustomer.insert(customer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertCustomers(final ArrayList<Customer> customers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCustomer.insert(customers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteCustomer(final Customer customer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCustomer.handle(customer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateCustomer(final Customer customer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfCustomer.handle(customer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearCustomers() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens and released in the finally block
    // after it ends. This returns it to the shared helper on every path, so later calls can reuse
    // it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearCustomers.acquire();
    __db.beginTransaction();
    try {
      // Deletes all rows in one statement. After a failure the rollback keeps the earlier rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearCustomers.release(_stmt);
    }
  }

  @Override
  public Flowable<List<Customer>> getAllCustomers() {
    final String _sql = "select * from customer";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, false, new String[]{"customer"}, new Callable<List<Customer>>() {
      @Override
      public List<Customer> call() throws Exception {
        // Each emission runs the same bound query again and opens a fresh cursor.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column positions are looked up by name once per query rather than assumed from the
          // select * order. A column missing from the result throws before any row is read.
          final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_id");
          final int _cursorIndexOfCustomerName = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_name");
          final int _cursorIndexOfKinesisCustServiceTelNo = CursorUtil.getColumnIndexOrThrow(_cursor, "kinesis_cust_service_tel_no");
          final int _cursorIndexOfTelematicsFleetType = CursorUtil.getColumnIndexOrThrow(_cursor, "telematics_fleet_type");
          final int _cursorIndexOfCustomerServicesTelNo = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_services_tel_no");
          final int _cursorIndexOfErouteAppUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "eroute_app_url");
          final int _cursorIndexOfGraphqlToken = CursorUtil.getColumnIndexOrThrow(_cursor, "graphql_token");
          final int _cursorIndexOfMultiBrandCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_brand_customer");
          final int _cursorIndexOfShowVelosFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "show_velos_feature");
          final int _cursorIndexOfKinesisCoreCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "kinesis_core_customer");
          final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
          final int _cursorIndexOfShowTelematicsMpgFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "show_telematics_mpg_feature");
          final int _cursorIndexOfFeatures = CursorUtil.getColumnIndexOrThrow(_cursor, "features");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
          final int _cursorIndexOfHasLiveMap = CursorUtil.getColumnIndexOrThrow(_cursor, "has_live_map");
          final int _cursorIndexOfHasJourneyHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "has_journey_history");
          final int _cursorIndexOfHasDriverPerformance = CursorUtil.getColumnIndexOrThrow(_cursor, "has_driver_performance");
          final int _cursorIndexOfHasGroupManage = CursorUtil.getColumnIndexOrThrow(_cursor, "has_group_manage");
          final int _cursorIndexOfIsAtomOnlyCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "is_atom_only_customer");
          // The list is presized to the row count. An empty table yields an empty list, never
          // null.
          final List<Customer> _result = new ArrayList<Customer>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Customer _item;
            final String _tmpCustomer_id;
            // Strings are read as stored, so a SQL NULL column comes back as a null field on the
            // Customer.
            _tmpCustomer_id = _cursor.getString(_cursorIndexOfCustomerId);
            final String _tmpCustomer_name;
            _tmpCustomer_name = _cursor.getString(_cursorIndexOfCustomerName);
            final String _tmpKinesis_cust_service_tel_no;
            _tmpKinesis_cust_service_tel_no = _cursor.getString(_cursorIndexOfKinesisCustServiceTelNo);
            final int _tmpTelematics_fleet_type;
            _tmpTelematics_fleet_type = _cursor.getInt(_cursorIndexOfTelematicsFleetType);
            final String _tmpCustomer_services_tel_no;
            _tmpCustomer_services_tel_no = _cursor.getString(_cursorIndexOfCustomerServicesTelNo);
            final String _tmpEroute_app_url;
            _tmpEroute_app_url = _cursor.getString(_cursorIndexOfErouteAppUrl);
            final String _tmpGraphql_token;
            _tmpGraphql_token = _cursor.getString(_cursorIndexOfGraphqlToken);
            final boolean _tmpMulti_brand_customer;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfMultiBrandCustomer);
            // Any nonzero value reads as true. For example, 1 and 2 both give true and only 0
            // gives false, which matches the 1/0 written by the bind methods.
            _tmpMulti_brand_customer = _tmp != 0;
            final boolean _tmpShow_velos_feature;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfShowVelosFeature);
            _tmpShow_velos_feature = _tmp_1 != 0;
            final boolean _tmpKinesis_core_customer;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfKinesisCoreCustomer);
            _tmpKinesis_core_customer = _tmp_2 != 0;
            final String _tmpCountry_code;
            _tmpCountry_code = _cursor.getString(_cursorIndexOfCountryCode);
            final boolean _tmpShow_telematics_mpg_feature;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfShowTelematicsMpgFeature);
            _tmpShow_telematics_mpg_feature = _tmp_3 != 0;
            final String _tmpFeatures;
            _tmpFeatures = _cursor.getString(_cursorIndexOfFeatures);
            final long _tmpLast_updated;
            _tmpLast_updated = _cursor.getLong(_cursorIndexOfLastUpdated);
            final boolean _tmpHas_live_map;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfHasLiveMap);
            _tmpHas_live_map = _tmp_4 != 0;
            final boolean _tmpHas_journey_history;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfHasJourneyHistory);
            _tmpHas_journey_history = _tmp_5 != 0;
            final boolean _tmpHas_driver_performance;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfHasDriverPerformance);
            _tmpHas_driver_performance = _tmp_6 != 0;
            final boolean _tmpHas_group_manage;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHasGroupManage);
            _tmpHas_group_manage = _tmp_7 != 0;
            final boolean _tmpIs_atom_only_customer;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIsAtomOnlyCustomer);
            _tmpIs_atom_only_customer = _tmp_8 != 0;
            // The arguments are passed positionally, so their order must match the Customer
            // constructor's parameter order.
            _item = new Customer(_tmpCustomer_id,_tmpCustomer_name,_tmpKinesis_cust_service_tel_no,_tmpTelematics_fleet_type,_tmpCustomer_services_tel_no,_tmpEroute_app_url,_tmpGraphql_token,_tmpMulti_brand_customer,_tmpShow_velos_feature,_tmpKinesis_core_customer,_tmpCountry_code,_tmpShow_telematics_mpg_feature,_tmpFeatures,_tmpLast_updated,_tmpHas_live_map,_tmpHas_journey_history,_tmpHas_driver_performance,_tmpHas_group_manage,_tmpIs_atom_only_customer);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally releases the cursor even when mapping a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query is reused for every emission, so it is returned only when the callable itself
        // is finalized, not after each call.
        _statement.release();
      }
    });
  }

  @Override
  public Customer findCustomerByID(final String id) {
    final String _sql = "select * from customer where customer_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL, which the equality test never matches, so the method returns
    // null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // As in getAllCustomers, columns are resolved by name. A missing column throws before the
      // row is read.
      final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_id");
      final int _cursorIndexOfCustomerName = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_name");
      final int _cursorIndexOfKinesisCustServiceTelNo = CursorUtil.getColumnIndexOrThrow(_cursor, "kinesis_cust_service_tel_no");
      final int _cursorIndexOfTelematicsFleetType = CursorUtil.getColumnIndexOrThrow(_cursor, "telematics_fleet_type");
      final int _cursorIndexOfCustomerServicesTelNo = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_services_tel_no");
      final int _cursorIndexOfErouteAppUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "eroute_app_url");
      final int _cursorIndexOfGraphqlToken = CursorUtil.getColumnIndexOrThrow(_cursor, "graphql_token");
      final int _cursorIndexOfMultiBrandCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_brand_customer");
      final int _cursorIndexOfShowVelosFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "show_velos_feature");
      final int _cursorIndexOfKinesisCoreCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "kinesis_core_customer");
      final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
      final int _cursorIndexOfShowTelematicsMpgFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "show_telematics_mpg_feature");
      final int _cursorIndexOfFeatures = CursorUtil.getColumnIndexOrThrow(_cursor, "features");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfHasLiveMap = CursorUtil.getColumnIndexOrThrow(_cursor, "has_live_map");
      final int _cursorIndexOfHasJourneyHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "has_journey_history");
      final int _cursorIndexOfHasDriverPerformance = CursorUtil.getColumnIndexOrThrow(_cursor, "has_driver_performance");
      final int _cursorIndexOfHasGroupManage = CursorUtil.getColumnIndexOrThrow(_cursor, "has_group_manage");
      final int _cursorIndexOfIsAtomOnlyCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "is_atom_only_customer");
      final Customer _result;
      // Only the first row is mapped and any further rows are ignored. An empty result leaves the
      // result null instead of throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpCustomer_id;
        _tmpCustomer_id = _cursor.getString(_cursorIndexOfCustomerId);
        final String _tmpCustomer_name;
        _tmpCustomer_name = _cursor.getString(_cursorIndexOfCustomerName);
        final String _tmpKinesis_cust_service_tel_no;
        _tmpKinesis_cust_service_tel_no = _cursor.getString(_cursorIndexOfKinesisCustServiceTelNo);
        final int _tmpTelematics_fleet_type;
        _tmpTelematics_fleet_type = _cursor.getInt(_cursorIndexOfTelematicsFleetType);
        final String _tmpCustomer_services_tel_no;
        _tmpCustomer_services_tel_no = _cursor.getString(_cursorIndexOfCustomerServicesTelNo);
        final String _tmpEroute_app_url;
        _tmpEroute_app_url = _cursor.getString(_cursorIndexOfErouteAppUrl);
        final String _tmpGraphql_token;
        _tmpGraphql_token = _cursor.getString(_cursorIndexOfGraphqlToken);
        final boolean _tmpMulti_brand_customer;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMultiBrandCustomer);
        // Stored flags are turned back into booleans here: nonzero gives true and zero gives
        // false.
        _tmpMulti_brand_customer = _tmp != 0;
        final boolean _tmpShow_velos_feature;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfShowVelosFeature);
        _tmpShow_velos_feature = _tmp_1 != 0;
        final boolean _tmpKinesis_core_customer;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfKinesisCoreCustomer);
        _tmpKinesis_core_customer = _tmp_2 != 0;
        final String _tmpCountry_code;
        _tmpCountry_code = _cursor.getString(_cursorIndexOfCountryCode);
        final boolean _tmpShow_telematics_mpg_feature;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfShowTelematicsMpgFeature);
        _tmpShow_telematics_mpg_feature = _tmp_3 != 0;
        final String _tmpFeatures;
        _tmpFeatures = _cursor.getString(_cursorIndexOfFeatures);
        final long _tmpLast_updated;
        _tmpLast_updated = _cursor.getLong(_cursorIndexOfLastUpdated);
        final boolean _tmpHas_live_map;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfHasLiveMap);
        _tmpHas_live_map = _tmp_4 != 0;
        final boolean _tmpHas_journey_history;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfHasJourneyHistory);
        _tmpHas_journey_history = _tmp_5 != 0;
        final boolean _tmpHas_driver_performance;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfHasDriverPerformance);
        _tmpHas_driver_performance = _tmp_6 != 0;
        final boolean _tmpHas_group_manage;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfHasGroupManage);
        _tmpHas_group_manage = _tmp_7 != 0;
        final boolean _tmpIs_atom_only_customer;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsAtomOnlyCustomer);
        _tmpIs_atom_only_customer = _tmp_8 != 0;
        _result = new Customer(_tmpCustomer_id,_tmpCustomer_name,_tmpKinesis_cust_service_tel_no,_tmpTelematics_fleet_type,_tmpCustomer_services_tel_no,_tmpEroute_app_url,_tmpGraphql_token,_tmpMulti_brand_customer,_tmpShow_velos_feature,_tmpKinesis_core_customer,_tmpCountry_code,_tmpShow_telematics_mpg_feature,_tmpFeatures,_tmpLast_updated,_tmpHas_live_map,_tmpHas_journey_history,_tmpHas_driver_performance,_tmpHas_group_manage,_tmpIs_atom_only_customer);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released on every exit path, including when mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
