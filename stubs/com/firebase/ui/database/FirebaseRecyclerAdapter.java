// Stand-in for FirebaseUI's FirebaseRecyclerAdapter (firebase-ui-database is not served here),
// written for this project: a RecyclerView adapter over the children of a database query, each
// read into the model class. It listens to the query while it is attached to a RecyclerView and
// keeps its rows in the query's order. Subclasses create the view holders (onCreateViewHolder)
// and fill them in populateViewHolder; the layout and holder class given to the constructor are
// accepted for the project's constructor shape and not otherwise used.
package com.firebase.ui.database;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    private final Class<T> modelClass;
    private final Query query;
    private final List<DataSnapshot> snapshots = new ArrayList<>();
    private final List<T> models = new ArrayList<>();
    private int attachedViews;

    private final ChildEventListener listener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            T model = snapshot.getValue(modelClass);
            int index = indexAfter(previousChildName);
            snapshots.add(index, snapshot);
            models.add(index, model);
            notifyItemInserted(index);
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            T model = snapshot.getValue(modelClass);
            int index = indexOf(snapshot.getKey());
            snapshots.set(index, snapshot);
            models.set(index, model);
            notifyItemChanged(index);
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            int index = indexOf(snapshot.getKey());
            snapshots.remove(index);
            models.remove(index);
            notifyItemRemoved(index);
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            int from = indexOf(snapshot.getKey());
            DataSnapshot moved = snapshots.remove(from);
            T model = models.remove(from);
            int to = indexAfter(previousChildName);
            snapshots.add(to, moved);
            models.add(to, model);
            notifyItemMoved(from, to);
        }

        @Override
        public void onCancelled(DatabaseError error) {
            // The local database never cancels a listener.
        }
    };

    public FirebaseRecyclerAdapter(Class<T> modelClass, int modelLayout, Class<VH> viewHolderClass, Query ref) {
        this.modelClass = modelClass;
        this.query = ref;
    }

    /** Fills a holder with the model at this position. */
    protected abstract void populateViewHolder(VH viewHolder, T model, int position);

    public T getItem(int position) {
        return models.get(position);
    }

    /** The database location of the row at this position. */
    public DatabaseReference getRef(int position) {
        return snapshots.get(position).getRef();
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        populateViewHolder(holder, getItem(position), position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (attachedViews++ == 0) {
            query.addChildEventListener(listener);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (--attachedViews == 0) {
            query.removeEventListener(listener);
            int count = models.size();
            snapshots.clear();
            models.clear();
            notifyItemRangeRemoved(0, count);
        }
    }

    private int indexOf(String key) {
        for (int i = 0; i < snapshots.size(); i++) {
            if (snapshots.get(i).getKey().equals(key)) {
                return i;
            }
        }
        throw new IllegalStateException("No row for key " + key);
    }

    private int indexAfter(String previousChildName) {
        return previousChildName == null ? 0 : indexOf(previousChildName) + 1;
    }
}
