package com.pelnerel.trackitassessment.EventLogger;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls loadNextPage once the first visible position plus the visible count reaches 10, e.g. 4 +
 * 6, and also reaches the total item count. isLoading must turn true as soon as a load starts.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private static final int PAGGER_THRESHOLD = 10;
    LinearLayoutManager layoutManager;
    public EndlessScrollListener(LinearLayoutManager layoutManager){
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        // The position is -1 when nothing is laid out.
        if (!isLastPage() && !isLoading() && ((visibleItemCount + firstVisibleItemPosition)) >= PAGGER_THRESHOLD
                && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
            loadNextPage();
        }
    }

    protected abstract void loadNextPage();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}
