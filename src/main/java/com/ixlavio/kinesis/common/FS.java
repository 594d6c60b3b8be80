package com.ixlavio.kinesis.common;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Session-recording wrapper (FullStory-style). Events are recorded locally and logged; views are
 * tagged with their privacy class ("fs-unmask", "fs-mask", "fs-exclude").
 */
public final class FS {

    public static final class Event {
        public final String name;
        public final Map<String, Object> properties;
        public final long time;

        Event(String name, Map<String, Object> properties) {
            this.name = name;
            this.properties = properties;
            this.time = System.currentTimeMillis();
        }
    }

    private static final int MAX_EVENTS = 500;
    private static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private static final Map<View, Set<String>> classes = Collections.synchronizedMap(new WeakHashMap<View, Set<String>>());

    private FS() {
    }

    public static void event(Context context, String name, Map<String, ?> properties) {
        Map<String, Object> copy = new HashMap<>();
        if (properties != null) {
            copy.putAll(properties);
        }
        synchronized (events) {
            events.add(new Event(name, copy));
            while (events.size() > MAX_EVENTS) {
                events.remove(0);
            }
        }
        LoggingService.getSharedService().Log("FS event " + name + " " + copy);
    }

    public static void addClass(View view, String className) {
        if (view == null) {
            return;
        }
        synchronized (classes) {
            Set<String> set = classes.get(view);
            if (set == null) {
                set = new HashSet<>();
                classes.put(view, set);
            }
            set.add(className);
        }
    }

    public static Set<String> getClasses(View view) {
        Set<String> set = classes.get(view);
        return set == null ? new HashSet<String>() : new HashSet<>(set);
    }

    public static List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
