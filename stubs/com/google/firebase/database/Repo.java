// Stand-in for Firebase Realtime Database (firebase-database is not served here), written for this
// project: the data of one FirebaseDatabase, kept in memory by this process, with its listeners
// and, when persistence is on, a JSON file in the app's files folder.
//
// The tree is immutable: a write builds new maps along the written path and swaps the root, so a
// snapshot is just a reference. Writes are applied at once on the calling thread. Listeners are
// served on the main thread by a pass that compares what each listener last saw with the current
// tree and reports the differences; a pass is posted after every write and every new listener.
// A write completes at once, or, with persistence on, when the file holding it is saved.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the one data tree of this process, which Query reads through nodeAt, window and view and
 * to which it adds listeners, while ValueMapper builds its nodes with KEY_ORDER and checkKey.
 * Unlike the library, which keeps its data in step with the Firebase servers and with other
 * clients, nothing here leaves the process. Data written on one device is never seen on another,
 * and the listeners hear only changes made by this process.
 */
final class Repo {
    private static final String TAG = "FirebaseDatabase";
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    /** Keys that are 32-bit integers come first, by value; then the rest, as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        int ia = indexKey(a);
        int ib = indexKey(b);
        if (ia >= 0 && ib >= 0) {
            return Integer.compare(ia, ib);
        }
        if (ia >= 0 || ib >= 0) {
            return ia >= 0 ? -1 : 1;
        }
        return a.compareTo(b);
    };

    /** Called when a write is durable; error is null on success. May run on any thread. */
    interface WriteDone {
        void done(DatabaseError error);
    }

    private final Object lock = new Object();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private final Map<String, Object> priorities = new HashMap<>();
    private volatile Object root;

    private final File file;
    private final ExecutorService saver;
    private List<WriteDone> unsaved = new ArrayList<>();
    private boolean saveQueued;

    private final SecureRandom random = new SecureRandom();
    private long lastPushTime;
    private final int[] lastPushRandom = new int[12];

