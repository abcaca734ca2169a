/*
 * Stand-in for Firebase's DatabaseReference (see FirebaseDatabase): a path of the in-memory tree.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;
    private ValueEventListener listener;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /**
     * A child under a new key; keys sort in the order they were made.
     */
    public DatabaseReference push() {
        // Keys here are a dash and a twelve-digit counter kept per database, unlike Firebase's
        // twenty-character push IDs built from the time and random characters.
        return new DatabaseReference(database, path + "/" + String.format("-%012d", ++database.lastKey));
    }

    /**
     * Stores the model's fields at this path, tells the listeners of this path and of the paths
     * above it, then calls back.
     */
    public void setValue(Object model, CompletionListener onComplete) {
        Map<String, Object> fields = new LinkedHashMap<>();
        try {
            for (Field field : model.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.put(field.getName(), field.get(model));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String[] names = path.split("/");
        Map<String, Object> node = database.root;
        for (int i = 0; i < names.length - 1; i++) {
            node = node(node, names[i]);
        }
        node.put(names[names.length - 1], fields);
        // Only listeners at or above this path are told, all at once on this thread; Firebase also
        // tells listeners below it, and completes only after the server commits.
        for (DatabaseReference heard : new ArrayList<>(database.listened)) {
            if ((path + "/").startsWith(heard.path + "/")) {
                heard.listener.onDataChange(heard.snapshot());
            }
        }
        if (onComplete != null) {
            onComplete.onComplete(null, this);
        }
    }

    /**
     * Called at once with what the path holds, then at each change under it.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        DatabaseReference heard = new DatabaseReference(database, path);
        heard.listener = listener;
        database.listened.add(heard);
        listener.onDataChange(snapshot());
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        for (DatabaseReference heard : new ArrayList<>(database.listened)) {
            if (heard.listener == listener) {
                database.listened.remove(heard);
            }
        }
    }

    private DataSnapshot snapshot() {
        Object node = database.root;
        for (String name : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(name) : null;
        }
        return new DataSnapshot(node);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> node(Map<String, Object> parent, String name) {
        Object child = parent.get(name);
        if (!(child instanceof Map)) {
            child = new TreeMap<String, Object>();
            parent.put(name, child);
        }
        return (Map<String, Object>) child;
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
