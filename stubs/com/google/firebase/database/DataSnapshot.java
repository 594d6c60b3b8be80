// Stand-in for Firebase Realtime Database's com.google.firebase.database.DataSnapshot (firebase-database is not
// served here): a copy of a node of the stand-in database's tree when it was read.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /** A Map of the children for a node with children, else the value written there; null if absent. */
    public Object getValue() {
        return value;
    }
}
