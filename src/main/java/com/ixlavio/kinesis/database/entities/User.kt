package com.ixlavio.kinesis.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * The logged-in user; last_accessed takes the creation time in epoch milliseconds.
 */
@Entity
data class User(
    @PrimaryKey val user_id: Int,
    val user_first_name: String,
    val user_last_name: String,
    val user_distance_unit: Int,
    val user_email: String,
    val token: String,
    val default_customer: String,
    val multi_customer: Boolean,
    val last_accessed: Long = Date().time
)
