// Stand-in for Firebase Realtime Database's com.google.firebase.database.DatabaseException (firebase-database is
// not served here): thrown by the stand-in for a bad path or a value it cannot store.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
