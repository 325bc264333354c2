// Stand-in for Firebase Realtime Database's ChildEventListener (firebase-database is not served
// here), written for this project: hears the children of a location or query one by one.
package com.google.firebase.database;

public interface ChildEventListener {
    /** A child entered the view; previousChildName is the key before it, null when it is first. */
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    /** The child's place in the query's order changed. */
    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    /** Called if the listener is ended by the database. The local database never does this. */
    void onCancelled(DatabaseError error);
}
