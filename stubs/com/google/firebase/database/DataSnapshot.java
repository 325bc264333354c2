// Stand-in for Firebase Realtime Database's DataSnapshot (firebase-database is not served here),
// written for this project: the value at a location or query at one moment; it does not change.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** String, Long, Double, Boolean, Map<String, Object>, List<Object> or null. */
    public Object getValue() {
        return ValueMapper.toPlain(node);
    }

    /** The value as that class: a model class is filled through its setters and public fields. */
    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.toObject(node, valueType);
    }

    /** The children in order: by key, or in the query's order for a query's snapshot. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }
}
