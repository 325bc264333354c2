// Stand-in for Firebase Realtime Database's DatabaseReference (firebase-database is not served
// here), written for this project: a location in the local tree, to read from and write to.
// Values are checked and converted when the call is made (a bad one throws DatabaseException);
// listeners see the change on the main thread, and the returned Task or CompletionListener
// reports when the write is done (saved to the file when persistence is on).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(Repo repo, List<String> path) {
        super(repo, path, null, 0);
    }

    /** The location at a relative path ("a/b" is allowed) below this one. */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(repo, Repo.parsePath(path, pathString));
    }

    /** A new child location with a unique key that sorts after the keys pushed before it. */
    public DatabaseReference push() {
        return child(repo.pushKey());
    }

    /** The last part of the path; null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        return write(Collections.singletonList(path), Collections.singletonList(ValueMapper.toNode(value)));
    }

    public void setValue(Object value, CompletionListener listener) {
        Object node = ValueMapper.toNode(value);
        repo.write(Collections.singletonList(path), Collections.singletonList(node),
                error -> repo.post(() -> listener.onComplete(error, this)));
    }

    /** Sets each key (which may be a path) below this location; other children stay as they are. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        List<List<String>> paths = new ArrayList<>();
        List<Object> nodes = new ArrayList<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            List<String> target = Repo.parsePath(path, e.getKey());
            if (target.size() == path.size()) {
                throw new DatabaseException("updateChildren needs a child path, got \"" + e.getKey() + "\"");
            }
            paths.add(target);
            nodes.add(ValueMapper.toNode(e.getValue()));
        }
        return write(paths, nodes);
    }

    public Task<Void> removeValue() {
        return write(Collections.singletonList(path), Collections.singletonList(null));
    }

    /** Keeps a priority (a number or string) for this location until its value is next set. */
    public Task<Void> setPriority(Object priority) {
        Object node = ValueMapper.toNode(priority);
        if (node instanceof Map || node instanceof Boolean) {
            throw new DatabaseException("A priority must be a number or a string");
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        repo.setPriority(path, node, error -> source.setResult(null));
        return source.getTask();
    }

    private Task<Void> write(List<List<String>> paths, List<Object> nodes) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        repo.write(paths, nodes, error -> {
            if (error == null) {
                source.setResult(null);
            } else {
                source.setException(error.toException());
            }
        });
        return source.getTask();
    }
}
