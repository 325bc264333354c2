// Stand-in for Firebase Realtime Database's DatabaseException (firebase-database is not served
// here), written for this project: thrown for invalid paths, values that cannot be stored or read
// back, and misuse of the database; also what DatabaseError.toException() gives.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }

    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
