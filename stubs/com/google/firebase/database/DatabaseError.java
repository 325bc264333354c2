// Stand-in for Firebase Realtime Database's DatabaseError (firebase-database is not served here),
// written for this project: why a write failed. The local database reports one when a write
// could not be saved to its file.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;
    private final Throwable cause;

    DatabaseError(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message, cause);
    }
}
