// Stand-in for Firebase Realtime Database's FirebaseDatabase (firebase-database is not served
// here), written for this project: one local database per process, its tree kept in memory and,
// with persistence on, in files/firebase_database.json of the app (found through FirebaseApp).
package com.google.firebase.database;

import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.Collections;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private boolean persistenceEnabled;
    private Repo repo;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** Must come before the first getReference; afterwards it throws DatabaseException. */
    public synchronized void setPersistenceEnabled(boolean isEnabled) {
        if (repo != null) {
            throw new DatabaseException("setPersistenceEnabled() must be called before any other use "
                    + "of the FirebaseDatabase instance");
        }
        persistenceEnabled = isEnabled;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(repo(), Repo.parsePath(Collections.emptyList(), path));
    }

    private synchronized Repo repo() {
        if (repo == null) {
            repo = new Repo(persistenceEnabled ? storeFile() : null);
        }
        return repo;
    }

    private static File storeFile() {
        try {
            Context context = FirebaseApp.getInstance().getApplicationContext();
            return new File(context.getFilesDir(), "firebase_database.json");
        } catch (IllegalStateException e) {
            Log.w("FirebaseDatabase", "No FirebaseApp, so the data is kept in memory only", e);
            return null;
        }
    }
}
