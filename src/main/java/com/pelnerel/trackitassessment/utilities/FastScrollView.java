/*
 * A FrameLayout that builds a RecyclerView and a FastScroller from the same XML attributes and
 * gives each a fixed id. The RecyclerView is added as a child and linked to the scroller only
 * while the view is attached to a window. On detach it is unlinked and removed again. Adapter and
 * layout manager calls go to the inner RecyclerView. An adapter that also indexes sections is
 * handed to the scroller.
 */
package com.pelnerel.trackitassessment.utilities;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnerel.trackitassessment.R;

public class FastScrollView extends FrameLayout {

    private RecyclerView recyclerView;
    private FastScroller fastScroller;

    public FastScrollView(Context context) {
        super(context);
        layout(context, null);
        // Only this constructor, used when the view is built in code, sets match-parent width and
        // wrap-content height. Views inflated from XML take their layout params from the parent
        // instead.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public FastScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        layout(context, attrs);

    }

    /**
     * This runs from the constructors, so both getters return the same objects before and after
     * attachment.
     */
    private void layout(Context context, AttributeSet attrs) {
        fastScroller = new FastScroller(context, attrs);
        fastScroller.setId(R.id.fast_scroller);
        recyclerView = new RecyclerView(context, attrs);
        recyclerView.setId(R.id.recycler_view);
    }

    public FastScroller getFastScroller() {
        return fastScroller;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addView(recyclerView);
        recyclerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fastScroller.attachRecyclerView(recyclerView);
        // On Lollipop and later, nested scrolling is turned on for this view. On older versions
        // the scroller is given the enclosing SwipeRefreshLayout, but only when it is the direct
        // parent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setNestedScrollingEnabled(true);
        } else {
            if (getParent() instanceof SwipeRefreshLayout) {
                fastScroller.setSwipeRefreshLayout((SwipeRefreshLayout) getParent());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        fastScroller.detachRecyclerView();
        // The RecyclerView must lose its parent here because the next attach adds it again. Adding
        // a view that still has a parent throws IllegalStateException.
        removeAllViews();
        super.onDetachedFromWindow();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        // A non-null adapter without a section indexer leaves the scroller's earlier indexer in
        // place. Only null clears it.
        if (adapter instanceof FastScroller.SectionIndexer){
            fastScroller.setSectionIndexer((FastScroller.SectionIndexer) adapter);
        } else if (adapter == null) {
            fastScroller.setSectionIndexer(null);
        }
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }
}
