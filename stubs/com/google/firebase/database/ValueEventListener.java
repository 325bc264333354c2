// Stand-in for Firebase Realtime Database's ValueEventListener (firebase-database is not served
// here), written for this project: hears the whole value at a location or query.
package com.google.firebase.database;

public interface ValueEventListener {
    /** Called once with the current value when added, then on each change, on the main thread. */
    void onDataChange(DataSnapshot snapshot);

    /** Called if the listener is ended by the database. The local database never does this. */
    void onCancelled(DatabaseError error);
}
