// Stand-in for the Firebase Realtime Database client (not served, and its server can't be reached):
// an in-process database of one JSON tree, seeded from the file that the system property
// firebase.db names. Listeners hear the current data when added and again after each change, on the
// main thread, as the real client calls them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String file = System.getProperty("firebase.db");
            try {
                if (file != null) instance.root = tree(new JSONObject(new String(Files.readAllBytes(Paths.get(file)), "UTF-8")));
            } catch (Exception e) {
                throw new DatabaseException("Can't read " + file + ": " + e);
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** Maps and JSON objects become sorted maps, so children come in key order; nulls are dropped. */
    static Object tree(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            Map<String, Object> map = new TreeMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) { String key = keys.next(); map.put(key, json.get(key)); }
            value = map;
        }
        // A JSON array or a List stays a single leaf here with no children; the real database
        // stores each element as a child keyed by its index.
        if (!(value instanceof Map)) return value == JSONObject.NULL ? null : value;
        // Keys sort as plain strings here, so "10" comes before "2"; the real database orders keys
        // that parse as 32-bit integers first, numerically.
        TreeMap<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = tree(entry.getValue());
            if (child != null) map.put(String.valueOf(entry.getKey()), child);
        }
        return map.isEmpty() ? null : map;
    }

    synchronized Object get(String path) {
        Object node = root;
        for (String key : keys(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    synchronized void set(String path, Object value) throws Exception {
        root = put(root, keys(path), 0, tree(value));
        for (Registration registration : registrations) post(registration);
    }

    /** Copies each map on the path, so that snapshots already handed out keep their data. */
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) return value;
        TreeMap<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) map.remove(keys[i]); else map.put(keys[i], child);
        return map.isEmpty() ? null : map;
    }

    static String[] keys(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    synchronized void add(DatabaseReference ref, Object listener, boolean children) {
        Registration registration = new Registration(ref, listener, children);
        registrations.add(registration);
        post(registration);
    }

    synchronized void remove(Object listener, boolean children) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.children == children) it.remove();
        }
    }

    private void post(final Registration registration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean registered;
                synchronized (FirebaseDatabase.this) { registered = registrations.contains(registration); }
                if (registered) registration.deliver(get(registration.ref.path));
            }
        });
    }

    private static class Registration {
        final DatabaseReference ref;
        final Object listener;
        final boolean children;
        boolean heard;
        Object last;

        Registration(DatabaseReference ref, Object listener, boolean children) {
            this.ref = ref;
            this.listener = listener;
            this.children = children;
        }

        /** A value listener hears each new value; a child listener hears what changed since the last. */
        void deliver(Object now) {
            if (heard && Objects.equals(last, now)) return;
            if (!children) ((ValueEventListener) listener).onDataChange(new DataSnapshot(ref, now));
            else {
                ChildEventListener childListener = (ChildEventListener) listener;
                Map<?, ?> before = last instanceof Map ? (Map<?, ?>) last : new TreeMap<>();
                Map<?, ?> after = now instanceof Map ? (Map<?, ?>) now : new TreeMap<>();
                for (Map.Entry<?, ?> entry : before.entrySet())
                    if (!after.containsKey(entry.getKey())) childListener.onChildRemoved(new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue()));
                String previous = null;
                for (Map.Entry<?, ?> entry : after.entrySet()) {
                    DataSnapshot child = new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue());
                    if (!before.containsKey(entry.getKey())) childListener.onChildAdded(child, previous);
                    else if (!entry.getValue().equals(before.get(entry.getKey()))) childListener.onChildChanged(child, previous);
                    previous = child.getKey();
                }
            }
            heard = true;
            last = now;
        }
    }
}
