/*
 * A ViewPager whose swiping can be switched off: while paging is disabled, both touch hooks return
 * false without reaching ViewPager, so drags are neither intercepted nor turn pages.
 */
package com.pelnerel.trackitassessment.EventLogger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts true, so a new pager swipes normally until setPagingEnabled(false) is called.
     */
    private boolean pagingEnabled = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.pagingEnabled && super.onTouchEvent(ev);
    }

    /**
     * The argument is stored as is: true enables swiping, false disables it.
     */
    public void setPagingEnabled(boolean disable) {
        this.pagingEnabled = disable;
    }
}
