// Replacement (stand-in) for the Firebase Realtime Database client, com.google.firebase.database.DatabaseReference.
// A path into the JSON file that FirebaseDatabase reads; listeners get the node's value once, on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    /** The child node at the given path, relative to this one ("a" or "a/b"). */
    public DatabaseReference child(String child) {
        // There is no key check here, while the real client throws DatabaseException for a path
        // containing '.', '#', '$', '[' or ']'.
        String[] parts = child.split("/");
        String[] childPath = Arrays.copyOf(path, path.length + parts.length);
        System.arraycopy(parts, 0, childPath, path.length, parts.length);
        return new DatabaseReference(database, childPath);
    }

    /**
     * Adds a value listener: reads the database file now and posts the node's value (null when
     * the node is missing) to onDataChange on the main thread, or onCancelled when the file can't
     * be read or parsed.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        Runnable delivery;
        try {
            // The file is read and parsed on the calling thread, while the real client returns at
            // once and loads in the background.
            final Object value = readNode();
            delivery = new Runnable() {
                @Override
                public void run() {
                    listener.onDataChange(new DataSnapshot(value));
                }
            };
        } catch (final Exception e) {
            delivery = new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(new DatabaseError("Can't read the database: " + e, e));
                }
            };
        }
        final Runnable deliver = delivery;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!database.isOffline()) {
                    deliver.run();
                }
            }
        });
        return listener;
    }

    private Object readNode() throws Exception {
        String file = System.getProperty(FirebaseDatabase.FILE_PROPERTY, FirebaseDatabase.DEFAULT_FILE);
        Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
        Object node;
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8)) {
            node = gson.fromJson(reader, Object.class);
        }
        if (node == null) {
            throw new IllegalStateException("empty database file " + file);
        }
        for (String key : path) {
            if (node instanceof Map) {
                node = ((Map<?, ?>) node).get(key);
            } else if (node instanceof List && key.matches("\\d+") && Integer.parseInt(key) < ((List<?>) node).size()) {
                node = ((List<?>) node).get(Integer.parseInt(key));
            } else {
                return null;
            }
        }
        return node;
    }
}
