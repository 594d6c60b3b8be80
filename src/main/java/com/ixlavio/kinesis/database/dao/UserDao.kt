/*
 * Declares Room access to User rows: insert or replace one user, list users with the most recently
 * accessed first, and delete all users.
 */
package com.ixlavio.kinesis.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixlavio.kinesis.database.entities.User

@Dao
interface UserDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUser(user: User)

    @Query("SELECT * FROM User ORDER BY last_accessed DESC")
    fun getCurrentUserList(): List<User>

    @Query("DELETE FROM User")
    fun clearUsers()
}
