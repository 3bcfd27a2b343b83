// Replacement (stand-in) for the Firebase Realtime Database client, com.google.firebase.database.DataSnapshot.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * The node's value as plain Java objects: List, Map, String, Long (whole numbers), Double,
     * Boolean, or null for a missing node.
     */
    public Object getValue() {
        return value;
    }
}
