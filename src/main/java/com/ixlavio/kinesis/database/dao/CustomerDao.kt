/*
 * Room DAO for the customer table. Writes replace any row with the same key, and allCustomers
 * streams the whole table.
 */
package com.ixlavio.kinesis.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ixlavio.kinesis.database.entities.Customer
import io.reactivex.Flowable

@Dao
interface CustomerDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCustomer(customer: Customer)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCustomers(customers: ArrayList<Customer>)

    @Delete
    fun deleteCustomer(customer: Customer)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateCustomer(customer: Customer)

    @Query("DELETE FROM customer")
    fun clearCustomers()

    /**
     * The Flowable emits the full list again after each change to the customer table.
     */
    @get:Query("select * from customer")
    val allCustomers: Flowable<List<Customer>>

    /**
     * Returns null when no customer has this id.
     */
    @Query("select * from customer where customer_id = :customerID")
    fun findCustomerByID(customerID: String): Customer?
}
