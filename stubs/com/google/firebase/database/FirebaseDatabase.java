// Stand-in for Firebase Realtime Database's com.google.firebase.database.FirebaseDatabase (firebase-database is
// not served here, and the real one needs Google's servers). The database is an in-memory tree of maps for the
// process: references write it and read it once, telling their listener on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private final Map<String, Object> root = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** The names along a path, without the empty ones that leading, trailing or double slashes give. */
    private static List<String> names(String path) {
        List<String> out = new ArrayList<>();
        for (String name : path.split("/")) if (!name.isEmpty()) out.add(name);
        return out;
    }

    @SuppressWarnings("unchecked")
    synchronized void write(String path, Object value) {
        List<String> names = names(path);
        if (names.isEmpty()) {
            root.clear();
            if (value instanceof Map) root.putAll((Map<String, Object>) value);
            return;
        }
        Map<String, Object> parent = root;
        for (String name : names.subList(0, names.size() - 1)) {
            Object next = parent.get(name);
            if (!(next instanceof Map)) parent.put(name, next = new HashMap<String, Object>());
            parent = (Map<String, Object>) next;
        }
        String last = names.get(names.size() - 1);
        // Empty maps, and maps emptied by removing their last child, stay as nodes here, so
        // exists() is true. Firebase drops nodes with no children.
        if (value == null) parent.remove(last);
        else parent.put(last, value instanceof Map ? new HashMap<>((Map<String, Object>) value) : value);
    }

    private synchronized Object read(String path) {
        Object node = root;
        for (String name : names(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(name) : null;
        return node instanceof Map ? new HashMap<>((Map<?, ?>) node) : node;
    }

    void readOnce(String path, ValueEventListener listener) {
        mainHandler.post(() -> listener.onDataChange(new DataSnapshot(read(path))));
    }
}
