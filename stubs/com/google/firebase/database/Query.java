// Stand-in for Firebase Realtime Database's Query (firebase-database is not served here), written
// for this project: a view of the children of a location, optionally ordered by a child value and
// cut to the last n or to one value of that child, that listeners can be added to.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final Repo repo;
    final List<String> path;
    private final List<String> orderBy;
    private final int limitToLast;
    private final String equalTo;

    Query(Repo repo, List<String> path, List<String> orderBy, int limitToLast) {
        this(repo, path, orderBy, limitToLast, null);
    }

    private Query(Repo repo, List<String> path, List<String> orderBy, int limitToLast, String equalTo) {
        this.repo = repo;
        this.path = path;
        this.orderBy = orderBy;
        this.limitToLast = limitToLast;
        this.equalTo = equalTo;
    }

    /** Orders the children by the value at this child path (missing values first), then by key. */
    public Query orderByChild(String path) {
        List<String> childPath = Repo.parsePath(Collections.emptyList(), path);
        if (childPath.isEmpty()) {
            throw new IllegalArgumentException("orderByChild needs a child path");
        }
        return new Query(repo, this.path, childPath, limitToLast, equalTo);
    }

    /** Keeps only the children whose value at the orderByChild path is this string. */
    public Query equalTo(String value) {
        if (orderBy == null) {
            throw new IllegalArgumentException("equalTo needs orderByChild first");
        }
        return new Query(repo, path, orderBy, limitToLast, value);
    }

    /** Keeps only the last limit children in the query's order. */
    public Query limitToLast(int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("The limit must be a positive number");
        }
        return new Query(repo, path, orderBy, limit, equalTo);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.addListener(this, listener, null);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        repo.addListener(this, null, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        repo.removeListener(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        repo.removeListener(this, listener);
    }

    /** All data is held locally, so every location is always in step; nothing to do. */
    public void keepSynced(boolean keepSynced) {
    }

    // ---------------------------------------------------------------- used by Repo

    DatabaseReference ref() {
        return new DatabaseReference(repo, path);
    }

    boolean sameQuery(Query other) {
        return path.equals(other.path) && Objects.equals(orderBy, other.orderBy)
                && limitToLast == other.limitToLast && Objects.equals(equalTo, other.equalTo);
    }

    /** What a value listener sees: the node itself, or the children in query order. */
    Object view(Object node) {
        if (orderBy == null && limitToLast == 0) {
            return node;
        }
        LinkedHashMap<String, Object> window = window(node);
        return window.isEmpty() ? null : window;
    }

    /** The children in the query's order and range. */
    LinkedHashMap<String, Object> window(Object node) {
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        if (node instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) node;
            children.addAll(map.entrySet());
        }
        if (equalTo != null) {
            children.removeIf(e -> !equalTo.equals(Repo.nodeAt(e.getValue(), orderBy)));
        }
        if (orderBy != null) {
            children.sort((a, b) -> {
                int c = compareValues(Repo.nodeAt(a.getValue(), orderBy), Repo.nodeAt(b.getValue(), orderBy));
                return c != 0 ? c : Repo.KEY_ORDER.compare(a.getKey(), b.getKey());
            });
        }
        if (limitToLast > 0 && children.size() > limitToLast) {
            children = children.subList(children.size() - limitToLast, children.size());
        }
        LinkedHashMap<String, Object> window = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) {
            window.put(e.getKey(), e.getValue());
        }
        return window;
    }

    /** Missing, then false, true, numbers, strings, and objects last. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (a instanceof Long && b instanceof Long) {
            return Long.compare((Long) a, (Long) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
