// Stand-in for Firebase Realtime Database's com.google.firebase.database.DatabaseReference (firebase-database is
// not served here): a path in the stand-in FirebaseDatabase's in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        String sub = FirebaseDatabase.normalize(pathString);
        if (sub.isEmpty()) return this;
        return new DatabaseReference(database, path.isEmpty() ? sub : path + "/" + sub);
    }

    /** Replaces the node with the value (a map of children, string, number or boolean; null deletes it). */
    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.readOnce(path, listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    @Override
    public String toString() {
        return "/" + path;
    }
}
