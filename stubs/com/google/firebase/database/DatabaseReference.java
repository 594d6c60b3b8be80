// Stand-in for Firebase Realtime Database's com.google.firebase.database.DatabaseReference (firebase-database is
// not served here): a path in the stand-in FirebaseDatabase's in-memory tree.
package com.google.firebase.database;

import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** The path below this one; slashes at either end of pathString do not count. */
    public DatabaseReference child(String pathString) {
        // No key check here. Firebase throws on '.', '#', '$', '[' or ']' in a path.
        return new DatabaseReference(database, path + "/" + pathString);
    }

    /** Replaces the node with the value (a map of children or a plain value; null deletes it). */
    public void setValue(Object value) {
        database.write(path, value);
    }

    /** Writes each value at its path below this node; the node's other children stay. */
    public void updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> child : update.entrySet()) database.write(path + "/" + child.getKey(), child.getValue());
    }

    /** The listener is told the node's value once, on the main thread. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.readOnce(path, listener);
    }
}
