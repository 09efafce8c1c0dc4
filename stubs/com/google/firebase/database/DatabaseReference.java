/* Stand-in for Firebase's DatabaseReference (see FirebaseDatabase): one path of the in-process tree. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Firebase, which posts listener calls to the main thread, this stub calls a path's
 * listeners at once.
 */
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;
    private final List<ValueEventListener> listeners = new ArrayList<>();

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listeners.add(listener);
        listener.onDataChange(new DataSnapshot(database.values.get(path)));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    public void setValue(Object value) {
        database.values.put(path, value);
        for (ValueEventListener listener : new ArrayList<>(listeners)) listener.onDataChange(new DataSnapshot(value));
    }
}
