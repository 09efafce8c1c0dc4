/*
 * Stand-in for Firebase's realtime database client (com.google.firebase:firebase-database is not served): one
 * in-process tree of values by path; a listener hears the value at its path when it is added and at each change.
 */
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    final Map<String, Object> values = new HashMap<>();
    final Map<String, DatabaseReference> references = new HashMap<>();

    /**
     * Needs no FirebaseApp, unlike Firebase, which throws without an initialized one.
     */
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public synchronized DatabaseReference getReference(String path) {
        DatabaseReference reference = references.get(path);
        if (reference == null) {
            reference = new DatabaseReference(this, path);
            references.put(path, reference);
        }
        return reference;
    }
}
