// Stand-in for Firebase Realtime Database's com.google.firebase.database.DatabaseError (firebase-database is not
// served here): why a read was cancelled. The in-memory stand-in has no rules or network, so it does not cancel.
package com.google.firebase.database;

public class DatabaseError {
    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
