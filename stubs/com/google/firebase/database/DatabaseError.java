// Stand-in for Firebase Realtime Database's com.google.firebase.database.DatabaseError (firebase-database is not
// served here): why a read was cancelled. The in-memory stand-in has no rules or network, so it never cancels
// and never makes one.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
