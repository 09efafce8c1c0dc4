/* Stand-in for Firebase's DataSnapshot (see FirebaseDatabase): the value at a path. */
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * Only casts; Firebase converts the stored value into the type.
     */
    public <T> T getValue(Class<T> type) {
        return type.cast(value);
    }
}
