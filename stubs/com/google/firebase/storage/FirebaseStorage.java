// Stand-in for Cloud Storage for Firebase's FirebaseStorage (firebase-storage is not served here),
// written for this project: a local bucket, the folder files/firebase_storage of the app (found
// through FirebaseApp); uploads are copied into it on a background thread.
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "FirebaseStorage-upload");
        t.setDaemon(true);
        return t;
    });

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** Throws IllegalStateException when there is no FirebaseApp to give the app's folders. */
    Context context() {
        return FirebaseApp.getInstance().getApplicationContext();
    }

    File bucket() {
        return new File(context().getFilesDir(), "firebase_storage");
    }
}
