// Stand-in for Firebase Realtime Database's ServerValue (firebase-database is not served here),
// written for this project: increment(n) is a value that a write adds to the number stored at
// its location (none counts as 0) when the write is applied, so no writer's increment is lost.
package com.google.firebase.database;

public class ServerValue {

    final long delta;

    private ServerValue(long delta) {
        this.delta = delta;
    }

    public static Object increment(long delta) {
        return new ServerValue(delta);
    }
}
