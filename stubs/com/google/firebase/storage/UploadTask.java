// Stand-in for Cloud Storage for Firebase's UploadTask (firebase-storage is not served here),
// written for this project: copies a file or content Uri into the local bucket, writing a
// temporary file first so a failed copy leaves the old object in place.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    /** The state of a finished upload. */
    public class TaskSnapshot {
        private final long totalByteCount;
        private final Uri uploadSessionUri;

        TaskSnapshot(long totalByteCount, Uri uploadSessionUri) {
            this.totalByteCount = totalByteCount;
            this.uploadSessionUri = uploadSessionUri;
        }

        /** Where the upload was written: the file:// Uri of the stored object. */
        public Uri getUploadSessionUri() {
            return uploadSessionUri;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }

        public UploadTask getTask() {
            return UploadTask.this;
        }
    }

    UploadTask() {
    }

    /** Runs on the storage worker thread. */
    void run(FirebaseStorage storage, StorageReference target, Uri source) {
        try {
            if (target.path().isEmpty()) {
                throw new IllegalArgumentException("Cannot upload to the root of the bucket");
            }
            File file = target.file();
            File folder = file.getParentFile();
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Could not create " + folder);
            }
            File temp = new File(folder, file.getName() + ".upload");
            long total = 0;
            try (InputStream in = storage.context().getContentResolver().openInputStream(source);
                 OutputStream out = new FileOutputStream(temp)) {
                if (in == null) {
                    throw new FileNotFoundException("Cannot open " + source);
                }
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    total += n;
                }
            }
            if (!temp.renameTo(file)) {
                temp.delete();
                throw new IOException("Could not write " + file);
            }
            succeed(new TaskSnapshot(total, Uri.fromFile(file)));
        } catch (IOException | RuntimeException e) {
            fail(e);
        }
    }
}
