/*
 * Walks the rows of an ORMLite query one page at a time, so that only one page of results is held
 * at once. The query is run with an offset and a limit, and the next page is fetched only when
 * hasNext finds the current page used up. The shared state is the running offset, the position
 * within the page and a flag set once a short page shows that no rows remain. A caller must call
 * hasNext before each next.
 */
package com.pelnerel.trackitassessment.utilities;

import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class DatasetIterator<T> implements Iterator<T> {

    final static String TAG = "DatasetIterator";

    private int mIndex;
    private int mOffset;
    private boolean mUpperLimitHit;

    private int mLimit = 100; //default
    private List<T> mDataset = null;
    private QueryBuilder<T, Integer> mPullQuery;

    public DatasetIterator(QueryBuilder<T, Integer> pullQuery, int limit) {
        mPullQuery = pullQuery;
        mLimit = limit > 0 ? limit : 100;
        reset();
    }

    private boolean queryNextSet() {
        // While rows remain in the loaded page, or once the last page is loaded, no query is run.
        // hasNext has already returned false for a fully consumed last page.
        if (mDataset != null && (mUpperLimitHit || mIndex < mDataset.size()))
            return true; //hold out
        try {
            long start = System.currentTimeMillis();
            Log.d(TAG, "queryNextSet() getting more rows - " + mLimit);
            mPullQuery.offset((long) mOffset);
            mPullQuery.limit((long) mLimit);

            mDataset = mPullQuery.query();
            Log.d(TAG, "queryNextSet() query completed - TIME: " + (System.currentTimeMillis() - start));

            // For example, with a limit of 100, a page of 40 rows marks the end and moves the
            // offset by 40. If the total is an exact multiple of 100, one more query returns an
            // empty page, and this method returns false.
            if (mDataset.size() < mLimit) {
                mUpperLimitHit = true;
                Log.d(TAG, "queryNextSet() upper limit hit - " + (mOffset + mDataset.size()) );
            }
            mOffset += mDataset.size();
            mIndex = 0;
        } catch (SQLException e) {
            // A failed query ends the iteration instead of throwing.
            FirebasePostException.postException(e);
            return false;
        }
        return !mDataset.isEmpty();
    }

    private void reset() {
        mIndex = 0;
        mOffset = 0;
        mUpperLimitHit = false;
        mDataset = null;
    }

    @Override
    public boolean hasNext() {
        if (mDataset != null && mUpperLimitHit && mIndex >= mDataset.size()) {
            Log.d(TAG, "hasNext() last item hit");
            return false;
        }
        return queryNextSet();
    }

    @Override
    public T next() {
        // The page is loaded only by hasNext. Before the first hasNext call it is null, so this
        // line throws a NullPointerException.
        return mDataset.get(mIndex++);
    }

    @Override
    public void remove() {
        // Skips the current row. Nothing is deleted from the database.
        mIndex++;
    }
}
