/*
 * Slides a bottom view in and out beside a top view in response to horizontal drags, taps and a
 * home action. The top view is translated by 0 when the bottom view is hidden and by mSwipeWidth
 * when it is shown. The bottom view always sits at that offset minus its own width, so its right
 * edge follows the top view. dispatchTouchEvent tracks one pointer per gesture and drags both
 * views without animation; on release it either commits to the other state or animates back, and
 * mSwipeState names the state last applied by swipeToShowBottom or swipeToHideBottom.
 */
package com.pelnerel.trackitassessment.utilities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class AssessmentActivityGestureHelper {

    private static final String TAG = "AssessmentActivity::GestureHelper";
    private final AppCompatActivity mActivity;
    private final View bottomView;
    private final View topView;
    /**
     * Largest horizontal movement, in pixels, for a release to count as a tap; vertical movement
     * is not checked.
     */
    private final int SETTING_TAP_RADIUS = 3;
    /**
     * A drag commits only after covering mSwipeWidth divided by this; with a width of 300 that is
     * 100 px.
     */
    private final int SETTING_SWIPE_MINIMUM_COMMIT_DIVISOR = 3;
    /**
     * Fraction of the finger's movement applied when dragging toward the state already shown,
     * which gives the drag resistance.
     */
    private final float SETTING_RESISTANCE_ILLEGAL_DIRECTION_MOVE = 0.2f;
    private final float SETTING_MAXIMUM_MOVE_Y_TOLERANCE_RATIO = 0.75f;
    public static final int STATE_BOTTOM_VISIBLE = 0;
    public static final int STATE_BOTTOM_INVISIBLE = 1;
    private boolean mHandleBottomViewSwipes;
    private boolean mIsMoving;
    private int mCurrentGestureId = -1;
    private float mGestureStartPointX;
    private float mGestureStartPointY;
    private float mTapMaximumDeviationForX;
    private float mTapMaximumDeviationForY;
    private final float mSwipeWidth;
    private int mSwipeState;

    public AssessmentActivityGestureHelper(AppCompatActivity activity, View topView, View bottomView, int openState, float visibleWidth) {
        mActivity = activity;
        this.bottomView = bottomView;
        this.topView = topView;
        mSwipeState = openState;
        mSwipeWidth = visibleWidth;
        mHandleBottomViewSwipes = true;

        if (mSwipeState == STATE_BOTTOM_VISIBLE) {
            swipeToShowBottom();
        } else {
            swipeToHideBottom();
        }
    }

    /**
     * Keeps the largest absolute distance from the gesture start seen so far on each axis; both
     * values are reset on ACTION_DOWN.
     */
    private void calculateMaxDeviation(float x, float y) {
        float deviation = Math.abs(x - mGestureStartPointX);
        mTapMaximumDeviationForX = mTapMaximumDeviationForX < deviation ? deviation : mTapMaximumDeviationForX;
        deviation = Math.abs(y - mGestureStartPointY);
        mTapMaximumDeviationForY = mTapMaximumDeviationForY < deviation ? deviation : mTapMaximumDeviationForY;
    }

    /**
     * Dragging right while shown or left while hidden is scaled down: with the bottom view shown,
     * a 50 px drag to the right moves the views only 10 px past mSwipeWidth.
     */
    private float directionMultiplier(float dx) {
        return ((mSwipeState == STATE_BOTTOM_VISIBLE && dx > 0) || (mSwipeState == STATE_BOTTOM_INVISIBLE && dx < 0)) ? dx * SETTING_RESISTANCE_ILLEGAL_DIRECTION_MOVE : dx;
    }

    /**
     * Chooses a duration from the distance between the top view's current offset and the target: a
     * 300 px slide gets 250 ms, and a 30 px settle gets only 50 ms.
     */
    private int getAnimationDuration(float x) {
        float dx = Math.abs(topView.getTranslationX() - x);

        if (dx < 10) return 5;
        if (dx < 40) return 50;
        if (dx < 150) return 100;
        return 250;
    }

    /**
     * Pointer indexes shift as other fingers go down or up, so the tracked id is looked up on each
     * event; -1 means it is absent.
     */
    private int getPointerIndexForId(int id, MotionEvent event) {
        for (int i = 0; i < event.getPointerCount(); i++)
            if (event.getPointerId(i) == id)
                return i;
        return -1;
    }

    private void handleTap(float x, float y) {
        // A tap only hides the bottom view, and only when it lands to the right of mSwipeWidth.
        if (mSwipeState == STATE_BOTTOM_VISIBLE && x > mSwipeWidth) {
            swipeToHideBottom();
        }
    }

    private boolean isTapDetected() {
        return mTapMaximumDeviationForX < SETTING_TAP_RADIUS;
    }

    private void moveItemsPanel(float dx, boolean animate) {
        if (animate) {
            AnimatorSet animatorSet = new AnimatorSet();
            int duration = getAnimationDuration(dx);
            ObjectAnimator primaryAnimation = ObjectAnimator.ofFloat(topView, "translationX", topView.getTranslationX(), dx);
            primaryAnimation.setDuration(duration);
            ObjectAnimator secondaryAnimation = ObjectAnimator.ofFloat(bottomView, "translationX", bottomView.getTranslationX(), dx - bottomView.getWidth());
            secondaryAnimation.setDuration(duration);
            animatorSet.playTogether(primaryAnimation, secondaryAnimation);
            animatorSet.start();
        } else {
            topView.setTranslationX(dx);
            bottomView.setTranslationX(dx - bottomView.getWidth());
        }
    }

    // Always moves while a move is in progress or bottom view swipes are handled; otherwise only for a mostly horizontal drag
    private boolean shouldMove(float x) {
        // The constructor sets mHandleBottomViewSwipes to true, so the direction and ratio test
        // only matters after setHandleBottomViewSwipes(false).
        return mIsMoving || mHandleBottomViewSwipes || ((mSwipeState == STATE_BOTTOM_INVISIBLE ||
                (mSwipeState == STATE_BOTTOM_VISIBLE && x > mSwipeWidth)) &&
                Math.abs(mTapMaximumDeviationForY / mTapMaximumDeviationForX) < SETTING_MAXIMUM_MOVE_Y_TOLERANCE_RATIO);
    }

    public void dispatchTouchEvent(MotionEvent event) {
        int index, eventAction = event.getAction();
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                // A new down is ignored while another gesture id is still tracked.
                if (mCurrentGestureId != -1 || event.getPointerCount() <= 0) {
                    return;
                }
                mCurrentGestureId = event.getPointerId(0);
                index = getPointerIndexForId(mCurrentGestureId, event);
                if (index != -1) {
                    mGestureStartPointX = event.getX(index);
                    mGestureStartPointY = event.getY(index);
                    mTapMaximumDeviationForX = 0;
                    mTapMaximumDeviationForY = 0;
                    mIsMoving = false;
                }
            // ACTION_DOWN has no break and falls through here, so the touch point is also handled
            // as the first move.
            case MotionEvent.ACTION_MOVE:
                index = getPointerIndexForId(mCurrentGestureId, event);
                if (index != -1) {
                    calculateMaxDeviation(event.getX(index), event.getY(index));
                    if (shouldMove(event.getX(index))) {
                        mIsMoving = true;
                        float deltaX = event.getX(index) - mGestureStartPointX;
                        if (mSwipeState == STATE_BOTTOM_INVISIBLE) {
                            moveItemsPanel(directionMultiplier(deltaX), false);
                        } else {
                            moveItemsPanel(mSwipeWidth + directionMultiplier(deltaX), false);
                        }

                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                index = getPointerIndexForId(mCurrentGestureId, event);
                if (index != -1) {
                    // A tap ends the gesture without snapping the views back; mIsMoving stays as
                    // it is until the next ACTION_DOWN clears it.
                    if (isTapDetected()) {
                        handleTap(event.getX(index), event.getY(index));
                        mCurrentGestureId = -1;
                        return;
                    }
                    if (mIsMoving) {
                        float horizontalDelta = event.getX(index) - mGestureStartPointX;
                        // Commits only for a drag toward the other state that covers at least a
                        // third of mSwipeWidth; shorter or wrong-way drags fall through and snap
                        // back.
                        if (((horizontalDelta < 0 && mSwipeState == STATE_BOTTOM_VISIBLE) ||
                                (horizontalDelta > 0 && mSwipeState == STATE_BOTTOM_INVISIBLE)) &&
                                (Math.abs(horizontalDelta) >= (mSwipeWidth / SETTING_SWIPE_MINIMUM_COMMIT_DIVISOR))) {
                            if (mSwipeState == STATE_BOTTOM_VISIBLE) {
                                swipeToHideBottom();
                            } else {
                                swipeToShowBottom();
                            }
                            mCurrentGestureId = -1;
                            return;
                        }
                    }
                }
                // Falls through to restore the current state
            case MotionEvent.ACTION_CANCEL:
                // Re-applying the current state animates the views back to their rest position
                // after a drag that did not commit.
                if (mSwipeState == STATE_BOTTOM_VISIBLE) {
                    swipeToShowBottom();
                } else {
                    swipeToHideBottom();
                }
                mCurrentGestureId = -1;
                mIsMoving = false;
                break;
        }
    }

    /**
     * Toggles to the other state with animation.
     */
    public void handleHomeAction() {
        switch (mSwipeState) {
            case STATE_BOTTOM_VISIBLE:
                swipeToHideBottom();
                break;
            case STATE_BOTTOM_INVISIBLE:
                swipeToShowBottom();
                break;
        }
    }

    public void setHandleBottomViewSwipes(boolean handleBottomViewSwipes) {
        mHandleBottomViewSwipes = handleBottomViewSwipes;
    }

    public void swipeToHideBottom() {
        moveItemsPanel(0, true);
        mSwipeState = STATE_BOTTOM_INVISIBLE;
    }

    public void swipeToShowBottom() {
        moveItemsPanel(mSwipeWidth, true);
        mSwipeState = STATE_BOTTOM_VISIBLE;
    }
}
