package com.pelnerel.trackitassessment.utilities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A handle along the right edge of a RecyclerView that follows the scroll position and can be
 * dragged to jump through the list. While dragging, a bubble beside the handle shows the section
 * text of the item reached, when a SectionIndexer is set.
 * <p>
 * attachRecyclerView places the scroller over the list: directly in the list's parent when that
 * is a FrameLayout, otherwise in a FrameLayout that takes the list's place and holds both.
 */
public class FastScroller extends LinearLayout {

    /**
     * Supplies the text the bubble shows for an adapter position.
     */
    public interface SectionIndexer {
        CharSequence getSectionText(int position);
    }

    private final View handleView;
    private final TextView bubbleView;

    private RecyclerView recyclerView;
    private SectionIndexer sectionIndexer;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean dragging;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView list, int dx, int dy) {
            if (!dragging) {
                updateFromList();
            }
        }
    };

    private final Runnable placeTask = this::placeBesideList;

    /**
     * @param attrs the attributes of the list this scroller serves; the scroller keeps its own
     *              look and takes none of them
     */
    public FastScroller(Context context, AttributeSet attrs) {
        super(context);
        setOrientation(HORIZONTAL);
        setClipChildren(false);

        bubbleView = new TextView(context);
        bubbleView.setTextColor(Color.WHITE);
        bubbleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        bubbleView.setGravity(Gravity.CENTER);
        bubbleView.setMinWidth(dp(48));
        bubbleView.setMinHeight(dp(48));
        bubbleView.setPadding(dp(8), dp(4), dp(8), dp(4));
        GradientDrawable bubbleBackground = new GradientDrawable();
        bubbleBackground.setColor(0xFF607D8B);
        bubbleBackground.setCornerRadius(dp(24));
        bubbleView.setBackground(bubbleBackground);
        bubbleView.setVisibility(GONE);
        LayoutParams bubbleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bubbleParams.rightMargin = dp(8);
        addView(bubbleView, bubbleParams);

        handleView = new View(context);
        GradientDrawable handleBackground = new GradientDrawable();
        handleBackground.setColor(0xFF9E9E9E);
        handleBackground.setCornerRadius(dp(4));
        handleView.setBackground(handleBackground);
        LayoutParams handleParams = new LayoutParams(dp(8), dp(48));
        handleParams.leftMargin = dp(4);
        handleParams.rightMargin = dp(4);
        addView(handleView, handleParams);
    }

    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
    }

    /**
     * Below API 21 the list's SwipeRefreshLayout is switched off while the handle is dragged, so
     * a drag down does not start a refresh.
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    /**
     * Follows the list's scrolling and, on the next frame, places the scroller over it.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView.removeCallbacks(placeTask);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
        // Placing is posted, because the list's parent may be attaching its children right now.
        recyclerView.post(placeTask);
    }

    /**
     * Stops following the list. The scroller stays where it was placed; a later attach moves it
     * if the list has a new parent.
     */
    public void detachRecyclerView() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.removeCallbacks(placeTask);
            recyclerView = null;
        }
        stopDragging();
    }

    private void placeBesideList() {
        RecyclerView list = recyclerView;
        if (list == null || !(list.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup listParent = (ViewGroup) list.getParent();
        ViewParent ownParent = getParent();
        if (ownParent == listParent) {
            updateFromList();
            return;
        }
        if (ownParent instanceof ViewGroup) {
            ((ViewGroup) ownParent).removeView(this);
        }
        if (listParent instanceof FrameLayout) {
            listParent.addView(this, new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
            updateFromList();
            return;
        }
        // The list moves into a FrameLayout with its own layout params. Moving it detaches and
        // reattaches it; a list that attaches this scroller itself then does so again, and the
        // next placing finds the FrameLayout.
        int index = listParent.indexOfChild(list);
        ViewGroup.LayoutParams listParams = list.getLayoutParams();
        listParent.removeViewAt(index);
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(list, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        frame.addView(this, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        listParent.addView(frame, index, listParams);
        if (recyclerView == null) {
            attachRecyclerView(list);
        }
    }

    /**
     * Moves the handle to the list's scroll position, and hides the scroller when the list fits
     * without scrolling.
     */
    private void updateFromList() {
        if (recyclerView == null) {
            return;
        }
        int range = recyclerView.computeVerticalScrollRange();
        int extent = recyclerView.computeVerticalScrollExtent();
        if (range <= extent) {
            setVisibility(INVISIBLE);
            return;
        }
        setVisibility(VISIBLE);
        float proportion = recyclerView.computeVerticalScrollOffset() / (float) (range - extent);
        setHandlePosition(proportion);
    }

    private void setHandlePosition(float proportion) {
        int track = getHeight() - handleView.getHeight();
        float handleY = Math.max(0, Math.min(track, proportion * track));
        handleView.setY(handleY);
        float bubbleY = handleY + handleView.getHeight() / 2f - bubbleView.getHeight() / 2f;
        bubbleView.setY(Math.max(0, Math.min(getHeight() - bubbleView.getHeight(), bubbleY)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setEnabled(false);
                }
                scrollToTouch(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollToTouch(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDragging();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void stopDragging() {
        if (!dragging) {
            return;
        }
        dragging = false;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(true);
        }
        bubbleView.setVisibility(GONE);
    }

    /**
     * Scrolls the list so the item at the touch's share of the track is at the top, and shows its
     * section text in the bubble.
     */
    private void scrollToTouch(float y) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int itemCount = adapter != null ? adapter.getItemCount() : 0;
        if (itemCount == 0) {
            return;
        }
        int track = getHeight() - handleView.getHeight();
        float proportion = track > 0 ? (y - handleView.getHeight() / 2f) / track : 0f;
        proportion = Math.max(0f, Math.min(1f, proportion));
        int target = Math.min(itemCount - 1, (int) (proportion * itemCount));

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(target, 0);
        } else {
            recyclerView.scrollToPosition(target);
        }

        if (sectionIndexer != null) {
            bubbleView.setText(sectionIndexer.getSectionText(target));
            bubbleView.setVisibility(VISIBLE);
        }
        setHandlePosition(proportion);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
