// Replacement (stand-in) for the Firebase Realtime Database client, com.google.firebase.database.FirebaseDatabase.
// It reads the whole database from a JSON file instead of a server: the system property
// "firebase.database.file" names it (default "stubs/database.json", relative to the working directory).
package com.google.firebase.database;

public class FirebaseDatabase {
    static final String FILE_PROPERTY = "firebase.database.file";
    static final String DEFAULT_FILE = "stubs/database.json";

    private volatile boolean offline;

    /** Each call gives its own connection, so goOffline() on one takes only that one offline. */
    public static FirebaseDatabase getInstance() {
        // Firebase instead returns one shared instance for the default app, so its goOffline()
        // affects every caller.
        return new FirebaseDatabase();
    }

    /** The root node. */
    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    /** Goes offline: values not yet delivered to listeners are no longer delivered. */
    public void goOffline() {
        offline = true;
    }

    boolean isOffline() {
        return offline;
    }
}
