package com.jalsavan.library.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * SwipeRefreshLayout whose pull starts only when the children given by setSwipeableChildren
 * (looked up by id inside this layout) are scrolled to their top, so it can wrap a layout whose
 * scrolling view is not its direct child.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
    private View[] swipeableChildren;

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call after the children are inflated. Ids not found are skipped.
     */
    public void setSwipeableChildren(int... ids) {
        swipeableChildren = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            swipeableChildren[i] = findViewById(ids[i]);
        }
    }

    /**
     * A shown listed child that cannot scroll up lets the pull start. Without listed children
     * the default check of the direct child applies.
     */
    @Override
    public boolean canChildScrollUp() {
        if (swipeableChildren == null || swipeableChildren.length == 0) {
            return super.canChildScrollUp();
        }
        for (View view : swipeableChildren) {
            if (view != null && view.isShown() && !ViewCompat.canScrollVertically(view, -1)) {
                return false;
            }
        }
        return true;
    }
}
