// Stand-in for Firebase Realtime Database's com.google.firebase.database.ValueEventListener (firebase-database
// is not served here): told a node's value by the stand-in database.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
