// Stand-in for Cloud Storage for Firebase's StorageReference (firebase-storage is not served
// here), written for this project: the path of one object in the local bucket.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** The object at a relative path ("a/b.pdf" is allowed) below this one. */
    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (part.equals(".") || part.equals("..")) {
                throw new IllegalArgumentException("Invalid storage path: " + pathString);
            }
            joined.append(joined.length() == 0 ? "" : "/").append(part);
        }
        return new StorageReference(storage, joined.toString());
    }

    /** Copies the file or content Uri to this object, replacing what was there. */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        storage.worker.execute(() -> task.run(storage, this, uri));
        return task;
    }

    /** A file:// Uri of the stored object; fails with FileNotFoundException when there is none. */
    public Task<Uri> getDownloadUrl() {
        try {
            File file = file();
            if (!path.isEmpty() && file.isFile()) {
                return Tasks.forResult(Uri.fromFile(file));
            }
        } catch (IllegalStateException e) {
            return Tasks.forException(e);
        }
        return Tasks.forException(new FileNotFoundException("No object at " + path));
    }

    String path() {
        return path;
    }

    File file() {
        return new File(storage.bucket(), path);
    }
}
