package com.ixlavio.kinesis.models.usermodels

import com.ixlavio.kinesis.database.entities.Customer
import com.ixlavio.kinesis.database.entities.User
import com.ixlavio.kinesis.views.activities.KinesisActivity
import java.util.concurrent.Callable

/**
 * Background writes of the login answer: the user, the customers, and the stale user cleared when
 * a login fails.
 */
class UserUpdateCallable(private val user: User) : Callable<Boolean> {
    /**
     * A null database skips the write, yet true is still returned, so the result never shows
     * whether anything was stored.
     */
    override fun call(): Boolean {
        KinesisActivity.database?.userDao()?.insertUser(user)
        return true
    }
}

class CustomerWriteCallable(private val customers: ArrayList<Customer>) : Callable<Boolean> {
    override fun call(): Boolean {
        KinesisActivity.database?.customerDao()?.insertCustomers(customers)
        return true
    }
}

class NoSuccessCallable : Callable<Boolean> {
    override fun call(): Boolean {
        KinesisActivity.database?.userDao()?.clearUsers()
        return true
    }
}
