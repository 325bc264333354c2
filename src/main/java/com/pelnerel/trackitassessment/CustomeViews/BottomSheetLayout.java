/*
 * A FrameLayout that slides vertically between a collapsed position, where only peekHeight pixels
 * stay on screen, and a fully shown one. Its state is a progress value from 0 to 1. expand and
 * collapse animate progress with a ValueAnimator, and each frame goes through updateProgress,
 * which turns progress into a vertical offset and tells the progress listener. Translation set
 * from outside is kept as a separate base and added to that offset, so both apply together.
 */
package com.pelnerel.trackitassessment.CustomeViews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnerel.trackitassessment.R;

public class BottomSheetLayout extends FrameLayout {

    public interface OnProgressListener {
        void onProgress(float progress);
    }

    OnProgressListener progressListener;

    View.OnClickListener clickListener;

    int peekHeight = 0;

    /**
     * Fraction shown: 0 is collapsed and 1 is fully expanded; isExpanded compares against exactly
     * 1.
     */
    float progress = 0.0f;
    boolean expanded = false;
    private ValueAnimator animator;

    /**
     * Offset from progress alone; translationBase holds the value passed to setTranslationY, and
     * the view's real translation is their sum.
     */
    float translationOffset = 0.0f;
    float translationBase = 0.0f;

    boolean touchInProgress = false;
    long animationDuration = 300;


    private final TouchConsumer touchListener = new TouchConsumer(true);

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void updateProgress(float progress) {
        this.progress = progress;
        // Distance left to slide down: with height 800 and peekHeight 100, progress 0 gives 700,
        // 0.5 gives 350 and 1 gives 0.
        translationOffset = (1.0f - progress) * (getHeight() - peekHeight);
        super.setTranslationY(translationOffset + translationBase);
        if (progressListener != null) {
            progressListener.onProgress(progress);
        }
    }

    public void collapse() {
        // Stops a running animation first so two animators don't both write progress.
        if (animator.isRunning()) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(progress, 0.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateProgress((float) animation.getAnimatedValue());
            }
        });
        // Duration scales with the distance left: from progress 0.5 the collapse takes 150 ms of
        // the 300.
        animator.setDuration((long) (animationDuration * progress));
        animator.start();
    }



    public void expand() {
        if (animator.isRunning()) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(progress, 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateProgress((float) animation.getAnimatedValue());
            }
        });
        animator.setDuration((long) (animationDuration * (1.0f - progress)));
        animator.start();
    }



    public void init(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.bottomSheetLayout, 0 ,0);

        // Reads index 0 of the bottomSheetLayout styleable, defaulting to 0 px when absent.
        peekHeight = ta.getDimensionPixelSize(0, 0);
        ta.recycle();
        // Gives expand and collapse an animator to query with isRunning before any animation has
        // started.
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);

        // Position the sheet once its height is known.
        if (getHeight() == 0) {
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The listener removes itself at once, so only the first layout pass resets
                    // the sheet to collapsed.
                    removeOnLayoutChangeListener(this);
                    updateProgress(0.0f);
                }
            });
        } else {
            updateProgress(0.0f);
        }
    }

    public boolean isExpanded() {
        return progress == 1.0f;
    }
    public void setTouchView(View view) {
        view.setOnTouchListener(touchListener);
    }

    @Override
    public void setTranslationY(float translationY) {
        // Keeps the caller's value as the base so later progress updates don't overwrite it.
        translationBase = translationY;
        super.setTranslationY(translationOffset + translationY);
    }

    public void setmOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setmOnProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    private class TouchConsumer implements OnTouchListener {
        private final int threshold = 200;

        private final boolean enabled;

        public TouchConsumer(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean onTouch(View view, MotionEvent event) {
            switch(event.getAction()) {

            }
            return true;
        }
    }

}