    /** file: where the tree is kept between runs, or null to keep it in memory only. */
    Repo(File file) {
        this.file = file;
        this.saver = file == null ? null : Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "FirebaseDatabase-save");
            t.setDaemon(true);
            return t;
        });
        if (file != null && file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                byte[] bytes = readAll(in);
                JSONObject saved = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
                root = fromJson(saved.opt("root"));
            } catch (IOException | JSONException e) {
                Log.w(TAG, "Could not read " + file + ", starting empty", e);
            }
        }
    }

    // ---------------------------------------------------------------- paths and keys

    static List<String> parsePath(List<String> base, String path) {
        List<String> result = new ArrayList<>(base);
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                checkKey(part);
                result.add(part);
            }
        }
        return Collections.unmodifiableList(result);
    }

    static void checkKey(String key) {
        if (key.isEmpty()) {
            throw new DatabaseException("Keys must not be empty");
        }
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c == '/' || c < 32 || c == 127) {
                throw new DatabaseException("Invalid key \"" + key + "\": keys may not contain . # $ [ ] / "
                        + "or control characters");
            }
        }
    }

    /** The key as a non-negative 32-bit integer in its plain form, or -1. */
    static int indexKey(String key) {
        int n = key.length();
        if (n == 0 || n > 10 || (n > 1 && key.charAt(0) == '0')) {
            return -1;
        }
        long v = 0;
        for (int i = 0; i < n; i++) {
            char c = key.charAt(i);
            if (c < '0' || c > '9') {
                return -1;
            }
            v = v * 10 + (c - '0');
        }
        return v <= Integer.MAX_VALUE ? (int) v : -1;
    }

    /** A new key: 8 characters of time then 12 random ones, later keys sorting after earlier ones. */
    String pushKey() {
        synchronized (random) {
            long now = System.currentTimeMillis();
            if (now == lastPushTime) {
                // Same millisecond: count the random part up so the order still holds.
                int i = 11;
                while (i >= 0 && lastPushRandom[i] == 63) {
                    lastPushRandom[i--] = 0;
                }
                if (i >= 0) {
                    lastPushRandom[i]++;
                }
            } else {
                lastPushTime = now;
                for (int i = 0; i < 12; i++) {
                    lastPushRandom[i] = random.nextInt(64);
                }
            }
            char[] key = new char[20];
            long t = now;
            for (int i = 7; i >= 0; i--) {
                key[i] = PUSH_CHARS.charAt((int) (t % 64));
                t /= 64;
            }
            for (int i = 0; i < 12; i++) {
                key[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
            }
            return new String(key);
        }
    }

    // ---------------------------------------------------------------- writing

    /** Sets each path to its node (null removes it) as one change. */
    void write(List<List<String>> paths, List<Object> nodes, WriteDone done) {
        boolean completeNow;
        synchronized (lock) {
            Object r = root;
            for (int i = 0; i < paths.size(); i++) {
                Object node = nodes.get(i);
                // An increment is added here, to the value this process holds, while the lock is
                // held; the service adds it on the server instead. Here only the increments
                // written by this process are summed.
                if (node instanceof ServerValue) {
                    Object stored = nodeAt(r, paths.get(i));
                    long delta = ((ServerValue) node).delta;
                    node = stored instanceof Double ? (Object) ((Double) stored + delta)
                            : (stored instanceof Long ? (Long) stored : 0L) + delta;
                }
                r = setAt(r, paths.get(i), 0, node);
                clearPriorities(paths.get(i));
            }
            root = r;
            completeNow = file == null;
            // With persistence on, completion is reported here after the file is saved, not when
            // the server acknowledges the write as in the library. The only error a write can then
            // get is a failed save.
            if (!completeNow) {
                unsaved.add(done);
                if (!saveQueued) {
                    saveQueued = true;
                    saver.execute(this::save);
                }
            }
        }
        schedulePass();
        if (completeNow) {
            done.done(null);
        }
    }

    /** Records a priority for an existing location. Nothing in this project reads priorities. */
    void setPriority(List<String> path, Object priority, WriteDone done) {
        // A priority is kept only in memory here. save writes just the tree, so priorities are
        // gone after a restart, and done fires at once even with persistence on. The library
        // stores priorities with the data and can order children by them.
        synchronized (lock) {
            String key = String.join("/", path);
            if (priority == null || nodeAt(root, path) == null) {
                priorities.remove(key);
            } else {
                priorities.put(key, priority);
            }
        }
        done.done(null);
    }

    private void clearPriorities(List<String> path) {
        String key = String.join("/", path);
        priorities.keySet().removeIf(k -> key.isEmpty() || k.equals(key) || k.startsWith(key + "/"));
    }

    private static Object setAt(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        String key = path.get(depth);
        Object child = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        Object newChild = setAt(child, path, depth + 1, value);
        if (newChild == child) {
            return node;
        }
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> old = (Map<String, Object>) node;
            copy.putAll(old);
        }
        if (newChild == null) {
            copy.remove(key);
        } else {
            copy.put(key, newChild);
        }
        return copy.isEmpty() ? null : copy;
    }

    static Object nodeAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    // ---------------------------------------------------------------- the file

    private void save() {
        Object snapshot;
        List<WriteDone> done;
        synchronized (lock) {
            saveQueued = false;
            snapshot = root;
            done = unsaved;
            unsaved = new ArrayList<>();
        }
        DatabaseError error = null;
        File temp = new File(file.getPath() + ".tmp");
        try {
            JSONObject saved = new JSONObject();
            saved.put("root", toJson(snapshot));
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(temp)) {
                out.write(saved.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (!temp.renameTo(file)) {
                throw new IOException("Could not replace " + file);
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Could not save " + file, e);
            error = new DatabaseError("The write could not be saved: " + e.getMessage(), e);
        }
        for (WriteDone d : done) {
            d.done(error);
        }
    }

    private static Object toJson(Object node) throws JSONException {
        if (!(node instanceof Map)) {
            return node;
        }
        JSONObject object = new JSONObject();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            object.put((String) e.getKey(), toJson(e.getValue()));
        }
        return object;
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof Number) {
            return ValueMapper.number((Number) json);
        }
        if (json instanceof String || json instanceof Boolean) {
            return json;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object child = fromJson(object.get(key));
                if (child != null) {
                    map.put(key, child);
                }
            }
        } else if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                Object child = fromJson(array.get(i));
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- listeners

    private static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        volatile boolean active = true;
        boolean served;
        Object lastValue;
        LinkedHashMap<String, Object> lastChildren = new LinkedHashMap<>();

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }
    }

    void addListener(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
        registrations.add(new Registration(query, valueListener, childListener));
        schedulePass();
    }

    void removeListener(Query query, Object listener) {
        for (Registration r : registrations) {
            if ((r.valueListener == listener || r.childListener == listener) && r.query.sameQuery(query)) {
                r.active = false;
                registrations.remove(r);
            }
        }
    }

    void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** One pass per change; a pass that finds nothing new tells no one. */
    private void schedulePass() {
        post(this::pass);
    }

    /** Runs on the main thread: tells every listener what changed since it last heard. */
    private void pass() {
        Object current = root;
        for (Registration r : registrations) {
            if (!r.active) {
                continue;
            }
            Object node = nodeAt(current, r.query.path);
            if (r.valueListener != null) {
                Object view = r.query.view(node);
                if (r.served && same(view, r.lastValue)) {
                    continue;
                }
                r.served = true;
                r.lastValue = view;
                r.valueListener.onDataChange(new DataSnapshot(r.query.ref(), view));
            } else {
                serveChildren(r, r.query.window(node));
            }
        }
    }

    private static void serveChildren(Registration r, LinkedHashMap<String, Object> now) {
        LinkedHashMap<String, Object> before = r.lastChildren;
        r.lastChildren = now;
        r.served = true;
        DatabaseReference base = r.query.ref();
        ChildEventListener l = r.childListener;
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (!now.containsKey(e.getKey())) {
                if (!r.active) return;
                l.onChildRemoved(new DataSnapshot(base.child(e.getKey()), e.getValue()));
            }
        }
        Set<String> moved = movedKeys(before, now);
        String previous = null;
        for (Map.Entry<String, Object> e : now.entrySet()) {
            String key = e.getKey();
            DataSnapshot snapshot = new DataSnapshot(base.child(key), e.getValue());
            if (!before.containsKey(key)) {
                if (!r.active) return;
                l.onChildAdded(snapshot, previous);
            } else {
                if (!same(before.get(key), e.getValue())) {
                    if (!r.active) return;
                    l.onChildChanged(snapshot, previous);
                }
                if (moved.contains(key)) {
                    if (!r.active) return;
                    l.onChildMoved(snapshot, previous);
                }
            }
            previous = key;
        }
    }

    /**
     * Of the keys in both views, those that changed place: all but a longest run that kept its
     * relative order.
     */
    private static Set<String> movedKeys(LinkedHashMap<String, Object> before, LinkedHashMap<String, Object> now) {
        Map<String, Integer> oldIndex = new HashMap<>();
        int i = 0;
        for (String key : before.keySet()) {
            oldIndex.put(key, i++);
        }
        List<String> common = new ArrayList<>();
        for (String key : now.keySet()) {
            if (oldIndex.containsKey(key)) {
                common.add(key);
            }
        }
        int n = common.size();
        int[] seq = new int[n];
        boolean ordered = true;
        for (int k = 0; k < n; k++) {
            seq[k] = oldIndex.get(common.get(k));
            ordered &= k == 0 || seq[k] > seq[k - 1];
        }
        if (ordered) {
            return Collections.emptySet();
        }
        // Longest increasing subsequence of the old places, by patience sorting.
        int[] tails = new int[n];
        int[] back = new int[n];
        int length = 0;
        for (int k = 0; k < n; k++) {
            int lo = 0;
            int hi = length;
            while (lo < hi) {
                int mid = (lo + hi) >>> 1;
                if (seq[tails[mid]] < seq[k]) lo = mid + 1; else hi = mid;
            }
            back[k] = lo > 0 ? tails[lo - 1] : -1;
            tails[lo] = k;
            if (lo == length) length++;
        }
        boolean[] kept = new boolean[n];
        for (int k = tails[length - 1]; k >= 0; k = back[k]) {
            kept[k] = true;
        }
        Set<String> moved = new HashSet<>();
        for (int k = 0; k < n; k++) {
            if (!kept[k]) moved.add(common.get(k));
        }
        return moved;
    }

    private static boolean same(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
