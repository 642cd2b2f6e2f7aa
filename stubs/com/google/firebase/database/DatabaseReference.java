/*
 * Stand-in for the Firebase Realtime Database client: a path into FirebaseDatabase's in-memory tree.
 */
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Unlike the real client, which throws on keys holding '.', '#', '$', '[' or ']', this stub
     * accepts any segment and only drops empty ones.
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.add(segment);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /**
     * Keys here come from a counter, not from the time and random characters as in the real
     * client.
     */
    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The whole tree is in memory, so there is nothing to keep synced. */
    public void keepSynced(boolean keepSynced) {
    }

    /**
     * The real setValue returns a Task and writes later; this one returns nothing and has written
     * before it returns.
     */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        Object node = toTree(value);
        synchronized (database) {
            Map<String, Object> parent = database.root;
            for (String segment : path.subList(0, path.size() - 1)) {
                Object next = parent.get(segment);
                if (!(next instanceof Map)) {
                    if (node == null) {
                        return;
                    }
                    next = new TreeMap<String, Object>();
                    parent.put(segment, next);
                }
                parent = (Map<String, Object>) next;
            }
            if (node == null) {
                parent.remove(getKey());
            } else {
                parent.put(getKey(), node);
            }
        }
    }

    public void removeValue() {
        setValue(null);
    }

    /** Calls the listener at once with a copy of what is at this path. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object node;
        synchronized (database) {
            node = database.root;
            for (String segment : path) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
            }
            node = toTree(node);
        }
        // The real client calls back later on the main thread; here the callback runs before this
        // returns.
        listener.onDataChange(new DataSnapshot(this, node));
    }

    /**
     * Turns a value into tree form, copying maps: a List becomes a map by index, any other object
     * a map of its public getters that are not marked @Exclude. An empty map stands for nothing.
     */
    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Number) {
            return value;
        }
        Map<String, Object> node = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(node, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putChild(node, String.valueOf(i), list.get(i));
            }
        } else {
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix == 0 || name.length() == prefix || method.getParameterCount() > 0
                        || Modifier.isStatic(method.getModifiers()) || name.equals("getClass")
                        || method.isAnnotationPresent(Exclude.class)) {
                    continue;
                }
                try {
                    putChild(node, Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1),
                            method.invoke(value));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("Cannot read " + name, e);
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(Map<String, Object> node, String key, Object value) {
        Object child = toTree(value);
        if (child != null) {
            node.put(key, child);
        }
    }
}
