// Replacement (stand-in) for the Firebase Realtime Database client, com.google.firebase.database.DatabaseError.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;
    private final Throwable cause;

    DatabaseError(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    /** The error that an exception stands for. */
    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError(e.toString(), e);
    }

    /** This error as an exception. */
    public DatabaseException toException() {
        return new DatabaseException(message, cause);
    }
}
