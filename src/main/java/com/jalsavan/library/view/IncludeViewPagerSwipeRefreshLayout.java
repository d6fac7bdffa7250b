/*
 * Decides for each gesture whether a drag is horizontal. The down event records where the drag
 * began, and each move compares the distances along x and y with the touch slop. Once a drag
 * counts as horizontal, the layout declines to intercept until the gesture ends, so children such
 * as a ViewPager get the events.
 */
package com.jalsavan.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * MultiSwipeRefreshLayout that leaves mostly horizontal drags to its children, so a ViewPager
 * inside it can still page.
 */
public class IncludeViewPagerSwipeRefreshLayout extends MultiSwipeRefreshLayout {
    private final int touchSlop;
    private float startX;
    private float startY;
    private boolean horizontalDrag;

    public IncludeViewPagerSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public IncludeViewPagerSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a drag is marked horizontal, the rest of the gesture skips the refresh
                // layout's own check.
                if (horizontalDrag) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - startX);
                float dy = Math.abs(ev.getY() - startY);
                // Example with touchSlop 16: a move of dx 20, dy 5 counts as horizontal. A move of
                // dx 10, dy 2 stays undecided, and the parent's check runs.
                if (dx > touchSlop && dx > dy) {
                    horizontalDrag = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared on up or cancel, so the next gesture starts undecided.
                horizontalDrag = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
