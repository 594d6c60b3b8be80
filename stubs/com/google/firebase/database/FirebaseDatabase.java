// Stand-in for Firebase Realtime Database's com.google.firebase.database.FirebaseDatabase (firebase-database is
// not served here, and the real one needs Google's servers). The database is an in-memory tree for the process:
// references read and write it, and value listeners are told of changes on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new LinkedHashMap<>();
    private final List<Registration> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final class Registration {
        final String path;
        final ValueEventListener listener;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    // ---- the tree ----

    /** Path without leading/trailing/double slashes; "" is the root. */
    static String normalize(String path) {
        StringBuilder out = new StringBuilder();
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            if (part.contains(".") || part.contains("#") || part.contains("$") || part.contains("[") || part.contains("]")) {
                throw new DatabaseException("Invalid Firebase Database path: " + path
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
            if (out.length() > 0) out.append('/');
            out.append(part);
        }
        return out.toString();
    }

    synchronized Object read(String path) {
        Object node = root;
        if (path.isEmpty()) return root.isEmpty() ? null : copy(root);
        for (String part : path.split("/")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(part);
            if (node == null) return null;
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    void write(String path, Object value) {
        Object stored = toStored(value);
        synchronized (this) {
            if (path.isEmpty()) {
                root.clear();
                if (stored instanceof Map) root.putAll((Map<String, Object>) stored);
            } else {
                String[] parts = path.split("/");
                Map<String, Object> parent = root;
                for (int i = 0; i < parts.length - 1; i++) {
                    Object next = parent.get(parts[i]);
                    if (!(next instanceof Map)) {
                        next = new LinkedHashMap<String, Object>();
                        parent.put(parts[i], next);
                    }
                    parent = (Map<String, Object>) next;
                }
                String last = parts[parts.length - 1];
                if (stored == null) {
                    parent.remove(last);
                } else {
                    parent.put(last, stored);
                }
                prune(root);
            }
        }
        notifyChanged(path);
    }

    /** A node left with no children does not exist, as in the real database. */
    @SuppressWarnings("unchecked")
    private static boolean prune(Map<String, Object> node) {
        node.values().removeIf(child -> child instanceof Map && prune((Map<String, Object>) child));
        return node.isEmpty();
    }

    /** Values as the database keeps them: maps of children, strings, booleans, longs and doubles. */
    private static Object toStored(Object value) {
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = toStored(e.getValue());
                if (child != null) out.put(normalize(String.valueOf(e.getKey())), child);
            }
            return out.isEmpty() ? null : out;
        }
        if (value instanceof List) {
            Map<String, Object> out = new LinkedHashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = toStored(list.get(i));
                if (child != null) out.put(String.valueOf(i), child);
            }
            return out.isEmpty() ? null : out;
        }
        throw new DatabaseException("Failed to parse node with class " + value.getClass());
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> out = new java.util.HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) out.put((String) e.getKey(), copy(e.getValue()));
        return out;
    }

    // ---- listeners ----

    synchronized void addListener(String path, ValueEventListener listener) {
        listeners.add(new Registration(path, listener));
        post(path, listener);
    }

    void readOnce(String path, ValueEventListener listener) {
        post(path, listener);
    }

    private void notifyChanged(String changedPath) {
        List<Registration> affected = new ArrayList<>();
        synchronized (this) {
            for (Registration r : listeners) {
                if (related(r.path, changedPath)) affected.add(r);
            }
        }
        for (Registration r : affected) post(r.path, r.listener);
    }

    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    /** Listeners are told on the main thread, with the node's value at that time. */
    private void post(final String path, final ValueEventListener listener) {
        mainHandler.post(() -> listener.onDataChange(new DataSnapshot(key(path), read(path))));
    }

    static String key(String path) {
        if (path.isEmpty()) return null;
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }
}
